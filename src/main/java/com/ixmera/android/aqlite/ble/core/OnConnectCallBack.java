/*
 * Callback for BLE connection progress. onConnectState reports the link result and
 * onDiscoverService reports service discovery, each with a state documented as STATE_SUCCESS (0)
 * or STATE_FAILED (1).
 */
package com.ixmera.android.aqlite.ble.core;

public interface OnConnectCallBack {

    public final static int STATE_SUCCESS = 0;
    public final static int STATE_FAILED = 1;


    /**
     * @param state <p>{@link com.ixmera.android.aqlite.ble.core.OnConnectCallBack#STATE_FAILED}</p>
     *              <p>{@link com.ixmera.android.aqlite.ble.core.OnConnectCallBack#STATE_SUCCESS}</p>
     */
    void onDiscoverService(int state);

    /**
     * @param status <p>{@link com.ixmera.android.aqlite.ble.core.OnConnectCallBack#STATE_FAILED}</p>
     *               <p>{@link com.ixmera.android.aqlite.ble.core.OnConnectCallBack#STATE_SUCCESS}</p>
     */
    void onConnectState(int status);

}
