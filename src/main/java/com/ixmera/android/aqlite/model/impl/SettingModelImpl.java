/*
 * Bridges a settings screen to one device over a request layer: each request method builds a typed
 * request, sends it through SendTypeUtil.send inside an RxJava Observable subscribed on
 * Schedulers.io(), and turns the response, the exception or the send fallback into one emitted
 * value. enterPage and exitPage flip four boolean flags, and each result is handed to its
 * OnBaseCallBack only if the flag for its page is set when the result arrives. setTimezone is the
 * one method that reports without a flag check. Results reach the screen either as a Boolean or as
 * a WritableMap with a "state" flag, a "msg" text and, for reads, an "array" plus a "num" count.
 * refreshSwitch polls by calling itself again after a three-second wait until a matching switch
 * shows up or its counter runs out.
 */
package com.ixmera.android.aqlite.model.impl;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.bean.db.ThresholdBean;
import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.user.ControlRequest;
import com.ixmera.android.aqlite.ble.user.GetAllSwitchParamRequest;
import com.ixmera.android.aqlite.ble.user.GetDeviceInfoRequest;
import com.ixmera.android.aqlite.ble.user.SetAllSwitchParamRequest;
import com.ixmera.android.aqlite.ble.user.SetDeviceLogLevelRequest;
import com.ixmera.android.aqlite.ble.user.SetSwitchRequest;
import com.ixmera.android.aqlite.ble.user.SetTimezoneRequest;
import com.ixmera.android.aqlite.ble.user.TLV.BaseTLVRespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetThreshold2RequestBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetThreshold2RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVSetThreshold2RequestBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVSetThreshold2RespondBean;
import com.ixmera.android.aqlite.ble.user.TLVRequest;
import com.ixmera.android.aqlite.ble.user.bean.SetThresholdBean;
import com.ixmera.android.aqlite.ble.user.bean.SwitchParamBean;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.model.ISettingModel;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.module.ReactNativePage;
import com.ixmera.android.aqlite.service.LocalService;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.SendTypeUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds no per-request state of its own. The only shared mutable state is the four needCallback
 * flags, which are written by enterPage and exitPage and read on whatever thread delivers a
 * result.
 */
public class SettingModelImpl implements ISettingModel {

    /**
     * Log tag shared by the Logger and BtLogger calls below.
     */
    static final String TAG = SettingModelImpl.class.getSimpleName();

    /**
     * Passed to every SendTypeUtil.send call, and used in getDeviceInfo to start LocalService.
     */
    Context mContext;

