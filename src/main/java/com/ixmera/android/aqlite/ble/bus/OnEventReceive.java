/*
 * Generic callback that receives one value of type T per event.
 */
package com.ixmera.android.aqlite.ble.bus;

public interface OnEventReceive<T> {
    void onEvent(T obj);
}
