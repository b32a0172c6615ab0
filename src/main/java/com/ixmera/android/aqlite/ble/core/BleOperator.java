/*
 * Manages one Bluetooth Low Energy GATT link to a device chosen by MAC address, shared across the
 * process through getInstance. connect opens the GATT client and arms a 28 s timeout. The callback
 * then starts service discovery under a 10 s timeout, looks up the configured service and
 * characteristics, and writes the notification descriptor. Only when that descriptor write
 * completes does the state become CONNECTED. mBluetoothGatt, mBleConnState and the characteristic
 * fields are shared by the public calls, the callback and the timeout runnables; every state
 * change that is broadcast goes out as a BleConnectEvent, and notified bytes go to the single
 * OnDataCallBack.
 */
package com.ixmera.android.aqlite.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ixmera.android.aqlite.ble.bus.BroadcastBus;
import com.ixmera.android.aqlite.ble.core.base.BleConfig;
import com.ixmera.android.aqlite.ble.core.base.BleConnection;
import com.ixmera.android.aqlite.ble.event.BleConnectEvent;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 蓝牙通信类
 */

public class BleOperator implements IBleOperator {
    private static final String TAG = BleOperator.class.getSimpleName();

    /**
     * 事件处理
     */
    private BroadcastBus mBroadcastBus;

    /**
     * Single instance, created lazily under the class lock in getInstance.
     */
    private static BleOperator mBleOperator;
    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter mAdapter;
    /**
     * 连接及发现服务超时时间（毫秒）
     */
    private static final int CONNECT_TIMEOUT = 28000;
    /**
     * The 28 s connect window runs from connectGatt to the first STATE_CONNECTED callback; this 10
     * s window runs from discoverServices to onServicesDiscovered.
     */
    private static final int DISCOVER_SERVICE_TIMEOUT = 10000;
    /**
     * 默认GATT 服务 uuid
     */
    private final UUID DEFAULT_GATT_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * 发送数据
     */
    private final UUID DEFAULT_GATTCHARACTERISTIC_WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * 接收数据通知
     */
    private final UUID DEFAULT_GATTCHARACTERISTIC_DATA_NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * Standard Client Characteristic Configuration Descriptor (0x2902); writing the
     * enable-notification value to it makes the peripheral push notifications, and completing that
     * write is what marks the link CONNECTED.
     */
    private final UUID GATT_NOTITY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The active UUIDs start at the defaults and are replaced by config; they are only read during
     * service discovery, so a change takes effect on the next connection. With the defaults, write
     * and notify name the same characteristic.
     */
    private UUID mGattServiceUUID = DEFAULT_GATT_SERVICE;
    private UUID mGattCharacteristicWriteUUID = DEFAULT_GATTCHARACTERISTIC_WRITE;
    private UUID mGattCharacteristicDataNotifyUUID = DEFAULT_GATTCHARACTERISTIC_DATA_NOTIFY;


    /**
     * Moves DISCONNECTED to CONNECTTING when the link comes up, to CONNECTED after the descriptor
     * write, and back to DISCONNECTED on disconnect, failure or timeout; it stays DISCONNECTED
     * while connectGatt is still pending.
     */
    private BleConnection.State mBleConnState = BleConnection.State.DISCONNECTED;
    /**
     * Set by enableCCCD to the notify characteristic and used only by sendPocketAck.
     */
    private   BluetoothGattCharacteristic mControlPointCharacteristic;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothGattCharacteristic mDataNotifyCharacteristic;

    /**
     * Created with no Looper argument, so the timeout runnables run on the Looper of the thread
     * that first calls getInstance.
     */
    private Handler mHandler = new Handler();
    private OnConnectCallBack onConnectCallBack;
    private OnDataCallBack    onDataCallBack;


    /**
     * Tears the link down if STATE_CONNECTED has not arrived 28 s after connect; removed once the
     * link is up and before each new attempt.
     */
    private Runnable connectTimeOut = new Runnable() {
        @Override
        public void run() {
            BtLogger.d(TAG, "连接超时");

            terminateConnection();
        }
    };
    /**
     * Fires if discovery has not answered 10 s after discoverServices; the null check covers a
     * client already cleared by a disconnect callback.
     */
    private Runnable discoverServiceTimeOut = new Runnable() {

        @Override
        public void run() {
            BtLogger.d(TAG, "发现服务超时");
            if (mBluetoothGatt != null) {
                terminateConnection();
            }
        }
    };

