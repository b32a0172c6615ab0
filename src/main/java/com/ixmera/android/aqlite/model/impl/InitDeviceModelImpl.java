/*
 * Runs the BLE bind and reset steps of device setup, turning a BLE response into one map or
 * message for the page that asked. Each call wraps one BleHelper request in an RxJava Observable
 * started on the io scheduler, and every listener path emits a single value and then completes.
 * enterPage and exitPage flip per-page flags that the subscriber checks at delivery, so a result
 * arriving after its page was left is dropped without notice. Only onSuccess is ever invoked;
 * failures travel inside the payload itself.
 */
package com.ixmera.android.aqlite.model.impl;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.ble.BleHelper;
import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.user.BindRequest;
import com.ixmera.android.aqlite.ble.user.ControlRequest;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.model.IInitDeviceModel;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.module.ReactNativePage;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.NetWorkUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class InitDeviceModelImpl implements IInitDeviceModel {
    private static final String TAG = InitDeviceModelImpl.class.getSimpleName();

    /**
     * Used for BleHelper lookups, the Wi-Fi check and string resources for as long as this model
     * lives.
     */
    private Context mContext = null;
    /**
     * These flags are written on the caller's thread by enterPage and exitPage but read on the
     * thread that delivers BLE responses, so they are volatile to make each write visible there.
     */
    private volatile boolean needCallbackBleScan = false;
    private volatile boolean needCallbackDeviceScan = false;
    private volatile boolean needCallbackWifi = false;

    public InitDeviceModelImpl(Context context) {
        mContext = context;
    }

    @Override
    public void enterPage(final ReactNativePage.Page page) {
        // Only these three pages have flags; any other page is ignored. Entering a page twice just
        // sets true again.
        switch (page) {
            case BLE_SCAN:
                needCallbackBleScan = true;
                break;
            case DEVICE_SCAN:
                needCallbackDeviceScan = true;
                break;
            case WIFI:
                needCallbackWifi = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void exitPage(final ReactNativePage.Page page) {
        // Clearing a flag suppresses delivery of any result still in flight for that page; the BLE
        // request itself keeps running.
        switch (page) {
            case BLE_SCAN:
                needCallbackBleScan = false;
                break;
            case DEVICE_SCAN:
                needCallbackDeviceScan = false;
                break;
            case WIFI:
                needCallbackWifi = false;
                break;
            default:
                break;
        }
    }

    /**
     * Binds the connected device to the current user over BLE. On success the map holds state=true
     * plus isWifi, ip, port, deviceName and Wifi; on any failure it holds only state=false and
     * isWifi=false. The result reaches onBaseCallBack only if the BLE scan page is entered when it
     * arrives.
     */
    @Override
    public void bleBind(String deviceName, final OnBaseCallBack<WritableMap> onBaseCallBack) {
        // One map per call, filled by whichever listener path runs and then emitted once.
        final WritableMap writableMap = Arguments.createMap();

        Observable.create(new Observable.OnSubscribe<WritableMap>() {
            @Override
            public void call(final Subscriber<? super WritableMap> subscriber) {
                BtLogger.e(TAG, "rnBleBind String = " + MainApplication.getUserId_2());
                // Fallback sent when the phone is not on Wi-Fi; with Wi-Fi it is replaced by the
                // phone's local address.
                String ipAddress = "0.0.0.0";

                if (NetWorkUtils.isWifiConnect(mContext)) {
                    ipAddress = NetWorkUtils.getLocalIpAddress(mContext);
                }

                // The port is narrowed to short, keeping only its low 16 bits, so 40000 is passed
                // as -25536 with the same bit pattern.
                BleHelper.getInstance(mContext).sendRequest(new BindRequest(
                        MainApplication.getUserId_2()
                        , ipAddress
                        , (short) MainApplication.getPort()
                        , new BResponseListener<BindRequest.BindRsp>() {
                    public void onResponse(BindRequest.BindRsp bindRsp) {
                        // A null response produces the same failure map as a rejected status.
                        if (bindRsp != null) {
                            Logger.i(TAG, "BindRequest.BindRsp status = " + bindRsp.getStatus());
                            Logger.i(TAG, bindRsp.toString());

                            // Status 0 and 32 both count as a successful bind; any other value
                            // falls through to the failure map.
                            if (bindRsp.getStatus() == 0 || bindRsp.getStatus() == 32) {
                                DeviceBean deviceBean = new DeviceBean();

                                // The lookup key is the name BleHelper holds for the connected
                                // device, not the deviceName argument, and that same value becomes
                                // the stored device id.
                                List<DeviceBean> deviceBeans = DeviceDao.getInstance().getDeviceById(BleHelper.getInstance(mContext).getDeviceName());

                                // A matching row (the first one only) is updated, so a rebind
                                // refreshes key, address, port and version instead of adding a
                                // duplicate; otherwise a new row is inserted.
                                if (deviceBeans != null && deviceBeans.size() > 0) {
                                    deviceBean = deviceBeans.get(0);
                                    deviceBean.setDeviceId(BleHelper.getInstance(mContext).getDeviceName());
                                    deviceBean.setMacAddress(BleHelper.getInstance(mContext).getMacAddress());
                                    deviceBean.setDeviceName(bindRsp.getDeviceName());
                                    deviceBean.setKey(BytesUtils.bytes2String(bindRsp.getKey()));
                                    deviceBean.setIpAddress(bindRsp.getIp());
                                    deviceBean.setPort(bindRsp.getPort());
                                    deviceBean.setVersion(bindRsp.getVersion());
                                    Logger.i(TAG, "BindRequest.BindRsp update deviceBean = " + deviceBean.toString());
                                    DeviceDao.getInstance().update(deviceBean);
                                } else {
                                    deviceBean.setDeviceId(BleHelper.getInstance(mContext).getDeviceName());
                                    deviceBean.setMacAddress(BleHelper.getInstance(mContext).getMacAddress());
                                    deviceBean.setDeviceName(bindRsp.getDeviceName());
                                    deviceBean.setKey(BytesUtils.bytes2String(bindRsp.getKey()));
                                    deviceBean.setIpAddress(bindRsp.getIp());
                                    deviceBean.setPort(bindRsp.getPort());
                                    deviceBean.setVersion(bindRsp.getVersion());
                                    Logger.i(TAG, "BindRequest.BindRsp insert deviceBean = " + deviceBean.toString());
                                    DeviceDao.getInstance().insert(deviceBean);
                                }

                                Logger.i(TAG, deviceBean.toString());

                                writableMap.putBoolean("state", true);
                                // isWifi is true only when the response flag equals exactly 1.
                                writableMap.putBoolean("isWifi", bindRsp.getIsWifi() == 1);
                                writableMap.putString("ip", deviceBean.getIpAddress());
                                // The port goes to JavaScript as a decimal string, so 8080 becomes
                                // "8080".
                                writableMap.putString("port", deviceBean.getPort() + "");
                                // The deviceName key carries the device id, not the name returned
                                // in the response.
                                writableMap.putString("deviceName", deviceBean.getDeviceId());
                                writableMap.putString("Wifi", bindRsp.getSSID());
                            } else {
                                writableMap.putBoolean("state", false);
                                writableMap.putBoolean("isWifi", false);
                            }

                            subscriber.onNext(writableMap);
                            subscriber.onCompleted();
                        } else {
                            writableMap.putBoolean("state", false);
                            writableMap.putBoolean("isWifi", false);
                            subscriber.onNext(writableMap);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onException(BtException.Type type) {
                        Logger.i(TAG, "BindRequest BtException error = " + type.toString());
                        writableMap.putBoolean("state", false);
                        writableMap.putBoolean("isWifi", false);
                        subscriber.onNext(writableMap);
                        subscriber.onCompleted();
                    }
                }, deviceName));
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Action1<WritableMap>() {
                    @Override
                    public void call(WritableMap param) {
                        // The flag is checked at delivery rather than at request time, so leaving
                        // the page in between drops the result.
                        if (needCallbackBleScan) {
                            onBaseCallBack.onSuccess(param);
                        }
                    }
                });
    }

    @Override
    public void reset(final String page, final String deviceName, final OnBaseCallBack<String> onBaseCallBack) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                //send ControlRequest
                BleHelper.getInstance(mContext).sendRequest(new ControlRequest((byte) 0x11, new BResponseListener<ControlRequest.ControlRsp>() {
                    @Override
                    public void onResponse(ControlRequest.ControlRsp controlRsp) {
                        if (controlRsp != null) {
                            Logger.i(TAG, controlRsp.toString());

                            String msg;

                            // Only status 0 succeeds; every non-zero status maps to the same
                            // failure text.
                            if (controlRsp.getStatus() == 0) {
                                msg = "success";
                                Logger.i(TAG, "msg = " + msg);
                            } else {
                                msg = mContext.getString(R.string.reset_fail);
                            }
                            subscriber.onNext(msg);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onNext(mContext.getString(R.string.reset_fail));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onException(BtException.Type type) {
                        // Errors also go through onNext, so the caller receives them via onSuccess
                        // with a string that differs from "success".
                        subscriber.onNext(type.toString());
                        subscriber.onCompleted();
                    }
                }, deviceName));
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String param) {
                        // page must be non-null. Only the exact, case-sensitive strings "Wifi" and
                        // "BleScan" are delivered, each only while its page is entered; any other
                        // value drops the result.
                        if (page.equals("Wifi") && needCallbackWifi) {
                            onBaseCallBack.onSuccess(param);
                        } else if (page.equals("BleScan") && needCallbackBleScan) {
                            onBaseCallBack.onSuccess(param);
                        }
                    }
                });
    }
}
