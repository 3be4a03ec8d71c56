package com.poly.base.data;

/**
 * Poly Math.
 * <p>
 * 
 */
public final class PolyMath {

    /** Short Byte 长度. */
    private static final byte SHORT_SIZE = Short.SIZE / Byte.SIZE;

    /** Int Byte 长度. */
    private static final byte INT_SIZE = Integer.SIZE / Byte.SIZE;

    /** Long Byte 长度. */
    private static final byte LONG_SIZE = Long.SIZE / Byte.SIZE;

    /**
     * 私有的默认构造方法，防止类被实例化.
     */
    private PolyMath() {
    }

    /**
     * 将一个 short 转换为一个 byte 数组.
     * <p>
     * @param value 一个16位的 short 值
     * @return short值与字节数组进行转换，byte数组长度为2，小端模式
     * (little-endian) 编码格式 (最低有效字节在前)
     * 例如: 整数 1 是这样存储的:
     * 0x01, 0x00
     * 对应的最低有效字节 (LSB) = 第一个字节
     * 对应的最高有效字节 (MSB) = 第二个字节
     */
    public static byte[] toBytes(short value) {
        // Shifting a short first widens it to int with sign extension. The & 0xFF keeps only the
        // wanted 8 bits, so -2 gives 0xFE, 0xFF.
        return new byte[] { (byte) (value & 0xFF), (byte) (((value) >>> 8) & 0xFF) };
    }

    /**
     * 将一个 short 转换为一个 byte 数组.
     * <p>
     * @param value 一个16位的 short 值
     * @param data - 字节数组
     * @param offset - 起始下标
     * @return short值与字节数组进行转换，byte数组长度为2，小端模式
     * (little-endian) 编码格式 (最低有效字节在前)
     * 例如: 整数 1 是这样存储的:
     * 0x01, 0x00
     * 对应的最低有效字节 (LSB) = 第一个字节
     * 对应的最高有效字节 (MSB) = 第二个字节
     */
    public static byte[] toBytes(short value, byte[] data, int offset) {
        // Writes data[offset] and data[offset + 1] in place and returns the same array. An offset
        // less than 2 from the end throws ArrayIndexOutOfBoundsException, possibly after the first
        // byte is written.
        data[offset] = (byte) (value & 0xFF);
        data[offset + 1] = (byte) (((value) >>> 8) & 0xFF);
        return data;
    }

    /**
     * 将一个 short 转换为一个 byte 数组.
     * <p>
     * @param value 一个16位的 short 值
     * @return short值与字节数组进行转换，byte数组长度为2，大端模式
     * (big-endian) 编码格式 (最高有效字节在前)
     * 例如: 整数 1 是这样存储的:
     * 0x00, 0x01
     * 对应的最高有效字节 (MSB) = 第一个字节
     * 对应的最低有效字节 (LSB) = 第二个字节
     */
    public static byte[] toOtherBytes(short value) {
        // Same bytes as toBytes(short) but in reverse order: 0x1234 gives 0x12, 0x34.
        return new byte[] { (byte) (((value) >>> 8) & 0xFF), (byte) (value & 0xFF) };
    }

    /**
     * 将一个 short 转换为一个 byte 数组.
     * <p>
     * @param value 一个16位的 short 值
     * @param data - 字节数组
     * @param offset - 起始下标
     * @return short值与字节数组进行转换，byte数组长度为2，大端模式
     * (big-endian) 编码格式 (最高有效字节在前)
     * 例如: 整数 1 是这样存储的:
     * 0x00, 0x01
     * 对应的最高有效字节 (MSB) = 第一个字节
     * 对应的最低有效字节 (LSB) = 第二个字节
     */
    public static byte[] toOtherBytes(short value, byte[] data, int offset) {
        data[offset] = (byte) (((value) >>> 8) & 0xFF);
        data[offset + 1] = (byte) (value & 0xFF);
        return data;
    }

    /**
     * 将一个 byte 数组转换为一个 short 类型.
     * <p>
     * @param value 数字的字节数组
     * @return 字节数组按小端模式(little-endian) 解码
     * (最低有效字节在前)
     * 例如: 字节数组 1:
     * 0x01, 0x00
     * 最低有效字节 (LSB) = 第一个字节 1
     * 最高有效字节 (MSB) = 第二个字节
     */
    public static short toShort(byte[] value) {
        // Only the first 2 bytes are read and extra bytes are ignored. A 1-byte array gives that
        // byte as 0 to 255, and an empty array throws at value[0].
        int len = value.length > SHORT_SIZE ? SHORT_SIZE : value.length;
        short result = (short) (value[0] & 0xFF);
        for (int i = 1; i < len; i++) {
            // The (short) cast wraps, so a high byte of 0x80 or more gives a negative result:
            // 0x00, 0x80 decodes to -32768.
            result = (short) (((value[i] & 0xFF) << (i * Byte.SIZE)) + result);
        }
        return result;
    }

