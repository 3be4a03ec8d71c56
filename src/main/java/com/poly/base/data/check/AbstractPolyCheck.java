/*
 * Base class for checks whose subclasses supply raw check bytes through checkValue(), while
 * getValue() turns those bytes into text. The output format comes from the value type in the
 * CheckParameter given to the constructor. A stored type of 0 is treated as TYPE_BASE64_2.
 */
package com.poly.base.data.check;

import com.poly.base.data.PolyBase16;
import com.poly.base.data.PolyBase64;
import com.poly.base.data.PolyMath;

/**
 * Poly 抽象校验.
 * <p>
 * 
 */
public abstract class AbstractPolyCheck implements PolyCheck {

    /** 校验参数. */
    private final CheckParameter _parameter;

    /**
     * Poly 默认 抽象校验.
     * <p>
     * @param para 校验参数
     */
    public AbstractPolyCheck(CheckParameter para) {
        _parameter = para;
    }

    @Override
    public String getValue() {
        // For PolyMessageDigest subclasses this calls digest(), which also resets the digest, so a
        // second getValue() without new updates gives the digest of empty input.
        byte[] check = checkValue();
        String result = "";
        switch (getValueType()) {
            case PolyCheck.TYPE_LONG:
                // toLong reads the bytes little-endian and uses at most the first 8, so a 16-byte
                // MD5 digest yields a number built from only its first half.
                result = "" + PolyMath.toLong(check);
                break;
            case PolyCheck.TYPE_BASE16:
                result = PolyBase16.encode(check);
                break;
            case PolyCheck.TYPE_BASE64_1:
                result = PolyBase64.encode(check);
                break;
            case PolyCheck.TYPE_BASE64_2:
                result = PolyBase64.encodeAdvanced(check);
                break;
            default:
                // Any type other than the four constants yields an empty string.
                result = "";
                break;
        }
        return result;
    }

    /**
     * 获取 校验 结果类型，未设置时为 TYPE_BASE64_2.
     * <p>
     * @return 结果类型
     */
    protected int getValueType() {
        int type = _parameter.getValueType();
        if (type == 0)
            type = PolyCheck.TYPE_BASE64_2;
        return type;
    }

    /**
     * 将 校验 转换为 字节.
     * <p>
     * @return 返回校验字节
     */
    protected abstract byte[] checkValue();

}
