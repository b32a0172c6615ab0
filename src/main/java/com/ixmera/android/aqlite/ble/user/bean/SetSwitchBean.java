package com.ixmera.android.aqlite.ble.user.bean;

/**
 * One switch as the device reports it: its type, whether it is on line and whether it is open.
 */
public class SetSwitchBean {
    private byte type;
    private boolean onLine;
    private boolean open;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