    /**
     * 将一个 byte 数组转换为一个 short 类型.
     * <p>
     * @param value 数字的字节数组
     * @return 字节数组按大端模式(big-endian) 解码
     * (最高有效字节在前)
     * 例如: 字节数组 1:
     * 0x00, 0x01
     * 最高有效字节 (MSB) = 第一个字节
     * 最低有效字节 (LSB) = 第二个字节 1
     */
    public static short toOtherShort(byte[] value) {
        // Only the first 2 bytes count, and the last of them is the least significant. A 1-byte
        // array gives that byte alone; an empty one throws.
        int len = value.length > SHORT_SIZE ? SHORT_SIZE : value.length;
        len -= 1;
        short result = (short) (value[len] & 0xFF);
        // j counts byte positions from the low end while i walks back toward index 0: 0x12, 0x34
        // gives 0x1234.
        for (int i = len - 1, j = 1; i >= 0; i--, j++) {
            result = (short) (((value[i] & 0xFF) << (j * Byte.SIZE)) + result);
        }
        return result;
    }

    /**
     * 将一个 int 转换为一个 byte 数组.
     * <p>
     * @param value 一个32位的 int 值
     * @return int值与字节数组进行转换，byte数组长度为4，小端模式
     * (little-endian) 编码格式 (最低有效字节在前)
     */
    public static byte[] toBytes(int value) {
        // Unsigned shifts with & 0xFF make negative values encode as their two's complement bytes:
        // -1 gives four 0xFF bytes.
        return new byte[] { (byte) (value & 0xFF), (byte) (((value) >>> 8) & 0xFF), (byte) (((value) >>> 16) & 0xFF),
                (byte) (((value) >>> 24) & 0xFF) };
    }

    /**
     * 将一个 int 转换为一个 byte 数组.
     * <p>
     * @param value 一个32位的 int 值
     * @param data - 字节数组
     * @param offset - 起始下标
     * @return int值与字节数组进行转换，byte数组长度为4，小端模式
     * (little-endian) 编码格式 (最低有效字节在前)
     */
    public static byte[] toBytes(int value, byte[] data, int offset) {
        // Fills data[offset] to data[offset + 3] in place and returns the same array. The loop
        // uses shifts of 8, 16 and 24.
        data[offset] = (byte) (value & 0xFF);
        for (int i = 1; i <= INT_SIZE - 1; i++) {
            data[offset + i] = (byte) (((value) >>> (i * Byte.SIZE)) & 0xFF);
        }
        return data;
    }

    /**
     * 将一个 int 转换为一个 byte 数组.
     * <p>
     * @param value 一个32位的 int 值
     * @return int值与字节数组进行转换，byte数组长度为4，大端模式
     * (big-endian) 编码格式 (最高有效字节在前)
     */
    public static byte[] toOtherBytes(int value) {
        return new byte[] { (byte) (((value) >>> 24) & 0xFF), (byte) (((value) >>> 16) & 0xFF),
                (byte) (((value) >>> 8) & 0xFF), (byte) (value & 0xFF) };
    }

    /**
     * 将一个 int 转换为一个 byte 数组.
     * <p>
     * @param value 一个32位的 int 值
     * @param data - 字节数组
     * @param offset - 起始下标
     * @return int值与字节数组进行转换，byte数组长度为4，大端模式
     * (big-endian) 编码格式 (最高有效字节在前)
     */
    public static byte[] toOtherBytes(int value, byte[] data, int offset) {
        // The loop writes the three high bytes with shifts of 24, 16 and 8, and the low byte goes
        // last: 0x12345678 gives 0x12, 0x34, 0x56, 0x78.
        for (int i = 0, j = INT_SIZE - 1; i <= INT_SIZE - 2; i++, j--) {
            data[offset + i] = (byte) (((value) >>> (j * Byte.SIZE)) & 0xFF);
        }
        data[offset + INT_SIZE - 1] = (byte) (value & 0xFF);
        return data;
    }

