/*
 * A process-wide singleton that keeps the application context. On first use it gets the
 * IotSyncTransfer singleton and starts an IotRequestQueue, whose dispatcher thread sends requests
 * through that transfer. initPanel binds the transfer to a device id. It must run before the first
 * request reaches the transfer, because sending compares the stored id with the device's id.
 * sendRequest hands each request to the queue, which stamps its sequence and id.
 */
package com.ixmera.android.aqlite.iot;

import android.content.Context;

import com.ixmera.android.aqlite.ble.core.base.BRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.udp.UdpHelper;

import java.util.concurrent.PriorityBlockingQueue;

public class IotHelper {
    private static final String TAG = IotHelper.class.getSimpleName();
    private static Context mContext;
    private static volatile IotHelper mIotHelper;
    private IotSyncTransfer mIotSyncTransfer;
    private IotRequestQueue mIotRequestQueue;

    /**
     * The queue of request to service.
     */
    private final PriorityBlockingQueue<BRequest> mRequestQueue =
            new PriorityBlockingQueue<>();


    private IotHelper(Context context) {
        // Only the application context is kept in the static field, so the singleton never holds
        // on to an Activity.
        mContext = context.getApplicationContext();
        newRequestQueue();
    }

    /**
     * Double-checked creation. The context is used only on the first call, and later calls ignore
     * it.
     */
    public static IotHelper getInstance(Context context) {
        if (mIotHelper == null) {
            synchronized (UdpHelper.class) {
                if (mIotHelper == null) {
                    mIotHelper = new IotHelper(context);
                }
            }
        }
        return mIotHelper;
    }

    /**
     * Each call creates a new queue and starts a new dispatcher thread. It runs from the
     * constructor, and again from sendRequest only if the field is null.
     */
    private IotRequestQueue newRequestQueue() {
        if (mIotSyncTransfer == null) {
            mIotSyncTransfer = IotSyncTransfer.getInstance(mContext);
        }
        mIotRequestQueue = new IotRequestQueue(mContext, mIotSyncTransfer);
        mIotRequestQueue.start();
        return mIotRequestQueue;
    }

    public void initPanel(String iotID) {
        if (mIotSyncTransfer == null) {
            mIotSyncTransfer = IotSyncTransfer.getInstance(mContext);
        }
        mIotSyncTransfer.initPanel(iotID);
    }

    /**
     * Adds a request to the dispatch queue.
     */
    public void sendRequest(BaseRequest bRequest) {
        // The constructor has already created the queue, so this branch runs only if the field was
        // cleared.
        if (mIotRequestQueue == null) {
            mIotRequestQueue = newRequestQueue();
        }
        mIotRequestQueue.add(bRequest);
    }

}
