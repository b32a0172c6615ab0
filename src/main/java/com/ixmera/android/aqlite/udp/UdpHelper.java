/*
 * Process-wide entry point for sending requests over UDP. getInstance lazily builds one helper
 * under a class lock, and the constructor keeps the application context and creates and starts a
 * UdpRequestQueue, which obtains and starts a UdpDispatcher. sendRequest hands each request to
 * that queue, and setRequestListener passes a listener through the queue to its dispatcher.
 */
package com.ixmera.android.aqlite.udp;

import android.content.Context;

import com.ixmera.android.aqlite.ble.core.OnUpRequestListener;
import com.ixmera.android.aqlite.ble.core.base.BRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;

import java.util.concurrent.PriorityBlockingQueue;

public class UdpHelper {

    private final PriorityBlockingQueue<BRequest> mRequestQueue = new PriorityBlockingQueue<>();

    public UdpHelper(Context context) {
        // The static mContext keeps the application context rather than whatever context the
        // caller passed, so it does not hold on to a shorter-lived component.
        mContext = context.getApplicationContext();
        newRequestQueue();
    }

    private static UdpHelper mUdpHelper;
    private static Context mContext;

    /**
     * Double-checked locking builds at most one helper; the context argument matters only on the
     * first call, and later calls ignore it.
     */
    public static UdpHelper getInstance(Context context) {
        if (mUdpHelper == null) {
            synchronized (UdpHelper.class) {
                if (mUdpHelper == null) {
                    mUdpHelper = new UdpHelper(context);
                }
            }
        }
        return mUdpHelper;
    }

    /**
     * Stores the queue in mUdpRequestQueue before start(), so later calls reuse this started
     * queue.
     */
    private UdpRequestQueue newRequestQueue() {
        mUdpRequestQueue = new UdpRequestQueue(mContext);
        mUdpRequestQueue.start();
        return mUdpRequestQueue;
    }

    private UdpRequestQueue mUdpRequestQueue;

    public void setRequestListener(OnUpRequestListener onRequestListener) {
        if (mUdpRequestQueue == null) {
            // A queue created here is not started; its own setRequestListener then fetches the
            // dispatcher.
            mUdpRequestQueue = new UdpRequestQueue(mContext);
        }
        mUdpRequestQueue.setRequestListener(onRequestListener);
    }

    public void sendRequest(BaseRequest request) {
        if (mUdpRequestQueue == null) {
            mUdpRequestQueue = newRequestQueue();
        }
        // The queue stamps a sequence number and request id before the dispatcher sees the
        // request.
        mUdpRequestQueue.add(request);
    }
}
