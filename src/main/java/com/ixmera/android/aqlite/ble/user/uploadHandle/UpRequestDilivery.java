/*
 * Listener for raw uploaded data: it logs the bytes as a string and, for command id 5 only, strips
 * the header and command and parses the rest as an IP-and-port packet.
 */
package com.ixmera.android.aqlite.ble.user.uploadHandle;

import android.content.Context;
import android.util.Log;

import com.ixmera.android.aqlite.ble.core.OnUpRequestListener;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.ProtocolUtils;

public class UpRequestDilivery implements OnUpRequestListener {

    private static final String TAG = UpRequestDilivery.class.getSimpleName();
    @Override
    public void onRequstListener(Context context, byte[] data) {
        String strData = BytesUtils.bytes2String(data);
        Log.d(TAG, "监听到数据 " + strData);
        // Other command ids are only logged.
        if (ProtocolUtils.getCmdId(data) == 5) {
            byte[] realData = ProtocolUtils.removeDataHeadAndCmd(data);
            new GetIPRD(context,realData).parsePackage();
        }
    }
}
