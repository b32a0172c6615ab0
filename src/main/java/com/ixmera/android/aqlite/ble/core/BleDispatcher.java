/*
 * Runs one background thread that sends queued BLE requests one at a time and routes the replies
 * back. Before each take from the priority queue it waits on its own monitor while the link is
 * disconnected, and onConnectStatus(CONNECTED) wakes it. A normal reply is delivered with its
 * header and command removed. Requests that have more packets go back into the queue at IMMEDIATE
 * priority, and failed MSG-priority requests go back in for another try. quit() sets a flag and
 * interrupts, which ends the loop.
 */
package com.ixmera.android.aqlite.ble.core;

import android.os.Process;

import com.ixmera.android.aqlite.ble.core.base.BRequest;
import com.ixmera.android.aqlite.ble.core.base.BleConnection;
import com.ixmera.android.aqlite.ble.core.base.ConnectHandle;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.ProtocolUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * description ： ble的解析分发
 */
public class BleDispatcher extends Thread implements BleConnManager.OnStatusListener {

    private static final String TAG = BleDispatcher.class.getSimpleName();

    /**
     * Shared with whatever code adds requests. The order of take() follows the queue's ordering of
     * BRequest.
     */
    private BlockingQueue<BRequest> mRequestQueue;

    /**
     * Written by quit() on another thread and read by the worker after an interrupt, so it is
     * volatile.
     */
    private volatile boolean mQuit = false;

    private IBleSyncTransfer bleSynTransfer;

    private ConnectHandle mConnectHandle;

    public BleDispatcher(PriorityBlockingQueue<BRequest> queue, IBleSyncTransfer bleSynTransfer,
                         ConnectHandle connectHandle) {
        mRequestQueue = queue;
        this.bleSynTransfer = bleSynTransfer;
        this.mConnectHandle = connectHandle;
        // Registers this thread as the status listener so that a CONNECTED state can wake the wait
        // in checkConnectStatus.
        mConnectHandle.setListenr(this);
        BtLogger.v(TAG, "BleDispatcher - " + this.toString());
    }

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in
     * the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        mQuit = true;
        // The interrupt breaks a blocked wait() or take(), so the loop sees mQuit without waiting
        // for a new request.
        interrupt();
    }

    @Override
    public void run() {
        // Lowers this thread's scheduling priority to Android's background level.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            checkConnectStatus(); //这里执行wait ,暂停队列
            BRequest request = null;
            try {
                request = mRequestQueue.take();     //此方法如果队列里面没有数据,将一直阻塞在这里
            } catch (InterruptedException e) {
                // An interrupt without quit() only restarts the loop, which checks the connection
                // again.
                if (mQuit) {
                    return;
                }
                continue; //继续从队列中获取对象
            }
            // A null result or any non-NORMAL type goes to the failure branch below.
            BaseBlePacker baseBlePacker = bleSynTransfer.send(request);
            if (baseBlePacker != null && baseBlePacker.type == BaseBlePacker.TYPE_NORMAL) {
                request.deliverResponse(ProtocolUtils.removeDataHeadAndCmd(baseBlePacker.data));
                // A request with more packets is put back with the highest priority, so its next
                // packet goes out before other waiting requests.
                if (request.hasNextPackager()) {
                    BtLogger.v(TAG, "未完继续发送 Sequence " + request.getSequence() + " RequestId " + request.getRequestId());
                    request.setPriority(BRequest.Priority.IMMEDIATE);
                    mRequestQueue.add(request);
                    continue;
                }
                BtLogger.v(TAG, "发送完成 Sequence " + request.getSequence() + " RequestId " + request.getRequestId());
            } else {
                // On failure while disconnected, reconnection is requested here. The next loop's
                // checkConnectStatus then blocks until CONNECTED.
                if (BleConnection.isDisconnected(mConnectHandle.getBleConnectStatus())) {
                    BtLogger.v(TAG, "蓝牙断开，添加数据错误");
                    mConnectHandle.connect();
                }
                // Only MSG-priority requests are put back for another try; requests of any other
                // priority are dropped after a failure.
                if (request.getPriority() == BRequest.Priority.MSG) {
                    mRequestQueue.add(request);
                }
                BtLogger.v(TAG, "发生异常");
            }
        }
    }

    /**
     * 检测蓝牙连接状态
     */
    private void checkConnectStatus() {
        BtLogger.w(TAG, "checkConnectStatus..." + mConnectHandle.getBleConnectStatus());
        synchronized (this) {
            // The loop re-reads the status after every wake, so the thread leaves only once the
            // link is no longer disconnected.
            while (BleConnection.isDisconnected(mConnectHandle.getBleConnectStatus())) {
                mConnectHandle.connect();
                try {
                    BtLogger.v(TAG, "蓝牙断开连接 暂停工作 ");
                    // Releases the monitor while waiting, so onConnectStatus can take it and call
                    // notify.
                    this.wait();
                } catch (InterruptedException e) {
                    // After quit() the interrupt is kept, so take() in run() sees it and returns.
                    if (mQuit) { interrupt(); return; }
                    e.printStackTrace();
                    this.notify();
                }
            }
        }
    }

    @Override
    public void onConnectStatus(BleConnection.State state) {
        BtLogger.v(TAG, "蓝牙状态变化... " + state);
        // Only CONNECTED wakes the worker; other states are just logged.
        if (state == BleConnection.State.CONNECTED) {
            synchronized (this) {
                BtLogger.v(TAG, " 蓝牙已连接 队列继续工作");
                this.notify();
            }
        }
    }
}
