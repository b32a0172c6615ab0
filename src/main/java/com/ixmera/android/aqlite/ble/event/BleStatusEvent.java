/*
 * Carries a BleConnection.State through the event bus as a BaseEvent. It has the same shape as
 * BleConnectEvent but is a separate type, so subscribers can tell the two apart.
 */
package com.ixmera.android.aqlite.ble.event;

import com.ixmera.android.aqlite.ble.bus.BaseEvent;
import com.ixmera.android.aqlite.ble.core.base.BleConnection;

public class BleStatusEvent extends BaseEvent {
    private BleConnection.State state;

    public BleStatusEvent(BleConnection.State state) {
        this.state = state;
    }

    public BleConnection.State getState() {
        return state;
    }

    public void setState(BleConnection.State state) {
        this.state = state;
    }
}
