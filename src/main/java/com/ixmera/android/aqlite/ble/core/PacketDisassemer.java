/*
 * Reassembles incoming BLE fragments into one frame. A header fragment sets the expected size,
 * following fragments are appended to a BasePackageData, and completion, error and body are then
 * read from it.
 */
package com.ixmera.android.aqlite.ble.core;

import com.ixmera.android.aqlite.ble.core.base.BasePackageData;
import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;

/**
 * 接收到的数据的分拆类
 *
 */
public class PacketDisassemer {
    private static final String TAG = PacketDisassemer.class.getSimpleName();
    private BasePackageData pkgData = new BasePackageData();
    private byte[] buffer;

    public PacketDisassemer() {
    }

    public boolean addData(byte[] buff) {
        if (pkgData.isFree()) {
            if (BasePackageData.checkIsHeaderData(buff)) {
                // The expected size is a short read at offset 2 of the header. Non-header
                // fragments that arrive while no frame is open are dropped.
                short size = BytesUtils.readShort(buff, 2);
                pkgData.initSize(size);
            } else {
                return false;
            }
        }
        pkgData.addData(buff);
        return isRecComplete();
    }

    public boolean isRecComplete() {
        return pkgData.isRecieveComplete();
    }

    public boolean isError() {
        return pkgData.isError();
    }

    public BtException.Type getError() {
        return pkgData.getType();
    }

    public byte[] getPackageData() {
        return pkgData.getBodyData();
    }
}
