/*
 * Byte substitution plus hex conversion. encrypt replaces each input byte with the DECODE_TABLE
 * entry at (byte + D_DECODE_OFFSET + password) mod 256. decrypt finds each byte's index in the
 * table and subtracts the same two amounts mod 256. Both treat the byte and the password as 0 to
 * 255 and return exactly len bytes.
 */
package com.ixmera.android.aqlite.ble.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

public class DesUtil {
    private static final String TAG = DesUtil.class.getSimpleName();
    private static final Charset SECURITY_CHARSET = Charset
            .forName("utf-8");
    private static final int D_DECODE_OFFSET = 21;
    private static final int D_DECODE_TABLE_SIZE = 256;

    /**
     * Entries are read as ints from 0 to 255; encrypt indexes into this table and des_get_pos
     * searches it.
     */
    private static final int[] DECODE_TABLE = {
            250, 127, 68, 79, 213, 210, 0, 45, 41, 75, 150, 195, 77, 197, 125, 126, 95, 218, 50, 20, 217, 155, 215,
            159, 122, 14, 248, 151, 242, 22, 114, 65, 236, 25, 109, 141, 175, 48, 116, 173, 4, 130, 99, 204, 181, 119,
            166, 80, 78, 69, 203, 92, 61, 98, 138, 47, 121, 252, 112, 101, 64, 178, 63, 46, 221,
            162, 29, 149, 12, 129, 97, 193, 7, 18, 71, 76, 163, 137, 184, 105, 219, 156, 26, 202, 243, 51,
            108, 81, 1, 106, 93, 17, 183, 58, 226, 249, 34, 117, 253, 140, 23, 182, 74, 36, 135, 56, 241, 73, 168,
            254, 233, 228, 225, 237, 103, 83, 238, 24, 9, 110, 43, 107, 214, 196, 200, 244, 235, 89, 67,
            59, 90, 185, 28, 10, 88, 120, 187, 227, 152, 111, 154, 55, 142, 167, 160, 49, 60, 139, 38, 124, 66, 188,
            21, 208, 169, 96, 207, 6, 42, 174, 148, 94, 158, 161, 255, 57, 179, 70, 146, 118, 223, 170, 131, 147,
            224, 37, 100, 134, 13, 199, 220, 205, 209, 143, 231, 115, 52, 86, 234, 27, 247, 102, 164, 104, 240,
            40, 177, 31, 190, 239, 5, 113, 153, 172, 201, 157, 62, 176, 230, 194, 33, 165, 251, 54, 198, 16, 136,
            123, 211, 133, 84, 30, 39, 32, 35, 8, 85, 91, 128, 232, 132, 189, 216, 145, 192, 15, 53, 206,
            82, 229, 246, 144, 87, 222, 180, 245, 171, 186, 212, 191, 3, 72, 2, 19, 11, 44,

    };

    /**
     * 获取解码表中的位置
     */
    public static int des_get_pos(int p_code) {
        // A linear scan returns the first matching index. A value absent from the table also gives
        // 0, the same as a match at index 0.
        int pos = 0;
        for (int index = 0; index < D_DECODE_TABLE_SIZE; index++) {
            if (p_code == DECODE_TABLE[index]) {
                pos = index;
                break;
            }
        }
        return pos;
    }

    /**
     * len may not exceed 256 or data.length, since the working arrays hold 256 entries. For
     * example, byte 0x10 with password 5 gives 16 + 21 + 5 = 42, so the output is
     * DECODE_TABLE[42].
     */
    public static byte[] encrypt(byte[] data, int len, byte password) {
        int pos = 0, i = 0;
        int crypto[] = new int[D_DECODE_TABLE_SIZE];
        byte result[] = new byte[D_DECODE_TABLE_SIZE];
        /* Input data */
        for (i = 0; i < len; i++) {
            pos = (((data[i] & 0xFF) + D_DECODE_OFFSET) + (password & 0xFF)) % D_DECODE_TABLE_SIZE;
            crypto[i] = DECODE_TABLE[pos];
            result[i] = (byte) crypto[i];
        }
        return Arrays.copyOfRange(result, 0, len);
    }

    public static byte[] decrypt(byte[] data, int len, byte password) {
        int pos = 0, i = 0;
        int crypto[] = new int[D_DECODE_TABLE_SIZE];
        byte result[] = new byte[D_DECODE_TABLE_SIZE];
        /* Input data */
        for (i = 0; i < len; i++) {
			/* Getting the position */
            pos = des_get_pos(data[i] & 0xFF);
            // Adding 512 keeps pos non-negative before %, since subtracting up to 255 + 21 from
            // index 0 reaches -276. For example, index 42 with password 5 gives 42 + 512 - 5 - 21
            // = 528, and 528 % 256 = 16, the byte encrypt started from.
            pos += 2 * D_DECODE_TABLE_SIZE;
            pos -= password & 0xFF;
            pos -= D_DECODE_OFFSET;
            pos %= D_DECODE_TABLE_SIZE;
            crypto[i] = pos;
            result[i] = (byte) crypto[i];
        }
        return Arrays.copyOfRange(result, 0, len);
    }




    /**
     * Produces uppercase hex with two digits per byte, so {0x0A, (byte)0xFF} gives "0AFF", unlike
     * the lowercase BytesUtils.bytes2String.
     */
    public static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

    /**
     * Empty input gives null. An odd final digit is ignored, and a non-hex digit throws
     * NumberFormatException.
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
		if (hexStr.length() < 1)
			return null;
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++) {
			int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2),
					16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}


}
