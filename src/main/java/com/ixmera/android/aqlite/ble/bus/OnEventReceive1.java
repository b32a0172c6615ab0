/*
 * Generic callback shaped like OnEventReceive, but its method is onEvent1.
 */
package com.ixmera.android.aqlite.ble.bus;

public interface OnEventReceive1<T> {
    void onEvent1(T s);

}