    /**
     * Only stores the context. No request is sent until one of the interface methods is called.
     */
    public SettingModelImpl(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Opening a page arms its flag, so results of requests made for that page start reaching their
     * callbacks. A page value not listed here changes nothing.
     */
    @Override
    public void enterPage(ReactNativePage.Page page) {
        switch (page) {
            case BACK_LIGHT:
                needCallbackBackLight = true;
                break;
            case SETTING_THRESHOLD:
                needCallbackSettingThreshold = true;
                break;
            case DEVICE_SWITCH:
                needCallbackDeviceSwitch = true;
                break;
            case DEVICE_LOG_LEVEL:
                needCallbackDeviceLogLevel = true;
                break;
        }
    }

    /**
     * Clearing a flag does not cancel requests already in flight. Their results are still
     * produced, but dropped at the flag check, and refreshSwitch also stops scheduling retries.
     */
    @Override
    public void exitPage(ReactNativePage.Page page) {
        switch (page) {
            case BACK_LIGHT:
                needCallbackBackLight = false;
                break;
            case SETTING_THRESHOLD:
                needCallbackSettingThreshold = false;
                break;
            case DEVICE_SWITCH:
                needCallbackDeviceSwitch = false;
                break;
            case DEVICE_LOG_LEVEL:
                needCallbackDeviceLogLevel = false;
                break;
        }
    }

    /**
     * 校准时间
     *
     * @param onBaseCallBack success: 是否成功
     */
    @Override
    public void setTimezone(final DeviceBean deviceBean, final OnBaseCallBack<Boolean> onBaseCallBack) {
        // Reports true only when the response exists and its status is 0. A null response, a
        // status other than 0, an exception or the send fallback all report false.
        Logger.i(TAG, "setTimezone deviceID = " + deviceBean.getDeviceId());
        // Observable.create runs the lambda when subscribe is called, and subscribeOn moves that
        // work onto an io thread. There is no observeOn, so the final callback runs on whichever
        // thread calls subscriber.onNext.
        Observable
                .create((Observable.OnSubscribe<Boolean>) subscriber -> {
                    // Two exits are wired here: the BResponseListener for a reply or an error, and
                    // the trailing lambda for the send fallback. Each path emits one value and
                    // completes.
                    SendTypeUtil.send(mContext, deviceBean.getDeviceId(),
                            new SetTimezoneRequest(new BResponseListener<SetTimezoneRequest.SetTimezoneRsp>() {
                                @Override
                                public void onResponse(SetTimezoneRequest.SetTimezoneRsp response) {
                                    Logger.i(TAG, "setTimezone response = " + response);
                                    // Status 0 is the only value that counts as success. Any other
                                    // status, or a missing response, becomes false rather than an
                                    // error, so the subscriber never sees onError from this
                                    // branch.
                                    if (response != null && response.getStatus() == 0) {
                                        subscriber.onNext(true);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onNext(false);
                                        subscriber.onCompleted();
                                    }
                                }

                                // A transport-level failure is folded into a false result, so the
                                // caller cannot tell it apart from a device status other than 0.
                                @Override
                                public void onException(BtException.Type error) {
                                    Logger.i(TAG, "setTimezone error = " + error.toString());
                                    subscriber.onNext(false);
                                    subscriber.onCompleted();
                                }
                            }, deviceBean.getDeviceId()), () -> {
                                // Send fallback: the request was not handed to the device, so the
                                // result is reported as false.
                                subscriber.onNext(false);
                                subscriber.onCompleted();

                            });
                })
                .subscribeOn(Schedulers.io())
                .subscribe(resultMap -> {
                    // Unlike the other methods, the result is passed on without checking any page
                    // flag, so the callback fires even after every page has been exited.
                    onBaseCallBack.onSuccess(resultMap);
                });
    }

    /**
     * 设置日志等级
     */
    @Override
    public void setDeviceLogLevel(final DeviceBean deviceBean, final int level, final OnBaseCallBack<Boolean> onBaseCallBack) {
        // Same request pattern as setTimezone, but the result is delivered only while the
        // log-level page is open. The int level is narrowed to a byte, so 300 is sent as 44 and
        // 128 as -128.
        Observable
                .create((Observable.OnSubscribe<Boolean>) subscriber -> {
                    // The device id is given both to send and to the request constructor.
                    SendTypeUtil.send(mContext, deviceBean.getDeviceId(),
                            new SetDeviceLogLevelRequest((byte) level, new BResponseListener<SetDeviceLogLevelRequest.SetDeviceLogLevelRsp>() {
                                @Override
                                public void onResponse(SetDeviceLogLevelRequest.SetDeviceLogLevelRsp response) {
                                    // Success needs both a response and status 0. Every other
                                    // outcome of this listener emits false.
                                    if (response != null && response.getStatus() == 0) {
                                        subscriber.onNext(true);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onNext(false);
                                        subscriber.onCompleted();
                                    }
                                }

                                @Override
                                public void onException(BtException.Type error) {
                                    subscriber.onNext(false);
                                    subscriber.onCompleted();
                                }
                            }, deviceBean.getDeviceId()), () -> {
                                subscriber.onNext(false);
                                subscriber.onCompleted();
                            });
                })
                .subscribeOn(Schedulers.io())
                .subscribe(success -> {
                    // Checked when the result arrives, not when the request was sent, so leaving
                    // the page before the reply comes back drops the result.
                    if (needCallbackDeviceLogLevel) {
                        onBaseCallBack.onSuccess(success);
                    }
                });
    }

    /**
     * Set while the backlight page is open. It gates both setBackLight and getDeviceInfo,
     * including the work getDeviceInfo does when its response arrives.
     */
    boolean needCallbackBackLight = false;

    /**
     * 设置背光时长、亮度、待机亮度
     */
    @Override
    public void setBackLight(final DeviceBean deviceBean, final int buttonBackLightDuration, final int buttonBackLightBrightness,
                             final int standbyBrightness, final OnBaseCallBack<Boolean> onBaseCallBack) {
        // Sends one ControlRequest carrying the fixed first argument 20 and the three caller
        // values. Each value is narrowed to a short, so 70000 is sent as 4464.
        Observable
                .create((Observable.OnSubscribe<Boolean>) subscriber -> {
                    // The fallback lambda and onException both emit false, as in the other boolean
                    // requests.
                    SendTypeUtil.send(mContext, deviceBean.getDeviceId(),
                            new ControlRequest((byte) 20, (short) buttonBackLightDuration, (short) buttonBackLightBrightness,
                                    (short) standbyBrightness, new BResponseListener<ControlRequest.ControlRsp>() {
                                @Override
                                public void onResponse(ControlRequest.ControlRsp response) {
                                    if (response != null && response.getStatus() == 0) {
                                        subscriber.onNext(true);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onNext(false);
                                        subscriber.onCompleted();
                                    }
                                }

                                @Override
                                public void onException(BtException.Type error) {
                                    subscriber.onNext(false);
                                    subscriber.onCompleted();
                                }
                            }, deviceBean.getDeviceId()), () -> {
                                subscriber.onNext(false);
                                subscriber.onCompleted();
                            });
                })
                .subscribeOn(Schedulers.io())
                .subscribe(success -> {
                    // The result is dropped if the backlight page was closed while the request was
                    // pending.
                    if (needCallbackBackLight) {
                        onBaseCallBack.onSuccess(success);
                    }
                });
    }

    /**
     * 获取设备信息
     */
    @Override
    public void getDeviceInfo(final DeviceBean deviceBean, final OnBaseCallBack<WritableMap> onBaseCallBack) {
        // Reads device info, updates the stored version and nickname, and emits a WritableMap for
        // the screen. It emits null when the response is missing, an error occurs, the send falls
        // back or the backlight page is closed.
        Observable
                .create((Observable.OnSubscribe<WritableMap>) subscriber -> {
                    SendTypeUtil.send(mContext, deviceBean.getDeviceId(),
                            new GetDeviceInfoRequest(new BResponseListener<GetDeviceInfoRequest.GetDeviceInfoRsp>() {
                                @Override
                                public void onResponse(GetDeviceInfoRequest.GetDeviceInfoRsp response) {
                                    // The page flag is checked here as well as at delivery. With
                                    // the page closed, the version and nickname are neither
                                    // updated nor saved.
                                    Logger.i(TAG, "MainMenuModule getDeviceInfo needCallback = " + needCallbackBackLight);
                                    if (response != null && needCallbackBackLight) {
                                        Logger.i(TAG, "getDeviceInfo  " + response.toString());
                                        // The old version is read before setVersion overwrites it,
                                        // so the comparison below sees both values.
                                        int oldVersion = deviceBean.getVersion();
                                        short newVersion = response.getVersion();
                                        deviceBean.setVersion(newVersion);
                                        // A higher version starts LocalService instead of writing
                                        // the DAO record. A version that is equal or lower is
                                        // saved directly through updateVersion.
                                        if (deviceBean.getVersion() > oldVersion) {
                                            // The intent carries the device id, the fixed state
                                            // value 3 and the new version as extras for
                                            // LocalService to act on.
                                            Intent intent = new Intent("upgrade_state");
                                            intent.setClass(mContext, LocalService.class);
                                            intent.putExtra("deviceID", deviceBean.getDeviceId());
                                            intent.putExtra("state", 3);
                                            intent.putExtra("softVersion", deviceBean.getVersion());
                                            mContext.startService(intent);
                                        } else {
                                            // Reached when the reported version is not higher than
                                            // the stored one, and this includes an equal version.
                                            DeviceDao.getInstance().updateVersion(deviceBean.getDeviceId(), deviceBean.getVersion());
                                        }

                                        // Turns the version's decimal digits into dot-separated
                                        // text, lowest digit first. For example, 123 builds "3",
                                        // then "2.3", then "1.2.3", and 105 gives "1.0.5". A
                                        // version of 0 or below skips the loop and leaves the
                                        // string empty.
                                        int version = deviceBean.getVersion();
                                        String versionString = "";
                                        while (version > 0) {
                                            if (versionString.length() == 0) {
                                                versionString += String.valueOf(version % 10);
                                            } else {
                                                versionString = String.valueOf(version % 10) + "." + versionString;
                                            }
                                            version /= 10;
                                        }

                                        // The nickname from the response replaces the stored one
                                        // and is saved on every successful read, whether or not it
                                        // changed.
                                        deviceBean.setNickname(response.getNickname());
                                        DeviceDao.getInstance().updateNickname(deviceBean.getDeviceId(), deviceBean.getNickname());

                                        // Keys are read by the screen. "nickname" and
                                        // "nicknameOrDeviceID" come from the updated bean, while
                                        // the other fields come straight from the response.
                                        WritableMap getStreamDataMap = Arguments.createMap();
                                        getStreamDataMap.putString("version", versionString);
                                        getStreamDataMap.putString("ip", response.getIp());
                                        getStreamDataMap.putInt("port", response.getPort());
                                        getStreamDataMap.putInt("systemRunTime", response.getSystemRunTime());
                                        getStreamDataMap.putInt("softwareRunTime", response.getSoftwareRunTime());
                                        getStreamDataMap.putInt("buttonBackLightDuration", response.getButtonBackLightDuration());
                                        getStreamDataMap.putInt("buttonBackLightBrightness", response.getButtonBackLightBrightness());
                                        getStreamDataMap.putInt("standbyBrightness", response.getStandbyBrightness());
                                        getStreamDataMap.putString("SSID", response.getSSID());
                                        getStreamDataMap.putString("nickname", deviceBean.getNickname());
                                        getStreamDataMap.putString("nicknameOrDeviceID", deviceBean.getNicknameOrDeviceID());

                                        subscriber.onNext(getStreamDataMap);
                                        subscriber.onCompleted();
                                    } else {
                                        // Null stands for every failure of this listener. A
                                        // caller's onSuccess must accept null.
                                        subscriber.onNext(null);
                                        subscriber.onCompleted();
                                    }
                                }

                                @Override
                                public void onException(BtException.Type error) {
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                }
                            }, deviceBean.getDeviceId()), () -> {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            });
                })
                .subscribeOn(Schedulers.io())
                .subscribe(getStreamDataMap -> {
                    Logger.i(TAG, "MainMenuModule getDeviceInfo needCallback = " + needCallbackBackLight);
                    // A second flag check at delivery: a closed page means the callback is never
                    // called, not even with null.
                    if (needCallbackBackLight) {
                        onBaseCallBack.onSuccess(getStreamDataMap);
                    }
                });

    }

    /**
     * Set while the threshold page is open. It gates the success results of getThresholdAll and
     * setThresholdAll, but not the onFailed error path of setThresholdAll.
     */
    private boolean needCallbackSettingThreshold = false;

    @Override
    public void getThresholdAll(final DeviceBean deviceBean, final OnBaseCallBack<WritableMap> onBaseCallBack) {
        // Created on the calling thread and filled in by whichever listener path runs. Only one
        // path writes to it per call, so its keys come from a single outcome.
        final WritableMap map = Arguments.createMap();
        Observable
                .create((Observable.OnSubscribe<WritableMap>) subscriber -> {
                    // A raw list, because TLVRequest takes a list of TLV request beans. Here it
                    // holds only the one threshold read.
                    List rpsList = new ArrayList<>();
                    // Four entries, all set to 1, passed as-is to the read request bean.
                    int[] switchBeans = {1, 1, 1, 1};
                    TLVGetThreshold2RequestBean getThreshold2RequestBean = new TLVGetThreshold2RequestBean(switchBeans);
                    rpsList.add(getThreshold2RequestBean);

                    SendTypeUtil.send(mContext, deviceBean.getDeviceId(),
                            new TLVRequest(rpsList, new BResponseListener<TLVRequest.TLVRps>() {
                                @Override
                                public void onResponse(TLVRequest.TLVRps rps) {
                                    if (rps != null) {
                                        BtLogger.i(TAG, rps.toString());
                                        List<BaseTLVRespondBean> list = rps.getRspList();
                                        // Only the first TLV response is examined. A list that is
                                        // empty, null or starts with a different bean type falls
                                        // through to the parse-error result below.
                                        if (list != null && list.size() > 0 && list.get(0) instanceof TLVGetThreshold2RespondBean) {
                                            List<ThresholdBean> beans = ((TLVGetThreshold2RespondBean) list.get(0)).getList();
                                            if (beans != null && beans.size() > 0) {
                                                WritableArray array = Arguments.createArray();
                                                // Each threshold's "type" is its position in the
                                                // returned list, not a field of the bean. The first
                                                // entry is type 0, matching the type numbers
                                                // setThresholdAll scales by.
                                                for (int i = 0; i < beans.size(); i++) {
                                                    WritableMap mData = Arguments.createMap();
                                                    ThresholdBean thresholdBean = beans.get(i);
                                                    BtLogger.i(TAG, thresholdBean.toString());
                                                    mData.putInt("type", i);
                                                    // The warning and setting flags become true only
                                                    // when they equal exactly 1. Any other value reads
                                                    // as false.
                                                    mData.putBoolean("warning", thresholdBean.getWarning() == 1);
                                                    mData.putInt("min", thresholdBean.getMin());
                                                    mData.putInt("max", thresholdBean.getMax());
                                                    mData.putBoolean("setting", thresholdBean.getSetting() == 1);
                                                    mData.putInt("settingValue", thresholdBean.getSettingValue());
                                                    mData.putInt("fluctuationRange", thresholdBean.getFluctuationRange());
                                                    mData.putInt("fluctuationPeriod", thresholdBean.getFluctuationPeriod());
                                                    array.pushMap(mData);
                                                }
                                                Logger.i(TAG, "array.size = " + array.size());

                                                // On success the map carries state true, the array
                                                // and its size in "num".
                                                map.putBoolean("state", true);
                                                map.putString("msg", "success");
                                                map.putArray("array", array);
                                                map.putInt("num", array.size());
                                                subscriber.onNext(map);
                                                subscriber.onCompleted();

                                                // Returning here stops the failure keys below from
                                                // overwriting the success result in the same map.
                                                return;
                                            }
                                        }
                                    }
                                    // Reached for a null response, a missing or mismatched first
                                    // TLV bean, or an empty threshold list. All of these give the
                                    // same parse-error message.
                                    map.putBoolean("state", false);
                                    map.putString("msg", "解析错误");
                                    subscriber.onNext(map);
                                    subscriber.onCompleted();
                                }

                                @Override
                                public void onException(BtException.Type error) {
                                    // The error's toString() becomes the message, so the screen
                                    // sees the error type's name.
                                    map.putBoolean("state", false);
                                    map.putString("msg", error.toString());
                                    subscriber.onNext(map);
                                    subscriber.onCompleted();
                                }
                            }, deviceBean.getDeviceId()), () -> {
                                // Send fallback for the threshold read, with its own message so
                                // the screen can tell it apart from a parse failure.
                                map.putBoolean("state", false);
                                map.putString("msg", "发送方式错误");
                                subscriber.onNext(map);
                                subscriber.onCompleted();
                            });
                })
                .subscribeOn(Schedulers.io())
                .subscribe(resultMap -> {
                    // The filled map is dropped if the threshold page is closed by the time it
                    // arrives.
                    if (needCallbackSettingThreshold) {
                        onBaseCallBack.onSuccess(resultMap);
                    }
                });
    }

    @Override
    public void setThresholdAll(final DeviceBean deviceBean, final ReadableArray array, final OnBaseCallBack<WritableMap> onBaseCallBack) {
        // Shared result map for every exit, including the parameter checks that run before
        // anything is sent.
        final WritableMap map = Arguments.createMap();
        Observable
                .create((Observable.OnSubscribe<WritableMap>) subscriber -> {
                    // Built in full before sending, so one bad entry means none of the thresholds
                    // are sent.
                    List<SetThresholdBean> list = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        ReadableMap mapItem = array.getMap(i);
                        // A null entry stops the whole batch with state false and the
                        // parameter-error message, and no request is sent.
                        if (mapItem == null) {
                            map.putBoolean("state", false);
                            map.putString("msg", "参数错误");
                            subscriber.onNext(map);
                            subscriber.onCompleted();
                            return;
                        }
                        // Read once and used both to pick a scale factor and as the type byte sent
                        // to the device.
                        int type = mapItem.getInt("type");
                        byte warning = (byte) (mapItem.getBoolean("warning") ? 1 : 0);

                        // These values arrive as strings and are parsed per type below. A string
                        // that does not parse, such as "1.5" for types 2 and 3, throws inside this
                        // function, so nothing is sent and onBaseCallBack.onFailed gets the error.
                        String max = mapItem.getString("max");
                        String min = mapItem.getString("min");
                        String fluctuationRange = mapItem.getString("fluctuationRange");
                        String fluctuationPeriod = mapItem.getString("fluctuationPeriod");

                        // All four strings must be present. A missing one ends the call the same
                        // way a null entry does.
                        if (max == null || min == null || fluctuationRange == null || fluctuationPeriod == null) {
                            map.putBoolean("state", false);
                            map.putString("msg", "参数错误");
                            subscriber.onNext(map);
                            subscriber.onCompleted();
                            return;
                        }

                        // type 0 has one decimal place, type 1 two, types 2 and 3 are whole numbers
                        short mMax = 0, mMin = 0, mFluctuationRange = 0, mFluctuationPeriod = 0;
                        // Scales the decimal text into an integer. For example, type 0 "25.5"
                        // gives 255, type 1 "7.25" gives 725 and type 2 "30" gives 30. The
                        // float-to-short cast truncates, so type 0 "25.56" gives 255, and values
                        // past the short range wrap, so type 0 "4000" gives -25536. Any type other
                        // than 0 to 3 keeps all four values at 0 but is still sent.
                        switch (type) {
                            case 0:
                                mMax = (short) (Float.parseFloat(max) * 10);
                                mMin = (short) (Float.parseFloat(min) * 10);
                                mFluctuationRange = (short) (Float.parseFloat(fluctuationRange) * 10);
                                mFluctuationPeriod = (short) (Float.parseFloat(fluctuationPeriod) * 10);
                                break;
                            case 1:
                                mMax = (short) (Float.parseFloat(max) * 100);
                                mMin = (short) (Float.parseFloat(min) * 100);
                                mFluctuationRange = (short) (Float.parseFloat(fluctuationRange) * 100);
                                mFluctuationPeriod = (short) (Float.parseFloat(fluctuationPeriod) * 100);
                                break;
                            case 2:
                            case 3:
                                mMax = (short) Integer.parseInt(max);
                                mMin = (short) Integer.parseInt(min);
                                mFluctuationRange = (short) Integer.parseInt(fluctuationRange);
                                mFluctuationPeriod = (short) Integer.parseInt(fluctuationPeriod);
                                break;
                        }

                        // The last two constructor arguments are always (byte) 0 and (short) 0.
                        // The range and period are set afterwards through setters.
                        SetThresholdBean setThresholdBean = new SetThresholdBean((byte) type, warning, mMin, mMax, (byte) 0, (short) 0);
                        setThresholdBean.setFluctuationRange(mFluctuationRange);
                        setThresholdBean.setFluctuationPeriod(mFluctuationPeriod);
                        list.add(setThresholdBean);
                    }

                    // All entries go into one TLV set request. An empty input array sends a
                    // request with an empty list.
                    List rpsList = new ArrayList<>();
                    TLVSetThreshold2RequestBean tlvSetThreshold2RequestBean = new TLVSetThreshold2RequestBean(list);
                    rpsList.add(tlvSetThreshold2RequestBean);

                    SendTypeUtil.send(mContext, deviceBean.getDeviceId(),
                            new TLVRequest(rpsList, new BResponseListener<TLVRequest.TLVRps>() {
                                @Override
                                public void onResponse(TLVRequest.TLVRps rps) {
                                    // A missing response or an empty response list gives the
                                    // parse-error result.
                                    if (rps != null && rps.getRspList() != null && rps.getRspList().size() > 0) {
                                        // A first bean of another type leaves the map without
                                        // state or message, and that map is still emitted below.
                                        if (rps.getRspList().get(0) instanceof TLVSetThreshold2RespondBean) {
                                            TLVSetThreshold2RespondBean tlvSetThreshold2RespondBean = (TLVSetThreshold2RespondBean) rps.getRspList().get(0);
                                            // State 0 means success. Any other state is reported
                                            // with its number added to the error-code text.
                                            if (tlvSetThreshold2RespondBean.getState() == 0) {
                                                map.putBoolean("state", true);
                                                map.putString("msg", "success");
                                            } else {
                                                map.putBoolean("state", false);
                                                map.putString("msg", "错误码" + tlvSetThreshold2RespondBean.getState());
                                            }
                                        }
                                    } else {
                                        map.putBoolean("state", false);
                                        map.putString("msg", "解析错误");
                                    }
                                    // Emitted once after any of the branches above, so this
                                    // listener always completes the stream.
                                    subscriber.onNext(map);
                                    subscriber.onCompleted();
                                }

                                @Override
                                public void onException(BtException.Type error) {
                                    // As in getThresholdAll, the error's name becomes the message.
                                    map.putBoolean("state", false);
                                    map.putString("msg", error.toString());
                                    subscriber.onNext(map);
                                    subscriber.onCompleted();
                                }
                            }, deviceBean.getDeviceId()), () -> {
                                // Send fallback for the threshold write.
                                map.putBoolean("state", false);
                                map.putString("msg", "发送方式错误");
                                subscriber.onNext(map);
                                subscriber.onCompleted();
                            });
                })
                .subscribeOn(Schedulers.io())
                .subscribe(resultMap -> {
                    // A parse exception thrown while building the list reaches this error handler,
                    // which calls onFailed without checking the threshold page flag.
                    if (needCallbackSettingThreshold) {
                        onBaseCallBack.onSuccess(resultMap);
                    }
                }, throwable -> onBaseCallBack.onFailed(throwable.toString()));
    }