    private BluetoothGatt             mBluetoothGatt;
    private BluetoothGattCallback     mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {


            BtLogger.e(TAG, "连接状态 status " + status + " newState " + newState);
            // GATT_SUCCESS is 0; any other status counts as a failed or lost connection and goes
            // to the cleanup branch below.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //status=0 时根据 newState 判断：2 为已连接，0 为已断开
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    BtLogger.d(TAG, "蓝牙连接成功,尝试发现服务。。。");
                    // onConnectState(0) reports that the link is up; the state stays CONNECTTING
                    // until notifications are enabled.
                    mBleConnState = BleConnection.State.CONNECTTING;
                    if (null != onConnectCallBack) {
                        onConnectCallBack.onConnectState(0);
                    }
                    // The connect timeout is cancelled before discovery starts, so it cannot tear
                    // down a link that is now discovering.
                    mHandler.removeCallbacks(connectTimeOut);
                    final boolean isDiscover = mBluetoothGatt.discoverServices();
                    BtLogger.d(TAG, "尝试发现服务... " + (isDiscover?"isDiscover succeed":"isDiscover failed"));
                    // A false return means the request was not started and no onServicesDiscovered
                    // will follow, so the link is torn down at once instead of waiting 10 s.
                    if(!isDiscover) {
                        terminateConnection();
                    } else {
                        mHandler.postDelayed(discoverServiceTimeOut, DISCOVER_SERVICE_TIMEOUT);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    BtLogger.d(TAG, "蓝牙主动断开");
                    // When the client was already cleared, no bus event is posted; only the
                    // callback below is told.
                    if(mBluetoothGatt != null) {
                        // The service cache is refreshed so the next connection rediscovers
                        // services. The client is then closed and nulled, so connect builds a
                        // fresh one.
                        refreshDeviceCache(true);
                        close();
                        mBluetoothGatt = null;
                        mBleConnState = BleConnection.State.DISCONNECTED;
                        notifyBleState();
                    }

                    // onConnectState(1) reports the disconnection even when the client had already
                    // been cleared.
                    if (null != onConnectCallBack) {
                        onConnectCallBack.onConnectState(1);
                    }
                }
            } else {
                //status 非 0，连接失败：关闭、清除并通知断开
                if(mBluetoothGatt != null) {
                    // The same cleanup as a normal disconnect, used when the connection failed
                    // with a non-zero status.
                    refreshDeviceCache(true);
                    close();
                    mBluetoothGatt = null;
                    mBleConnState = BleConnection.State.DISCONNECTED;

                    notifyBleState();
                }

                if (null != onConnectCallBack) {
                    onConnectCallBack.onConnectState(1);
                }
            }
            super.onConnectionStateChange(gatt, status, newState);
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BtLogger.d(TAG, "onServicesDiscovered");
            // The discovery timeout is removed whatever the status. A failure is only reported as
            // onDiscoverService(1) and does not tear the link down here.
            mHandler.removeCallbacks(discoverServiceTimeOut);
            if (status == BluetoothGatt.GATT_SUCCESS) {

                if (null != onConnectCallBack) {
                    onConnectCallBack.onDiscoverService(0);
                }
                // Continues to characteristic lookup and the descriptor write that completes the
                // connection.
                connectServiceAndCharacteris();
            } else {
                //发送发现服务失败事件
                if (null != onConnectCallBack) {
                    onConnectCallBack.onDiscoverService(1);
                }
            }
            super.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BtLogger.d(TAG, "onCharacteristicRead");
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BtLogger.d(TAG, "onCharacteristicWrite");
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        /**
         * 接受数据
         * @param gatt
         * @param characteristic
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BtLogger.d(TAG, "onCharacteristicChanged");

            // The value is read from the characteristic while the callback runs and handed
            // unchanged to the current data listener.
            byte[] devData = characteristic.getValue();
            BtLogger.i(TAG, "接受到数据 notify -->" + BytesUtils.bytes2String(devData));

            if (onDataCallBack != null) {
                onDataCallBack.notifyData(devData);
            }
            super.onCharacteristicChanged(gatt, characteristic);

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BtLogger.d(TAG, "onDescriptorRead");
            super.onDescriptorRead(gatt, descriptor, status);

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BtLogger.d(TAG, "onDescriptorWrite");

            // Only a write to the 0x2902 descriptor, issued by enableCCCD, moves the state to
            // CONNECTED and broadcasts it.
            if (GATT_NOTITY_CONFIG.equals(descriptor.getUuid())) {
                BtLogger.i(TAG, "open control point success" );
                mBleConnState = BleConnection.State.CONNECTED;
                notifyBleState();
            }
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            BtLogger.d(TAG, "onReliableWriteCompleted");
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            BtLogger.d(TAG, "onReadRemoteRssi");
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }
    };

    private Context mContext;



    /**
     * Only the application context is kept, so the singleton does not hold an Activity; the bus is
     * built from the context as passed.
     */
    private BleOperator(Context context) {
        this.mContext = context.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) this.mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = bluetoothManager.getAdapter();

