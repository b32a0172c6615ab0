/*
 * Builds and parses command frames. addHeaderAndCmd writes a fixed header byte, a version byte, a
 * two-byte total length and a one-byte command. Two blocks follow, each encrypted with DesUtil
 * keyed by the last device-ID byte: first the device ID plus the zero-padded user ID, then the
 * caller's payload. A two-byte CRC closes the frame. removeDataHeadAndCmd and getCmdId read
 * received frames with the same layout.
 */
package com.ixmera.android.aqlite.ble.utils;

import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.dao.DeviceDao;

import java.util.List;

/**
 * 描述:协议处理封装类
 */
public class ProtocolUtils {
    private static final byte HEADER_CODE_VERSION = (byte) 0xA5;
    // 协议头固定项
    private static final byte POKER_FIX_HEADER = (byte) 0xF0;

    private static String TAG = ProtocolUtils.class.getSimpleName();


    /**
     * 给数据加协议头以及命令号
     */
    public static byte[] addHeaderAndCmd(short cmd, byte[] arrs, boolean isBundler, String deviceID) {
        if (arrs == null) {
            return null;
        }
        // The 7 counts bytes 0 to 4 plus the two CRC bytes, and 16 + 24 is the room for the
        // encrypted ID block, so a 10-byte payload gives a 57-byte frame.
        int dataLen = 7 + arrs.length +16+24;
        BtLogger.e(TAG, "data = " + BytesUtils.bytes2String(arrs));
        /**协议数据**/
        byte[] data = new byte[dataLen];
        data[0] = POKER_FIX_HEADER;
        data[1] = HEADER_CODE_VERSION;
        BytesUtils.writeShort(data, 2, (short) dataLen);
        // Only the low byte of cmd is stored, so a command above 255 is cut down to one byte.
        BytesUtils.writeByte(data, 4, (byte) cmd);
        /*******************
         * 加protocol协议，需要加密的数据
         *******************/
        BytesWriteHelper bytesWriteHelper = new BytesWriteHelper();
        bytesWriteHelper.write(deviceID);
        BtLogger.e(TAG, "addHeaderAndCmd deviceID = " + deviceID);
        BtLogger.e(TAG, "protocolData = " + BytesUtils.bytes2String(bytesWriteHelper.toBytes()));
        byte[] tmpArr = bytesWriteHelper.toBytes();
        // 设备ID的最后一个字节作为加密参数
        byte crc = tmpArr[tmpArr.length - 1];
        BtLogger.e(TAG, "Last byte of deviceID = " + crc);
        // Without a user ID no frame is built and null is returned.
        if (MainApplication.getUserId_2() != null && MainApplication.getUserId_2().length() > 0) {
            int lastLength = bytesWriteHelper.writeStringLessLengthWithoutLength(MainApplication.getUserId_2(), 24);
            if (lastLength == 0) {
                return null;
            }
            // The pad count is 16 minus the device ID length plus 24 minus lastLength; a
            // 12-character ID with lastLength 10 adds 4 + 14 = 18 zero bytes.
            for (int i = 0; i < 16 - deviceID.length()+24 - lastLength; i++) {
                bytesWriteHelper.write((byte) 0x00);
            }
            BtLogger.e(TAG, "protocolData = " + BytesUtils.bytes2String(bytesWriteHelper.toBytes()));
            byte[] protocolEncryp = DesUtil.encrypt(bytesWriteHelper.toBytes(), bytesWriteHelper.getLength(), crc);
            if (protocolEncryp == null || protocolEncryp.length <= 0) {
                return null;
            } else {
                /***********************
                 * 添加加密协议
                 ************************/
                System.arraycopy(protocolEncryp, 0, data, 5, protocolEncryp.length);
            }

            BtLogger.e(TAG, "bind = " + isBundler);
            byte[] datades;
            // When binding, the payload is encrypted only if the device ID already has a stored
            // row; otherwise null is returned.
            if (isBundler) {
                // 绑定时要求本地存在该设备
                List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceID);
                BtLogger.e(TAG, "list = " + (list != null ? list.size() : null));
                if (list != null && list.size() > 0) {
                    datades = DesUtil.encrypt(arrs, arrs.length,crc);
                } else {
                    return null;
                }
            } else {
                datades = DesUtil.encrypt(arrs, arrs.length,crc);
            }

            BtLogger.e(TAG, "datades = " + (datades != null ? BytesUtils.bytes2String(datades) : null));
            if (datades != null && datades.length > 0) {
                //数据
                System.arraycopy(datades, 0, data, 5 + protocolEncryp.length, datades.length);
                //Crc校验
                BytesUtils.writeShort(data, 5 + protocolEncryp.length + datades.length, BytesUtils.crcCompute(data, 4, datades.length + 1 + protocolEncryp.length));
                BtLogger.e(TAG, "cmd = " + BytesUtils.bytes2String(data));
                return data;
            }
        }
        return null;
    }

    /**
     * 去掉数据返回中的协议头以及命令
     */
    public static byte[] removeDataHeadAndCmd(byte[] srcArr) {
        // Drops the five leading bytes and the two trailing CRC bytes, so a 20-byte frame yields
        // bytes 5 to 17; input shorter than 7 bytes throws.
        byte[] data = new byte[srcArr.length - 7];
        System.arraycopy(srcArr, 5, data, 0, data.length);
        return data;
    }

    /**
     * 获取数据域中命令号
     */
    public static short getCmdId(byte[] cmd) {
        int tmp = BytesUtils.readByte(cmd, 4);
        // Maps a negative signed byte into 0 to 255, so -1 becomes 255.
        return (short) (tmp < 0 ? tmp + 256 : tmp);
    }
}
