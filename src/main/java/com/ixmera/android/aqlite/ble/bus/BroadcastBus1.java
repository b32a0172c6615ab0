package com.ixmera.android.aqlite.ble.bus;

import android.content.Context;

/**
 * BroadcastBus for OnEventReceive1 listeners, so that one class can hear two kinds of event.
 */
public class BroadcastBus1 {
    private final BroadcastBus bus;

    public BroadcastBus1(Context context) {
        bus = new BroadcastBus(context);
    }

    public <T> void register(Class<T> type, final OnEventReceive1<? super T> listener) {
        bus.register(type, listener::onEvent1);
    }

    public void post(Object event) {
        bus.post(event);
    }

    public void unRegister() {
        bus.unRegister();
    }
}
