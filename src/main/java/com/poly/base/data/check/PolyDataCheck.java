package com.poly.base.data.check;

import com.poly.base.data.PolyClass;

import java.nio.charset.Charset;

/**
 * Poly 数据校验.
 * <p>
 * 
 */
public final class PolyDataCheck {

    /** 私有的默认构造方法，防止类被实例化. */
    private PolyDataCheck() {
    }

    /**
     * 获取 校验 结果.
     * <p>
     * @param cls 校验类
     * @param data 数据源
     * @param type 校验类型
     * @return 校验结果
     */
    public static String getCheck(String cls, String data, int type) {
        // Strings are checked as their UTF-8 bytes, whatever the platform default charset is.
        return getCheck(cls, data.getBytes(Charset.forName("UTF-8")), type);
    }

    /**
     * 获取 校验 结果.
     * <p>
     * @param cls 校验类
     * @param data 数据源
     * @param type 校验类型
     * @return 校验结果
     */
    public static String getCheck(String cls, byte[] data, int type) {
        // A new checker is built on every call, so no state carries over between calls. The class
        // named by cls gets the parameter as its only constructor argument, and a type of 0 falls
        // back to TYPE_BASE64_2.
        CheckParameter parameter = new CheckParameter();
        parameter.setValueType(type);
        PolyCheck check = (PolyCheck) PolyClass.getInstance(cls, new Object[] { parameter });
        check.update(data);
        return check.getValue();
    }

    /**
     * 获取 CRC32 校验.
     * <p>
     * @param src 数据源
     * @param type 校验类型
     * @return 校验结果
     */
    public static String getCheckCRC32(String src, int type) {
        return getCheckCRC32(src.getBytes(Charset.forName("UTF-8")), type);
    }

    /**
     * 获取 CRC32 校验.
     * <p>
     * @param src 数据源
     * @param type 校验类型
     * @return 校验结果
     */
    public static String getCheckCRC32(byte[] src, int type) {
        // With TYPE_LONG this gives the plain unsigned CRC value as decimal text.
        return getCheck(PolyCRC32.class.getName(), src, type);
    }

    /**
     * 获取 MD5 校验.
     * <p>
     * @param src 数据源
     * @param type 校验类型
     * @return 校验结果
     */
    public static String getCheckMD5(String src, int type) {
        return getCheckMD5(src.getBytes(Charset.forName("UTF-8")), type);
    }

    /**
     * 获取 MD5 校验.
     * <p>
     * @param src 数据源
     * @param type 校验类型
     * @return 校验结果
     */
    public static String getCheckMD5(byte[] src, int type) {
        return getCheck(PolyMD5.class.getName(), src, type);
    }

    /**
     * 获取 SHA256 校验.
     * <p>
     * @param src 数据源
     * @param type 校验类型
     * @return 校验结果
     */
    public static String getCheckSHA256(String src, int type) {
        return getCheckSHA256(src.getBytes(Charset.forName("UTF-8")), type);
    }

    /**
     * 获取 SHA256 校验.
     * <p>
     * @param src 数据源
     * @param type 校验类型
     * @return 校验结果
     */
    public static String getCheckSHA256(byte[] src, int type) {
        return getCheck(PolySHA256.class.getName(), src, type);
    }

}
