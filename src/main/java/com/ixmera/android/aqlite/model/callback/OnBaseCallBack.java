/*
 * Result callback: onSuccess carries a typed response, onFailed a message.
 */
package com.ixmera.android.aqlite.model.callback;

public interface OnBaseCallBack<T> {
    void onSuccess(T response);
    void onFailed(String msg);
}
