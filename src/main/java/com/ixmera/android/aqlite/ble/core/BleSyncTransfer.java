/*
 * Turns queued BLE requests into blocking request/response exchanges, and handles frames the
 * device sends on its own. send records the request as the current one, arms a timeout on a
 * Handler, writes the frame in packets, then blocks on a one-count latch. notifyData is registered
 * with the BLE operator in the constructor; it reassembles fragments, decodes the frame into the
 * shared BaseBlePacker and releases the latch when the command matches. The latch, the current
 * request and the packer are shared by the sending thread, the data callback and the timeout.
 * Frames no one waits for are parsed by command and answered through BleHelper.
 */
package com.ixmera.android.aqlite.ble.core;

import android.content.Context;
import android.os.Handler;

import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.ble.BleHelper;
import com.ixmera.android.aqlite.ble.core.base.BRequest;
import com.ixmera.android.aqlite.ble.core.base.BasePackageData;
import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.user.GetIPRespond;
import com.ixmera.android.aqlite.ble.user.UpgradeStateRespond;
import com.ixmera.android.aqlite.ble.user.WarningRespond;
import com.ixmera.android.aqlite.ble.user.uploadHandle.GetIPRD;
import com.ixmera.android.aqlite.ble.user.uploadHandle.UpgradeStateRD;
import com.ixmera.android.aqlite.ble.user.uploadHandle.WarningRD;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.ProtocolUtils;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.NetWorkUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 业务类
 *
 */
public class BleSyncTransfer implements IBleSyncTransfer, OnDataCallBack {

    /**
     * Default response wait in milliseconds (8 s), used for every command other than 0x03 and
     * 0x01.
     */
    private final static int TIME_OUT = 8000;
    private static final String TAG = BleSyncTransfer.class.getSimpleName();
    private static BleSyncTransfer mBleSyncTransfer = null;
    /**
     * Replaced on each send; released by a matching frame, by the timeout or by a packaging
     * failure.
     */
    private CountDownLatch latch;
    /**
     * Request whose response is awaited; it is null between sends, which makes every frame
     * arriving then unsolicited.
     */
    private BRequest currentWaitRequest;
    /**
     * Single result object reused by every send: type 1 means a good frame and 0 a failure, and
     * data holds the decoded frame. Callers must read it before the next send overwrites it.
     */
    private final BaseBlePacker currentBlePacker = new BaseBlePacker();
    private IBleOperator mBleOperator;
    /**
     * Keeps partial-frame state across notifyData calls until a whole frame is in.
     */
    private PacketDisassemer mPacketDisassemer;
    private Context context;

    @Override
    public BaseBlePacker send(BRequest request) {
        // Set before writing so that a response arriving while packets are still going out can
        // already be matched.
        currentWaitRequest = request;
        latch = new CountDownLatch(1);
        // command 3 waits 60 s for its response, command 1 waits 35 s, all others use the default
        if (request.getReqCmdId() == (byte) 0x03) {
            mHandler.postDelayed(timeout, 60 * 1000);
        } else if (request.getReqCmdId() == (byte) 0x01) {
            mHandler.postDelayed(timeout, 35 * 1000);
        } else {
            mHandler.postDelayed(timeout, TIME_OUT);
        }
        sendPackage(request.getNextPackager());
        if (request.isNeedRsp()) {
            try {
                // Without isNeedRsp the call returns right after writing. An interrupt also ends
                // the wait and falls through to cleanup with whatever the packer holds.
                latch.await();
            } catch (InterruptedException e) {
            }
        }

        BtLogger.d(TAG, " remove timeout handler");
        // Dropping the pending timer keeps it from firing onto a later request and counting down
        // that request's latch.
        mHandler.removeCallbacks(timeout);
        currentWaitRequest = null;

        return currentBlePacker;
    }


    @Override
    public void notifyAck(byte[] data) {
    }

