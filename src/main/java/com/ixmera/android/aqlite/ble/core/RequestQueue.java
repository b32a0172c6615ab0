/*
 * Entry point for BLE requests. add stamps each request with a sequence number and a millisecond
 * request id, then puts it on a priority queue. A BleDispatcher created by start drains that queue
 * using the sync transfer and the connection handle. Requests are refused while the connection is
 * down.
 */
package com.ixmera.android.aqlite.ble.core;

import com.ixmera.android.aqlite.ble.core.base.BRequest;
import com.ixmera.android.aqlite.ble.core.base.BleConnection;
import com.ixmera.android.aqlite.ble.core.base.ConnectHandle;
import com.ixmera.android.aqlite.ble.exceptions.BtException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    private static final String TAG = RequestQueue.class.getSimpleName();
    private IBleSyncTransfer mSynBleTransfer;
    private ConnectHandle mConnectHandle;
    private BleDispatcher mDispatchers;
    /**
     * Used for generating monotonically-increasing sequence numbers for requests.
     */
    private AtomicInteger mSequenceGenerator = new AtomicInteger();

    private final Set<BRequest> mCurrentRequests = new HashSet<BRequest>();

    private final Map<String, Queue<BRequest>> mWaitingRequests =
            new HashMap<String, Queue<BRequest>>();

    /**
     * The queue of requests handed to the dispatcher.
     */
    private final PriorityBlockingQueue<BRequest> mRequestQueue =
            new PriorityBlockingQueue<BRequest>();


    public RequestQueue(IBleSyncTransfer bleSyncTransfer, ConnectHandle connectHandler) {
        mSynBleTransfer = bleSyncTransfer;
        mConnectHandle = connectHandler;
    }

    /**
     * Must run before queued requests are handled; each call creates and starts another dispatcher
     * on the same queue.
     */
    public void start() {
        mDispatchers = new BleDispatcher(mRequestQueue, mSynBleTransfer, mConnectHandle);
        mDispatchers.start();
    }


    /**
     * Generates a monotonically increasing sequence number for Requests.
     */

    public int getSequenceNumber() {
        // Starts at 1 and rises by one per call.
        return mSequenceGenerator.incrementAndGet();
    }




    /**
     * Adds a request to the dispatch queue.
     *
     * @param request The request to service
     */
    public BRequest add(BRequest request) {
        // While disconnected, the request gets BLE_CONNECT_ERROR, is not queued, and null is
        // returned.
        if (BleConnection.isDisconnected(mConnectHandle.getBleConnectStatus())) {
            request.onException(BtException.Type.BLE_CONNECT_ERROR);
            return null;
        }
        request.setSequence(getSequenceNumber());
        request.setRequestId(System.currentTimeMillis());
        mRequestQueue.add(request);
        return request;
    }

}
