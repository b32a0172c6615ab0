/*
 * Event with no fields of its own; it only extends BaseEvent.
 */
package com.ixmera.android.aqlite.ble.bus;

public class LoginEvent extends BaseEvent {
}
