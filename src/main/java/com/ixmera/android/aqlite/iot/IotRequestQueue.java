package com.ixmera.android.aqlite.iot;

import android.content.Context;

import com.ixmera.android.aqlite.ble.core.IBleSyncTransfer;
import com.ixmera.android.aqlite.ble.core.base.BRequest;
import com.ixmera.android.aqlite.udp.UdpRequestQueue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class IotRequestQueue {

    private static final String TAG = UdpRequestQueue.class.getSimpleName();

    private Context mContext;

    private IBleSyncTransfer mSynBleTransfer;

    private IotDispatcher mIotDispatcher;

    /**
     * Used for generating monotonically-increasing sequence numbers for requests.
     */
    private AtomicInteger mSequenceGenerator = new AtomicInteger();

    private final Map<String, Queue<BRequest>> mWaitingRequests =
            new HashMap<>();

    private final Set<BRequest> mCurrentRequests = new HashSet<>();

    /**
     * The queue of request to iot.
     */
    private final PriorityBlockingQueue<BRequest> mRequestQueue =
            new PriorityBlockingQueue<>();

    public IotRequestQueue(Context context, IBleSyncTransfer synBleTransfer) {
        this.mSynBleTransfer = synBleTransfer;
        this.mContext = context;
    }

    /**
     * Starts the dispatcher in this queue.
     */
    public void start() {
        mIotDispatcher = new IotDispatcher(mRequestQueue, mSynBleTransfer);
        mIotDispatcher.start();
    }

    /**
     * Adds a Request to the dispatch queue.
     *
     * @param request The request to service
     * @return The passed-in request
     */
    public BRequest add(BRequest request) {
        request.setSequence(getSequenceNumber());
        request.setRequestId(System.currentTimeMillis());
        mRequestQueue.add(request);
        return request;
    }

    /**
     * Gets a sequence number.
     */
    public int getSequenceNumber() {
        return mSequenceGenerator.incrementAndGet();
    }

}
