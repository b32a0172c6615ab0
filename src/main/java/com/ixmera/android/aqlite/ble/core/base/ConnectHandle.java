/*
 * Abstract connection driver: subclasses start a connection, report its current state and accept a
 * status listener.
 */
package com.ixmera.android.aqlite.ble.core.base;

import com.ixmera.android.aqlite.ble.core.BleConnManager;

public abstract class
ConnectHandle
{
    public abstract void connect();
    public abstract BleConnection.State getBleConnectStatus();
    public abstract void setListenr(BleConnManager.OnStatusListener listener);
}
