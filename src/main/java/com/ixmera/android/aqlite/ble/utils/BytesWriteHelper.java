/*
 * Builds an outgoing message in an ArrayList<Byte>, appending each value at the end in BytesUtils'
 * low-byte-first order; toBytes copies the list out as an array. Strings go in as UTF-8, either
 * bare, behind a one-byte or two-byte length, or cut to a byte limit. The order of write calls
 * becomes the field order of the message, and nothing here removes bytes from the list once
 * written.
 */
package com.ixmera.android.aqlite.ble.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BytesWriteHelper {

    public static final int USER_ID_LENGTH = 24;
    private ArrayList<Byte> data = new ArrayList<Byte>();

    public void write(byte data) {
        BytesUtils.writeByte(this.data, data);
    }

    public void write(short data) {
        BytesUtils.writeShort(this.data, data);
    }

    public void write(int data) {
        BytesUtils.writeInt(this.data, data);
    }

    public void write(float data) {
        BytesUtils.writeFloat(this.data, data);
    }

    public void write(byte[] data) {
        for (byte b : data) {
            this.data.add(b);
        }
    }

    /**
     * Writes raw UTF-8 with no length or terminator; null or empty writes a single 0 byte instead.
     */
    public void write(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                write((byte) 0);
            } else {
                byte[] bs = data.getBytes("utf-8");
                write(bs);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a one-byte length prefix, then the bytes. The cast keeps only the low 8 bits, so a
     * 300-byte string gets prefix 44 while all 300 bytes follow. Empty input writes just the 0
     * prefix.
     */
    public void writeStringWithLength(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                write((byte) 0);
            } else {
                byte[] bs = data.getBytes("utf-8");
                write((byte) bs.length);
                write(bs);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 截取指定长度的字符串
     *
     * @param data 源字符串
     * @param sum  指定长度
     */
    public void writeStringLessLength(String data, int sum) {
        try {
            if (TextUtils.isEmpty(data)) {
                write((byte) 0);
            } else {
                byte[] temp = data.getBytes("utf-8");
                // Over the limit, pieces from split("") are added while their byte total still
                // fits in sum, then the first charCount chars are re-encoded, so the cut falls
                // between characters. For example, "héllo" with sum 3: h (1) plus é (2) reach 3, l
                // would make 4, so "hé" is written with prefix 3.
                if (temp.length > sum) {
                    String[] charset = data.split("");
                    int count = 0;//字节长度
                    int charCount = 0;//字符长度
                    int charesetlen;
                    for (int i = 0; i < charset.length; i++) {
                        byte[] bs = charset[i].getBytes();
                        charesetlen = bs.length;
                        if ((charesetlen + count) > sum) break;
                        count += charesetlen;
                        charCount += charset[i].length();
                    }
                    temp = data.substring(0, charCount).getBytes("utf-8");
                    write((byte) temp.length);
                    write(temp);
                    return;
                }
                // Within the limit, the whole string is written with its length prefix; sum does
                // not count the prefix byte.
                write((byte) temp.length);
                write(temp);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the same cut as writeStringLessLength but writes no prefix. It returns the byte count
     * measured while cutting, or the full length when no cut was needed. Null or empty writes
     * nothing and returns 0, unlike the other string writers.
     */
    public int writeStringLessLengthWithoutLength(String data, int sum) {
        int len = 0;
        try {
            if (TextUtils.isEmpty(data)) {
                len = 0;
            } else {
                byte[] temp = data.getBytes("utf-8");
                if (temp.length > sum) {
                    String[] charset = data.split("");
                    int count = 0;//字节长度
                    int charCount = 0;//字符长度
                    int charesetlen;
                    for (int i = 0; i < charset.length; i++) {
                        byte[] bs = charset[i].getBytes();
                        charesetlen = bs.length;
                        if ((charesetlen + count) > sum) break;
                        count += charesetlen;
                        charCount += charset[i].length();
                    }
                    temp = data.substring(0, charCount).getBytes("utf-8");
                    len = count;
                    write(temp);
                } else {
                    len = temp.length;
                    write(temp);
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return len;
    }

    /**
     * Writes a two-byte length, low byte first, then the UTF-8 bytes; null or empty writes two
     * zero bytes.
     */
    public void writeShort(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                write((short) 0);
            } else {
                byte[] bs = data.getBytes("utf-8");
                write((short) bs.length);
                write(bs);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入字符串，数据和长度。超过maxLength的部分被截掉
     */
    public void writeShortWithMax(String data, int maxLength) {
        try {
            if (TextUtils.isEmpty(data)) {
                write((short) 0);
            } else {
                byte[] bs = data.getBytes("utf-8");
                // Cuts at a raw byte count, so a multi-byte character at the boundary can be
                // split, unlike writeStringLessLength. For example, "hé" with maxLength 2 writes
                // length 2, then 68 C3.
                if (bs.length > maxLength) {
                    write((short) maxLength);
                    byte[] temp = new byte[maxLength];
                    System.arraycopy(bs, 0, temp, 0, maxLength);
                    write(temp);
                } else {
                    write((short) bs.length);
                    write(bs);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入字符串，若长度大于size则截取，小于size 则用0补齐
     * 使用UTF-8格式存储
     */
    public static byte[] fomortStringFixedSize(String data, int size) {
        // Static, so it does not touch the buffer. Null becomes empty, and the zeroed array is
        // filled up to size: "abc" with size 5 gives 61 62 63 00 00, and with size 2 gives 61 62.
        if (data == null) data = "";
        byte[] result = new byte[size];
        try {
            byte[] temp = data.getBytes("utf-8");
            System.arraycopy(temp, 0, result, 0, Math.min(temp.length, size));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the list into a new array on each call. The list is kept, so later writes extend what
     * the next call returns.
     */
    public byte[] toBytes() {
        byte[] result = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            result[i] = data.get(i);
        }
        return result;
    }

    /**
     * Counts the bytes written so far, including every length prefix.
     */
    public int getLength() {
        return data.size();
    }
}
