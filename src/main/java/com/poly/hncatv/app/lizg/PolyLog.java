/*
 * Buffers formatted log lines in memory and appends them to one file from a dedicated background
 * thread. Callers build a PolyLog with a folder and file name, then call openLogger, which creates
 * the file and starts a SaveLogMessage thread; logInfo and logError work only after that. Each
 * call formats one line with a timestamp, a level and the caller's thread name, and adds it to a
 * list guarded by LOCK_CACHE. Every 100 ms the writer thread swaps that list out, writes it as
 * UTF-8 and flushes. When the file reaches the size limit, it is deleted and recreated empty.
 */
package com.poly.hncatv.app.lizg;

import android.annotation.SuppressLint;

import com.poly.base.tools.PolyFileTools;
import com.poly.base.tools.PolyTools;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PolyLog {

    // 日志文件大小
    private int _size = 0;

    // 每次写日志时间间隔
    private int _times = 0;

    // 日志文件夹路径
    private final String _path;

    // 日志文件名称
    private final String _name;

    // 线程名
    private final String _thdName;

    // 日志信息线程
    private SaveLogMessage _logMessageThread;

    // 日志默认大小
    private final static int LOG_SIZE_DEFAULT = (5 * 4096 * 1024);

    // 日志默认时间间隔
    private final static int LOG_TIME_DEFAULT = (5 * 60 * 1000);


    /**
     * Passes an empty thread name, so SaveLogMessage keeps the default name the runtime gives a
     * new thread.
     */
    public PolyLog(String path, String name) {
        this(path, name, "");
    }

    /**
     * Only stores the settings; no file is opened and no thread runs until openLogger is called.
     */
    public PolyLog(String path, String name, String threadName) {
        _path = path;
        _name = name;
        _thdName = threadName;
    }

    /**
     * 开启日志，必须调用此方法，才使记录日志功能生效
     *
     * @param size  单位：字节
     * @param times 单位：毫秒
     */
    public void openLogger(int size, int times) {
        this._size = size;
        this._times = times;
        // Each call builds and starts a new writer thread and replaces the reference held in
        // _logMessageThread.
        initThread();
    }

    /**
     * A size of zero or less falls back to LOG_SIZE_DEFAULT, which is 5 * 4096 * 1024 = 20,971,520
     * bytes. The thread's constructor creates the file before start, so a file error reaches
     * openLogger's caller as an exception.
     */
    private void initThread() {
        // 初始化日志大小
        this._size = ((this._size <= 0) ? LOG_SIZE_DEFAULT : this._size);
        // 初始化同步时间
        this._times = ((this._size <= 0) ? LOG_TIME_DEFAULT : this._times);
        // 日志信息线程
        this._logMessageThread = new SaveLogMessage(_path, _name, _size, _times, _thdName);
        // 开启线程
        this._logMessageThread.start();
    }

    /**
     * 保存日志消息
     *
     * @param message 日志消息
     */
    public void logInfo(String... message) {
        // Requires openLogger to have run first, since _logMessageThread is null before that. Once
        // initLog has failed, _logState is false and messages are dropped without an error.
        if (this._logMessageThread._logState) {
            this._logMessageThread.logMessage(getMessage("INFO", message));
        }
    }

    /**
     * 保存异常日志
     *
     * @param message 日志消息
     */
    public void logError(String... message) {
        if (this._logMessageThread._logState) {
            this._logMessageThread.logMessage(getMessage("ERROR", message));
        }
    }

    /**
     * 获取当前日期 - 时间[包含毫秒]
     *
     * @return 当前时间
     */
    @SuppressLint("SimpleDateFormat")
    private static String getDateStr() {

        String result;

        try {
            // Produces the date and time, with milliseconds after a hyphen, in a fixed time zone
            // rather than the device default.
            final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss-SSS");
            f.setTimeZone(TimeZone.getTimeZone("Asia/Chongqing"));
            result = f.format(new Date());
        } catch (Exception e) {
            // Falls back to raw epoch milliseconds, so a line still carries a time if formatting
            // fails.
            result = "" + System.currentTimeMillis();
        }

        return result;
    }

    /**
     * 构建日志信息：[时间]-[日志级别]-[线程名][消息]
     *
     * @param level   日志级别
     * @param message 日志信息
     * @return 记录日志消息
     */
    private String getMessage(String level, String... message) {

        final StringBuilder result = new StringBuilder("");

        // When PolyTools.isEmpty reports the array empty, nothing is appended and an empty string
        // is returned and still queued.
        if (!PolyTools.isEmpty(message)) {
            result.append("[").append(getDateStr()).append("][");
            result.append(level).append("][");
            // This is the thread calling logInfo or logError, not the writer thread.
            result.append(Thread.currentThread().getName());
            result.append("]");
            int l = message.length;
            for (int i = 0; i < l; i++) {
                // Example: logInfo("a", "b") on a thread named main gives [time][INFO][main][a][b]
                // followed by CRLF.
                result.append("[").append(message[i]).append("]");
            }
            result.append("\r\n");
        }

        return result.toString();
    }

    /**
     * Acts as the single consumer of the queue: producers only append under LOCK_CACHE, and this
     * thread alone writes to WRITE_STREAM and rolls the file over.
     */
    static class SaveLogMessage extends Thread {

        // 日志缓存列表，由线程锁保护
        private List<String> _cacheMessage;

        // 本地存储日志路径
        private final String LOG_FILE_PATH;

        // 本地存储日志名称
        private final String LOG_FILE_NAME;

        // 日志文件
        private File _logFile;

        // 线程锁
        private final Object LOCK_CACHE = new Object();

        // 保存日志 [开/关]
        private boolean _logState = true;

        // 定义日志存储文件大小 - 单位:字节
        private final int LOG_FILE_SIZE;

        // 文件输出流
        private FileOutputStream WRITE_STREAM;


        /**
         * <h5 style="color:red;">构造函数</h5>
         *
         * @param path   日志存储路径
         * @param name   日志文件名
         * @param size   日志文件大小
         * @param times  日志同步时间
         * @param thName 线程名称
         */
        public SaveLogMessage(String path, String name, int size, int times, String thName) {

            // 设置线程名称
            if (!PolyTools.isEmpty(thName)) {
                // Renames the thread only when a non-empty name is given.
                super.setName(thName);
            }

            // 本地存储日志路径
            this.LOG_FILE_PATH = path;
            // 本地存储日志名称
            this.LOG_FILE_NAME = name;
            // 定义日志存储文件大小 - 单位:字节
            this.LOG_FILE_SIZE = size;

            // 初始化日志存储列表
            this._cacheMessage = new ArrayList<>();

            // 判断日志文件路径
            PolyFileTools.buildDirPath(this.LOG_FILE_PATH);

            // 初始化日志文件
            initLog(false);
        }

        /**
         * 初始化日志文件
         *
         * @param isDel 是否重新初始化日志
         */
        private void initLog(boolean isDel) {
            try {
                // 本地存储日志文件
                this._logFile = new File(this.LOG_FILE_PATH, this.LOG_FILE_NAME);
                if (isDel) {
                    // Rollover discards the old contents; no copy of the previous log is kept.
                    this._logFile.delete();
                }
                PolyFileTools.buildFilePath(this._logFile);
                this._logFile.createNewFile();
                if (!this._logFile.isFile()) {
                    throw new Exception();
                }
                // Opens the file in append mode, so a log left by an earlier run keeps growing
                // until it reaches LOG_FILE_SIZE.
                this.WRITE_STREAM = new FileOutputStream(this._logFile, true);
            } catch (Exception ex) {
                // Turns logging off so logInfo and logError stop queuing. When initLog is called
                // from run, the thrown exception is caught there and the loop keeps going.
                this._logState = false;
                throw new UnsupportedOperationException("Init log file failed. ERROR:" + ex.toString());
            }
        }

        /**
         * 保存日志信息
         *
         * @param message 日志信息
         */
        private void logMessage(String message) {
            synchronized (LOCK_CACHE) {
                this._cacheMessage.add(message);
            }
        }

        @Override
        public void run() {
            while (true) {
                try {
                    if (this._cacheMessage.size() >= 1) {
                        // 使用单独的线程保存日志 防止丢失日志
                        List<String> message;
                        // Swaps the list rather than copying it under the lock, so producers wait
                        // only for the swap, not for disk writes. The old list then belongs to
                        // this thread alone.
                        synchronized (this.LOCK_CACHE) {
                            message = this._cacheMessage;
                            this._cacheMessage = new ArrayList<>();
                        }
                        int l = message.size();
                        for (int i = 0; i < l; i++) {
                            this.WRITE_STREAM.write(message.get(i).getBytes(Charset.forName("UTF-8")));
                        }

                        // 刷新输出流
                        this.WRITE_STREAM.flush();

                        // The size check runs after the whole batch, so the file may pass the
                        // limit by up to one batch before it is reset. With the default, a file
                        // that reaches 20,971,520 bytes is recreated empty.
                        if (this._logFile.length() >= this.LOG_FILE_SIZE) {
                            // 关闭日志文件输出流
                            PolyFileTools.closeStream(this.WRITE_STREAM);
                            // 重置日志文件
                            initLog(true);
                        }
                    }
                    // Polls every 100 ms. Any exception is printed and the loop continues, so the
                    // thread never ends.
                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
