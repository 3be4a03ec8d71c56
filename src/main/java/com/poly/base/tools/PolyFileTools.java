package com.poly.base.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件工具.
 * <p>
 * 
 */
public class PolyFileTools {

    /** 缓存长度. */
    private static final int BUFFERED_SIZE = 10240;

    /**
     * 文件工具私有默认构造方法，防止被实例化.
     * <p>
     */
    private PolyFileTools() {
    }

    /**
     * Get 文件编码格式：UTF-8,GBK,ASCII.
     * <p>
     * @return 文件编辑码
     */
    public static String getLocalFileCharset() {
        return System.getProperty("file.encoding");
    }

    /**
     * 删除文件.
     * <p>
     * @param fileName 文件或文件夹名
     * @return true false
     */
    public static boolean delFile(String fileName) {
        return delFile(fileName, true);
    }

    /**
     * 删除文件.
     * 
     * <p>
     * 
     * @param fileName
     *      文件或文件夹名
     * @param isDelCurDir
     *      是否删除当前路径
     * 
     * @return ture ? false
     */
    public static boolean delFile(String fileName, boolean isDelCurDir) {
        if(PolyTools.isEmpty(fileName)){
            return false;
        }
        return delFile(new File(fileName), isDelCurDir);
    }

    /**
     * 删除文件.
     * 
     * <p>
     * 
     * @param file
     *      文件
     * 
     * @return true false
     */
    public static boolean delFile(File file) {
        return delFile(file, true);
    }

    /**
     * 删除文件或文件夹
     * 
     * <p>
     * 
     * @param file
     *      文件或文件夹名
     *      
     * @param isDelCurDir
     *      是否删除当前文件或文件夹
     * 
     * @return ture ? false
     */
    public static boolean delFile(File file, boolean isDelCurDir) {
        if (PolyTools.isEmpty(file)) {
            return false;
        }
        return delFile0(file, isDelCurDir);
    }
    
    /**
     * 删除文件或文件夹
     * 
     * <p>
     * 
     * @param file
     *      文件或文件夹名
     *      
     * @param isDelCurDir
     *      是否删除当前文件或文件夹
     * 
     * @return  true ? false
     */
    private static boolean delFile0(File file, boolean isDelCurDir) {
        // Directories are emptied depth-first before they are removed. The first failed delete
        // stops the loop and leaves later entries in place. Subdirectories are always removed;
        // isDelCurDir applies only to the top directory.
        boolean isDelete = false;
        try {
            isDelete = true;
            if (file.isFile()) {
                isDelete = file.delete();
            } else {
                // listFiles returns null for a missing or unreadable path. The
                // NullPointerException that follows is caught, and the call reports false.
                File fileList[] = file.listFiles();
                for (int i = 0; i < fileList.length && isDelete; i++) {
                    File tempFile = fileList[i];
                    if (tempFile.isDirectory()) {
                        isDelete = delFile0(tempFile, true);
                    } else {
                        isDelete = tempFile.delete();
                    }
                }
                if (isDelete && (!isDelCurDir || file.delete())) {
                    isDelete = true;
                } else {
                    isDelete = false;
                }
            }
        } catch (Exception e) {
            isDelete = false;
        }
        return isDelete;
    }

    /**
     * 得到文件路径.
     * <p>
     * @param filePath 文件
     * @return 文件路径
     */
    public static List<String> getFileList(String filePath) {
        return getFileList(new File(filePath));
    }

    /**
     * 得到文件路径.
     * <p>
     * @param filePath 文件
     * @return 文件路径列表
     */
    public static List<String> getFileList(File filePath) {
        // Returns null, not an empty list, when the path does not exist; getSize turns that into
        // -1.
        List<String> fileList = null;
        if (filePath.exists()) {
            fileList = new ArrayList<String>();
            fileList0(filePath, fileList);
        }
        return fileList;
    }

