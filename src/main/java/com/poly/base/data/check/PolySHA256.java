package com.poly.base.data.check;

/**
 * SHA256 校验.
 * <p>
 * 
 */
public class PolySHA256 extends PolyMessageDigest {

    /**
     * SHA256 校验.
     * <p>
     * @param para 校验参数
     */
    public PolySHA256(CheckParameter para) {
        // SHA-256 yields 32 bytes; TYPE_LONG decodes only the first 8 of them.
        super("SHA-256", para);
    }

}
