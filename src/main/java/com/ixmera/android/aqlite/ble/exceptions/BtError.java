/*
 * Checked exception that takes a message, a cause, or both, and passes each straight to Exception.
 */
package com.ixmera.android.aqlite.ble.exceptions;

public class BtError extends Exception{

    public BtError(String message) {
        super(message);
    }

    public BtError(String message, Throwable cause) {
        super(message, cause);
    }

    public BtError(Throwable cause) {
        super(cause);
    }
}
