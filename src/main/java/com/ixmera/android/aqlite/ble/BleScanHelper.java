/*
 * Runs timed Bluetooth LE scans with the legacy adapter API and passes each named device to one
 * listener. startScan cancels any scan in progress, saves the listener, starts scanning and posts
 * a timeout. When the timeout fires it stops the scan and reports onFinished. The instance is its
 * own scan callback, so both stopScan and the timeout stop the scan by passing this.
 */
package com.ixmera.android.aqlite.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ixmera.android.aqlite.util.Logger;

public class BleScanHelper implements BluetoothAdapter.LeScanCallback {
    private static BleScanHelper mBleScanHelper;
    private final static String TAG = BleScanHelper.class.getSimpleName();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBleAdapter;
    /**
     * new Handler() binds to the looper of the thread that first creates the singleton, and the
     * timeout runs on that thread.
     */
    private Handler timeOutHandler = new Handler();
    /**
     * Fires after the delay given to startScan, then notifies whichever listener is current at
     * that moment.
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            mBleAdapter.stopLeScan(BleScanHelper.this);
            // 扫描结束
            if (onLeScanBack != null) {
                onLeScanBack.onFinished();
            }
        }
    };
    private OnLeScanBack onLeScanBack;

    public static BleScanHelper getInstance(Context context) {

        if (mBleScanHelper == null) {
            synchronized (BleScanHelper.class) {
                if (mBleScanHelper == null) {
                    mBleScanHelper = new BleScanHelper(context.getApplicationContext());
                }
            }
        }
        return mBleScanHelper;
    }

    private BleScanHelper(Context context) {
        //获取蓝牙适配器
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on a device without Bluetooth; startScan checks for that.
        mBleAdapter = bluetoothManager.getAdapter();
    }

    public boolean startScan(OnLeScanBack onLeScanBack, int millis) {

        Logger.d(TAG, "开始扫描...");

        // Returns false without calling onStart, so the listener gets no callbacks at all.
        if (mBleAdapter == null || !mBleAdapter.isEnabled()) {
            Logger.d(TAG, "mBleAdapter 适配器为空 或者 蓝牙未使能");
            return false;
        }

        // Stopping first also removes any pending timeout, so a second startScan restarts the
        // timer instead of letting the old timer end the new scan early.
        stopScan();
        this.onLeScanBack = onLeScanBack;
        mBleAdapter.startLeScan(this);
        // For example, millis 10000 ends the scan ten seconds later unless stopScan runs first.
        timeOutHandler.postDelayed(timeOutRunnable, millis);
        if (onLeScanBack != null) {
            // 扫描开始
            onLeScanBack.onStart();
        }
        return true;
    }

    public void stopScan() {
        Logger.d(TAG, "停止扫描");
        if (mBleAdapter == null || !mBleAdapter.isEnabled()) {
            return;
        }
        mBleAdapter.stopLeScan(this);
        // Because the timeout is removed, a manual stop never triggers onFinished.
        timeOutHandler.removeCallbacks(timeOutRunnable);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        String bleName = device.getName();

        Logger.d(TAG, "扫描到的设备 设备名 " + device.getName() + "  MAC地址" + device.getAddress());
        // Devices with a null or empty name are logged but not passed to the listener.
        if (!TextUtils.isEmpty(bleName)) {
            if (onLeScanBack != null) {
                onLeScanBack.onLeScan(device.getAddress(), device.getName());
            }
        }
    }

    /**
     * Listener for scan start, for each named device found (MAC address and name), and for the end
     * of the scan on timeout.
     */
    public interface OnLeScanBack {
        void onStart();

        void onLeScan(String macAddress, String deviceName);

        void onFinished();
    }
}
