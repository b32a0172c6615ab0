/*
 * Stamps outgoing requests and places them on a PriorityBlockingQueue that is shared with a
 * UdpDispatcher, which takes requests from it for sending. start() obtains and starts the
 * dispatcher and hands it this queue. add() gives each request an increasing sequence number and a
 * millisecond-clock id before enqueuing. Without a comparator, the queue orders requests by
 * BRequest's natural ordering.
 */
package com.ixmera.android.aqlite.udp;

import android.content.Context;

import com.ixmera.android.aqlite.ble.core.OnUpRequestListener;
import com.ixmera.android.aqlite.ble.core.base.BRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class UdpRequestQueue {
    private static final String TAG = UdpRequestQueue.class.getSimpleName();


    public UdpRequestQueue(Context context) {
        mContext = context;
    }

    public void start() {
        // Passing mRequestQueue means the dispatcher reads from the same queue that add() fills.
        mUdpDispatcher = UdpDispatcher.getInstance(mContext, mRequestQueue);
        mUdpDispatcher.start();
    }

    private final Map<String, Queue<BRequest>> mWaitingRequests = new HashMap<>();
    private final Set<BRequest> mCurrentRequests = new HashSet<>();
    private final PriorityBlockingQueue<BRequest> mRequestQueue = new PriorityBlockingQueue<BRequest>();

    /**
     * Starts at 0, so the first sequence number handed out is 1.
     */
    private AtomicInteger mSequenceGenerator = new AtomicInteger();
    private UdpDispatcher mUdpDispatcher;
    private Context mContext;

    public BRequest add(BRequest request) {
        request.setSequence(getSequenceNumber());
        // Two requests added in the same millisecond get the same request id and differ only by
        // sequence.
        request.setRequestId(System.currentTimeMillis());
        mRequestQueue.add(request);
        return request;
    }

    /**
     * Gets a sequence number.
     */
    public int getSequenceNumber() {
        // Atomic increment gives distinct numbers to concurrent callers: 1, 2, 3 and so on.
        return mSequenceGenerator.incrementAndGet();
    }

    public void setRequestListener(OnUpRequestListener onRequestListener) {
        if (mUdpDispatcher == null) {
            mUdpDispatcher = UdpDispatcher.getInstance(mContext, mRequestQueue);
        }
        mUdpDispatcher.setRequestListener(onRequestListener);
    }
}