        //系统事件设置
        this.mBroadcastBus = new BroadcastBus(context);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static BleOperator getInstance(Context context) {
        synchronized (BleOperator.class) {
            if (mBleOperator == null) {
                mBleOperator = new BleOperator(context);
            }
            return mBleOperator;
        }
    }


    /**
     * 关闭蓝牙
     */
    public synchronized void disable() {
        // The adapter's return value is ignored, so callers get no result.
        mAdapter.disable();
    }

    /**
     * 打开蓝牙
     */
    public synchronized void enable() {
        mAdapter.enable();
    }


    /**
     * 配置通信参数
     *
     * @param bleConfig
     */
    public void config(BleConfig bleConfig) {
        // All three UUIDs are replaced together; the new values are used at the next service
        // discovery.
        this.mGattServiceUUID = bleConfig.getmGattServiceUUID();
        this.mGattCharacteristicWriteUUID = bleConfig.getmGattCharacteristicWriteUUID();
        this.mGattCharacteristicDataNotifyUUID = bleConfig.getmGattCharacteristicDataNotifyUUID();
    }



    /**
     * 通过mac 地址进行连接
     *
     * @param mac
     */
    @Override
    public synchronized void connect(final String mac, OnConnectCallBack onConnectCallBack) {
        // On a disabled adapter, an empty MAC, or a link already connecting or connected, connect
        // returns without invoking the callback.
        if (!mAdapter.isEnabled()) {
            BtLogger.d(TAG, "蓝牙适配器未打开");
            return;
        }

        if (TextUtils.isEmpty(mac)) {
            BtLogger.d(TAG, "MAC 地址为空");

            return;
        }
        if (BleConnection.isConnectingOrConnected(mBleConnState)) {
            BtLogger.d(TAG, "蓝牙正在连接 或 已经连接");
            return;
        }

        // The callback is stored only after the checks pass, replacing any earlier one.
        this.onConnectCallBack = onConnectCallBack;
        //获取远程蓝牙设备
        BluetoothDevice device = mAdapter.getRemoteDevice(mac);
        BtLogger.d(TAG, "BluetoothDevice 信息 " + device.toString());
        // 通过特定的设备建立GATT连接; a client left by a timeout or disconnect() is closed first
        if (mBluetoothGatt != null) close();
        // autoConnect is false, so this makes a direct connection attempt rather than waiting for
        // the device to appear.
        mBluetoothGatt = device.connectGatt(this.mContext, false, mBluetoothGattCallback);

        //发送连接超时消息, replacing one left by an earlier attempt
        mHandler.removeCallbacks(connectTimeOut);
        mHandler.postDelayed(connectTimeOut, CONNECT_TIMEOUT);
    }

    /**
     * 获取特征值
     */
    public void connectServiceAndCharacteris() {
        // Looks the service and both characteristics up among those just discovered, using the
        // configured UUIDs; with the defaults, both lookups return the same characteristic object.
        BtLogger.d(TAG, "connectServiceAndCharacteris。。。");
        final BluetoothGattService mainService = mBluetoothGatt.getService(mGattServiceUUID);
        if (mainService == null) {
            BtLogger.d(TAG, "can't find the service:" + mGattServiceUUID);
            terminateConnection();
            return;
        }

        mWriteCharacteristic = mainService.getCharacteristic(mGattCharacteristicWriteUUID);

        if (mWriteCharacteristic == null) {
            BtLogger.d(TAG, "can't find the Characteristic:" + mGattCharacteristicWriteUUID);
        }

        mDataNotifyCharacteristic = mainService.getCharacteristic(mGattCharacteristicDataNotifyUUID);
        if (mDataNotifyCharacteristic == null) {
            BtLogger.d(TAG, "can't find the Characteristic:" + mGattCharacteristicDataNotifyUUID);
        }

        if (mWriteCharacteristic == null || mDataNotifyCharacteristic == null) {
            terminateConnection();
        }
        // enableCCCD itself returns without work when the state is no longer connecting or
        // connected.
        enableCCCD(mDataNotifyCharacteristic);
    }


    /**
     * setCharacteristicNotification only enables delivery on the phone side; the descriptor write
     * tells the peripheral to send, and its completion arrives in onDescriptorWrite.
     */
    private void enableCCCD(BluetoothGattCharacteristic controlPoint) {
        // Check if we are still connected

        if (!BleConnection.isConnectingOrConnected(mBleConnState))
            return;

        BtLogger.i(TAG, "enableCCCD: characteristic=" + controlPoint.getUuid());
        // Remembered so sendPocketAck writes to the characteristic that notifications come from.
        mControlPointCharacteristic = controlPoint;

        mBluetoothGatt.setCharacteristicNotification(controlPoint, true);
        BluetoothGattDescriptor descriptor = controlPoint.getDescriptor(GATT_NOTITY_CONFIG);
        // ENABLE_NOTIFICATION_VALUE is the two bytes 0x01, 0x00, as the log line below shows.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        BtLogger.i(TAG, "mBleGatt.writeDescriptor(" + descriptor.getUuid() + ", value=0x01-00)");
        mBluetoothGatt.writeDescriptor(descriptor);
    }


