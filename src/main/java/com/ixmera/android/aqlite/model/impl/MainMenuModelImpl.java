/*
 * Backs the main device menu. Each public method sends one device or cloud request off the main
 * thread inside an RxJava Observable, turns the reply into local database updates plus a React
 * Native WritableMap, string or Boolean, and hands that to an OnBaseCallBack. The shared
 * needCallback flag is raised by enterPage and by several request methods and cleared by exitPage.
 * It decides whether late replies still reach the caller and whether warning paging and retries
 * carry on. Request failures become null, false or marker strings inside each chain rather than
 * RxJava errors, and some methods call themselves again with a num counter to retry.
 */
package com.ixmera.android.aqlite.model.impl;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.api.ApiRequest;
import com.ixmera.android.aqlite.api.BaseRequestBean;
import com.ixmera.android.aqlite.api.UpgradeInfoBean;
import com.ixmera.android.aqlite.api.UpgradeInfoBean2;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.bean.db.HisDataBean;
import com.ixmera.android.aqlite.bean.db.Warn2Bean;
import com.ixmera.android.aqlite.bean.db.WarnBean;
import com.ixmera.android.aqlite.bean.db.Warning2Bean;
import com.ixmera.android.aqlite.bean.db.WarningBean;
import com.ixmera.android.aqlite.bean.db.WarningRestore2Bean;
import com.ixmera.android.aqlite.bean.db.WarningRestoreBean;
import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.user.GetBindInfoRequest;
import com.ixmera.android.aqlite.ble.user.GetDeviceInfoRequest;
import com.ixmera.android.aqlite.ble.user.GetDeviceSampleRequest;
import com.ixmera.android.aqlite.ble.user.GetWarning2Request;
import com.ixmera.android.aqlite.ble.user.SetDeviceNameRequest;
import com.ixmera.android.aqlite.ble.user.TLV.BaseTLVRespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData2RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData3RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData4RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData5RequestBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData5RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisData2RequestBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisData2RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisDataRespondBean;
import com.ixmera.android.aqlite.ble.user.TLVRequest;
import com.ixmera.android.aqlite.ble.user.UpgradeRequest;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.dao.HisDataDao;
import com.ixmera.android.aqlite.dao.Warning2Dao;
import com.ixmera.android.aqlite.dao.WarningDao;
import com.ixmera.android.aqlite.dao.WarningRestore2Dao;
import com.ixmera.android.aqlite.dao.WarningRestoreDao;
import com.ixmera.android.aqlite.iot.IotHelper;
import com.ixmera.android.aqlite.model.IMainMenuModel;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.service.LocalService;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.NetWorkUtils;
import com.ixmera.android.aqlite.util.SendTypeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Keeps only the context and the page flag as state. Each call builds its own Observable, so the
 * DeviceBean passed in, the singleton DAOs and needCallback are the only things the chains share.
 */
public class MainMenuModelImpl implements IMainMenuModel {
    public static final String TAG = MainMenuModelImpl.class.getSimpleName();
    /**
     * Used for network checks, string resources, the IotHelper singleton, SendTypeUtil and
     * starting LocalService, so it has to stay valid as long as replies can still arrive.
     */
    private Context mContext;
    /**
     * Set true by enterPage, getWarningHistory, requestGetUpgradeInfo, getDeviceInfo and
     * getDeviceSample, and false by exitPage. Subscribers read it when a reply arrives, so replies
     * that land after exitPage are dropped instead of reaching a page that has gone. It is read
     * from RxJava worker threads as well as the main thread.
     */
    boolean needCallback;

    public MainMenuModelImpl(Context context) {
        mContext = context;
    }

    @Override
    public void enterPage() {
        // Only raises the flag. Requests already in flight are not restarted, but their replies
        // will be delivered again from now on.
        this.needCallback = true;
    }

    @Override
    public void exitPage() {
        // After this call, bindByThing, requestGetUpgradeInfo, upgrade, getDeviceInfo,
        // getDeviceSample and the nickname chains stop calling their callbacks. The warning paging
        // in getWarn and getWarnRestore stops at its next step, because each step checks the flag
        // before it sends.
        this.needCallback = false;
    }

