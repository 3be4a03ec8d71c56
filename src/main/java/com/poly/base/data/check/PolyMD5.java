package com.poly.base.data.check;

/**
 * MD5 校验.
 * <p>
 * 
 */
public class PolyMD5 extends PolyMessageDigest {

    /**
     * MD5 校验.
     * <p>
     * @param para 校验参数
     */
    public PolyMD5(CheckParameter para) {
        // MD5 yields 16 bytes; TYPE_LONG decodes only the first 8 of them.
        super("MD5", para);
    }

}