    @Override
    public byte[] notifyData(byte[] data) {

        // addData returns true only once a full frame has been assembled; earlier fragments return
        // null with no other effect.
        if (mPacketDisassemer.addData(data)) {
            boolean isWaitRequest;//BT返回的结果，请找个等待的Request队列中的Request进行解析操作
            // Guards the packer while it is rewritten; the timeout also counts down under this
            // lock.
            synchronized (currentBlePacker) {
                if (mPacketDisassemer.isError()) {
                    if (currentWaitRequest != null) currentWaitRequest.onException(mPacketDisassemer.getError());
                    currentBlePacker.type = 0;
                } else {
                    currentBlePacker.type = 1;
                }
                currentBlePacker.data = mPacketDisassemer.getPackageData();
                BtLogger.i(TAG, " Original CurrentWaitRequest " + currentWaitRequest + "\n GetData :   Cmd -> " + ProtocolUtils.getCmdId(currentBlePacker.data) + "  Detail -> " + BytesUtils.bytes2String(currentBlePacker.data));

                //解析出错
                if (ProtocolUtils.getCmdId(currentBlePacker.data) == (byte) 0x30) {
                    currentBlePacker.type = 0;
                    // The error code sits at index 45, the first byte after the 5-byte prefix and
                    // the 40-byte head. A frame of 45 bytes or fewer yields 0, which takes the
                    // default branch.
                    byte errorId = currentBlePacker.data.length > 45 ? currentBlePacker.data[45] : 0;
                    BtException.Type error;
                    // Only 0x22 becomes USER_NO_EXIST_ERROR; 0x01 to 0x03 and any other code
                    // become ERROR_RESPOND and differ only in the log text.
                    switch (errorId) {
                        case 0x01:
                            Logger.e(TAG, "CRC校验错误");
                            error = BtException.Type.ERROR_RESPOND;
                            break;
                        case 0x02:
                            Logger.e(TAG, "协议标识不存在");
                            error = BtException.Type.ERROR_RESPOND;

                            break;
                        case 0x03:
                            Logger.e(TAG, "设备ID不正确");
                            error = BtException.Type.ERROR_RESPOND;
                            break;
                        case 0x22:
                            Logger.e(TAG, "用户不存在");
                            error = BtException.Type.USER_NO_EXIST_ERROR;
                            break;
                        default:
                            Logger.e(TAG, "未知错误");
                            error = BtException.Type.ERROR_RESPOND;
                            break;
                    }
                    if (currentWaitRequest != null) currentWaitRequest.onException(error);
                } else {
                    try {
                        // Layout assumed here is 5 prefix bytes, a 40-byte head, the body and 2
                        // trailing bytes, so the body is length minus 47 bytes starting at index
                        // 45. For example, a 60-byte frame gives a 13-byte body at indexes 45 to
                        // 57. Frames that are too short throw here and end in DES_ERROR below.
                        byte[] dataHead = new byte[40];//cmd 5b  数据头部
                        System.arraycopy(currentBlePacker.data, 5, dataHead, 0, dataHead.length);
                        System.arraycopy(dataHead, 0, currentBlePacker.data, 5, dataHead.length);
                        byte[] des = new byte[currentBlePacker.data.length - 7 - dataHead.length];
                        for (int i = 0; i < des.length; i++) {
                            des[i] = currentBlePacker.data[i + 5 + dataHead.length];
                        }
                        BytesReadHelper bytesReadHelper = new BytesReadHelper(dataHead);
                        String deviceId = bytesReadHelper.readString(11);//设备id
                        BtLogger.i(TAG, "deviceId = " + deviceId);
                        // Commands 2 and 83 skip the device lookup. Their 8-byte key starts at
                        // index id length minus 3, so an 11-character id gives indexes 8 to 15.
                        if (ProtocolUtils.getCmdId(currentBlePacker.data) == (byte) 2 || ProtocolUtils.getCmdId(currentBlePacker.data) == (byte) 83) {
                            byte[] key = new byte[8];
                            for (int i = 0; i < key.length; i++) {
                                key[i] = currentBlePacker.data[deviceId.length() - 8 + i + 5];
                            }
                            BtLogger.i(TAG, "des = " + BytesUtils.bytes2String(des) + " key length = " + key.length);
                        } else {
                            // Other commands need a stored device with a non-empty key. Otherwise
                            // the frame is dropped without releasing the latch, so a waiting send
                            // ends only through its timeout.
                            List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceId);
                            if (list != null && list.size() > 0 && list.get(0).getKey() != null && list.get(0).getKey().length() > 0) {
                                BtLogger.i(TAG, "des = " + BytesUtils.bytes2String(des));
                            } else {
                                return null;
                            }
                        }
                        System.arraycopy(des, 0, currentBlePacker.data, dataHead.length + 5, des.length);
                    } catch (Exception e) {
                        // Any failure while slicing marks the packer failed and reports DES_ERROR;
                        // the frame still goes through the matching step below.
                        if (currentWaitRequest != null) currentWaitRequest.onException(BtException.Type.DES_ERROR);
                        currentBlePacker.type = 0;
                        e.printStackTrace();
                    }
                }
                BtLogger.d(TAG, " Decode CurrentWaitRequest " + currentWaitRequest + "\n GetData :   Cmd -> " + ProtocolUtils.getCmdId(currentBlePacker.data) + "  Detail -> " + BytesUtils.bytes2String(currentBlePacker.data));
                // A frame wakes the sender when its command equals the pending request's ack
                // command, or when it is an 0x30 error frame, which is handed to whatever request
                // is waiting.
                isWaitRequest = (currentWaitRequest != null)
                        && ((currentWaitRequest.getAckCmdId() == ProtocolUtils
                        .getCmdId(currentBlePacker.data)) || ProtocolUtils.getCmdId(currentBlePacker.data) == (byte) 0x30);
            }
            Logger.i(TAG, "isWaitRequest = " + isWaitRequest);
            if (isWaitRequest) {
                // Counted down outside the lock; send then reads the packer filled in above.
                latch.countDown();
            } else {
                Logger.i(TAG, "data = " + BytesUtils.bytes2String(data));
                Logger.i(TAG, "currentBlePacker.data = " + BytesUtils.bytes2String(currentBlePacker.data));
                short rspCmdId = ProtocolUtils.getCmdId(currentBlePacker.data);
                Logger.i(TAG, "rspCmdId = " + rspCmdId);
                // Unsolicited frames are handled by command: 0x13 and 0x23 are parsed and
                // acknowledged, 0x05 records the device address, and any other command is ignored.
                switch (rspCmdId) {
                    case 0x13:
                        byte[] data2 = ProtocolUtils.removeDataHeadAndCmd(currentBlePacker.data);
                        WarningRD rd2 = new WarningRD(context, data2, "BLE");
                        rd2.parsePackage();
                        BleHelper.getInstance(context).sendRequest(new WarningRespond(rd2.getDeviceID()));
                        break;
                    case 0x23:
                        byte[] upgradeData = ProtocolUtils.removeDataHeadAndCmd(currentBlePacker.data);
                        Logger.i(TAG, "upgradeData = " + BytesUtils.bytes2String(upgradeData));
                        UpgradeStateRD rd3 = new UpgradeStateRD(context, upgradeData);
                        rd3.parsePackage();
                        BleHelper.getInstance(context).sendRequest(new UpgradeStateRespond(rd3.getDeviceID()));
                        break;
                    case 0x05:
                        byte[] ipData = ProtocolUtils.removeDataHeadAndCmd(currentBlePacker.data);
                        GetIPRD rd4 = new GetIPRD(context, ipData);
                        rd4.parsePackage();
                        // The IP and port the device reports are stored only if the device is
                        // known. The phone's own IP and the app port are sent back only while
                        // Wi-Fi is connected.
                        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(rd4.getDeviceID());
                        if (list != null && list.size() > 0) {
                            DeviceBean bean = list.get(0);
                            bean.setIpAddress(rd4.getIp());
                            bean.setPort(rd4.getPort());
                            DeviceDao.getInstance().update(bean);
                            boolean wifi = NetWorkUtils.isWifiConnect(context);
                            Logger.i(TAG, "wifi = " + wifi);
                            if (wifi) {
                                String ip = NetWorkUtils.getLocalIpAddress(context);
                                Logger.i(TAG, "ip = " + ip);
                                BleHelper.getInstance(context).sendRequest(new GetIPRespond(ip, (short) MainApplication.getPort(), rd4.getDeviceID()));
                            }
                        }
                        break;
                }
            }
        }
        // Every path returns null, so nothing is passed back to the operator.
        return null;
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that first
     * calls getInstance, and the timeout runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Fires after the chosen wait: marks the packer failed, reports TIME_OUT to the pending
     * request and releases send.
     */
    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            BtLogger.d(TAG, " timeout exception");
            currentBlePacker.type = 0;
            currentWaitRequest.onException(BtException.Type.TIME_OUT);
            synchronized (currentBlePacker) {
                latch.countDown();
            }
        }
    };

    private BleSyncTransfer(Context context) {
        this.context = context;
        mBleOperator = BleOperator.getInstance(context);
        // Registering here routes every incoming BLE frame from the operator to notifyData.
        mBleOperator.setDataBackListener(this);
        mPacketDisassemer = new PacketDisassemer();
    }

    /**
     * Lazy double-checked singleton; the context from the first call is the one kept, and later
     * contexts are ignored.
     */
    public static BleSyncTransfer getInstance(Context context) {
        if (mBleSyncTransfer == null) {
            synchronized (BleSyncTransfer.class) {
                if (mBleSyncTransfer == null) {
                    mBleSyncTransfer = new BleSyncTransfer(context);
                }
            }
        }
        return mBleSyncTransfer;
    }


    /**
     * 分拆数据并发送
     */
    private void sendPackage(byte[] bs) {
        // The frame is split into packets written 50 ms apart. A null split reports PACKAGE_ERROR
        // and releases the latch, so send returns at once.
        List<byte[]> packets = BasePackageData.getMutilPocket(bs);
        if (packets != null) {
            BtLogger.d(TAG, " 发送的元数据 -> " + BytesUtils.bytes2String(bs));
            for (int i = 0; i < packets.size(); i++) {
                mBleOperator.send(packets.get(i));
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            currentBlePacker.type = 0;
            currentWaitRequest.onException(BtException.Type.PACKAGE_ERROR);
            latch.countDown();
        }
    }

    private OnUpRequestListener onUpRequstListener;

    @Override
    public void setRequestListener(OnUpRequestListener onUpRequstListener) {
        this.onUpRequstListener = onUpRequstListener;
    }

}
