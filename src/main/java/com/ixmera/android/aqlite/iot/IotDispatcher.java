/*
 * Runs a background thread that takes requests from a shared priority queue one at a time and
 * passes each to the blocking send of an IBleSyncTransfer. When the returned packer has type 1,
 * its payload, without head and command, goes to the request's deliverResponse. A request with
 * more packets is put back into the same queue. Any other result is only logged and the request is
 * dropped, because the transfer has already reported the exception to it. quit() sets a volatile
 * flag and then interrupts, which unblocks take() so the loop can exit.
 */
package com.ixmera.android.aqlite.iot;

import android.os.Process;

import com.ixmera.android.aqlite.ble.core.BaseBlePacker;
import com.ixmera.android.aqlite.ble.core.IBleSyncTransfer;
import com.ixmera.android.aqlite.ble.core.base.BRequest;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.ProtocolUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * @Describe 用于分发请求的任务队列
 */
public class IotDispatcher extends Thread {
    private static final String TAG = IotDispatcher.class.getSimpleName();
    /**
     * 请求队列
     */
    private BlockingQueue<BRequest> mRequestQueue;

    private IBleSyncTransfer bleSynTransfer;
    /**
     * 用于终止当前线程
     */
    private volatile boolean mQuit = false;

    public IotDispatcher(PriorityBlockingQueue<BRequest> mRequestQueue, IBleSyncTransfer bleSynTransfer) {
        this.mRequestQueue = mRequestQueue;
        this.bleSynTransfer = bleSynTransfer;
        BtLogger.v(TAG, "IotDispatcher - " + this.toString());
    }

    /**
     * 终止当前线程
     */
    public void quit() {
        this.mQuit = true;
        // Interrupting wakes the thread from take(). The flag is set first so the catch block can
        // tell a quit from any other interrupt.
        this.interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            BRequest request;
            try {
                request = mRequestQueue.take();
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (mQuit) {
                    return;
                }
                // An interrupt without quit is ignored, and the loop waits for the next request.
                continue;
            }

            // Blocks until the transfer's latch is released by a reply, an error or its timeout.
            // Every call returns the same shared packer object.
            BaseBlePacker packer = bleSynTransfer.send(request);

            // Type 1 marks a decoded reply. Type 0 is left by the timeout and error paths, which
            // have already called the request's onException.
            if (packer != null && packer.type == 1) {
                request.deliverResponse(ProtocolUtils.removeDataHeadAndCmd(packer.data));
                if (request.hasNextPackager()) {
                    BtLogger.v(TAG, "未完继续发送 Sequence " + request.getSequence() + " RequestId " + request.getRequestId());
                    // The same object is re-added directly rather than through
                    // IotRequestQueue.add, so it keeps its sequence and request id. Only its
                    // priority is raised.
                    request.setPriority(BRequest.Priority.IMMEDIATE);
                    mRequestQueue.add(request);
                } else {
                    BtLogger.v(TAG, "发送完成 Sequence " + request.getSequence() + " RequestId " + request.getRequestId());
                }

            } else {
                BtLogger.v(TAG, "发生异常");
            }
        }
    }
}
