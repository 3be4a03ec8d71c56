package com.poly.base.data.check;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Poly 摘要校验.
 * <p>
 * 
 */
public abstract class PolyMessageDigest extends AbstractPolyCheck {

    /** MessageDigest 校验工具. */
    private final MessageDigest _check;

    /**
     * Poly 默认 MD5 摘要校验.
     * <p>
     * @param para 校验参数
     */
    public PolyMessageDigest(CheckParameter para) {
        this("MD5", para);
    }

    /**
     * Poly 默认 摘要校验.
     * <p>
     * @param algorithm 摘要算法名称
     * @param para 校验参数
     */
    public PolyMessageDigest(String algorithm, CheckParameter para) {
        super(para);
        try {
            // Any lookup failure becomes an unchecked UnsupportedOperationException, so the
            // constructors declare no checked exception.
            _check = MessageDigest.getInstance(algorithm);
        } catch (Exception e) {
            throw new UnsupportedOperationException("Initialize " + "Sample Message Digest failed. '" + algorithm + "' not found.");
        }
    }

    @Override
    public void update(byte[] data) {
        _check.update(data);
    }

    @Override
    public void update(byte data) {
        _check.update(data);
    }

    @Override
    public void update(ByteBuffer input) {
        // Digests the remaining bytes, from position to limit, and leaves position at limit.
        _check.update(input);
    }

    @Override
    public void reset() {
        _check.reset();
    }

    @Override
    protected byte[] checkValue() {
        // digest() also resets the digest, so a second getValue with no new updates returns the
        // digest of empty input.
        return _check.digest();
    }

}