    @Override
    public void bindByThing(final DeviceBean deviceBean, final OnBaseCallBack<String> back, final int num, Callback callback) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // A null or empty iotId skips the request entirely. The subscriber treats that
                // marker as final and does not retry it.
                if (deviceBean.getIotId() != null && deviceBean.getIotId().length() > 0) {
                    // When the phone is not on WiFi, the request carries this placeholder address
                    // instead of a local IP.
                    String ipAddress = "0.0.0.0";
                    if (NetWorkUtils.isWifiConnect(mContext)) {
                        ipAddress = NetWorkUtils.getLocalIpAddress(mContext);
                    }
                    // The port from MainApplication is cast to short, so values above 32767 wrap
                    // to negative numbers in the request. The device ID is passed both inside the
                    // request and as the last constructor argument.
                    IotHelper.getInstance(mContext).sendRequest(new GetBindInfoRequest(MainApplication.getUserId_2(), ipAddress, (short) MainApplication.getPort(), new BResponseListener<GetBindInfoRequest.GetBindInfoRsp>() {
                        @Override
                        public void onResponse(GetBindInfoRequest.GetBindInfoRsp getBindInfoRsp) {
                            if (getBindInfoRsp != null) {
                                BtLogger.i(TAG, getBindInfoRsp.toString());
                                // Status 0 and status 32 both count as success. Any other status,
                                // and a null response, falls through to the failure marker below.
                                if (getBindInfoRsp.getStatus() == 0 || getBindInfoRsp.getStatus() == 32) {
                                    // Updates the row already stored for this device ID if there
                                    // is one. Otherwise the passed-in bean itself is filled in and
                                    // inserted. Either way the name, key (bytes turned into a
                                    // string), IP, port and version come from the reply.
                                    List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceBean.getDeviceId());
                                    if (list != null && list.size() > 0) {
                                        DeviceBean deviceBean2 = list.get(0);
                                        deviceBean2.setDeviceName(getBindInfoRsp.getDeviceName());
                                        deviceBean2.setKey(BytesUtils.bytes2String(getBindInfoRsp.getKey()));
                                        deviceBean2.setIpAddress(getBindInfoRsp.getIp());
                                        deviceBean2.setPort(getBindInfoRsp.getPort());
                                        deviceBean2.setVersion(getBindInfoRsp.getVersion());
                                        Logger.i(TAG, "GetBindInfoRequest.GetBindInfoRsp update deviceBean = " + deviceBean2.toString());
                                        DeviceDao.getInstance().update(deviceBean2);
                                        Logger.i(TAG, deviceBean2.toString());
                                    } else {
                                        deviceBean.setDeviceName(getBindInfoRsp.getDeviceName());
                                        deviceBean.setKey(BytesUtils.bytes2String(getBindInfoRsp.getKey()));
                                        deviceBean.setIpAddress(getBindInfoRsp.getIp());
                                        deviceBean.setPort(getBindInfoRsp.getPort());
                                        deviceBean.setVersion(getBindInfoRsp.getVersion());
                                        Logger.i(TAG, "GetBindInfoRequest.GetBindInfoRsp insert deviceBean = " + deviceBean.toString());
                                        DeviceDao.getInstance().insert(deviceBean);
                                        Logger.i(TAG, deviceBean.toString());
                                    }
                                    // The return keeps the failure marker below from being emitted
                                    // as a second item after success.
                                    subscriber.onNext("绑定成功");
                                    subscriber.onCompleted();
                                    return;
                                }
                            }
                            // Emitted for a null response or any status other than 0 or 32. The
                            // subscriber treats it as retryable.
                            subscriber.onNext("物联网通讯失败");
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onException(BtException.Type type) {
                            // The exception type's name goes out as the result string. Since it
                            // matches neither marker, the subscriber retries it like any other
                            // failure.
                            subscriber.onNext(type.toString());
                            subscriber.onCompleted();
                        }
                    }, deviceBean.getDeviceId()));
                } else {
                    subscriber.onNext("iotID不存在");
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String stringR) {
                        Logger.i(TAG, "MainMenuModule bindByThing needCallback = " + needCallback);
                        // When the page has left, the result is dropped and no retry happens.
                        if (!needCallback) {
                            return;
                        }
                        if (stringR.equals("绑定成功")) {
                            back.onSuccess(stringR);
                        } else if (stringR.equals("iotID不存在")) {
                            back.onFailed(stringR);
                        } else {
                            // Retry count example: the first call has num 0 and retries with 1,
                            // then with 2. A third failure at num 2 calls onFailed, so there are
                            // three attempts at most.
                            if (num < 2) {
                                bindByThing(deviceBean, back, num + 1, callback);
                            } else {
                                back.onFailed(stringR);
                            }
                        }
                    }
                });
    }

    @Override
    public void getCur(final DeviceBean deviceBean, final OnBaseCallBack<WritableMap> back) {
        String ssidTmp;
        WifiInfo wifiInfo = NetWorkUtils.getLocalSSID(mContext);
        // No WifiInfo leaves the SSID empty. Otherwise the first and last characters are cut off,
        // so a quoted "\"Home\"" becomes "Home".
        if (wifiInfo == null) {
            ssidTmp = "";
        } else {
            ssidTmp = wifiInfo.getSSID();
            ssidTmp = ssidTmp.substring(1, ssidTmp.length() - 1);
        }
        int softVersion = deviceBean.getVersion();
        final String ssid = ssidTmp;
        final List list = new ArrayList<>();
        // Type indexes 0 to 5 stand for temperature, pH, TDS, ORP, internal temperature and
        // internal humidity. The history loop below uses the same switch. Each call passes the
        // device's stored fetch time for that type along with the index.
        int getTempTime = HisDataDao.getInstance().getLastTime(deviceBean.getDeviceId(), 0, deviceBean.getTempTime());
        int getPhTime = HisDataDao.getInstance().getLastTime(deviceBean.getDeviceId(), 1, deviceBean.getPhTime());
        int getTdsTime = HisDataDao.getInstance().getLastTime(deviceBean.getDeviceId(), 2, deviceBean.getTdsTime());
        int getOrpTime = HisDataDao.getInstance().getLastTime(deviceBean.getDeviceId(), 3, deviceBean.getOrpTime());
        int getInterTempTime = HisDataDao.getInstance().getLastTime(deviceBean.getDeviceId(), 4, deviceBean.getInterTempTime());
        int getInterHumiTime = HisDataDao.getInstance().getLastTime(deviceBean.getDeviceId(), 5, deviceBean.getInterHumiTime());
        Logger.i(TAG, "111222 curandhis getTempTime = " + getTempTime + " getPhTime = " + getPhTime + " getTdsTime = " + getTdsTime + " getOrpTime = " + getOrpTime
                + " getInterTempTime = " + getInterTempTime + " getInterHumiTime = " + getInterHumiTime);
        list.add(new TLVGetCurData5RequestBean());
        String version = deviceBean.getSoftVersionStm32() + "." + softVersion / 10 + "." + softVersion % 10;
        // The smallest of the six times wins. Example: {100, 50, 50, 70, 90, 80} gives a minimum
        // of 50.
        final int[] arr = new int[]{getTempTime, getPhTime, getTdsTime, getOrpTime, getInterTempTime, getInterHumiTime};
        int getMinTime = arr[0];
        for (int i = 0; i < arr.length; i++) {
            getMinTime = Math.min(getMinTime, arr[i]);
        }
        final byte[] get2Type = new byte[]{0, 0, 0, 0, 0, 0};
        final int[] get2Time = new int[]{0, 0, 0, 0, 0, 0};
        // Only the first slot holding the minimum is marked. For the example, get2Type becomes
        // {0,1,0,0,0,0} and get2Time becomes {0,50,0,0,0,0}, so each call fetches history for one
        // type only: the one furthest behind.
        for (int i = 0; i < arr.length; i++) {
            if (getMinTime == arr[i]) {
                get2Type[i] = 1;
                get2Time[i] = getMinTime;
                break;
            }
        }
        // The request list has two entries, current data first and history second. Replies are
        // matched by their bean class, not by their position.
        list.add(new TLVGetHisData2RequestBean(get2Type, get2Time));

        // Defaults that hold if no type 5 reply is parsed: state false, empty version and a
        // phone-side time stamp.
        final WritableMap params = Arguments.createMap();
        params.putBoolean("state", false);
        params.putString("version", "");
        params.putString("curTime", DateUtil.date2StrFormat(new Date(), "MM-dd HH:mm:ss"));
        Observable.create(new Observable.OnSubscribe<TLVRequest.TLVRps>() {
            @Override
            public void call(Subscriber<? super TLVRequest.TLVRps> subscriber) {
                // sendType records how the attempt ended: 3 when the request got a response or an
                // exception, and 0 when SendTypeUtil reported a send error through OnSendBack.
                // Every path emits exactly one item, possibly null, so the map step below always
                // runs.
                SendTypeUtil.send(mContext, deviceBean.getDeviceId(), new TLVRequest(list, new BResponseListener<TLVRequest.TLVRps>() {
                    @Override
                    public void onResponse(TLVRequest.TLVRps tlvRps) {
                        params.putInt("sendType", 3);
                        subscriber.onNext(tlvRps);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onException(BtException.Type type) {
                        params.putInt("sendType", 3);
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }, deviceBean.getDeviceId()), new SendTypeUtil.OnSendBack() {
                    @Override
                    public void onError() {
                        params.putInt("sendType", 0);
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .map(new Func1<TLVRequest.TLVRps, WritableMap>() {
                    @Override
                    public WritableMap call(TLVRequest.TLVRps tlvRps) {
                        // Runs on a worker thread. A null reply or an empty response list only
                        // adds msg "error" and the SSID to the defaults. Otherwise every bean in
                        // the list is handled by its class.
                        if (tlvRps != null) {
                            BtLogger.i(TAG, tlvRps.toString());
                            List<BaseTLVRespondBean> list = tlvRps.getRspList();
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    // Replies for current-data versions 2 to 4 are only logged.
                                    // Only version 5 fills in the readings.
                                    if (list.get(i) instanceof TLVGetCurData2RespondBean) {
                                        Logger.i(TAG, "---获取实时数据协议版本2---");
                                    } else if (list.get(i) instanceof TLVGetCurData3RespondBean) {
                                        Logger.i(TAG, "---获取实时数据协议版本3---");
                                    } else if (list.get(i) instanceof TLVGetCurData4RespondBean) {
                                        Logger.i(TAG, "---获取实时数据协议版本4---");
                                    } else if (list.get(i) instanceof TLVGetCurData5RespondBean) {
                                        TLVGetCurData5RespondBean respondBean = (TLVGetCurData5RespondBean) list.get(i);
                                        short temp1 = respondBean.getTemp();
                                        short pH1 = respondBean.getpH();
                                        short TDS1 = respondBean.getTDS();
                                        short ORP1 = respondBean.getORP();
                                        short interTemp = respondBean.getInterTemp();
                                        short interHumi = respondBean.getInterHumi();

                                        String temp, pH, TDS, ORP, interTempStr, interHumiStr;

                                        // 水温数据处理
                                        if (temp1 != -1000 && temp1 != -9999) {
                                            if (temp1 == -2000) {
                                                temp = mContext.getString(R.string.wrong_insertion);
                                            } else {
                                                temp = String.format("%.1f", temp1 / 10.0) + "℃";
                                            }
                                        } else {
                                            temp = "--";
                                        }
                                        Logger.d(TAG, temp);
                                        // pH数据处理
                                        if (pH1 != -5000 && pH1 != -9999) {
                                            if (pH1 == -6000) {
                                                pH = mContext.getString(R.string.wrong_insertion);
                                            } else {
                                                pH = String.format("%.2f", pH1 / 100.0);
                                            }
                                        } else {
                                            pH = "--";
                                        }
                                        Logger.d(TAG, "pH" + pH);
                                        // TDS数据处理
                                        if (TDS1 != -3000 && TDS1 != -9999) {
                                            if (TDS1 == -4000) {
                                                TDS = mContext.getString(R.string.wrong_insertion);
                                            } else {
                                                TDS = TDS1 + "";
                                            }
                                        } else {
                                            TDS = "--";
                                        }
                                        Logger.d(TAG, "TDS" + TDS);
                                        // ORP数据处理
                                        if (ORP1 != -7000 && ORP1 != -9999) {
                                            if (ORP1 == -8000) {
                                                ORP = mContext.getString(R.string.wrong_insertion);
                                            } else {
                                                ORP = ORP1 + "";
                                            }
                                        } else {
                                            ORP = "--";
                                        }
                                        Logger.d(TAG, "ORP" + ORP);
                                        // 内部温度
                                        if (interTemp == -9999) {
                                            interTempStr = "--";
                                        } else {
                                            interTempStr = String.format("%.1f", interTemp / 100.0) + "℃";
                                        }
                                        Logger.d(TAG, "interTempStr" + interTempStr);
                                        // 内部湿度
                                        if (interHumi == -9999) {
                                            interHumiStr = "--";
                                        } else {
                                            interHumiStr = String.format("%.1f", interHumi / 100.0) + "%";
                                        }
                                        Logger.d(TAG, "interHumiStr" + interHumiStr);

                                        int hardVersionStm32 = respondBean.getHardVersionStm32();
                                        int softVersionStm32 = respondBean.getSoftVersionStm32();
                                        int hardVersionWiFi = respondBean.getHardVersionWiFi();
                                        int softVersionWiFi = respondBean.getSoftVersionWiFi();
                                        int UTCTime = respondBean.getDeviceUTC();
                                        // The device's time zone, which is used below as minutes,
                                        // is saved right away. The history branch later reads it
                                        // back from the bean to find local midnights.
                                        int newZone = respondBean.getDeviceTimezone();
                                        Logger.i(TAG, "---222 数据库更新设备时区--- ：" + newZone);
                                        deviceBean.setTimezone(newZone);
                                        DeviceDao.getInstance().updateTimezone(deviceBean);
                                        int oldSoftVersionWiFi = deviceBean.getSoftVersionWiFi();
                                        deviceBean.setSoftVersionStm32(softVersionStm32);
                                        deviceBean.setHardVersionStm32(hardVersionStm32);
                                        deviceBean.setSoftVersionWiFi(softVersionWiFi);
                                        deviceBean.setHardVersionWiFi(hardVersionWiFi);
                                        // The old WiFi version is read before the setters
                                        // overwrite it. A higher reported version starts
                                        // LocalService with action "upgrade_state" and state 3.
                                        // Otherwise the version is written straight to DeviceDao,
                                        // so in the higher case this method leaves that write to
                                        // whatever LocalService does.
                                        if (softVersionWiFi > oldSoftVersionWiFi) {
                                            Intent intent1 = new Intent("upgrade_state");
                                            intent1.setClass(mContext, LocalService.class);
                                            intent1.putExtra("deviceID", deviceBean.getDeviceId());
                                            intent1.putExtra("state", 3);
                                            intent1.putExtra("imageVersion", deviceBean.getSoftVersionWiFi());
                                            intent1.putExtra("softVersion", deviceBean.getSoftVersionStm32());
                                            mContext.startService(intent1);
                                        } else {
                                            DeviceDao.getInstance().updateVersion(deviceBean.getDeviceId(), deviceBean.getSoftVersionWiFi());
                                        }

                                        params.putBoolean("state", true);
                                        params.putString("temp", temp);
                                        params.putString("ph", pH);
                                        params.putString("tds", TDS);
                                        params.putString("orp", ORP);
                                        params.putString("interTemp", interTempStr);
                                        params.putString("interHumi", interHumiStr);
                                        // Combines the two internal readings, for example
                                        // "25.3℃/45.7%", or "--/--" when both are missing.
                                        params.putString("tempAndHumi", interTempStr + "/" + interHumiStr);

                                        int softVersion = deviceBean.getSoftVersionWiFi();
                                        String version = deviceBean.getSoftVersionStm32() + "." + softVersion / 100 + "." + softVersion % 100 / 10 + "." + softVersion % 10;
                                        Logger.d(TAG, "---version---: " + version);
                                        params.putString("version", version);
                                        params.putString("curTime", DateUtil.date2StrFormat(new Date(), "MM-dd HH:mm:ss"));
                                        params.putString("ssid", ssid);

                                        Date date = new Date();
                                        // The zone in minutes is added to the UTC seconds and the
                                        // result is formatted as GMT, so the string shows the
                                        // device's local wall clock. A zone of 60 adds 3,600,000
                                        // ms, which is one hour.
                                        date.setTime(UTCTime * 1000l + newZone * 60l * 1000l);
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                                        String date_str = sdf.format(date);
                                        Logger.d(TAG, "---date_str---: " + date_str);
                                        params.putString("deviceTime", date_str);

                                    } else if (list.get(i) instanceof TLVGetHisDataRespondBean) {
                                        BtLogger.i(TAG, "历史数据协议版本1");
                                    } else if (list.get(i) instanceof TLVGetHisData2RespondBean) {
                                        // Stores history blocks per type and fills the gaps
                                        // between them with placeholder beans of value -10000.
                                        // Each block has a start time in seconds and a length in
                                        // minutes. The time zone comes from the bean, which the
                                        // type 5 branch may already have updated in this same
                                        // reply.
                                        int newZone = deviceBean.getTimezone();
                                        Log.i(TAG, "---zone--- = " + newZone);
                                        TLVGetHisData2RespondBean respondBean = (TLVGetHisData2RespondBean) list.get(i);
                                        List<HisDataBean> beans = respondBean.getList();
                                        if (beans != null && beans.size() > 0) {
                                            int lastTime = -1;
                                            List<HisDataBean> typeBeans = new ArrayList<>();
                                            int type = 0;
                                            // The beans are cut into runs of the same type. Each
                                            // run is written with updateList when the type changes
                                            // and when the last bean is reached. lastTime tracks
                                            // where the previous block of the current run ended.
                                            for (int j = 0; j < beans.size(); j++) {
                                                HisDataBean bean1 = beans.get(j);
                                                // The first bean sets the starting point from the
                                                // fetch time read for its type before the request.
                                                // If no case matches, lastTime stays at -1.
                                                if (j == 0) {
                                                    type = bean1.getType();
                                                    switch (type) {
                                                        case 0:
                                                            lastTime = getTempTime;
                                                            break;
                                                        case 1:
                                                            lastTime = getPhTime;
                                                            break;
                                                        case 2:
                                                            lastTime = getTdsTime;
                                                            break;
                                                        case 3:
                                                            lastTime = getOrpTime;
                                                            break;
                                                        case 4:
                                                            lastTime = getInterTempTime;
                                                            break;
                                                        case 5:
                                                            lastTime = getInterHumiTime;
                                                            break;
                                                    }
                                                    Logger.i(TAG, "第一条历史数据 beanType = " + type + " lastTime(2) = " + lastTime);
                                                    // A fetch time of 0 means nothing was stored yet, so
                                                    // the first block's real time becomes the start.
                                                    // That time also becomes the bind time when the
                                                    // device has none recorded.
                                                    if (lastTime == 0) {
                                                        lastTime = bean1.getReallyTime();
                                                        Logger.i(TAG, "111 lastTime = " + lastTime);
                                                        if (deviceBean.getBindTime() == 0) {
                                                            Logger.i(TAG, "---更新绑定时间---");
                                                            deviceBean.setBindTime(bean1.getReallyTime());
                                                            DeviceDao.getInstance().updateBindTime(deviceBean);
                                                        }
                                                    }
                                                    // break leaves the whole bean loop, so this run is
                                                    // never passed to updateList.
                                                    if (lastTime == -1) {
                                                        Logger.e(TAG, "历史数据获取错误");
                                                        break;
                                                    }
                                                } else if (bean1.getType() != type) {
                                                    HisDataDao.getInstance().updateList(typeBeans);
                                                    typeBeans = new ArrayList<>();
                                                    type = bean1.getType();
                                                    switch (type) {
                                                        case 0:
                                                            lastTime = getTempTime;
                                                            break;
                                                        case 1:
                                                            lastTime = getPhTime;
                                                            break;
                                                        case 2:
                                                            lastTime = getTdsTime;
                                                            break;
                                                        case 3:
                                                            lastTime = getOrpTime;
                                                            break;
                                                        case 4:
                                                            lastTime = getInterTempTime;
                                                            break;
                                                        case 5:
                                                            lastTime = getInterHumiTime;
                                                            break;
                                                    }
                                                    if (lastTime == -1) {
                                                        Logger.e(TAG, "历史数据获取错误");
                                                        break;
                                                    }
                                                }
                                                // Rounds down to a whole minute so it can be
                                                // compared with block start times. For example, 1000
                                                // becomes 960.
                                                lastTime = lastTime - lastTime % 60;
                                                // A block that starts exactly where the last one
                                                // ended is kept, and the end moves by its length in
                                                // minutes. A 5-minute block at 960 moves lastTime to
                                                // 1260.
                                                if (bean1.getTime() == lastTime) {
                                                    typeBeans.add(bean1);
                                                    Logger.e(TAG, "curandhis typeBeans.add " + bean1.toString());
                                                    lastTime = bean1.getTime() + bean1.getLength() * 60;
                                                } else if (bean1.getTime() > lastTime) {
                                                    // 间隔超过255分钟时分段填充空数据，遇到跨天则在零点处截断
                                                    while (bean1.getTime() - lastTime > 60 * 255) {
                                                        // Each pass of this loop covers up to 255 minutes of
                                                        // a gap. It looks ahead minute by minute, in
                                                        // device-local seconds, for a midnight; testTime1 is
                                                        // lastTime shifted by the zone.
                                                        Boolean hasOverDay = false;
                                                        int testTime1 = lastTime + newZone * 60;
                                                        for (int k = 0; k < 255; k++) {
                                                            testTime1 = testTime1 + 60;
                                                            if (testTime1 % (60 * 60 * 24) == 0) {
                                                                Logger.i(TAG, "testTime1 = " + testTime1);
                                                                hasOverDay = true;
                                                                break;
                                                            }
                                                        }
                                                        Logger.i(TAG, "hasOverDay = " + hasOverDay);
                                                        // A midnight within the next 255 minutes ends the
                                                        // placeholder there, after shifting the time back to
                                                        // UTC. With zone 0 and lastTime 85800, the scan hits
                                                        // 86400, so the placeholder is 10 minutes long and
                                                        // lastTime becomes 86400.
                                                        if (hasOverDay) {
                                                            Logger.i(TAG, "APP填充空数据1");
                                                            int finalTestTime = testTime1 - newZone * 60;
                                                            HisDataBean bean = new HisDataBean();
                                                            bean.setDeviceName(bean1.getDeviceName());
                                                            bean.setTime(lastTime);
                                                            bean.setReallyTime(lastTime);
                                                            bean.setLength((finalTestTime - lastTime) / 60);
                                                            bean.setValue((short) -10000);
                                                            bean.setType(bean1.getType());
                                                            typeBeans.add(bean);
                                                            lastTime = finalTestTime;
                                                        } else {
                                                            Logger.i(TAG, "APP填充空数据2");
                                                            // Without a midnight, a full 255-minute placeholder
                                                            // is added and lastTime moves by 15300 seconds. The
                                                            // while condition is then checked again.
                                                            HisDataBean bean = new HisDataBean();
                                                            bean.setDeviceName(bean1.getDeviceName());
                                                            bean.setTime(lastTime);
                                                            bean.setReallyTime(lastTime);
                                                            bean.setLength(255);
                                                            bean.setValue((short) -10000);
                                                            bean.setType(bean1.getType());
                                                            lastTime = lastTime + 255 * 60;
                                                            typeBeans.add(bean);
                                                        }
                                                    }
                                                    // What is left of the gap is now at most 255
                                                    // minutes. The same scan runs over it, so no
                                                    // placeholder crosses a local midnight.
                                                    int timeInt = (bean1.getTime() - lastTime) / 60;
                                                    int testTime1 = lastTime + newZone * 60;
                                                    int finalTestTime = lastTime;
                                                    // Example with zone 0: lastTime 85800 and a block at
                                                    // 87000 give timeInt 20. The tenth step reaches
                                                    // 86400, which adds a 10-minute placeholder and sets
                                                    // finalTestTime to 86400.
                                                    for (int k = 0; k < timeInt; k++) {
                                                        testTime1 = testTime1 + 60;
                                                        if (testTime1 % (60 * 60 * 24) == 0) {
                                                            Logger.i(TAG, "APP填充空数据3");
                                                            finalTestTime = testTime1 - newZone * 60;
                                                            HisDataBean bean = new HisDataBean();
                                                            bean.setDeviceName(bean1.getDeviceName());
                                                            bean.setTime(lastTime);
                                                            bean.setReallyTime(lastTime);
                                                            bean.setLength((finalTestTime - lastTime) / 60);
                                                            bean.setValue((short) -10000);
                                                            bean.setType(bean1.getType());
                                                            typeBeans.add(bean);
                                                            break;
                                                        }
                                                    }
                                                    // Fills from the midnight, or from lastTime when
                                                    // there was none, up to the block's start.
                                                    // Continuing the example, this adds a 10-minute
                                                    // placeholder at 86400. With no midnight, lastTime 0
                                                    // and a block at 600, a single 10-minute placeholder
                                                    // covers 0 to 600.
                                                    if (finalTestTime != bean1.getTime()) {
                                                        Logger.i(TAG, "APP填充空数据4");
                                                        HisDataBean bean = new HisDataBean();
                                                        bean.setDeviceName(bean1.getDeviceName());
                                                        bean.setTime(finalTestTime);
                                                        bean.setReallyTime(finalTestTime);
                                                        bean.setLength((bean1.getTime() - finalTestTime) / 60);
                                                        bean.setValue((short) -10000);
                                                        bean.setType(bean1.getType());
                                                        finalTestTime = bean1.getTime();
                                                        typeBeans.add(bean);
                                                    }
                                                    // finalTestTime equals the block's start on both
                                                    // paths, so this moves the end past the real block,
                                                    // which is added after its placeholders.
                                                    lastTime = finalTestTime + bean1.getLength() * 60;
                                                    typeBeans.add(bean1);
                                                } else {
                                                    // A block starting before the previous end is kept
                                                    // as it is, with no placeholder and no trimming, and
                                                    // the end moves to this block's end.
                                                    Logger.i(TAG, "本条数据的开始时间小于上一条数据的结束时间!");
                                                    typeBeans.add(bean1);
                                                    Logger.e(TAG, "5555 curandhis typeBeans.add " + bean1.toString());
                                                    lastTime = bean1.getTime() + bean1.getLength() * 60;
                                                    Logger.i(TAG, "CCCC lastTime = " + lastTime);
                                                }
                                                // Writes the last run. Earlier runs were written at
                                                // each type change.
                                                if (j == beans.size() - 1) {
                                                    HisDataDao.getInstance().updateList(typeBeans);
                                                }
                                            }
                                        }
                                        // Each nonzero last-fetch time from the reply replaces the
                                        // stored one. A zero leaves that type's time unchanged.
                                        // The next getCur reads these times to choose its history
                                        // request.
                                        if (respondBean.getLastTempTime() != 0) {
                                            Date curDate = new Date(respondBean.getLastTempTime() * 1000L);
                                            Logger.i(TAG, "curandhis respondBean.getLastTempTime() = " + respondBean.getLastTempTime() + " " + DateUtil.date2StrFormat(curDate, "yyyy-MM-dd HH:mm:ss"));
                                            deviceBean.setTempTime(respondBean.getLastTempTime());
                                        }
                                        if (respondBean.getLastPhTime() != 0) {
                                            Date curDate = new Date(respondBean.getLastPhTime() * 1000L);
                                            Logger.i(TAG, "curandhis respondBean.getLastPhTime() = " + respondBean.getLastPhTime() + " " + DateUtil.date2StrFormat(curDate, "yyyy-MM-dd HH:mm:ss"));
                                            deviceBean.setPhTime(respondBean.getLastPhTime());
                                        }
                                        if (respondBean.getLastTdsTime() != 0) {
                                            Date curDate = new Date(respondBean.getLastTdsTime() * 1000L);
                                            Logger.i(TAG, "curandhis respondBean.getLastTdsTime() = " + respondBean.getLastTdsTime() + " " + DateUtil.date2StrFormat(curDate, "yyyy-MM-dd HH:mm:ss"));
                                            deviceBean.setTdsTime(respondBean.getLastTdsTime());
                                        }
                                        if (respondBean.getLastOrpTime() != 0) {
                                            Date curDate = new Date(respondBean.getLastOrpTime() * 1000L);
                                            Logger.i(TAG, "curandhis respondBean.getLastOrpTime() = " + respondBean.getLastOrpTime() + " " + DateUtil.date2StrFormat(curDate, "yyyy-MM-dd HH:mm:ss"));
                                            deviceBean.setOrpTime(respondBean.getLastOrpTime());
                                        }
                                        if (respondBean.getLastInterTempTime() != 0) {
                                            Date curDate = new Date(respondBean.getLastInterTempTime() * 1000L);
                                            Logger.i(TAG, "curandhis respondBean.getLastInterTempTime() = " + respondBean.getLastInterTempTime() + " " + DateUtil.date2StrFormat(curDate, "yyyy-MM-dd HH:mm:ss"));
                                            deviceBean.setInterTempTime(respondBean.getLastInterTempTime());
                                        }
                                        if (respondBean.getLastInterHumiTime() != 0) {
                                            Date curDate = new Date(respondBean.getLastInterHumiTime() * 1000L);
                                            Logger.i(TAG, "curandhis respondBean.getLastInterHumiTime() = " + respondBean.getLastInterHumiTime() + " " + DateUtil.date2StrFormat(curDate, "yyyy-MM-dd HH:mm:ss"));
                                            deviceBean.setInterHumiTime(respondBean.getLastInterHumiTime());
                                        }
                                        // Called once per history reply, even when it carried no
                                        // beans.
                                        DeviceDao.getInstance().updateGetTime(deviceBean);
                                    }
                                }
                            } else {
                                // Reached when the reply had an empty list. The null-reply branch
                                // below sets the same keys.
                                params.putString("msg", "error");
                                params.putString("ssid", ssid);
                            }
                        } else {
                            params.putString("msg", "error");
                            params.putString("ssid", ssid);
                        }
                        // The same params object is filled from both the request thread and this
                        // map step, then returned.
                        return params;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WritableMap>() {
                    @Override
                    public void call(WritableMap s) {
                        // There is no needCallback check and no retry here, so the caller always
                        // gets the map, on the main thread. It has to check state or msg itself.
                        back.onSuccess(s);
                    }
                });
    }

    @Override
    public void getWarningHistory(DeviceBean deviceBean) {
        this.needCallback = true;
        getWarn(deviceBean, 0);
    }

    /**
     * Replaces the device's stored warning lists with the device's current ones, then starts the
     * restore-history paging. num counts retries: an exception retries at most twice while the
     * page is active.
     */
    private void getWarn(final DeviceBean deviceBean, final int num) {
        Logger.i(TAG, "---getWarn---");
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                // Both a missing iotId and a cleared flag end the chain with no request sent.
                if (deviceBean.getIotId() != null && deviceBean.getIotId().length() > 0 && needCallback) {
                    // Type 0 with start time 0 asks for the current warning lists. Restore history
                    // uses types 1 and 2 in getWarnRestore.
                    IotHelper.getInstance(mContext).sendRequest(new GetWarning2Request((byte) 0, 0, new BResponseListener<GetWarning2Request.GetWarning2Rsp>() {
                        @Override
                        public void onResponse(GetWarning2Request.GetWarning2Rsp getWarning2Rsp) {
                            if (getWarning2Rsp != null) {
                                BtLogger.i(TAG, getWarning2Rsp.toString());
                                if (getWarning2Rsp.getList() != null) {
                                    // This device's rows are removed and the response list then
                                    // refills them. A null list keeps the old rows.
                                    WarningDao.getInstance().deleteByDeviceID(deviceBean.getDeviceId());
                                    List<WarnBean> list = getWarning2Rsp.getList();
                                    for (int i = 0; i < list.size(); i++) {
                                        WarnBean bean = list.get(i);
                                        WarningBean bean1 = new WarningBean();
                                        bean1.setDeviceName(bean.getDeviceName());
                                        bean1.setType(bean.getType());
                                        bean1.setWarningTime(bean.getWarningTime());
                                        bean1.setWarningType(bean.getHighOrLow());
                                        bean1.setCurrent(bean.getValue());
                                        Logger.i(TAG, "WarningDao.getInstance().insert " + bean1.toString());
                                        WarningDao.getInstance().insert(bean1);
                                    }
                                }
                                if (getWarning2Rsp.getList2() != null) {
                                    // The second list goes through the same delete-then-insert
                                    // into Warning2Dao, again only when it is not null.
                                    Warning2Dao.getInstance().deleteByDeviceID(deviceBean.getDeviceId());
                                    List<Warn2Bean> list2 = getWarning2Rsp.getList2();
                                    for (int i = 0; i < list2.size(); i++) {
                                        Warn2Bean bean = list2.get(i);
                                        Warning2Bean bean1 = new Warning2Bean();
                                        bean1.setDeviceName(bean.getDeviceName());
                                        bean1.setType(bean.getType());
                                        bean1.setWarningTime(bean.getWarningTime());
                                        bean1.setHigh(bean.getHigh());
                                        bean1.setLow(bean.getLow());
                                        bean1.setHighTime(bean.getHighTime());
                                        bean1.setLowTime(bean.getLowTime());
                                        bean1.setFluctuationPeriod(bean.getFluctuationPeriod());
                                        Logger.i(TAG, "Warning2Dao.getInstance().insert " + bean1.toString());
                                        Warning2Dao.getInstance().insert(bean1);
                                    }
                                }
                            } else {
                                Logger.e(TAG, "getWarn onResponse 解析错误");
                            }
                            // The restore paging starts even after a null reply. Only an exception
                            // prevents it.
                            getWarnRestore(deviceBean, 1, 0, 0);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onException(BtException.Type type) {
                            // Retries at num 0 and 1 give three attempts at most. A later
                            // exception only logs.
                            if (num < 2 && needCallback) {
                                getWarn(deviceBean, num + 1);
                            } else {
                                Logger.e(TAG, "getWarn onException num = " + num + " needCallback = " + needCallback);
                            }
                            subscriber.onCompleted();
                        }
                    }, deviceBean.getDeviceId()));
                } else {
                    Logger.e(TAG, "getWarn deviceBean = " + deviceBean.toString() + " needCallback = " + needCallback);
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {

                    }
                });
    }

    /**
     * Pages through restore history, first type 1 into WarningRestoreDao, then type 2 into
     * WarningRestore2Dao. A non-empty page asks for the next page. An empty type 1 page moves on
     * to type 2, and an empty type 2 page ends the paging. lastTime is the warning time of the
     * last item on the previous page, or 0 on the first page and on retries.
     */
    private void getWarnRestore(final DeviceBean deviceBean, final int type, final int num, final int lastTime) {
        Logger.i(TAG, "---getWarnRestore---");
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                if (deviceBean.getIotId() != null && deviceBean.getIotId().length() > 0 && needCallback) {
                    int time = 0;
                    // The start time comes from the first row that getLastByDevice returns for the
                    // type being paged. With no stored rows it stays 0.
                    if (type == 1) {
                        List<WarningRestoreBean> list = WarningRestoreDao.getInstance().getLastByDevice(deviceBean.getDeviceId());
                        if (list != null && list.size() > 0) {
                            time = list.get(0).getWarningTime();
                            // If the stored time equals the end of the previous page, adding 1
                            // makes the next request start after that page. For example, 5000
                            // becomes 5001 and the same page isn't fetched again.
                            if (time == lastTime) {
                                time = time + 1;
                            }
                        }
                    } else if (type == 2) {
                        List<WarningRestore2Bean> list = WarningRestore2Dao.getInstance().getLastByDevice(deviceBean.getDeviceId());
                        if (list != null && list.size() > 0) {
                            time = list.get(0).getWarningTime();
                            if (time == lastTime) {
                                time = time + 1;
                            }
                        }
                    }
                    Logger.d(TAG, "getWarnRestore time = " + time + " type = " + type);
                    IotHelper.getInstance(mContext).sendRequest(new GetWarning2Request((byte) type, time, new BResponseListener<GetWarning2Request.GetWarning2Rsp>() {
                        @Override
                        public void onResponse(GetWarning2Request.GetWarning2Rsp getWarning2Rsp) {
                            if (getWarning2Rsp != null) {
                                BtLogger.i(TAG, getWarning2Rsp.toString());
                                // Rows go through update, not insert, so the DAO decides how a row
                                // that is already stored is handled.
                                if (type == 1) {
                                    List<WarnBean> list = getWarning2Rsp.getList();
                                    if (list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            WarnBean bean = list.get(i);
                                            WarningRestoreBean bean1 = new WarningRestoreBean();
                                            bean1.setDeviceName(bean.getDeviceName());
                                            bean1.setType(bean.getType());
                                            bean1.setWarningTime(bean.getWarningTime());
                                            bean1.setRestoreTime(bean.getRestoreTime());
                                            bean1.setWarningType(bean.getHighOrLow());
                                            bean1.setCurrent(bean.getValue());
                                            Logger.i(TAG, "WarningRestoreDao.getInstance().insert " + bean1.toString());
                                            WarningRestoreDao.getInstance().update(bean1);
                                        }
                                        // The next page is requested with num reset to 0, so each
                                        // page gets its own retry budget.
                                        getWarnRestore(deviceBean, type, 0, list.get(list.size() - 1).getWarningTime());
                                    } else {
                                        // An empty type 1 page ends that type and starts type 2
                                        // from its own stored time.
                                        getWarnRestore(deviceBean, 2, 0, 0);
                                    }
                                } else if (type == 2) {
                                    List<Warn2Bean> list2 = getWarning2Rsp.getList2();
                                    if (list2.size() > 0) {
                                        for (int i = 0; i < list2.size(); i++) {
                                            Warn2Bean bean = list2.get(i);
                                            WarningRestore2Bean bean1 = new WarningRestore2Bean();
                                            bean1.setDeviceName(bean.getDeviceName());
                                            bean1.setType(bean.getType());
                                            bean1.setWarningTime(bean.getWarningTime());
                                            bean1.setRestoreTime(bean.getRestoreTime());
                                            bean1.setHigh(bean.getHigh());
                                            bean1.setLow(bean.getLow());
                                            bean1.setHighTime(bean.getHighTime());
                                            bean1.setLowTime(bean.getLowTime());
                                            bean1.setFluctuationPeriod(bean.getFluctuationPeriod());
                                            Logger.i(TAG, "WarningRestore2Dao.getInstance().insert " + bean1.toString());
                                            WarningRestore2Dao.getInstance().update(bean1);
                                        }
                                        // An empty type 2 page makes no further call, which ends
                                        // the paging.
                                        getWarnRestore(deviceBean, type, 0, list2.get(list2.size() - 1).getWarningTime());
                                    }
                                }
                            } else {
                                // A null reply retries the same type, with lastTime reset to 0, so
                                // the +1 step is skipped on that attempt.
                                if (num < 2 && needCallback) {
                                    getWarnRestore(deviceBean, type, num + 1, 0);
                                } else {
                                    Logger.e(TAG, "getWarn onResponse解析错误 num = " + num + " needCallback = " + needCallback);
                                }
                            }
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onException(BtException.Type type1) {
                            if (num < 2 && needCallback) {
                                getWarnRestore(deviceBean, type, num + 1, 0);
                            } else {
                                Logger.e(TAG, "getWarn onException num = " + num + " needCallback = " + needCallback);
                            }
                            subscriber.onCompleted();
                        }
                    }, deviceBean.getDeviceId()));
                } else {
                    Logger.e(TAG, "getWarnRestore deviceBean = " + deviceBean.toString() + " needCallback = " + needCallback);
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {

                    }
                });
    }

    @Override
    public void requestGetUpgradeInfo(final DeviceBean deviceBean, final OnBaseCallBack<WritableMap> back, final int num, Callback callback) {
        this.needCallback = true;
        Observable.create(new Observable.OnSubscribe<WritableMap>() {
            @Override
            public void call(final Subscriber<? super WritableMap> subscriber) {
                Logger.i(TAG, "requestGetUpgradeInfo deviceID = " + deviceBean.getDeviceId() + "  version = " + deviceBean.getVersion());
                if (deviceBean.getVersion() <= -1) {
                    ApiRequest.getUpgradeInfo(new Subscriber<BaseRequestBean<UpgradeInfoBean>>() {
                        @Override
                        public void onCompleted() {
                            Logger.i(TAG, "requestGetUpgradeInfo  onCompleted");
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.i(TAG, "requestGetUpgradeInfo   onError " + e.toString());
                            // An error emits null without completing, so the subscriber below
                            // still sees a failure and can retry.
                            subscriber.onNext(null);
                        }

                        @Override
                        public void onNext(BaseRequestBean<UpgradeInfoBean> stringBaseRequestBean) {
                            Logger.i(TAG, "requestGetUpgradeInfo  onNext  stringBaseRequestBean " + stringBaseRequestBean.toString());
                            // Any code other than 0 also emits null and is retried like a network
                            // error.
                            if (stringBaseRequestBean.getCode() == 0) {
                                int flag = stringBaseRequestBean.getData().getFlag();
                                String info = "";
                                String verStr = "";
                                if (flag == 1) {
                                    info = stringBaseRequestBean.getData().getUpgradeInfo();
                                    int softVersion = stringBaseRequestBean.getData().getNewVersion();
                                    String version = "";
                                    // 每位数字之间插入“.”
                                    while (softVersion > 0) {
                                        if (version.length() == 0) {
                                            version = softVersion % 10 + "";
                                        } else {
                                            version = softVersion % 10 + "." + version;
                                        }
                                        softVersion = softVersion / 10;
                                    }
                                    verStr = version;
                                }
                                Logger.i(TAG, "final flag = " + flag + "  info = " + info + " verStr = " + verStr);
                                WritableMap params = Arguments.createMap();
                                params.putBoolean("state", true);
                                params.putInt("flag", flag);
                                params.putString("info", info);
                                params.putString("verStr", verStr);
                                subscriber.onNext(params);
                            } else {
                                subscriber.onNext(null);
                            }
                        }
                    }, deviceBean.getDeviceId(), deviceBean.getVersion());
                } else {
                    ApiRequest.getUpgradeInfo2(new Subscriber<BaseRequestBean<UpgradeInfoBean2>>() {
                        @Override
                        public void onCompleted() {
                            Logger.i(TAG, "requestGetUpgradeInfo  onCompleted");
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.i(TAG, "requestGetUpgradeInfo   onError " + e.toString());
                            subscriber.onNext(null);
                        }

                        @Override
                        public void onNext(BaseRequestBean<UpgradeInfoBean2> stringBaseRequestBean) {
                            Logger.i(TAG, "requestGetUpgradeInfo  onNext  stringBaseRequestBean " + stringBaseRequestBean.toString());
                            if (stringBaseRequestBean.getCode() == 0) {
                                UpgradeInfoBean2 upgradeInfoBean2 = stringBaseRequestBean.getData();
                                int level = upgradeInfoBean2.getLevel();
                                int type = upgradeInfoBean2.getType();
                                String info = "";
                                String verStr = "";
                                // Both parts start at the device's current versions, and only the
                                // part named by type is replaced by the new version.
                                int softVersionStm32 = deviceBean.getVersion();
                                int softVersionWiFi = deviceBean.getImageVersion();

                                if (level == 1) {
                                    // 有更新的时候才需要显示版本号
                                    info = stringBaseRequestBean.getData().getUpgradeInfo();
                                    if (type == 0) {
                                        softVersionStm32 = upgradeInfoBean2.getNewVersion();
                                    } else if (type == 1) {
                                        softVersionWiFi = upgradeInfoBean2.getNewVersion();
                                    }
                                    // The image (WiFi) version comes first, then the two digits of
                                    // the STM32 version. WiFi 5 with STM32 23 gives "5.2.3".
                                    // verStr stays empty unless level is 1.
                                    verStr = (softVersionWiFi + "." + softVersionStm32 / 10 + "." + softVersionStm32 % 10);
                                }
                                Logger.i(TAG, "final level = " + level + "  type = " + type + "  info = " + info + " verStr = " + verStr);
                                WritableMap params = Arguments.createMap();
                                params.putBoolean("state", true);
                                params.putInt("flag", level);
                                params.putString("info", info);
                                params.putString("verStr", verStr);
                                subscriber.onNext(params);
                            } else {
                                subscriber.onNext(null);
                            }
                        }
                    }, deviceBean.getDeviceId(), deviceBean.getVersion(), deviceBean.getHardVersion(), deviceBean.getImageVersion());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WritableMap>() {
                    @Override
                    public void call(WritableMap info) {
                        Logger.i(TAG, "requestGetUpgradeInfo needCallback = " + needCallback);
                        if (!needCallback) {
                            return;
                        }
                        // Retry example: num 0, 1 and 2 give three attempts in total before
                        // onFailed.
                        if (info != null) {
                            back.onSuccess(info);
                        } else {
                            if (num < 2) {
                                requestGetUpgradeInfo(deviceBean, back, num + 1, callback);
                            } else {
                                back.onFailed("");
                            }
                        }
                    }
                });
    }

    @Override
    public void upgrade(final DeviceBean deviceBean, final String version, final OnBaseCallBack<WritableMap> back, Callback callback) {
        final WritableMap map = Arguments.createMap();
        Observable.create(new Observable.OnSubscribe<UpgradeRequest.UpgradeRsp>() {
            @Override
            public void call(final Subscriber<? super UpgradeRequest.UpgradeRsp> subscriber) {
                // The version string is sent as bytes. The byte and short zeros are fixed request
                // arguments.
                SendTypeUtil.send(mContext, deviceBean.getDeviceId(), new UpgradeRequest((byte) 0, (short) 0, BytesUtils.string2Bytes(version), new BResponseListener<UpgradeRequest.UpgradeRsp>() {
                    @Override
                    public void onResponse(UpgradeRequest.UpgradeRsp upgradeRsp) {
                        Logger.i(TAG, "UpgradeRequest response = " + upgradeRsp.toString());
                        subscriber.onNext(upgradeRsp);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onException(BtException.Type type) {
                        map.putString("msg", type.toString());
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }, deviceBean.getDeviceId()), () -> {
                    map.putString("msg", "SEND_TYPE_ERROR");
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                });
            }
        }).subscribeOn(Schedulers.io())
                .map(new Func1<UpgradeRequest.UpgradeRsp, WritableMap>() {

                    @Override
                    public WritableMap call(UpgradeRequest.UpgradeRsp upgradeRsp) {
                        // Status 0 gives state true and code 0. Another status gives state false
                        // and that status. No reply at all gives state false and code 0, so
                        // callers must read state and msg rather than code alone.
                        if (upgradeRsp != null) {
                            if (upgradeRsp.getStatus() == 0) {
                                map.putBoolean("state", true);
                                map.putInt("code", 0);
                            } else {
                                map.putBoolean("state", false);
                                map.putInt("code", upgradeRsp.getStatus());
                            }
                        } else {
                            map.putBoolean("state", false);
                            map.putInt("code", 0);
                        }
                        return map;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<WritableMap>() {
                    @Override
                    public void call(WritableMap writableMap) {
                        Logger.i(TAG, "upgrade needCallback = " + needCallback);
                        if (needCallback) {
                            back.onSuccess(writableMap);
                        }
                    }
                });
    }

    @Override
    public void getDeviceInfo(final DeviceBean deviceBean, final OnBaseCallBack<WritableMap> back, Callback callback) {
        this.needCallback = true;
        Observable.create(new Observable.OnSubscribe<GetDeviceInfoRequest.GetDeviceInfoRsp>() {
            @Override
            public void call(final Subscriber<? super GetDeviceInfoRequest.GetDeviceInfoRsp> subscriber) {
                SendTypeUtil.send(mContext, deviceBean.getDeviceId(), new GetDeviceInfoRequest(new BResponseListener<GetDeviceInfoRequest.GetDeviceInfoRsp>() {
                    @Override
                    public void onResponse(GetDeviceInfoRequest.GetDeviceInfoRsp getDeviceInfoRsp) {
                        subscriber.onNext(getDeviceInfoRsp);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onException(BtException.Type type) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }, deviceBean.getDeviceId()), () -> {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                });
            }
        }).subscribeOn(Schedulers.io())
                .map(new Func1<GetDeviceInfoRequest.GetDeviceInfoRsp, WritableMap>() {
                    @Override
                    public WritableMap call(GetDeviceInfoRequest.GetDeviceInfoRsp getDeviceInfoRsp) {
                        Logger.i(TAG, "MainMenuModule getDeviceInfo needCallback = " + needCallback);
                        // The flag is checked here as well as in the subscriber, so no database
                        // writes happen after the page has left.
                        if (getDeviceInfoRsp != null && needCallback) {
                            Logger.i(TAG, "getDeviceInfo  " + getDeviceInfoRsp.toString());
                            int lastVersion = deviceBean.getVersion();
                            short version = getDeviceInfoRsp.getVersion();
                            deviceBean.setVersion(version);
                            // A version higher than the stored one starts LocalService with state
                            // 3 and the new version. Otherwise the version is written to DeviceDao
                            // here.
                            if (deviceBean.getVersion() > lastVersion) {
                                Intent intent = new Intent("upgrade_state");
                                intent.setClass(mContext, LocalService.class);
                                intent.putExtra("deviceID", deviceBean.getDeviceId());
                                intent.putExtra("state", 3);
                                intent.putExtra("softVersion", deviceBean.getVersion());
                                mContext.startService(intent);
                            } else {
                                DeviceDao.getInstance().updateVersion(deviceBean.getDeviceId(), deviceBean.getVersion());
                            }
                            // The nickname from the device always overwrites the stored one, even
                            // when it is the same.
                            deviceBean.setNickname(getDeviceInfoRsp.getNickname());
                            DeviceDao.getInstance().updateNickname(deviceBean.getDeviceId(), deviceBean.getNickname());

                            WritableMap map = Arguments.createMap();

                            map.putString("ip", getDeviceInfoRsp.getIp());
                            map.putInt("port", getDeviceInfoRsp.getPort());
                            map.putInt("systemRunTime", getDeviceInfoRsp.getSystemRunTime());
                            map.putInt("softwareRunTime", getDeviceInfoRsp.getSoftwareRunTime());
                            map.putInt("buttonBackLightDuration", getDeviceInfoRsp.getButtonBackLightDuration());
                            map.putInt("buttonBackLightBrightness", getDeviceInfoRsp.getButtonBackLightBrightness());
                            map.putInt("standbyBrightness", getDeviceInfoRsp.getStandbyBrightness());
                            map.putString("SSID", getDeviceInfoRsp.getSSID());
                            map.putString("nickname", deviceBean.getNickname());
                            map.putString("nicknameOrDeviceID", deviceBean.getNicknameOrDeviceID());
                            return map;
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<WritableMap>() {
                    @Override
                    public void call(WritableMap map) {
                        Logger.i(TAG, "MainMenuModule getDeviceInfo needCallback = " + needCallback);
                        // map may be null here. The callback runs on the thread that delivered the
                        // reply.
                        if (needCallback) {
                            back.onSuccess(map);
                        }
                    }
                });
    }

    @Override
    public void getDeviceSample(final DeviceBean deviceBean, final OnBaseCallBack<WritableMap> back, Callback callback) {
        Logger.i(TAG, "getDeviceSample");
        this.needCallback = true;
        Observable.create(new Observable.OnSubscribe<GetDeviceSampleRequest.GetDeviceSampleRsp>() {
            @Override
            public void call(final Subscriber<? super GetDeviceSampleRequest.GetDeviceSampleRsp> subscriber) {
                SendTypeUtil.send(mContext, deviceBean.getDeviceId(), new GetDeviceSampleRequest(new BResponseListener<GetDeviceSampleRequest.GetDeviceSampleRsp>() {
                    @Override
                    public void onResponse(GetDeviceSampleRequest.GetDeviceSampleRsp getDeviceSampleRsp) {
                        subscriber.onNext(getDeviceSampleRsp);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onException(BtException.Type type) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }, deviceBean.getDeviceId()), () -> {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .map(new Func1<GetDeviceSampleRequest.GetDeviceSampleRsp, WritableMap>() {
                    @Override
                    public WritableMap call(GetDeviceSampleRequest.GetDeviceSampleRsp getDeviceSampleRsp) {
                        Logger.i(TAG, "getDeviceSample needCallback = " + needCallback);
                        if (getDeviceSampleRsp != null && needCallback) {
                            Logger.i(TAG, "rnGetDeviceSample = " + getDeviceSampleRsp.toString());
                            // The log lines read indexes 0 to 9, so each array must hold at least
                            // ten values.
                            short[] getDeviceSampleTemp = getDeviceSampleRsp.getDeviceSampleTemp();
                            short[] getDeviceSamplePh = getDeviceSampleRsp.getDeviceSamplePh();
                            short[] getDeviceSampleTds = getDeviceSampleRsp.getDeviceSampleTds();
                            short[] getDeviceSampleOrp = getDeviceSampleRsp.getDeviceSampleOrp();
                            Logger.i(TAG, "GetDeviceSampleTemp = " + getDeviceSampleTemp[0] + " " + getDeviceSampleTemp[1] + " " + getDeviceSampleTemp[2]
                                    + " " + getDeviceSampleTemp[3] + " " + getDeviceSampleTemp[4] + " " + getDeviceSampleTemp[5] + " " + getDeviceSampleTemp[6]
                                    + " " + getDeviceSampleTemp[7] + " " + getDeviceSampleTemp[8] + " " + getDeviceSampleTemp[9] + " ");
                            Logger.i(TAG, "GetDeviceSamplePh = " + getDeviceSamplePh[0] + " " + getDeviceSamplePh[1] + " " + getDeviceSamplePh[2]
                                    + " " + getDeviceSamplePh[3] + " " + getDeviceSamplePh[4] + " " + getDeviceSamplePh[5] + " " + getDeviceSamplePh[6]
                                    + " " + getDeviceSamplePh[7] + " " + getDeviceSamplePh[8] + " " + getDeviceSamplePh[9] + " ");
                            Logger.i(TAG, "GetDeviceSampleTds = " + getDeviceSampleTds[0] + " " + getDeviceSampleTds[1] + " " + getDeviceSampleTds[2]
                                    + " " + getDeviceSampleTds[3] + " " + getDeviceSampleTds[4] + " " + getDeviceSampleTds[5] + " " + getDeviceSampleTds[6]
                                    + " " + getDeviceSampleTds[7] + " " + getDeviceSampleTds[8] + " " + getDeviceSampleTds[9] + " ");
                            Logger.i(TAG, "GetDeviceSampleOrp = " + getDeviceSampleOrp[0] + " " + getDeviceSampleOrp[1] + " " + getDeviceSampleOrp[2]
                                    + " " + getDeviceSampleOrp[3] + " " + getDeviceSampleOrp[4] + " " + getDeviceSampleOrp[5] + " " + getDeviceSampleOrp[6]
                                    + " " + getDeviceSampleOrp[7] + " " + getDeviceSampleOrp[8] + " " + getDeviceSampleOrp[9] + " ");
                            WritableMap map = Arguments.createMap();
                            // Only index 4 of each array is reported. The values are passed on
                            // unscaled.
                            map.putInt("temp", getDeviceSampleTemp[4]);
                            map.putInt("ph", getDeviceSamplePh[4]);
                            map.putInt("tds", getDeviceSampleTds[4]);
                            map.putInt("orp", getDeviceSampleOrp[4]);
                            return map;
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<WritableMap>() {
                    @Override
                    public void call(WritableMap map) {
                        Logger.i(TAG, "MainMenuModule getDeviceSample needCallback = " + needCallback);
                        if (needCallback) {
                            back.onSuccess(map);
                        }
                    }
                });
    }

    @Override
    public void setNickname(final DeviceBean deviceBean, final String nickname, final OnBaseCallBack<Boolean> back) {
        Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
            Map<String, Object> args = new HashMap<>();
            args.put("iotId", deviceBean.getIotId());
            args.put("nickName", nickname);
            // The cloud call uses the path, API version and "iotAuth" auth type shown, and the
            // parameters carry the iotId and the new name.
            IoTRequest request = new IoTRequestBuilder()
                    .setPath("/uc/setDeviceNickName")
                    .setApiVersion("1.0.6")
                    .setAuthType("iotAuth")
                    .setParams(args).build();
            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    Logger.e(TAG, "setNickname onFailure Exception = " + e.toString());
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    // Only a response code of 200 counts as success. The message of any other code
                    // is logged.
                    if (200 != ioTResponse.getCode()) {
                        Logger.e(TAG, "setNickname onResponse ioTResponse.getCode() = " + ioTResponse.getCode() + " ioTResponse.getMessage() = " + ioTResponse.getMessage());
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                }
            });
        })
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                    // The device step only starts if the page is still active when the cloud reply
                    // arrives. On a cloud failure the caller gets false.
                    if (needCallback) {
                        if (aBoolean) {
                            setNickname2(deviceBean, nickname, back);
                        } else {
                            back.onSuccess(aBoolean);
                        }
                    }
                });
    }

    /**
     * Sends the name to the device and reports true only for status 0. A status other than 0, an
     * exception or a send error reports false.
     */
    private void setNickname2(final DeviceBean deviceBean, final String nickname, final OnBaseCallBack<Boolean> back) {
        Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
            SendTypeUtil.send(mContext, deviceBean.getDeviceId(), new SetDeviceNameRequest(nickname, new BResponseListener<SetDeviceNameRequest.SetDeviceNameRsp>() {
                @Override
                public void onResponse(SetDeviceNameRequest.SetDeviceNameRsp setDeviceNameRsp) {
                    // The flag is checked before the database write, so a reply that arrives after
                    // exitPage neither saves the name nor reports success.
                    if (setDeviceNameRsp.getStatus() == 0 && needCallback) {
                        deviceBean.setNickname(nickname);
                        DeviceDao.getInstance().update(deviceBean);
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    }
                }

                @Override
                public void onException(BtException.Type type) {
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                }
            }, deviceBean.getDeviceId()), () -> {
                subscriber.onNext(false);
                subscriber.onCompleted();
            });
        })
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                    // Like the other chains without observeOn, this callback runs on the thread
                    // that emits the result.
                    if (needCallback) {
                        back.onSuccess(aBoolean);
                    }
                });
    }
}
