/*
 * Encodes bytes as uppercase hexadecimal text, two characters per byte with the high nibble first;
 * an empty array gives an empty string.
 */
package com.poly.base.data;

/**
 * Base16 编码.
 * <p>
 * 
 */
public final class PolyBase16 {

    /** 编码字符（大写）. */
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /** 私有的默认构造方法，防止类被实例化. */
    private PolyBase16() {
    }

    /**
     * 将字节编码为大写十六进制字符串.
     * <p>
     * @param data 字节
     * @return 每字节两个字符的大写十六进制字符串
     */
    public static String encode(byte[] data) {
        char[] result = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the unsigned shift drops the sign bits a negative byte gains when
            // promoted to int: byte 0xAB (-85) becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA and masks
            // to 0xA, so the pair is "AB".
            result[i * 2] = DIGITS[(data[i] >>> 4) & 0x0F];
            result[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(result);
    }

}
