package com.poly.base.tools;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * 通用工具.
 * <p>
 * 
 */
public final class PolyTools {

    /** 私有的默认构造方法，防止类被实例化. */
    private PolyTools() {
    }

    /**
     * 字符串是否为空.
     * <p>
     * @param value 字符串
     * @return null 或只含空白时为 true
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * 字符串数组是否为空.
     * <p>
     * @param values 字符串数组
     * @return null 或长度为 0 时为 true
     */
    public static boolean isEmpty(String... values) {
        return values == null || values.length == 0;
    }

    /**
     * 文件是否为空.
     * <p>
     * @param file 文件
     * @return 为 null 时为 true（不检查文件是否存在）
     */
    public static boolean isEmpty(File file) {
        return file == null;
    }

    /**
     * 列表是否为空.
     * <p>
     * @param list 列表
     * @return null 或没有元素时为 true
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 输出异常日志.
     * <p>
     * @param title 标题
     * @param message 信息
     */
    public static void logError(String title, String message) {
        System.err.println("[" + title + "] " + message);
    }

    /**
     * 将异常及其堆栈转换为字符串.
     * <p>
     * @param throwable 异常，可为 null
     * @return 异常堆栈文本，null 时为空字符串
     */
    public static String throwToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

}
