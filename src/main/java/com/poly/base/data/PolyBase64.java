package com.poly.base.data;

import android.util.Base64;

/**
 * Base64 编码.
 * <p>
 * 
 */
public final class PolyBase64 {

    /** 私有的默认构造方法，防止类被实例化. */
    private PolyBase64() {
    }

    /**
     * 标准 Base64 编码（不换行）.
     * <p>
     * @param data 字节
     * @return 编码结果
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * URL 及文件名安全的 Base64 编码（'-' 与 '_'，不换行，不补 '='）.
     * <p>
     * @param data 字节
     * @return 编码结果
     */
    public static String encodeAdvanced(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

}