    /**
     * 将一个 byte 数组转换为一个 int 类型.
     * <p>
     * @param value 数字的字节数组
     * @return 字节数组按小端模式(little-endian) 解码
     * (最低有效字节在前)
     * 例如: 字节数组 1:
     * 0x01, 0x00, 0x00, 0x00
     * 最低有效字节 (LSB) = 第一个字节 1
     * 最高有效字节 (MSB) = 第四个字节
     */
    public static int toInt(byte[] value) {
        // Reads at most 4 bytes. Shorter arrays decode as if padded with high zero bytes, so 0x34,
        // 0x12 gives 4660. An empty array throws.
        int len = value.length > INT_SIZE ? INT_SIZE : value.length;
        int result = value[0] & 0xFF;
        for (int i = 1; i < len; i++) {
            // The bytes never overlap, so += acts as OR. The fourth byte shifted by 24 sets the
            // sign bit, so 0, 0, 0, 0x80 gives Integer.MIN_VALUE.
            result += (value[i] & 0xFF) << (i * Byte.SIZE);
        }
        return result;
    }

    /**
     * 将一个 byte 数组转换为一个 int 类型.
     * <p>
     * @param value 数字的字节数组
     * @return 字节数组按大端模式(big-endian) 解码
     * (最高有效字节在前)
     * 例如: 字节数组 1:
     * 0x00, 0x00, 0x00, 0x01
     * 最高有效字节 (MSB) = 第一个字节
     * 最低有效字节 (LSB) = 第四个字节 1
     */
    public static int toOtherInt(byte[] value) {
        // Reads at most the first 4 bytes, with the last of them least significant. 0x12, 0x34
        // gives 0x1234, and an empty array throws.
        int len = value.length > INT_SIZE ? INT_SIZE : value.length;
        len -= 1;
        int result = value[len] & 0xFF;
        for (int i = len - 1, j = 1; i >= 0; i--, j++) {
            result += (value[i] & 0xFF) << (j * Byte.SIZE);
        }
        return result;
    }

    /**
     * 将一个 long 转换为一个 byte 数组.
     * <p>
     * @param value 一个64位的 long 值
     * @return long值与字节数组进行转换，byte数组长度为8，小端模式
     * (little-endian) 编码格式 (最低有效字节在前).
     */
    public static byte[] toBytes(long value) {
        return new byte[] { (byte) (value & 0xFF), (byte) (((value) >>> 8) & 0xFF), (byte) (((value) >>> 16) & 0xFF),
                (byte) (((value) >>> 24) & 0xFF), (byte) (((value) >>> 32) & 0xFF), (byte) (((value) >>> 40) & 0xFF),
                (byte) (((value) >>> 48) & 0xFF), (byte) (((value) >>> 56) & 0xFF) };
    }

    /**
     * 将一个 long 转换为一个 byte 数组.
     * <p>
     * @param value 一个64位的 long 值
     * @param data - 字节数组
     * @param offset - 起始下标
     * @return long值与字节数组进行转换，byte数组长度为8，小端模式
     * (little-endian) 编码格式 (最低有效字节在前).
     */
    public static byte[] toBytes(long value, byte[] data, int offset) {
        // Fills data[offset] to data[offset + 7] in place and returns the same array.
        data[offset] = (byte) (value & 0xFF);
        for (int i = 1; i <= LONG_SIZE - 1; i++) {
            data[offset + i] = (byte) (((value) >>> (i * Byte.SIZE)) & 0xFF);
        }
        return data;
    }

    /**
     * 将一个 long 转换为一个 byte 数组.
     * <p>
     * @param value 一个64位的 long 值
     * @return long值与字节数组进行转换，byte数组长度为8，大端模式
     * (big-endian) 编码格式 (最高有效字节在前).
     */
    public static byte[] toOtherBytes(long value) {
        return new byte[] { (byte) (((value) >>> 56) & 0xFF), (byte) (((value) >>> 48) & 0xFF),
                (byte) (((value) >>> 40) & 0xFF), (byte) (((value) >>> 32) & 0xFF), (byte) (((value) >>> 24) & 0xFF),
                (byte) (((value) >>> 16) & 0xFF), (byte) (((value) >>> 8) & 0xFF), (byte) (value & 0xFF) };
    }

