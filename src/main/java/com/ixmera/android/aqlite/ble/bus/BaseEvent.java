package com.ixmera.android.aqlite.ble.bus;

/**
 * Base of the events carried by BroadcastBus.
 */
public class BaseEvent {
}
