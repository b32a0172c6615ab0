/*
 * Wraps a shared connection manager and a synchronous transfer object behind one singleton, and
 * sends requests through a queue that is created and started once, in the constructor. Each public
 * method fetches the manager's singleton if the field is still null, then delegates to it. The
 * queue is given the transfer object and a connection handle. Through that handle the queue can
 * read the connection state, install a status listener, and reconnect using the device name and
 * auto-connect flag saved by the latest public connect call.
 */
package com.ixmera.android.aqlite.ble;

import android.content.Context;

import com.ixmera.android.aqlite.ble.core.BleConnManager;
import com.ixmera.android.aqlite.ble.core.BleSyncTransfer;
import com.ixmera.android.aqlite.ble.core.OnBleConnectState;
import com.ixmera.android.aqlite.ble.core.OnScanTimeCallBack;
import com.ixmera.android.aqlite.ble.core.OnUpRequestListener;
import com.ixmera.android.aqlite.ble.core.RequestQueue;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BleConnection;
import com.ixmera.android.aqlite.ble.core.base.ConnectHandle;
import com.ixmera.android.aqlite.util.Logger;

public class BleHelper {

    private final static String TAG = BleHelper.class.getSimpleName();
    private static BleHelper mBleHelper;
    private BleConnManager mBleConnManager;
    private BleSyncTransfer mBleSynTransfer;
    private RequestQueue requestQueue;

    private Context mContext;

    private boolean isAutoConnect;
    private String deviceName;


    /**
     * Handle given to the request queue. It reads mBleConnManager only when a method is called, so
     * the manager must be set before the queue uses it, and newRequestQueue sets it before
     * building the queue.
     */
    private ConnectHandle connectHandle = new ConnectHandle() {
        @Override
        public BleConnection.State getBleConnectStatus() {
            return mBleConnManager.getConnectState();
        }

        @Override
        public void connect() {
            // Returns without connecting while the manager's user-disconnect flag is set.
            // Otherwise it reconnects with the name and flag saved by the latest public connect
            // call.
            if (mBleConnManager.isIsUserDisconnect()) {
                return;
            }
            mBleConnManager.connect(deviceName, isAutoConnect);
        }

        @Override
        public void setListenr(BleConnManager.OnStatusListener listenr) {
            mBleConnManager.setStatusListener(listenr);
        }
    };


    private BleHelper(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();
        // Building the queue here also creates both singletons and starts the queue, so requests
        // can be added as soon as getInstance returns.
        requestQueue = newRequestQueue(mContext);
    }


    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static BleHelper getInstance(Context context) {

        if (mBleHelper == null) {
            synchronized (BleHelper.class) {
                if (mBleHelper == null) {
                    mBleHelper = new BleHelper(context);
                }
            }
        }
        return mBleHelper;
    }

    public boolean isBleEnable() {
        if (mBleConnManager == null) {
            mBleConnManager = BleConnManager.getInstance(mContext);
        }
        return mBleConnManager.isBleEnable();
    }


    public void connect(String deviceName, boolean isAutoConnect) {
        // Saved so that connectHandle can reuse them when the queue asks for a reconnect.
        this.deviceName = deviceName;
        this.isAutoConnect = isAutoConnect;
        if (mBleConnManager == null) {
            mBleConnManager = BleConnManager.getInstance(mContext);
        }
        mBleConnManager.connect(deviceName, isAutoConnect);
    }


    public void connect(String deviceName, boolean isAutoConnect, OnScanTimeCallBack onBleScanCallBack) {
        Logger.i(TAG, "connect");
        this.deviceName = deviceName;
        this.isAutoConnect = isAutoConnect;
        if (mBleConnManager == null) {
            mBleConnManager = BleConnManager.getInstance(mContext);
        }
        mBleConnManager.connect(deviceName, isAutoConnect, onBleScanCallBack);
    }

    /**
     * Same as the other overloads, except that it also passes a scan-time callback and a
     * connect-state callback through to the manager.
     */
    public void connect(String deviceName, boolean isAutoConnect, OnScanTimeCallBack onBleScanCallBack, OnBleConnectState onBleConnectState) {
        Logger.i(TAG, "connect");
        this.deviceName = deviceName;
        this.isAutoConnect = isAutoConnect;
        if (mBleConnManager == null) {
            mBleConnManager = BleConnManager.getInstance(mContext);
        }
        mBleConnManager.connect(deviceName, isAutoConnect, onBleScanCallBack, onBleConnectState);
    }


    public void disconnect() {
        if (mBleConnManager == null) {
            mBleConnManager = BleConnManager.getInstance(mContext);
        }
        mBleConnManager.disconnect();
    }


    public void disable() {
        if (mBleConnManager == null) {
            mBleConnManager = BleConnManager.getInstance(mContext);
        }
        mBleConnManager.disable();
    }

    public void enable() {
        if (mBleConnManager == null) {
            mBleConnManager = BleConnManager.getInstance(mContext);
        }
        mBleConnManager.enable();
    }

    /**
     * Fills in the transfer and manager fields if they are missing, then builds a queue bound to
     * the transfer and connectHandle and starts it. Each call makes a new, already started queue.
     */
    private RequestQueue newRequestQueue(Context context) {
        if (mBleSynTransfer == null) {
            mBleSynTransfer = BleSyncTransfer.getInstance(context);
        }
        if (mBleConnManager == null) {
            mBleConnManager = BleConnManager.getInstance(context);
        }
        RequestQueue queue = new RequestQueue(mBleSynTransfer, connectHandle);
        queue.start();
        return queue;
    }

    public void sendRequest(BaseRequest baseRequest) {
        if (requestQueue == null) {
            requestQueue = newRequestQueue(mContext);
        }
        // Requests are only queued here; the queue sends them through the transfer object.
        requestQueue.add(baseRequest);
    }

    /**
     * The listener goes to the shared transfer object, not to the queue.
     */
    public void setRequestListener(OnUpRequestListener upRequestResultlistener) {
        if (mBleSynTransfer == null) {
            mBleSynTransfer = BleSyncTransfer.getInstance(mContext);
        }
        mBleSynTransfer.setRequestListener(upRequestResultlistener);
    }

    public boolean isBleConnected() {
        if (mBleConnManager == null) {
            mBleConnManager = BleConnManager.getInstance(mContext);
        }
        return mBleConnManager.isBleConnected();
    }

    public String getDeviceName() {
        if (mBleConnManager == null) {
            mBleConnManager = BleConnManager.getInstance(mContext);
        }
        return mBleConnManager.getDeviceName();
    }

    public String getMacAddress() {
        if (mBleConnManager == null) {
            mBleConnManager = BleConnManager.getInstance(mContext);
        }
        return mBleConnManager.getMacAddress();
    }


}