    /**
     * 得到文件路径.
     * <p>
     * @param file 文件
     * @param fileList 文件列表
     */
    private static void fileList0(File file, List<String> fileList) {
        // A directory is listed before its contents, and directories and files both get an entry.
        // Sibling order follows listFiles, which is unspecified.
        if (file.isFile()) {
            fileList.add(file.getAbsolutePath());
        } else {
            File fileListTemp[] = file.listFiles();
            fileList.add(file.getAbsolutePath());
            for (int i = 0; fileListTemp != null && i < fileListTemp.length; i++) {
                File tempFile = fileListTemp[i];
                if (tempFile.isDirectory()) {
                    fileList0(tempFile, fileList);
                } else {
                    fileList.add(tempFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 是否存在文件.
     * <p>
     * @param fileName 文件名称
     * @return 是否存在文件
     */
    public static boolean isFile(String fileName) {
        if(PolyTools.isEmpty(fileName)){
            return false;
        }
        return new File(fileName).isFile();
    }

    /**
     * 是否存在目录.
     * <p>
     * @param path 文件路径
     * @return 该目录是否存在
     */
    public static boolean isDirectory(String path) {
        if(PolyTools.isEmpty(path)){
            return false;
        }
        return new File(path).isDirectory();
    }

    /**
     * 生成文件父级目录.
     * <p>
     * @param file 文件路径
     * @return 其父目录是否存在，如果不存在生成之后是否生成成功
     */
    public static boolean buildFilePath(String file) {
        return buildFilePath(new File(file));
    }

    /**
     * 生成文件父级目录.
     * <p>
     * @param file 文件
     * @return 其父目录是否存在，如果不存在生成之后是否生成成功
     */
    public static boolean buildFilePath(File file) {
        if(PolyTools.isEmpty(file)){
            return false;
        }
        return file.getParentFile() == null || buildDirPath(file.getParentFile());
    }

    /**
     * 生成文件目录.
     * <p>
     * @param directory 目录路径
     * @return 该目录是否已经存在，如果不存在创建之后是否创建成功
     */
    public static boolean buildDirPath(String directory) {
        if(PolyTools.isEmpty(directory)){
            return false;
        }
        return buildDirPath(new File(directory));
    }

    /**
     * 生成文件目录.
     * <p>
     * @param directory 目录
     * @return 该目录是否已经存在，如果不存在创建之后是否创建成功
     */
    public static boolean buildDirPath(File directory) {
        if(PolyTools.isEmpty(directory)){
            return false;
        }
        // An existing directory counts as success. mkdirs fails when a plain file already holds
        // the name.
        if (directory.isDirectory()) {
            return true;
        }
        return directory.mkdirs();
    }

    /**
     * 创建文件.
     * <p>
     * @param fileName 文件名称
     * @return 是否创建成功
     */
    public static boolean createNewFile(String fileName) {
        // An existing file returns true without being touched. If the parent directories cannot be
        // made, the result is false. An existing directory of that name also gives false, since
        // createNewFile finds the name taken.
        boolean isBuild = false;
        if(PolyTools.isEmpty(fileName)){
            return isBuild;
        }
        if (isFile(fileName)) {
            // 文件已存在返回true
            isBuild = true;
        } else {
            File file = new File(fileName);
            if (buildFilePath(file)) {
                try {
                    // 创建文件返回结果
                    isBuild = file.createNewFile();
                } catch (IOException ie) {
                    throw new UnsupportedOperationException("Create file'" + fileName + "' failed. ERROR:"
                            + ie.toString());
                }
            }
        }
        return isBuild;
    }

    /**
     * 复制文件.
     * <p>
     * @param srcFile 原文件
     * @param tarFile 复制后的文件
     * @throws Exception 复制过程中的异常
     */
    public static void copy(String srcFile, String tarFile) throws Exception {
        copy(new File(srcFile), new File(tarFile));
    }

    /**
     * 复制文件，源为目录时只创建目标目录.
     * <p>
     * @param srcFile 原文件
     * @param tarFile 复制后的文件
     * @throws Exception 复制过程中的异常
     */
    public static void copy(File srcFile, File tarFile) throws Exception {
        // A directory source only creates the target directory; its contents are not copied.
        if (srcFile.isDirectory()) {
            buildDirPath(tarFile);
            return;
        }
        if (!srcFile.exists()) {
            throw new Exception("Not found file: '" + srcFile + "'.");
        } else if (!buildFilePath(tarFile)) {
            throw new Exception("Create file failed. file name '" + tarFile + "'.");
        }
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        FileInputStream srcStream = null;
        FileOutputStream tarStream = null;
        try {
            srcStream = new FileInputStream(srcFile);
            input = new BufferedInputStream(srcStream);
            tarStream = new FileOutputStream(tarFile);
            output = new BufferedOutputStream(tarStream);
            byte data[] = new byte[BUFFERED_SIZE];
            // The loop runs until the length taken before copying has been written. Short reads
            // are trimmed with Arrays.copyOf so stale buffer bytes never reach the target. An
            // empty source gives an empty target.
            long fileSize = srcFile.length();
            long writeSize = 0;
            for (int readLen = 0; writeSize < fileSize; writeSize += readLen) {
                readLen = input.read(data);
                output.write(readLen == BUFFERED_SIZE ? data : Arrays.copyOf(data, readLen));
            }
        } catch (Exception ie) {
            // Any failure is rethrown as a plain Exception carrying the cause.
            throw new Exception(ie);
        } finally {
            // Each buffered wrapper is closed before its underlying stream. output must close
            // before tarStream so its buffered bytes are flushed to the file. Close errors are
            // logged, not thrown.
            closeStream(input);
            closeStream(srcStream);
            closeStream(output);
            closeStream(tarStream);
        }
    }
    
    /**
     * Java 路径转换.
     * <p>
     * @param path 路径
     * @return Java 路径
     */
    public static String toJavaPath(String path) {
        // Dots and backslashes both become slashes, then runs of slashes collapse: a.b\c gives
        // a/b/c, and a/b.txt gives a/b/txt. Null or empty input gives an empty string.
        return PolyTools.isEmpty(path) ? "" : path.replaceAll("[.]", "/").replaceAll("[\\\\]", "/")
                .replaceAll("[/]{1,}", "/");
    }

    /**
     * Java 路径转换.
     * <p>
     * @param path 路径
     * @param fileName 文件名
     * @return Java 路径
     */
    public static String toJavaFilePath(String path, String fileName) {
        // Unlike toJavaPath, dots are kept: C:\dir\ with x.txt gives C:/dir/x.txt.
        return (path + "/" + fileName).replaceAll("[\\\\]", "/").replaceAll("[/]{1,}", "/");
    }

    /**
     * 关闭流.
     * <p>
     * @param stream 流
     * @return 流是否关闭成功
     */
    public static boolean closeStream(Closeable stream) {
        boolean isClose = false;
        // A null stream counts as closed and returns true. A failed close is logged and returns
        // false.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ex) {
                PolyTools.logError("CLOSE STREAM ERROR", "Data stream close failed. ERROR:" + ex.toString());
                return isClose;
            }
        }
        return true;
    }

    /**
     * 文件改名.
     * <p>
     * @param srcFile 源文件名
     * @param newName 重命名文件
     * @return 改名是否成功
     */
    public static boolean rename(String srcFile, String newName) {
        return rename(new File(srcFile), newName);
    }

    /**
     * 文件改名.
     * <p>
     * @param srcFile 源文件名
     * @param newName 重命名文件
     * @return 改名是否成功
     */
    public static boolean rename(File srcFile, String newName) {
        boolean result = false;
        try {
            // The new name is joined to the source's parent, so the file stays in the same
            // directory; a bare name's parent is the current directory. Any exception gives false.
            result = srcFile.renameTo(new File(toJavaFilePath(srcFile.getParent() == null ? "." : srcFile.getParent(),
                    newName)));
        } catch (Exception re) {
        }
        return result;
    }

    /**
     * 读取文件或文件夹下文件的数量.
     * <p>
     * @param filePath 文件
     * @return 文件路径列表的长度
     */
    public static int getSize(String filePath) {
        return getSize(new File(filePath));
    }

    /**
     * 读取文件或文件夹下文件的数量.
     * <p>
     * @param filePath 文件
     * @return 文件路径列表的长度
     */
    public static int getSize(File filePath) {
        List<String> list = getFileList(filePath);
        return (list == null) ? -1 : list.size();
    }
}
