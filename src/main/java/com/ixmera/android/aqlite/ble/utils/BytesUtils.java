/*
 * Low-level byte conversions used by the read and write helpers. They cover hex text,
 * little-endian shorts, ints, longs and floats read from arrays or written to arrays and lists, a
 * 16-bit checksum, and string-to-number parsing with a fallback value. Multi-byte values are
 * stored low byte first, so a value written by writeInt or writeFloat reads back unchanged through
 * readInt or readFloat at the same offset.
 */
package com.ixmera.android.aqlite.ble.utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class BytesUtils {

    /**
     * Produces lowercase hex with two digits per byte, so {0x0A, (byte)0xFF} gives "0aff". Masking
     * with 0xFF keeps a negative byte from printing as ffffffff.
     */
    public static String bytes2String(byte[] datas) {
        StringBuffer sb = new StringBuffer();
        String st = "";
        for (int i = 0; i < datas.length; i++) {

            st = Integer.toHexString(0xFF & datas[i]);
            if (st.length() == 1) {
                st = "0" + st;
            }
            sb.append(st);
        }

        return sb.toString();
    }

    /**
     * Returns null for null or empty input. An odd final character is dropped because only
     * length/2 bytes are built. For example, "1a2B" is uppercased to "1A2B" and gives {0x1A,
     * 0x2B}.
     */
    public static byte[] string2Bytes(String src) {
        if (src == null || src.equals("")) {
            return null;
        }
        byte[] ret;
        String hexString = src.toUpperCase();
        int l = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        ret = new byte[l];
        for (int i = 0; i < l; i++) {
            int pos = i * 2;
            ret[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return ret;
    }

    private static byte charToByte(char c) {
        // A character outside 0-9 and A-F gives -1 here, and the sign-extended ones it ORs in
        // overwrite the bits of that output byte.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Reads four bytes, little-endian. Each l &= mask clears the sign extension left by the byte
     * just added, so only the last byte's sign reaches the top. For example, 00 00 80 3F gives
     * bits 0x3F800000, which is 1.0f.
     */
    public static float readFloat(byte[] datas, int offset) {
        int l;
        l = datas[offset++];
        l &= 0xff;
        l |= ((long) datas[offset++] << 8);
        l &= 0xffff;
        l |= ((long) datas[offset++] << 16);
        l &= 0xffffff;
        l |= ((long) datas[offset] << 24);
        return Float.intBitsToFloat(l);
    }

    /**
     * Uses the same masking pattern over eight bytes, low first. The final byte's sign fills bit
     * 63, so eight FF bytes give -1.
     */
    public static long readLong(byte[] datas, int offset) {
        long l;
        l = datas[offset++];
        l &= 0xff;
        l |= ((long) datas[offset++] << 8);
        l &= 0xffff;
        l |= ((long) datas[offset++] << 16);
        l &= 0xffffff;
        l |= ((long) datas[offset++] << 24);
        l &= 0xffffffffl;
        l |= ((long) datas[offset++] << 32);
        l &= 0xffffffffffl;
        l |= ((long) datas[offset++] << 40);
        l &= 0xffffffffffffl;
        l |= ((long) datas[offset++] << 48);
        l &= 0xffffffffffffffl;
        l |= ((long) datas[offset] << 56);
        return l;
    }

    /**
     * Reads four bytes, low first, so FE FF FF FF gives -2.
     */
    public static int readInt(byte[] datas, int offset) {
        int l;
        l = datas[offset++];
        l &= 0xff;
        l |= ((long) datas[offset++] << 8);
        l &= 0xffff;
        l |= ((long) datas[offset++] << 16);
        l &= 0xffffff;
        l |= ((long) datas[offset] << 24);
        return l;
    }

    /**
     * Bits above 16 left by the sign-extended high byte are dropped by the short cast, so 34 12
     * gives 0x1234.
     */
    public static short readShort(byte[] datas, int offset) {
        int l;
        l = datas[offset++];
        l &= 0xff;
        l |= ((long) datas[offset] << 8);
        return (short) l;
    }

    /**
     * Writes the low byte then the high byte, the order readShort expects.
     */
    public static void writeShort(byte[] result, int offet, short data) {
        result[offet++] = (byte) (data & 0xff);
        result[offet] = (byte) ((data >>> 8) & 0xff);
    }

    public static void writeShort(ArrayList<Byte> result, short data) {
        result.add((byte) (data & 0xff));
        result.add((byte) ((data >>> 8) & 0xff));
    }

    /**
     * Writes four bytes, low first, at offet through offet+3; the array must have room or it
     * throws.
     */
    public static void writeInt(byte[] result, int offet, int data) {
        result[offet++] = (byte) (data & 0xff);
        result[offet++] = (byte) ((data >>> 8) & 0xff);
        result[offet++] = (byte) ((data >>> 16) & 0xff);
        result[offet++] = (byte) ((data >>> 24) & 0xff);
    }

    public static void writeInt(ArrayList<Byte> result, int data) {
        result.add((byte) (data & 0xff));
        result.add((byte) ((data >>> 8) & 0xff));
        result.add((byte) ((data >>> 16) & 0xff));
        result.add((byte) ((data >>> 24) & 0xff));
    }

    /**
     * 将float按IEEE 754格式转换成字节数组,再按低位在前的顺序追加到列表中
     */
    public static void writeFloat(ArrayList<Byte> result, float value) {
        int i = Float.floatToIntBits(value);
        byte[] bs = new byte[4];
        for (int ix = 0; ix < 4; ++ix) {
            int offset = 32 - (ix + 1) * 8;// 将i的32位分割成4个8位来处理,可以从0,8,16,24,计算出来为24,16,8,0
            bs[ix] = (byte) ((i >> offset) & 0xff);// 将32位整数中的8位(一个字节)移到最低8位,然后转成字节型
        }
        for (int i1 = 0; i1 < bs.length; ++i1) {
            // bs holds the bits high byte first, so appending it backwards puts the low byte
            // first, matching readFloat.
            result.add(bs[bs.length - i1 - 1]);
        }
    }


    /**
     * 将float转化成byte[]
     *
     * @param value
     * @return byte[]
     */
    public static byte[] float2byte(float value) {
        // 把float转换为byte[]
        int fbit = Float.floatToIntBits(value);
        byte[] fbyte = new byte[4];
        for (int i = 0; i < 4; i++) {
            fbyte[i] = (byte) (fbit >> (24 - i * 8));
        }
        // 翻转数组
        int len = fbyte.length;
        // 建立一个与源数组元素类型相同的数组
        byte[] dest = new byte[len];
        // 为了防止修改源数组，将源数组拷贝一份副本
        System.arraycopy(fbyte, 0, dest, 0, len);
        byte temp;
        // 将顺位第i个与倒数第i个交换
        for (int i = 0; i < len / 2; ++i) {
            temp = dest[i];
            dest[i] = dest[len - i - 1];
            dest[len - i - 1] = temp;
        }
        // Uses the same byte order as writeFloat, so 1.0f gives {0x00, 0x00, (byte)0x80, 0x3F}.
        return dest;
    }

    public static byte readByte(byte[] datas, int offset) {
        return datas[offset];
    }

    public static void writeByte(byte[] result, int offset, byte data) {
        result[offset] = data;
    }

    public static void writeByte(ArrayList<Byte> result, byte data) {
        result.add(data);
    }

    /**
     * Folds each byte of data[start, start+length) into a 16-bit state with shifts and XORs,
     * starting from init. Bits above 16 are never masked inside the loop, but they only move
     * upward, so they never affect the low 16 bits kept at the end. A zero length returns init's
     * low 16 bits unchanged.
     */
    public static short crcCompute(byte[] data, int start, int length, int init) {
        int i;
        int len = 0;
        int bt;
        for (i = start; i < start + length; i++) {

            bt = ((init << 8) | ((init >> 8) & 0xFF)) ^ (0xFF & data[i]);

            bt = bt ^ ((bt & 0xFF) >> 4);

            bt = bt ^ ((bt << 8) << 4);

            bt = bt ^ (((bt & 0xFF) << 4) << 1);

            init = bt;
        }
        len = (0xFFFF & init);
        return (short) len;
    }

    /**
     * Starts the state at 0xFFFF, so empty input gives (short)0xFFFF, which is -1.
     */
    public static short crcCompute(byte[] data, int start, int length) {
        return crcCompute(data, start, length, 0xFFFF);
    }

    /**
     * float 转换<br>
     * 如果包含#或者Error ,返回默认值
     *
     * @param value        要转换的值
     * @param defaultValue 默认值
     * @return 转换之后的值
     */
    public static float convertToFloat(String value, final float defaultValue) {
        // Returns defaultValue for null, empty, or any text Float.parseFloat rejects, not only the
        // cases named above.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Follows the same fallback rules as convertToFloat, parsed as a double.
     */
    public static double convertToDouble(String value, final double defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Decimal text such as "1.5" is rejected by parseInt and also gives defaultValue.
     */
    public static int convertToInt(String value, final int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
        }
        return defaultValue;
    }

}
