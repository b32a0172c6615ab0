/*
 * Keeps one app-wide connection manager that reaches a BLE device either by scanning for its
 * advertised name or by its MAC address, retrying with growing delays. connect() and
 * connectByMac() set the target and call RetryConnManager.tryToConnect(). That call posts
 * scanRunnable (no MAC yet) or connRunnable (MAC known) on the main-thread handler. A scan match
 * fills macAddress, so the next try connects directly. BleConnectEvent messages from the
 * BroadcastBus, and adapter-off broadcasts routed through onEvent, update connectState and
 * connectTime, which both decide whether to retry. A user disconnect clears the target and blocks
 * retries until connect is called again.
 */
package com.ixmera.android.aqlite.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.ble.BleScanHelper;
import com.ixmera.android.aqlite.ble.bus.BroadcastBus;
import com.ixmera.android.aqlite.ble.bus.OnEventReceive;
import com.ixmera.android.aqlite.ble.core.base.BleConnection;
import com.ixmera.android.aqlite.ble.event.BleConnectEvent;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.dao.DeviceDao;

import java.util.List;

/**
 * Receives connection state changes as BleConnectEvent messages registered on its own
 * BroadcastBus.
 */
public class BleConnManager implements OnEventReceive<BleConnectEvent> {

    private static final String TAG = BleConnManager.class.getSimpleName();
    private Context mContext;
    private BroadcastBus mBroadcastBus;
    private BleConnection.State connectState;
    private BleOperator mBleOperator;


    /**
     * Only ever set to false in this class, so the !isScaning guards in scanRunnable and
     * tryToConnect currently always pass.
     */
    private boolean isScaning = false;
    /**
     * Counts failed rounds. Both finished scans and DISCONNECTED events share this one counter, so
     * the two kinds of failure add up together.
     */
    private int connectTime = 0;

    private static BleConnManager mBleConnManager;
    private String macAddress;
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private String deviceName;


    /**
     * Static, so the flag is shared across the process. While true, tryToConnect does nothing;
     * only connect or connectByMac clears it.
     */
    private static boolean isUserDisconnect;
    /**
     * When false, tryToConnect makes at most one immediate attempt after each reset instead of
     * scheduling delayed retries.
     */
    private boolean needAutoConn;
    /**
     * Passed to BleScanHelper as the scan duration; with the usual millisecond reading this is
     * 5000 ms.
     */
    private static final int SCAN_TIME = 1000 * 5;

    /**
     * Optional callback that reports the failure count once a round of scanning or reconnecting
     * gives up; it is cleared after a success or after four disconnects.
     */
    private OnScanTimeCallBack onScanTimeCallBack;
    private OnBleConnectState onBleConnectState;


    private RetryConnManager retryConnManager;
    /**
     * Set when connRunnable fires; tryToConnect uses it to space a new attempt about 5 s after the
     * previous one began.
     */
    private long beginConnectTime;

    private OnStatusListener onStatusListener;

    /**
     * Lazily creates the single instance under a class lock. The context is used only on the first
     * call, and only its application context is kept.
     */
    public static BleConnManager getInstance(Context context) {
        if (mBleConnManager == null) {
            synchronized (BleConnManager.class) {
                if (mBleConnManager == null) {
                    mBleConnManager = new BleConnManager(context);
                }
            }
        }
        return mBleConnManager;
    }

    private BleConnManager(Context context) {
        this.mContext = context.getApplicationContext();
        this.mBleOperator = BleOperator.getInstance(mContext);
        // Subscribes this object to BleConnectEvent, so later state changes arrive through
        // onEvent.
        mBroadcastBus = new BroadcastBus(mContext);
        mBroadcastBus.register(BleConnectEvent.class, this);
        // Seeds the cached state from the operator. After this, the cache changes only through
        // onEvent or the adapter receiver.
        connectState = mBleOperator.getConnState();
        retryConnManager = new RetryConnManager();
        registerBleReceiver();
    }
    /**
     * Uses whatever macAddress holds when it runs, not when it was posted. A second argument of
     * null is passed to the operator.
     */
    private Runnable connRunnable = new Runnable() {
        @Override
        public void run() {
            beginConnectTime = System.currentTimeMillis();
            mBleOperator.connect(macAddress, null);
        }
    };

