/*
 * Event carrying a boolean state and an int sensor type; both are set in the constructor and can
 * be changed through setters.
 */
package com.ixmera.android.aqlite.ble.bus;

public class UpdateHistoryEvent extends BaseEvent {
    private boolean state;
    /**
     * Stored as given, with no range check.
     */
    private int sensorType;

    public UpdateHistoryEvent(boolean state,int sensorType) {
        this.state = state;
        this.sensorType=sensorType;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }
}
