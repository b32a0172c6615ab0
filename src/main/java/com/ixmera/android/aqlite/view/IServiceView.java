/*
 * Single hook through which an UpdateHistoryEvent reaches the implementer.
 */
package com.ixmera.android.aqlite.view;

import com.ixmera.android.aqlite.ble.bus.UpdateHistoryEvent;

public interface IServiceView {

    void updateHistory(UpdateHistoryEvent updateHistoryEvent);
}
