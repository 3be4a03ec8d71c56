/*
 * Exposes one process-wide PolyLog through static logInfo and logError. It writes poly-catv.log
 * under the app's external "appupgrade" files directory, on a writer thread named LOG-THREAD.
 */
package com.poly.hncatv.app.lizg;

import com.poly.hncatv.app.HncatvApplication;

public class PolyLogger {

    // 日志文件名称
    private static final String LOG_FILE_NAME = "poly-catv.log";

    // 日志文件存储路径
    private static final String LOG_FILE_PATH = HncatvApplication.getApplication().getExternalFilesDir("appupgrade")
            .getPath();

    // 日志记录操作
    private static final PolyLog LOGGER;

    static {
        // Runs once, when the class first loads, so the first logging call also creates the file
        // and starts the thread.
        LOGGER = new PolyLog(LOG_FILE_PATH, LOG_FILE_NAME, "LOG-THREAD");
        // 日志文件大小使用默认值，超过后重新生成文件；时间参数为1天
        LOGGER.openLogger(0, (24 * 60 * 60 * 1000));
    }

    /**
     * 构造函数
     */
    private PolyLogger() {
        // 禁止实例化
    }

    /**
     * 保存日志消息
     *
     * @param message 日志消息
     */
    public static void logInfo(String... message) {
        LOGGER.logInfo(message);
    }

    /**
     * 保存异常日志
     *
     * @param message 日志消息
     */
    public static void logError(String... message) {
        LOGGER.logError(message);
    }
}
