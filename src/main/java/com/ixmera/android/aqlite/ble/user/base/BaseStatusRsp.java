/*
 * Response type that passes the raw bytes straight to BaseResponse and adds no parsing or
 * formatting of its own.
 */
package com.ixmera.android.aqlite.ble.user.base;

import com.ixmera.android.aqlite.ble.core.base.BaseResponse;

public class BaseStatusRsp extends BaseResponse{
    private static final String TAG = BaseStatusRsp.class.getSimpleName();
    public BaseStatusRsp(byte[] data) {
        super(data);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