    /**
     * 将一个 long 转换为一个 byte 数组.
     * <p>
     * @param value 一个64位的 long 值
     * @param data - 字节数组
     * @param offset - 起始下标
     * @return long值与字节数组进行转换，byte数组长度为8，大端模式
     * (big-endian) 编码格式 (最高有效字节在前).
     */
    public static byte[] toOtherBytes(long value, byte[] data, int offset) {
        // Shifts run from 56 down to 8 for the first seven bytes; the lowest byte is written last,
        // at offset + 7.
        for (int i = 0, j = LONG_SIZE - 1; i <= LONG_SIZE - 2; i++, j--) {
            data[offset + i] = (byte) (((value) >>> (j * Byte.SIZE)) & 0xFF);
        }
        data[offset + LONG_SIZE - 1] = (byte) (value & 0xFF);
        return data;
    }

    /**
     * 将一个 byte 数组转换为一个 long 类型.
     * <p>
     * @param value 数字的字节数组
     * @return 字节数组按小端模式(little-endian) 解码
     * (最低有效字节在前)
     * 例如: 字节数组 1:
     * 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
     * 最低有效字节 (LSB) = 第一个字节 1
     * 最高有效字节 (MSB) = 第八个字节
     */
    public static long toLong(byte[] value) {
        // Reads at most 8 bytes, least significant first, and an empty array throws. The 8-byte
        // output of toBytes(long) decodes back to the same value.
        int len = value.length > LONG_SIZE ? LONG_SIZE : value.length;
        long result = value[0] & 0xFF;
        for (int i = 1; i < len; i++) {
            // The cast to long must come before the shift. An int shift masks its distance to 5
            // bits, so the fifth byte would land on bits 0 to 7 instead of 32 to 39.
            result += (long) (value[i] & 0xFF) << (i * Byte.SIZE);
        }
        return result;
    }

    /**
     * 将一个 byte 数组转换为一个 long 类型.
     * <p>
     * @param value 数字的字节数组
     * @return 字节数组按大端模式(big-endian) 解码
     * (最高有效字节在前)
     * 例如: 字节数组 1:
     * 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01
     * 最高有效字节 (MSB) = 第一个字节
     * 最低有效字节 (LSB) = 第八个字节 1
     */
    public static long toOtherLong(byte[] value) {
        int len = value.length > LONG_SIZE ? LONG_SIZE : value.length;
        len -= 1;
        long result = value[len] & 0xFF;
        for (int i = len - 1, j = 1; i >= 0; i--, j++) {
            result += (long) (value[i] & 0xFF) << (j * Byte.SIZE);
        }
        return result;
    }

    /**
     * 截取数值指定长度的小数.
     * <p>
     * @param value 数值
     * @param decLen 小数长度
     * @return 保留小数的数值
     */
    public static double saveDecimal(double value, int decLen) {
        // Rounds half up at decLen digits: 3.14159 with 2 gives round(314.159) / 100 = 3.14. The
        // product is binary floating point, so 1.005 with 2 scales to 100.49999... and gives 1.0.
        double len = Math.pow(10, decLen);
        return Math.round(value * len) / len;
    }

    /**
     * 按指定长度的小数四舍五入后取整.
     * <p>
     * @param value 数值
     * @param decLen 小数长度
     * @return 四舍五入后截断为整数的数值
     */
    public static int saveDecimal(float value, int decLen) {
        // The float is widened to double before scaling, and the final int cast truncates toward
        // zero: 2.56f with 1 rounds to 2.6 and returns 2.
        double len = Math.pow(10, decLen);
        System.out.println(len);
        return (int) (Math.round(value * len) / len);
    }

    /**
     * 截取小数向进1法.
     * @param value 需进行操作的值
     * @param decLen 小数位数
     * @return 指定长度的小数
     */
    public static double saveCeilDecimal(double value, int decLen) {
        // Rounds toward positive infinity at decLen digits: 1.231 with 2 gives 1.24, and -1.239
        // gives -1.23.
        double len = Math.pow(10, decLen);
        return Math.ceil(value * len) / len;
    }

    /**
     * 截取小数向舍1法.
     * @param value 需进行操作的值
     * @param decLen 小数位数
     * @return 指定长度的小数
     */
    public static double saveFloorDecimal(double value, int decLen) {
        // Rounds toward negative infinity at decLen digits: 1.239 with 2 gives 1.23, and -1.231
        // gives -1.24.
        double len = Math.pow(10, decLen);
        return Math.floor(value * len) / len;
    }

}
