/*
 * Chooses a transport for a request from the stored device record. sendType looks the device up
 * through DeviceDao and calls onThing when the first matching record has a non-empty IoT id, and
 * onError otherwise. send wraps that choice: onThing passes the request to IotHelper, onUdp and
 * onBle route it to UdpHelper or BleHelper, and onError is reported to the caller's OnSendBack.
 */
package com.ixmera.android.aqlite.util;

import android.content.Context;

import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.ble.BleHelper;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.iot.IotHelper;
import com.ixmera.android.aqlite.udp.UdpHelper;

import java.util.List;

public class SendTypeUtil {
    private static final String  TAG = SendTypeUtil.class.getSimpleName();

    public interface OnSendBack{
        void onError();
    }

    public interface OnSendTypeBack {
        void onUdp();

        void onBle();

        void onThing();

        void onError();

    }

    public static final int SEND_TYPE_ERROR = 0;
    public static final int SEND_TYPE_BLE = 1;
    public static final int SEND_TYPE_UDP = 2;
    public static final int SEND_TYPE_THING = 3;


    /**
     * onSendBack is called without a null check, so it must be non-null whenever the device is
     * missing or has no IoT id.
     */
    public static void send(Context context, String deviceid, BaseRequest request, final OnSendBack onSendBack) {
        SendTypeUtil.sendType(deviceid, new SendTypeUtil.OnSendTypeBack() {

            @Override
            public void onUdp() {
                UdpHelper udpHelper = UdpHelper.getInstance(context);
                udpHelper.sendRequest(request);
            }

            @Override
            public void onBle() {
                BleHelper bleHelper = BleHelper.getInstance(context);
                bleHelper.sendRequest(request);
            }

            @Override
            public void onThing() {
                IotHelper mIotHelper = IotHelper.getInstance(context);
                mIotHelper.sendRequest(request);
            }

            @Override
            public void onError() {
               onSendBack.onError();

            }
        });
    }


    /**
     * send
     *
     * @param deviceid
     * @param onSendTypeBack
     */
    public static void sendType(String deviceid, OnSendTypeBack onSendTypeBack) {
        Logger.d(TAG, "sendType");
        DeviceDao deviceDao = DeviceDao.getInstance();
        // Only the first record is used when several share the id.
        List<DeviceBean> list = deviceDao.getDeviceById(deviceid);
        Logger.d(TAG, "list = " + list);
        if (list != null && list.size() > 0) {
            DeviceBean deviceBean = list.get(0);
            // An empty IoT id counts as missing and leads to onError.
            if (deviceBean.getIotId() != null && deviceBean.getIotId().length() > 0) {
                Logger.d(TAG, "onSendTypeBack = " + onSendTypeBack);
                // Each branch checks the callback, so a null callback only produces log output.
                if (onSendTypeBack != null) {
                    onSendTypeBack.onThing();
                }
            } else {
                if (onSendTypeBack != null) {
                    onSendTypeBack.onError();
                }
            }
        } else {
            if (onSendTypeBack != null) {
                onSendTypeBack.onError();
            }
        }
    }
}
