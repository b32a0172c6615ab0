/*
 * Callback with one method that performs an action given an Android Context.
 */
package com.ixmera.android.aqlite.ble.user.uploadHandle;

import android.content.Context;

public interface INotifyAction {
    void action(Context context);
}
