/*
 * Parses the common reply header. It reads an 11-character device ID, skips 29 more header bytes
 * and, when asked, reads a one-byte status, leaving readHelper positioned at the payload for
 * subclasses.
 */
package com.ixmera.android.aqlite.ble.core.base;

import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;

/**
 * <br>
 * <i>有返回值的Response的基类<i/> <br/>
 */
public class BaseResponse
{

    private static final String TAG = BaseResponse.class.getSimpleName() ;

    /** 接受到的数据  **/
    protected BytesReadHelper readHelper = null ;
    /** 操作状态 **/
    protected byte status ;

    public static final byte STATUS_SUCCESS=0;

    private String deviceID;

    /**
     * When hasStatus is false, status keeps its default of 0, which equals STATUS_SUCCESS.
     */
    public BaseResponse(byte[] result,boolean hasStatus) {
        readHelper = new BytesReadHelper(result) ;
        deviceID = readHelper.readString(11) ; // 读取设备ID
        BtLogger.i(TAG, "BaseResponse" + "  deviceID = " + deviceID) ;
        BtLogger.i(TAG, "data = " + BytesUtils.bytes2String(result));
        
        readHelper.skipCursor(29) ; // 跳过包头剩余部分

        if(hasStatus) {
            status = readHelper.readByte() ; // 读取操作状态
            BtLogger.i(TAG, "status = " + status) ;
        }
    }

    /**
     * This matches the form BaseRequest looks up reflectively (a byte[] constructor), so response
     * subclasses built that way need one too.
     */
    public BaseResponse(byte[] result) {
        this(result,true) ;
    }


    public byte[] getBytes() {
        return readHelper.getData() ;
    }

    public byte getStatus() {
        return status ;
    }

    public String getDeviceID() {
        return deviceID;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "readHelper=" + readHelper +
                ", status=" + status +
                ", deviceID='" + deviceID + '\'' +
                '}';
    }
}