    /**
     * Set while the switch page is open. It gates getAllSwitchParam, setAllSwitchParam, setSwitch,
     * refreshSwitch and deleteSwitch, and it also stops refreshSwitch retries.
     */
    private boolean needCallbackDeviceSwitch = false;

    @Override
    public void getAllSwitchParam(final DeviceBean deviceBean, final OnBaseCallBack<WritableMap> onBaseCallBack) {
        // One map per call, filled by whichever listener path runs and then emitted.
        final WritableMap map = Arguments.createMap();
        Observable.create((Observable.OnSubscribe<WritableMap>) subscriber -> {
            SendTypeUtil.send(mContext, deviceBean.getDeviceId(),
                    new GetAllSwitchParamRequest(new BResponseListener<GetAllSwitchParamRequest.GetAllSwitchParamRsp>() {
                        @Override
                        public void onResponse(GetAllSwitchParamRequest.GetAllSwitchParamRsp response) {
                            // A null response and a null list both end with the same parse-error
                            // result. An empty list succeeds with "num" 0.
                            if (response != null) {
                                if (response.getList() != null) {
                                    WritableArray array = Arguments.createArray();
                                    // Copies every switch in the order the device returns it. This
                                    // field mapping is repeated in refreshSwitch, so a key change
                                    // must be made in both places.
                                    for (int i = 0; i < response.getList().size(); i++) {
                                        SwitchParamBean bean = response.getList().get(i);

                                        WritableMap mItem = Arguments.createMap();

                                        // The key keeps the spelling "isOnLine", which the screen
                                        // reads.
                                        mItem.putBoolean("isOnLine", bean.isOnline());
                                        mItem.putBoolean("isOpen", bean.isOpen());
                                        mItem.putInt("switchType", bean.getSwitchType());
                                        mItem.putInt("setType", bean.getSetType());
                                        mItem.putBoolean("firstTiming", bean.isFirstTiming());
                                        mItem.putInt("firstStartTime", bean.getFirstStartTime());
                                        mItem.putInt("firstEndTime", bean.getFirstEndTime());
                                        mItem.putBoolean("secondTiming", bean.isSecondTiming());
                                        mItem.putInt("secondStartTime", bean.getSecondStartTime());
                                        mItem.putInt("secondEndTime", bean.getSecondEndTime());
                                        mItem.putBoolean("thirdTiming", bean.isThirdTiming());
                                        mItem.putInt("thirdStartTime", bean.getThirdStartTime());
                                        mItem.putInt("thirdEndTime", bean.getThirdEndTime());
                                        mItem.putInt("conditionType", bean.getConditionType());
                                        mItem.putInt("tempHigh", bean.getTempHigh());
                                        mItem.putInt("tempLow", bean.getTempLow());
                                        mItem.putInt("pHHigh", bean.getpHHigh());
                                        mItem.putInt("pHLow", bean.getpHLow());
                                        mItem.putInt("tdsHigh", bean.getTdsHigh());
                                        mItem.putInt("tdsLow", bean.getTdsLow());
                                        mItem.putInt("orpHigh", bean.getOrpHigh());
                                        mItem.putInt("orpLow", bean.getOrpLow());

                                        Logger.i(TAG, "rnGetAllSwitchParam " + bean.toString());

                                        array.pushMap(mItem);
                                    }

                                    // Success keys match those of getThresholdAll, so the screen
                                    // can treat both reads the same way.
                                    map.putBoolean("state", true);
                                    map.putString("msg", "success");
                                    map.putArray("array", array);
                                    map.putInt("num", array.size());
                                } else {
                                    map.putBoolean("state", false);
                                    map.putString("msg", "解析错误");
                                }
                            } else {
                                map.putBoolean("state", false);
                                map.putString("msg", "解析错误");
                            }
                            // Every response path reaches this emit, so the stream completes
                            // exactly once on this listener.
                            subscriber.onNext(map);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onException(BtException.Type error) {
                            map.putBoolean("state", false);
                            map.putString("msg", error.toString());
                            subscriber.onNext(map);
                            subscriber.onCompleted();
                        }
                    }, deviceBean.getDeviceId()), () -> {
                        map.putBoolean("state", false);
                        map.putString("msg", "发送方式错误");
                        subscriber.onNext(map);
                        subscriber.onCompleted();
                    });
        })
                .subscribeOn(Schedulers.io())
                .subscribe(resultMap -> {
                    // The switch list is dropped if the switch page was closed before the reply
                    // arrived.
                    if (needCallbackDeviceSwitch) {
                        onBaseCallBack.onSuccess(resultMap);
                    }
                });
    }

    @Override
    public void setAllSwitchParam(final DeviceBean deviceBean, final ReadableArray array, final OnBaseCallBack<WritableMap> onBaseCallBack) {
        // One map per call, written only by the listener paths below.
        final WritableMap map = Arguments.createMap();
        Observable.create((Observable.OnSubscribe<WritableMap>) subscriber -> {
            List<SwitchParamBean> list = new ArrayList<>();

            // Null entries are skipped quietly, unlike in setThresholdAll, where a null aborts the
            // batch. The remaining entries are still sent.
            for (int i = 0; i < array.size(); i++) {
                ReadableMap mapItem = array.getMap(i);
                if (mapItem != null) {
                    SwitchParamBean bean = new SwitchParamBean();
                    // Each value is narrowed to the width the bean stores. Types are cut to bytes
                    // and times and limits to shorts, so a tempHigh of 40000 is sent as -25536.
                    // The online and open flags are not taken from the input.
                    bean.setSwitchType((byte) mapItem.getInt("switchType"));
                    bean.setSetType((byte) mapItem.getInt("setType"));
                    bean.setFirstTiming(mapItem.getBoolean("firstTiming"));
                    bean.setFirstStartTime((short) mapItem.getInt("firstStartTime"));
                    bean.setFirstEndTime((short) mapItem.getInt("firstEndTime"));
                    bean.setSecondTiming(mapItem.getBoolean("secondTiming"));
                    bean.setSecondStartTime((short) mapItem.getInt("secondStartTime"));
                    bean.setSecondEndTime((short) mapItem.getInt("secondEndTime"));
                    bean.setThirdTiming(mapItem.getBoolean("thirdTiming"));
                    bean.setThirdStartTime((short) mapItem.getInt("thirdStartTime"));
                    bean.setThirdEndTime((short) mapItem.getInt("thirdEndTime"));
                    bean.setConditionType((byte) mapItem.getInt("conditionType"));
                    bean.setTempHigh((short) mapItem.getInt("tempHigh"));
                    bean.setTempLow((short) mapItem.getInt("tempLow"));
                    bean.setpHHigh((short) mapItem.getInt("pHHigh"));
                    bean.setpHLow((short) mapItem.getInt("pHLow"));
                    bean.setTdsHigh((short) mapItem.getInt("tdsHigh"));
                    bean.setTdsLow((short) mapItem.getInt("tdsLow"));
                    bean.setOrpHigh((short) mapItem.getInt("orpHigh"));
                    bean.setOrpLow((short) mapItem.getInt("orpLow"));
                    Logger.i(TAG, "rnSetAllSwitchParam " + bean.toString());
                    list.add(bean);
                }
            }

            // The list is sent even when it is empty, for example when every input entry was null.
            SendTypeUtil.send(mContext, deviceBean.getDeviceId(),
                    new SetAllSwitchParamRequest(list, new BResponseListener<SetAllSwitchParamRequest.SetAllSwitchParamRsp>() {
                        @Override
                        public void onResponse(SetAllSwitchParamRequest.SetAllSwitchParamRsp response) {
                            // Writes the parse-error keys for a null response. The else branch
                            // below writes the same keys again.
                            if (response == null) {
                                map.putBoolean("state", false);
                                map.putString("msg", "解析错误");
                            }
                            if (response != null) {
                                // Status 0 is the only success. Any other status is reported with
                                // its number in the message.
                                if (response.getStatus() == 0) {
                                    map.putBoolean("state", true);
                                    map.putString("msg", "success");
                                } else {
                                    map.putBoolean("state", false);
                                    map.putString("msg", "错误码" + response.getStatus());
                                }
                            } else {
                                map.putBoolean("state", false);
                                map.putString("msg", "解析错误");
                            }
                            // Every listener path emits one map and completes.
                            subscriber.onNext(map);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onException(BtException.Type error) {
                            map.putBoolean("state", false);
                            map.putString("msg", error.toString());
                            subscriber.onNext(map);
                            subscriber.onCompleted();
                        }
                    }, deviceBean.getDeviceId()), () -> {
                        map.putBoolean("state", false);
                        map.putString("msg", "发送方式错误");
                        subscriber.onNext(map);
                        subscriber.onCompleted();
                    });
        })
                .subscribeOn(Schedulers.io())
                .subscribe(resultMap -> {
                    // The write result is dropped if the switch page has been closed.
                    if (needCallbackDeviceSwitch) {
                        onBaseCallBack.onSuccess(resultMap);
                    }
                });
    }

    @Override
    public void setSwitch(final DeviceBean deviceBean, final int type, final int switchStatus, final OnBaseCallBack<WritableMap> onBaseCallBack) {
        // One map per call, written by whichever listener path runs.
        final WritableMap map = Arguments.createMap();
        Observable.create((Observable.OnSubscribe<WritableMap>) subscriber -> {
            String db = deviceBean.getDeviceId();
            // The type and the status byte go into a single SetSwitchRequest. The device id is
            // passed both here and to the request constructor.
            SendTypeUtil.send(mContext, db,
                    new SetSwitchRequest((byte) type, (byte) switchStatus, new BResponseListener<SetSwitchRequest.SetSwitchRsp>() {
                        @Override
                        public void onResponse(SetSwitchRequest.SetSwitchRsp response) {
                            // A response with error code 0 gives state true. Any other code is
                            // reported with its number, and a null response gives the parse-error
                            // message.
                            if (response != null) {
                                Logger.i(TAG, "setSwitch onResponse " + response.toString());

                                // type and switchStatus were narrowed to bytes. Only error code 0 counts
                                // as success.
                                if (response.getErrorCode() == 0) {
                                    map.putBoolean("state", true);
                                    map.putString("msg", "success");
                                    subscriber.onNext(map);
                                    subscriber.onCompleted();
                                } else {
                                    map.putBoolean("state", false);
                                    map.putString("msg", "错误码" + response.getErrorCode());
                                    subscriber.onNext(map);
                                    subscriber.onCompleted();
                                }
                            } else {
                                Logger.i(TAG, "setSwitch onResponse response为空");
                                map.putBoolean("state", false);
                                map.putString("msg", "解析错误");
                                subscriber.onNext(map);
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void onException(BtException.Type error) {
                            Logger.i(TAG, "setSwitch onResponse error = " + error.toString());
                            map.putBoolean("state", false);
                            map.putString("msg", error.toString());
                            subscriber.onNext(map);
                            subscriber.onCompleted();
                        }
                    }, deviceBean.getDeviceId()), () -> {
                        // Send fallback for the switch command. It is logged like the other
                        // failures, then reported with the fallback message.
                        Logger.i(TAG, "setSwitch onResponse error = " + "发送方式错误");
                        map.putBoolean("state", false);
                        map.putString("msg", "发送方式错误");
                        subscriber.onNext(map);
                        subscriber.onCompleted();
                    });
        })
                .subscribeOn(Schedulers.io())
                .subscribe(resultMap -> {
                    // Only the switch page receives this result.
                    if (needCallbackDeviceSwitch)
                        onBaseCallBack.onSuccess(resultMap);
                });
    }

    /**
     * Set while the log-level page is open. It gates only setDeviceLogLevel.
     */
    private boolean needCallbackDeviceLogLevel = false;

    /**
     * 轮训读取设备参数
     */
    @Override
    public void refreshSwitch(final DeviceBean deviceBean, final int switchType, final int num, final OnBaseCallBack<WritableMap> onBaseCallBack) {
        // Polls the full switch list until some entry has the requested switchType, then reports
        // state true with the whole list. num is the attempt counter, and callers start it at the
        // count they want; from 0, requests run with num 0 through 18, so at most 19 are sent.
        // Each retry creates a new map.
        final WritableMap map = Arguments.createMap();
        // Emits only a Boolean. The switch data goes into the captured map, which the subscriber
        // below completes with "state".
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Uses the same read request as getAllSwitchParam.
                SendTypeUtil.send(mContext, deviceBean.getDeviceId(),
                        new GetAllSwitchParamRequest(new BResponseListener<GetAllSwitchParamRequest.GetAllSwitchParamRsp>() {
                            @Override
                            public void onResponse(GetAllSwitchParamRequest.GetAllSwitchParamRsp response) {
                                // An empty or missing list counts as a miss and leads to a retry.
                                if (response != null && response.getList() != null && response.getList().size() > 0) {
                                    Logger.i(TAG, "refreshSwitch " + response.toString());
                                    List<SwitchParamBean> list = response.getList();
                                    for (int i = 0; i < list.size(); i++) {
                                        SwitchParamBean bean = list.get(i);
                                        // The first match ends the search. Every switch is then
                                        // copied, not just the matching one, and the outer loop is
                                        // left through the return below.
                                        if (bean.getSwitchType() == switchType) {
                                            WritableArray array = Arguments.createArray();
                                            // Reuses the bean variable for each entry. The copied
                                            // fields match getAllSwitchParam.
                                            for (int j = 0; j < list.size(); j++) {
                                                WritableMap mItem = Arguments.createMap();
                                                bean = list.get(j);
                                                mItem.putBoolean("isOnLine", bean.isOnline());
                                                mItem.putBoolean("isOpen", bean.isOpen());
                                                mItem.putInt("switchType", bean.getSwitchType());
                                                mItem.putInt("setType", bean.getSetType());
                                                mItem.putBoolean("firstTiming", bean.isFirstTiming());
                                                mItem.putInt("firstStartTime", bean.getFirstStartTime());
                                                mItem.putInt("firstEndTime", bean.getFirstEndTime());
                                                mItem.putBoolean("secondTiming", bean.isSecondTiming());
                                                mItem.putInt("secondStartTime", bean.getSecondStartTime());
                                                mItem.putInt("secondEndTime", bean.getSecondEndTime());
                                                mItem.putBoolean("thirdTiming", bean.isThirdTiming());
                                                mItem.putInt("thirdStartTime", bean.getThirdStartTime());
                                                mItem.putInt("thirdEndTime", bean.getThirdEndTime());
                                                mItem.putInt("conditionType", bean.getConditionType());
                                                mItem.putInt("tempHigh", bean.getTempHigh());
                                                mItem.putInt("tempLow", bean.getTempLow());
                                                mItem.putInt("pHHigh", bean.getpHHigh());
                                                mItem.putInt("pHLow", bean.getpHLow());
                                                mItem.putInt("tdsHigh", bean.getTdsHigh());
                                                mItem.putInt("tdsLow", bean.getTdsLow());
                                                mItem.putInt("orpHigh", bean.getOrpHigh());
                                                mItem.putInt("orpLow", bean.getOrpLow());

                                                array.pushMap(mItem);
                                            }

                                            // The array and count are written before true is
                                            // emitted, so the subscriber finds them in the map
                                            // when it adds state true.
                                            map.putArray("array", array);
                                            map.putInt("num", array.size());
                                            subscriber.onNext(true);
                                            subscriber.onCompleted();
                                            return;
                                        }
                                    }
                                }
                                // Reached when no entry matches or the response is empty.
                                subscriber.onNext(false);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onException(BtException.Type error) {
                                // An exception is treated like a miss, so polling goes on.
                                subscriber.onNext(false);
                                subscriber.onCompleted();
                            }
                        }, deviceBean.getDeviceId()), () -> {
                            // The send fallback is also treated as a miss and retried.
                            subscriber.onNext(false);
                            subscriber.onCompleted();
                        });
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    // The method is synchronized because wait(3000) must hold this Action1's
                    // monitor. Without it, wait would throw IllegalMonitorStateException. The wait
                    // blocks the thread that delivered the result for up to three seconds.
                    @Override
                    public synchronized void call(Boolean result) {
                        // Once the switch page is closed, the result is dropped and no further
                        // attempts are scheduled.
                        if (!needCallbackDeviceSwitch) {
                            return;
                        }

                        // On a match, the map already holds the array and "num". Only state true
                        // is added before delivery.
                        if (result) {
                            map.putBoolean("state", true);
                            onBaseCallBack.onSuccess(map);
                        } else {
                            Logger.i(TAG, "setSwitch num = " + num);
                            // retry every 3 seconds while the page is open, up to 18 attempts
                            if (num < 18) {
                                try {
                                    // Nothing calls notify on this monitor, so the wait runs until
                                    // its timeout or an interrupt.
                                    wait(3000);
                                } catch (InterruptedException e) {
                                    Logger.e(TAG, "refreshSwitch call InterruptedException e = " + e.toString());
                                    // After an interrupt with the page closed, this returns. The
                                    // finally block still runs, but its flag check also stops the
                                    // retry.
                                    if (!needCallbackDeviceSwitch) {
                                        return;
                                    }

                                } finally {
                                    // Starts a fresh request with num plus one, each time with a
                                    // new subscription and a new map. It is skipped if the page
                                    // closed during the wait.
                                    if (needCallbackDeviceSwitch) {
                                        refreshSwitch(deviceBean, switchType, num + 1, onBaseCallBack);
                                    }
                                }
                            } else {
                                // After the last attempt misses, state false is reported without
                                // an array.
                                map.putBoolean("state", false);
                                onBaseCallBack.onSuccess(map);
                            }
                        }
                    }
                });
    }

    @Override
    public void deleteSwitch(final DeviceBean deviceBean, final int type, final OnBaseCallBack<Boolean> onBaseCallBack) {
        // Sends a SetSwitchRequest for the given type with the fixed status byte 3, and reports
        // true only for a response with error code 0.
        Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
            SendTypeUtil.send(mContext, deviceBean.getDeviceId(),
                    new SetSwitchRequest((byte) type, (byte) 3, new BResponseListener<SetSwitchRequest.SetSwitchRsp>() {
                        @Override
                        public void onResponse(SetSwitchRequest.SetSwitchRsp response) {
                            // Missing responses, codes other than 0, exceptions and the send
                            // fallback all report false.
                            if (response != null && response.getErrorCode() == 0) {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onNext(false);
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void onException(BtException.Type error) {
                            subscriber.onNext(false);
                            subscriber.onCompleted();
                        }
                    }, deviceBean.getDeviceId()), () -> {
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    });
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        // Delivered only while the switch page is open.
                        if (needCallbackDeviceSwitch)
                            onBaseCallBack.onSuccess(result);
                    }
                });
    }
}
