/*
 * Reassembles one incoming protocol frame from BLE notification chunks and splits outgoing data
 * into 20-byte chunks. A receiver calls initSize with the expected frame length, feeds each chunk
 * to addData, then calls isRecieveComplete, which also verifies the CRC. After that it reads
 * isError, getType and getBodyData. The free flag turns true once the buffer is full or has
 * overflowed, and error and type record a length or CRC failure. The static helpers keep no state:
 * getMutilPocket slices a byte array for writing, and checkIsHeaderData recognises the first chunk
 * of a frame.
 */
package com.ixmera.android.aqlite.ble.core.base;

import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;

import java.util.ArrayList;
import java.util.List;

public class BasePackageData
{
    private static final String TAG = BasePackageData.class.getSimpleName() ;
    //协议头A
    public static final byte POCKET_HEADER1 = (byte)0xF0 ;
    //协议头B
    public static final byte POCKET_HEADER2 = (byte)0xA5 ;
    /**
     * Chunk size used by getMutilPocket when splitting outgoing data.
     */
    public static final int POCKET_MAX_SIZE = 20 ;
    //数据缓冲区
    private byte[] bizData ;
    //标识 缓冲区是否空闲
    private boolean free ;
    //BizData当前接收到的数据量
    private int curRecievedSize ;

    private short bizCrc ;

    private boolean error ;
    private BtException.Type type ;
    // Default Constructor
    public BasePackageData()
    {
        curRecievedSize = 0 ;
        bizData = null ;
        bizCrc = 0 ;

        free = true ;
        error = false ;
    }

    /**
     * Replaces the buffer only; curRecievedSize, free and error keep their previous values.
     */
    public void add(byte[] data) {
        bizData = data ;
    }

    /**
     * Must run before addData, which assumes bizData is non-null. It clears a previous error but
     * leaves type unchanged.
     */
    public void initSize(int size) {
        BtLogger.d(TAG,"initSize"+" size = "+size);
        curRecievedSize = 0 ;
        bizData = new byte[size] ;
        free = false ;
        error = false ;
    }

    /**
     * 往bizData中添加数据  超出缓冲区长度时标记为长度错误
     *
     * @param notifyData
     *            带添加的数据
     */
    public void addData(byte[] notifyData) throws IllegalArgumentException {

        BtLogger.d(TAG,"addData"+" notifyData = "+BytesUtils.bytes2String(notifyData));

        int len = notifyData.length ;
        // On overflow only the remaining space is copied and the rest is dropped. For example, a
        // 10-byte buffer holding 6 bytes that receives an 8-byte chunk copies 4 bytes, fills the
        // buffer and flags LENGTH_ERROR.
        if(len > (bizData.length - curRecievedSize)) {
            System.arraycopy(notifyData,0,bizData,curRecievedSize,bizData.length - curRecievedSize) ;
            curRecievedSize = bizData.length ;
            free = true ;
            error = true ;
            type = BtException.Type.LENGTH_ERROR ;
        } else {
            System.arraycopy(notifyData, 0, bizData, curRecievedSize, notifyData.length) ;
            curRecievedSize += notifyData.length ;
            // When the buffer is exactly full it is marked free again; the CRC is checked only
            // later, in isRecieveComplete.
            if(curRecievedSize == bizData.length) {
                free = true ;
                BtLogger.d(TAG, "addData" + " finish");
            }
        }

        BtLogger.d(TAG,"addData"+" bizData = "+ BytesUtils.bytes2String(bizData)+"  curRecievedSize = "+curRecievedSize) ;
    }

    // 数据接收完整时返回true并做CRC校验,校验失败时标记为CRC错误
    public boolean isRecieveComplete() {
        // Once the buffer is full the CRC check runs on every call. A failure sets error, and
        // later calls never reset it.
        if (bizData != null && curRecievedSize == bizData.length) {
            if (isCRCFailed()) {
                error = true;
                type = BtException.Type.CRC_ERROR;
            }
        }
        BtLogger.d(TAG,"isRecieveComplete: "+ (bizData != null && curRecievedSize == bizData.length));
        return bizData != null && curRecievedSize == bizData.length;
    }




    public boolean isFree() {
        return free ;
    }

    public boolean isError() {
        return error ;
    }

    public BtException.Type getType() {
        return type ;
    }

    private static int getPackageNums(byte[] data) {

        // Takes the ceiling of a floating-point division: 45 bytes gives 2.25, so 3 chunks. An
        // empty array gives 0 chunks and an empty list.
        double count = data.length * 1.0 / POCKET_MAX_SIZE ;

        return (int)Math.ceil(count) ;
    }

    public static List<byte[]> getMutilPocket(byte[] totaldata) {
        if(totaldata != null) {
            List<byte[]> dataList = new ArrayList<byte[]>() ;
            int count  = getPackageNums(totaldata) ;

            for(int i = 0 ;i<count ;i++) {
                // Every chunk is 20 bytes except the last, which takes the remainder, for example
                // 45 - 2 * 20 = 5 bytes.
                int size = (totaldata.length - i * POCKET_MAX_SIZE < POCKET_MAX_SIZE) ? totaldata.length - i
                        * POCKET_MAX_SIZE : POCKET_MAX_SIZE ;

                byte[] pocketData = new byte[size] ;
                System.arraycopy(totaldata, i * POCKET_MAX_SIZE, pocketData, 0, pocketData.length) ;

                dataList.add(pocketData) ;
            }

            return dataList ;
        }

        return null ;
    }

    public static boolean checkIsHeaderData(byte[] data) {

        // Besides matching both header bytes, a header chunk must be at least six bytes long.
        return ((data.length >= 6) && (data[0] == POCKET_HEADER1) && (data[1] == POCKET_HEADER2)) ;
    }

    public boolean isCRCFailed() {
        // The CRC covers the bytes from index 4 up to, but not including, the last two; in a
        // 20-byte frame that is indexes 4 through 17. The expected value is read from the last two
        // bytes with BytesUtils.readShort.
        short crc = BytesUtils.crcCompute(this.bizData, 4, this.bizData.length - 6);
        BtLogger.i(TAG, "isCRCFailed: length=" + (this.bizData.length - 6));
        this.bizCrc = BytesUtils.readShort(this.bizData, this.bizData.length - 2);
        BtLogger.i(TAG, "isCRCFailed: bizData=" + BytesUtils.bytes2String(this.bizData));
        BtLogger.i(TAG, "isCRCFailed: 当前校验crc=" + crc + " 协议包中的crc=" + this.bizCrc);
        BtLogger.i(TAG, "isCRCFailed: 当前校验crc=" + Integer.toHexString(crc) + " 协议包中的crc=" + Integer.toHexString(this.bizCrc));
        return this.bizCrc != crc;
    }

    public byte[] getBodyData() {
        return this.bizData;
    }

    /**
     * Leaves error and type as they were; initSize clears error before the next frame.
     */
    public void resetTempData() {
        curRecievedSize = 0;
        bizData = null;
        free = true;
    }
}
