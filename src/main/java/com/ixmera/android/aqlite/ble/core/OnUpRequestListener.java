/*
 * Listener that is handed a context and raw request bytes.
 */
package com.ixmera.android.aqlite.ble.core;

import android.content.Context;

public interface OnUpRequestListener {

    void onRequstListener(Context context, byte[] request);
}
