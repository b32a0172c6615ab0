/*
 * Carries a BleConnection.State through the event bus as a BaseEvent. The state is set at
 * construction and can be replaced later through the setter.
 */
package com.ixmera.android.aqlite.ble.event;

import com.ixmera.android.aqlite.ble.bus.BaseEvent;
import com.ixmera.android.aqlite.ble.core.base.BleConnection;

public class BleConnectEvent extends BaseEvent {
    private BleConnection.State state;

    public BleConnectEvent(BleConnection.State state) {
        this.state = state;
    }


    public BleConnection.State getState() {
        return state;
    }

    public void setState(BleConnection.State state) {
        this.state = state;
    }
}