    /**
     * 断开GATT连接并通知状态
     */
    @Override
    public void disconnect() {
        // This only requests the disconnect; the client is closed later in the STATE_DISCONNECTED
        // callback, but the state is set and broadcast here straight away.
        if (mBluetoothGatt != null) mBluetoothGatt.disconnect();

        mBleConnState = BleConnection.State.DISCONNECTED;
        notifyBleState();
        BtLogger.d(TAG, "-> 蓝牙断开");
    }

    /**
     * 释放资源
     */
    public void close() {
        // A null client throws inside the try, and the exception is only printed.
        try {
            mBluetoothGatt.close();
            BtLogger.d(TAG, "mBluetoothGatt 关闭");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 终止连接
     */
    @Override
    public synchronized void terminateConnection() {
        BtLogger.d(TAG, "terminateConnection ");

        // With no client there is nothing to disconnect, so the state is reset without a
        // broadcast.
        if (null == mBluetoothGatt) {
            mBleConnState = BleConnection.State.DISCONNECTED;
            return;
        }
        disconnect();
    }

    /**
     * 获取当前连接状态
     *
     * @return
     */
    @Override
    public BleConnection.State getConnState() {
        return this.mBleConnState;
    }

    /**
     * 发送事件
     */
    private void notifyBleState() {
        // Each call posts a new event carrying the state as it is at that moment.
        mBroadcastBus.post(new BleConnectEvent(mBleConnState));
    }

    @Override
    public boolean isBleEnable() {
        return mAdapter.isEnabled();
    }

    /**
     * Clears the internal cache and forces a refresh of the services from the remote device.
     */
    private void refreshDeviceCache(final boolean isRefresh) {
        /*
         * There is a refresh() method in BluetoothGatt class but for now it's hidden. We will call it using reflections.
         */
        if (isRefresh || mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {

            try {
                BluetoothGatt localBluetoothGatt = mBluetoothGatt;
                // refresh is a hidden BluetoothGatt method reached through reflection; getMethod
                // throws when it is missing, and that or any invocation failure is only logged.
                Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    boolean isResult = (boolean) localMethod.invoke(localBluetoothGatt);
                    BtLogger.d(TAG, "Refreshing result: " + isResult);
                }
            } catch (Exception localException) {
                BtLogger.d(TAG, "An exception occurred while refreshing device" + localException);
            }
        }
    }

    @Override
    public void setDataBackListener(OnDataCallBack onDataCallBack) {
        // A single listener; this call and send(data, callback) both replace it.
        this.onDataCallBack = onDataCallBack;
    }

    /**
     * 发送
     *
     * @param data
     */
    @Override
    public boolean send(final byte[] data) {
        // Returns false when the link is neither connecting nor connected. True only means the
        // write was started; no-response writes get no acknowledgement from the peer.
        boolean sendData = false;
        // Sending is allowed in CONNECTTING as well, that is, before notifications are confirmed.
        if (BleConnection.isConnectingOrConnected(mBleConnState)) {
            BtLogger.i(TAG, "send: 发送数据 " + BytesUtils.bytes2String(data) );
            mWriteCharacteristic.setValue(data);
            mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            sendData = mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
            BtLogger.i(TAG, "send: 返回结果 " + sendData);

        } else {
            BtLogger.e(TAG, "send: 蓝牙连接异常");

        }
        return sendData;
    }

    @Override
    public boolean send(byte[] data, OnDataCallBack onDataCallBack) {
        // Replaces the shared data listener, so replies from earlier sends also go to this one.
        this.onDataCallBack = onDataCallBack;
        return send(data);
    }

    /**
     * 发送校验数据
     *
     * @param data
     * @return
     */
    @Override
    public boolean sendPocketAck(final byte[] data) {
        // Works like send but writes to the notify characteristic saved by enableCCCD, which with
        // the default UUIDs is the same characteristic as the write one.
        boolean sendData = false;
        if (BleConnection.isConnectingOrConnected(mBleConnState)) {
            BtLogger.i(TAG, "rspPocketAck: 发送数据" + BytesUtils.bytes2String(data));
            mControlPointCharacteristic.setValue(data);
            mControlPointCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            sendData = mBluetoothGatt.writeCharacteristic(mControlPointCharacteristic);
            BtLogger.d(TAG, "rspPocketAck: 返回结果" + sendData);
        } else {
            BtLogger.e(TAG, "send: 蓝牙连接异常");
        }
        return sendData;
    }
}
