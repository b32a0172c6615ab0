/*
 * Parses an upgrade-state packet and forwards it: after the base header it reads a device id, a
 * state byte and a short version, then starts LocalService with an "upgrade_state" intent carrying
 * all three.
 */
package com.ixmera.android.aqlite.ble.user.uploadHandle;

import android.content.Context;
import android.content.Intent;

import com.ixmera.android.aqlite.service.LocalService;
import com.ixmera.android.aqlite.util.Logger;

public class UpgradeStateRD extends BaseRequestDilivery {

    private static final String TAG = UpgradeStateRD.class.getSimpleName();

    /**
     * Shadows the base class's deviceID; getDeviceID() still returns the header id, while the
     * intent sends this one.
     */
    private String deviceID;
    private int state;
    private int version;
    public UpgradeStateRD(Context context, byte[] data) {
        super(context, data);
    }

    public void parsePackage() {
        super.parsePackage();
        deviceID = readHelper.readString(11);
        state = readHelper.readByte();
        version = readHelper.readShort();

        Logger.i(TAG,"deviceID = " + deviceID + "  state = " + state + " version = " + version);
        Intent intent = new Intent("upgrade_state");
        intent.setClass(context, LocalService.class);
        intent.putExtra("deviceID", deviceID);
        intent.putExtra("state", state);
        intent.putExtra("softVersion", version);
        context.startService(intent);
    }
}
