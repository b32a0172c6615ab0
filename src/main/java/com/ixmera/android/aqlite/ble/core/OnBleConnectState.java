/*
 * Listener that receives connection changes as a BleConnectEvent.
 */
package com.ixmera.android.aqlite.ble.core;

import com.ixmera.android.aqlite.ble.event.BleConnectEvent;

public interface OnBleConnectState {
    void onBleState(BleConnectEvent BleConnectEvent);
}
