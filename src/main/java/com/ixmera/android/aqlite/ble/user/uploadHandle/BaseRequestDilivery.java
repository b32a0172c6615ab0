/*
 * Base for parsers of device-uploaded packets: the constructor logs the bytes, reads an 11-byte
 * device id, skips 21 more bytes and leaves the cursor on the payload for subclass parsePackage
 * overrides, which call this version first.
 */
package com.ixmera.android.aqlite.ble.user.uploadHandle;

import android.content.Context;

import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;

public class BaseRequestDilivery {

    private static final String TAG = BaseRequestDilivery.class.getSimpleName();

    protected BytesReadHelper readHelper = null;
    private int appId;
    private byte requestObjectId;
    private String deviceID;
    public Context context;
    public BaseRequestDilivery(Context context,byte[] data){
        this.context = context;
        BtLogger.i(TAG, "BaseRequestDilivery  data = " + BytesUtils.bytes2String(data));
        readHelper = new BytesReadHelper(data);
        deviceID = readHelper.readString(11);
        BtLogger.i(TAG, "BaseRequestDilivery  deviceID = " + deviceID);
        // Subclasses start reading 21 bytes past wherever the id read left the cursor.
        readHelper.skipCursor(21);
    }

    /**
     * Returns early when readHelper is null; subclasses call this before reading their own fields.
     */
    public void parsePackage() {
        if (readHelper == null) {
            return;
        }
    }

    public String getDeviceID(){
        return deviceID;
    }
}