    /**
     * Called once from the constructor. Screen-on broadcasts reach the receiver too, but they fall
     * through its only branch.
     */
    public void registerBleReceiver() {
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(bleStateReceiver, intentFilter);
    }

    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {

            // Scans only while no MAC is known. Once a match sets macAddress, later posts of this
            // runnable do nothing.
            if (!isScaning && TextUtils.isEmpty(macAddress)) {
                BleScanHelper.getInstance(mContext).startScan(new BleScanHelper.OnLeScanBack() {
                    @Override
                    public void onStart() {
                        Log.d(TAG, "startScan onStart");
                    }

                    @Override
                    public void onLeScan(String address, String name) {
                        BtLogger.d(TAG, " 扫描到的设备 " + name + " 期待连接的设备 " + deviceName);
                        BtLogger.d(TAG, " boo1 " + (name != null) + " boo2 " + (name != null && name.equals(deviceName)));
                        BtLogger.d(TAG, " length1 " + (name == null ? 0 : name.length()) + " length2 " + deviceName.length());
                        // A match needs the advertised name to equal deviceName exactly; a null
                        // name never matches.
                        if (name != null && name.equals(deviceName)) {
                            // Only the first match counts: once macAddress is set, more results
                            // from the same scan are ignored.
                            if (TextUtils.isEmpty(macAddress)) {
                                Log.d(TAG, "startScan 已扫描到");
                                BtLogger.d(TAG, "已扫描到");
                                isScaning = false;
                                macAddress = address;
                                BleScanHelper.getInstance(mContext).stopScan();
                                // Resetting step restarts the short-delay phase. Because
                                // macAddress is now set, tryToConnect posts connRunnable instead
                                // of another scan.
                                retryConnManager.reset();
                                retryConnManager.tryToConnect();
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                        // Escalation example: the first empty scan makes connectTime 1, so the
                        // manager scans again. The second makes it 2, so it looks up a stored MAC.
                        // A third makes it 3, so the callback is told and the counter goes back to
                        // 0.
                        connectTime++;
                        Log.d(TAG, "startScan onFinished connectTime = " + connectTime);
                        if (connectTime < 2) {
                            retryConnManager.reset();
                            retryConnManager.tryToConnect();
                        } else if (connectTime == 2) {
                            // Looks up saved devices using deviceName as the key, and uses the MAC
                            // of the first entry if that MAC is non-empty.
                            List<DeviceBean> beans = DeviceDao.getInstance().getDeviceById(deviceName);
                            if (beans != null && beans.size() > 0) {
                                DeviceBean deviceBean = beans.get(0);
                                if (deviceBean.getMacAddress() != null && deviceBean.getMacAddress().length() > 0) {
                                    // Keeps auto-reconnect on for this fallback, whatever the
                                    // caller first asked for.
                                    connectByMac(deviceBean.getMacAddress(), true);

                                } else {
                                    retryConnManager.reset();
                                    retryConnManager.tryToConnect();
                                }
                            } else {
                                retryConnManager.reset();
                                retryConnManager.tryToConnect();
                            }
                        } else {
                            // At this point the retries are exhausted and no new attempt is
                            // scheduled, so the manager stays idle until it is called again.
                            if (onScanTimeCallBack != null)
                                onScanTimeCallBack.onScanTime(connectTime);
                            connectTime = 0;
                        }

                    }
                }, SCAN_TIME);
            }
        }
    };


    /**
     * Skips scanning. Setting macAddress makes tryToConnect post connRunnable directly, and it
     * clears the user-disconnect flag that would block it.
     */
    public void connectByMac(String mac, boolean needAutoConn) {
        this.macAddress = mac;
        this.needAutoConn = needAutoConn;
        isUserDisconnect = false;
        isScaning = false;
        BtLogger.i(TAG, "connectWithMacAddress ---->nextCheck()");
        retryConnManager.reset();
        retryConnManager.tryToConnect();
    }

    public boolean isIsUserDisconnect() {
        return isUserDisconnect;
    }

    /**
     * Does not clear macAddress. If an earlier scan or connectByMac left one, the connection goes
     * straight to that address instead of scanning for the new name.
     */
    public void connect(String name, boolean needAutoConn) {
        if (TextUtils.isEmpty(name)) {
            BtLogger.e(TAG, "connect: deviceName is null, 不连接");
            return;
        }
        this.needAutoConn = needAutoConn;
        isUserDisconnect = false;
        this.deviceName = name;
        // This overload drops any earlier scan callback and, unlike the others, leaves connectTime
        // as it was.
        this.onScanTimeCallBack = null;
        BtLogger.i(TAG, "connect ---->nextCheck()");
        retryConnManager.reset();
        retryConnManager.tryToConnect();
    }

    /**
     * Same as connect(name, needAutoConn), except it installs the callback and resets the failure
     * counter to 0.
     */
    public void connect(String name, boolean needAutoConn, OnScanTimeCallBack onScanTimeCallBack) {
        if (TextUtils.isEmpty(name)) {
            BtLogger.e(TAG, "connect: deviceName is null, 不连接");
            return;
        }
        this.needAutoConn = needAutoConn;
        isUserDisconnect = false;
        this.deviceName = name;
        this.onScanTimeCallBack = onScanTimeCallBack;
        connectTime = 0;
        BtLogger.i(TAG, "connect ---->nextCheck()");
        retryConnManager.reset();
        retryConnManager.tryToConnect();
    }

    /**
     * Also installs the listener that receives every BleConnectEvent, after the retry handling in
     * onEvent.
     */
    public void connect(String name, boolean needAutoConn, OnScanTimeCallBack onScanTimeCallBack, OnBleConnectState onBleConnectState) {
        if (TextUtils.isEmpty(name)) {
            BtLogger.e(TAG, "connect: deviceName is null, 不连接");
            return;
        }
        this.needAutoConn = needAutoConn;
        isUserDisconnect = false;
        this.deviceName = name;
        this.onScanTimeCallBack = onScanTimeCallBack;
        this.onBleConnectState = onBleConnectState;
        connectTime = 0;
        BtLogger.i(TAG, "connect ---->nextCheck()");
        retryConnManager.reset();
        retryConnManager.tryToConnect();
    }


    /**
     * Runs for bus events and is also called directly by the adapter receiver when Bluetooth turns
     * off.
     */
    @Override
    public void onEvent(BleConnectEvent bleConnectEvent) {
        BtLogger.i(TAG, "onEvent " + bleConnectEvent.getState());
        connectState = bleConnectEvent.getState();
        if (onStatusListener != null)
            onStatusListener.onConnectStatus(connectState);
        // A disconnect triggers a retry only while a scan callback is installed. Without one, this
        // method never retries, whatever needAutoConn says.
        if (connectState == BleConnection.State.DISCONNECTED) {
            connectTime++;
            BtLogger.i(TAG, "onEvent connectTime = " + connectTime);
            if (onScanTimeCallBack != null) {
                // Example: with a callback installed, the first three disconnects each retry. The
                // fourth makes connectTime 4, so the count is reported and the callback is
                // dropped, which ends retries from this path.
                if (connectTime >= 4) {
                    onScanTimeCallBack.onScanTime(connectTime);
                    connectTime = 0;
                    onScanTimeCallBack = null;
                } else {
                    retryConnManager.reset();
                    retryConnManager.tryToConnect();
                }
            }
        } else if (connectState == BleConnection.State.CONNECTED) {
            // A successful connection restarts the failure count and drops the callback, so later
            // disconnects no longer retry through this path.
            connectTime = 0;
            onScanTimeCallBack = null;
        }
        if (onBleConnectState != null)
            onBleConnectState.onBleState(bleConnectEvent);
    }

    public BleConnection.State getConnectState() {
        return connectState;
    }

    /**
     * Returns true for both connecting and connected, going by the helper's name; it reads the
     * cached state, not the operator.
     */
    public boolean isBleConnected() {
        return BleConnection.isConnectingOrConnected(connectState);
    }

    public boolean isBleDisconected() {
        return BleConnection.isDisconnected(connectState);
    }

    public boolean isBleEnable() {
        return mBleOperator.isBleEnable();
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void disable() {
        mBleOperator.disable();
    }

    public void enable() {
        mBleOperator.enable();
    }

    /**
     * Clears both targets and cancels any pending scan or connect post. It then marks the
     * disconnect as user-initiated, so tryToConnect stays idle until the next connect call.
     */
    public void disconnect() {
        BtLogger.i(TAG, "disConnect 主动断开");
        isScaning = false;
        this.deviceName = "";
        this.macAddress = "";
        BleScanHelper.getInstance(mContext).stopScan();
        retryConnManager.reset();
        mainThreadHandler.removeCallbacks(connRunnable);
        mainThreadHandler.removeCallbacks(scanRunnable);
        this.needAutoConn = false;
        isUserDisconnect = true;
        mBleOperator.terminateConnection();
    }

    /**
     * Undoes the constructor's registrations and ends the link, but leaves the static instance in
     * place.
     */
    public void release() {
        mContext.unregisterReceiver(bleStateReceiver);
        mBleOperator.terminateConnection();
        mBroadcastBus.unRegister();
    }

    public void setStatusListener(OnStatusListener listener) {
        this.onStatusListener = listener;
    }


    /**
     * Picks how long to wait before the next scan or connect. It uses its step count: short delays
     * for the first 25 tries, one minute for the next 30, then five minutes.
     */
    class RetryConnManager {
        final int retryCount = 30;
        final int firstOffset = 25;
        /**
         * Floor delay in ms, used whenever no timed previous attempt exists or the computed delay
         * falls out of range.
         */
        final int timeOffSet_unfind = 10;
        int step = 0;

        void reset() {
            step = 0;
        }

        public int getStep() {
            return step;
        }

        void tryToConnect() {
            BtLogger.d(TAG, "nextCheck: isBleDisconected=" + isBleDisconected() + "  isUserDisconnect=" + isUserDisconnect + " isScaning=" + isScaning);
            // Does nothing unless the cached state is disconnected, the user did not disconnect,
            // and the adapter is enabled. Events that arrive while connected therefore never
            // schedule work.
            if (isBleDisconected() && !isUserDisconnect && isBleEnable()&& !isScaning ) {
                BtLogger.i(TAG, " macAddrss=" + macAddress + " beginConnectTime=" + beginConnectTime);
                if (needAutoConn) {
                    int timeDelay = 0;
                    // Steps 0 to 24 make up the fast phase.
                    if (step < firstOffset) {
                        if (!TextUtils.isEmpty(macAddress) && beginConnectTime != 0) {
                            // Aims to start about 5000 ms after the last connect began. Example:
                            // that attempt began 1200 ms ago, so the delay is 5000 - 1200 = 3800
                            // ms.
                            timeDelay = 5000 - (int) (System.currentTimeMillis() - beginConnectTime);
                        } else {
                            timeDelay = timeOffSet_unfind;
                        }
                        // A delay above 5000 ms (the clock went backwards) or below 10 ms (more
                        // than about 5 s have passed) falls back to 10 ms. Example: 7000 ms
                        // elapsed gives -2000, so 10 ms is used.
                        if (timeDelay > 5000 || timeDelay < timeOffSet_unfind) {
                            timeDelay = timeOffSet_unfind;
                        }
                    } else if (step < firstOffset + retryCount) {
                        timeDelay = 5000 * 12;
                    } else {
                        timeDelay = 5000 * 60;
                    }
                    // Each call advances the step, so calling tryToConnect again without a reset
                    // moves further into the slower phases.
                    step++;
                    BtLogger.i(TAG, " timeDelay=" + timeDelay / 1000);
                    // An empty macAddress means the device has to be found by name first.
                    if (TextUtils.isEmpty(macAddress)) {
                        BtLogger.i(TAG, "mainThreadHandle.postDelayed(scanRunnable, timeDelay)");
                        mainThreadHandler.postDelayed(scanRunnable, timeDelay);
                    } else {
                        BtLogger.i(TAG, "mainThreadHandle.postDelayed(connRunnable, timeDelay)");
                        mainThreadHandler.postDelayed(connRunnable, timeDelay);
                    }
                } else {
                    // Without auto-connect, only the first call after reset() posts anything, and
                    // it posts with no delay.
                    if (step == 0) {
                        BtLogger.i(TAG, "nextCheck: 仅连接一次");
                        step++;
                        if (TextUtils.isEmpty(macAddress)) {
                            mainThreadHandler.post(scanRunnable);
                        } else {
                            mainThreadHandler.post(connRunnable);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on adapter state changes. Turning Bluetooth on only logs, so reconnecting then
     * depends on a later connect call or event.
     */
    private BroadcastReceiver bleStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                BtLogger.e(TAG, "ACTION_STATE_CHANGED " + intent.getAction());
                // A missing extra is treated as off.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                // A missing extra defaults to STATE_OFF and is handled the same as a real
                // switch-off.
                if (blueState == BluetoothAdapter.STATE_OFF) {
                    BtLogger.e(TAG, "蓝牙被关闭");
                    connectState = BleConnection.State.DISCONNECTED;
                    // Reuses the disconnect path of onEvent, which can retry and also informs the
                    // status listener. The next line informs that listener a second time.
                    onEvent(new BleConnectEvent(connectState));
                    if (onStatusListener != null)
                        onStatusListener.onConnectStatus(connectState);
                } else if (blueState == BluetoothAdapter.STATE_ON) {
                    BtLogger.i(TAG, "蓝牙被打开" + Thread.currentThread());

                }
            }
        }
    };

    /**
     * Receives every state stored in connectState, both from bus events and from the adapter-off
     * path.
     */
    public interface OnStatusListener {
        void onConnectStatus(BleConnection.State state);
    }
}
