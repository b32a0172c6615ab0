/*
 * Pairs a WritableMap payload with an isLastOne flag; it is the result type IDeviceModel.getCur
 * reports, the flag marking the final map.
 */
package com.ixmera.android.aqlite.model;

import com.facebook.react.bridge.WritableMap;

public class GetCurCallbackBean extends BaseCallbackBean {
    private boolean isLastOne = false;

    public GetCurCallbackBean(WritableMap map, boolean isLastOne) {
        super(map);
        this.isLastOne = isLastOne;
    }

    public boolean isLastOne() {
        return isLastOne;
    }

    public void setLastOne(boolean lastOne) {
        isLastOne = lastOne;
    }
}
