package com.poly.base.data.check;

import com.poly.base.data.PolyMath;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * CRC32 校验.
 * <p>
 * 
 */
public class PolyCRC32 extends AbstractPolyCheck {

    /** 校验工具. */
    private final CRC32 _check = new CRC32();

    /**
     * CRC32 校验.
     * <p>
     * @param para 校验参数
     */
    public PolyCRC32(CheckParameter para) {
        super(para);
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
        // Takes the remaining bytes, from position to limit, and leaves position at limit, as
        // CRC32.update(ByteBuffer) does (API 26+); get() also reads direct and read-only buffers.
        byte[] data = new byte[input.remaining()];
        input.get(data);
        _check.update(data);
    }

    @Override
    public void reset() {
        _check.reset();
    }

    @Override
    public String getValue() {
        String result = "";
        switch (getValueType()) {
            case PolyCheck.TYPE_LONG:
                // CRC32 gives an unsigned 32-bit value held in a long, from 0 to 4294967295.
                result = "" + getLongValue();
                break;
            case PolyCheck.TYPE_BASE16:
            case PolyCheck.TYPE_BASE64_1:
            case PolyCheck.TYPE_BASE64_2:
            default:
                result = super.getValue();
                break;
        }
        return result;
    }

    /**
     * 获取 长整形 校验值.
     * <p>
     * @return 校验结果值
     */
    public long getLongValue() {
        return _check.getValue();
    }

    @Override
    protected byte[] checkValue() {
        // The CRC fills only the low 4 bytes, so the 8 little-endian bytes always end in four
        // zeros. CRC32.getValue does not reset, so repeated reads agree.
        return PolyMath.toBytes(_check.getValue());
    }

}
