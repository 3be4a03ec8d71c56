package com.poly.base.data.check;

import java.nio.ByteBuffer;

/**
 * 校验接口.
 * <p>
 * 
 */
public interface PolyCheck {

    /** 长整形 类型. */
    public static final int TYPE_LONG = 1;

    /** Base16 类型. */
    public static final int TYPE_BASE16 = 2;

    /** Base64 类型. */
    public static final int TYPE_BASE64_1 = 3;

    /** Base64 类型. */
    public static final int TYPE_BASE64_2 = 4;

    /**
     * 更新校验结果.
     * <p>
     * @param data 数据源
     */
    public void update(byte[] data);

    /**
     * 更新校验结果.
     * <p>
     * @param data 数据源
     */
    public void update(byte data);

    /**
     * 更新校验结果.
     * <p>
     * @param input 数据源
     */
    public void update(ByteBuffer input);

    /**
     * 重置校验.
     * <p>
     */
    public void reset();

    /**
     * 获取 校验 结果值.
     * <p>
     * @return 校验结果
     */
    public String getValue();

}
