/*
 * Pairs a sensor type code with a show flag. Both values are set in the constructor and can be
 * changed later through setters.
 */
package com.ixmera.android.aqlite.bean;

public class SensorChartBean {
    private int sensorType;
    private boolean show;

    public SensorChartBean(int sensorType, boolean show) {
        this.sensorType = sensorType;
        this.show = show;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
