/*
 * Base holder for a React Native WritableMap payload; subclasses add fields, and setMap can
 * replace the map later.
 */
package com.ixmera.android.aqlite.model;

import com.facebook.react.bridge.WritableMap;

public abstract class BaseCallbackBean {
    private WritableMap map = null;

    public BaseCallbackBean(WritableMap map){
        this.map = map;
    }

    public WritableMap getMap() {
        return map;
    }

    public void setMap(WritableMap map) {
        this.map = map;
    }
}
