/*
 * Serves the main device page in React Native. JS calls look a device up by id in DeviceDao and
 * hand it to MainMenuPresenter, which answers through the IMainMenuView methods here, and those
 * relay results to the JS callback or emit events. A needCallback flag, set by rnEnterPage and
 * cleared on exit, gates callback invocations, and the object's monitor keeps the flag from
 * changing mid-answer. Current readings are polled on the main looper: rnGetCurData schedules a
 * fetch 200 ms later, getCurCallBack emits curData and schedules the next round 60 s later through
 * getCur, and onHostResume restarts the cycle after 3 s.
 */
package com.ixmera.android.aqlite.module;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixmera.android.aqlite.MainActivity;
import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.activity.HistoryActivity;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.presenter.MainMenuPresenter;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.view.IMainMenuView;

import java.util.List;

import javax.annotation.Nullable;

public class MainMenuModule extends ReactContextBaseJavaModule implements IMainMenuView, LifecycleEventListener {
    private static final String TAG = MainMenuModule.class.getSimpleName();
    private MainMenuPresenter mMainMenuPresenter;
    private ReactApplicationContext mContext;
    /**
     * Device last found by rnGetCurData; both polling runnables read it, and it stays set after
     * the page exits.
     */
    private DeviceBean mDeviceBean;
    /** 是否需要回调 */
    private boolean needCallback = false;
    /**
     * Posting to the main looper keeps both polling steps on one thread. Calling removeCallbacks
     * before each postDelayed leaves at most one pending copy of each runnable.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs the fetch for mDeviceBean; only rnGetCurData schedules it, 200 ms after a request.
     */
    private Runnable startGetCur = new Runnable() {
        @Override
        public void run() {
            mMainMenuPresenter.getCur(mDeviceBean);
        }
    };
    /**
     * Inside this lambda "this" is the module, so the lock is the same monitor the JS entry points
     * use. A poll continues only while the page is entered and a device is known, and it looks the
     * device up again by id.
     */
    private Runnable getCur = () -> {
        synchronized (this) {
            if (needCallback && mDeviceBean != null) {
                rnGetCurData(mDeviceBean.getDeviceId());
            }
        }
    };

    public MainMenuModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
        // The presenter gets this module as its view, which is how its results come back through
        // the callback methods below.
        mMainMenuPresenter = new MainMenuPresenter(mContext, this);
        mContext.addLifecycleEventListener(this);
    }

    /** RN页面加载完成 */
    @ReactMethod
    private void rnEnterPage() {
        // The flag is set before the presenter starts work, so answers that arrive from enterPage
        // are already let through.
        synchronized (this) {
            needCallback = true;
            mMainMenuPresenter.enterPage();
        }
    }

    /** 当前页面退出时 */
    @ReactMethod
    private void rnExitPage(Callback callback) {
        // Clears the flag and cancels the pending polls under the lock, so no queued getCur or
        // startGetCur can start a new fetch for this page.
        synchronized (this) {
            needCallback = false;
            mMainMenuPresenter.exitPage();
            mHandler.removeCallbacks(getCur);
            mHandler.removeCallbacks(startGetCur);
            callback.invoke();
            Logger.i(TAG, "rnExitPage needCallback = " + needCallback);
        }
    }

    @ReactMethod
    private void rnExit() {
        // Unlike rnExitPage, this takes no lock and removes no pending polls; a queued getCur then
        // finds needCallback false and stops.
        needCallback = false;
        mMainMenuPresenter.exitPage();
    }

    // 云云连接
    @ReactMethod
    private void rnBindByThing(String deviceId, final Callback callback) {
        // Only the first row for the id is used. A device with no key goes to the presenter for
        // binding. A device that already has a key, or an id with no rows, gets a fixed error
        // string instead, and only while the page is entered.
        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceId);
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            DeviceBean deviceBean = deviceBeanList.get(0);
            Logger.d(TAG, "rnBindByThing " + deviceBean.toString());
            String key = deviceBean.getKey();
            if (key == null || key.length() <= 0) {
                mMainMenuPresenter.bindByThing(deviceBean, callback);
            } else {
                synchronized (this) {
                    // 如果数据库里已存在则会报错
                    if (needCallback) {
                        try {
                            callback.invoke("数据库里已存在该设备的绑定信息");
                        } catch (RuntimeException e) {
                            Logger.i(TAG, "bindByThingCallBack RuntimeException e = " + e.toString());
                        }
                    }
                }
            }
        } else {
            synchronized (this) {
                if (needCallback) {
                    try {
                        callback.invoke("连接不上物联网");
                    } catch (RuntimeException e) {
                        Logger.i(TAG, "bindByThingCallBack RuntimeException e = " + e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void bindByThingCallBack(String error, final Callback callback) {
        synchronized (this) {
            Logger.i(TAG, "bindByThingCallBack needCallback = " + needCallback);
            if (needCallback) {
                try {
                    // Only the exact success string passes through; any other error text is
                    // replaced by the fixed connection-failure string. A null error throws inside
                    // the try, and the exception is logged with no answer.
                    if (error.equals("绑定成功")) {
                        callback.invoke(error);
                    } else {
                        callback.invoke("连接不上物联网");
                    }
                } catch (RuntimeException e) {
                    Logger.i(TAG, "bindByThingCallBack RuntimeException e = " + e.toString());
                }
            }
        }
    }

    @ReactMethod
    public void rnGetCurData(String deviceId) {
        Logger.d(TAG, "rnGetCurData");
        // A device with non-empty key and iotId gets polled. Otherwise mDeviceBean is still
        // replaced but nothing is scheduled, so the chain started by getCur stops here.
        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceId);
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            mDeviceBean = deviceBeanList.get(0);
            String key = mDeviceBean.getKey();
            String iotId = mDeviceBean.getIotId();
            if (key != null && key.length() > 0 && iotId != null && iotId.length() > 0) {
                // Removing first means repeated requests within 200 ms collapse into a single
                // fetch.
                mHandler.removeCallbacks(startGetCur);
                mHandler.postDelayed(startGetCur, 200);
            }
        }
    }

    /** 返回当前数据，下一次获取将在60s之后 */
    @Override
    public void getCurCallBack(WritableMap writableMap) {
        // The event goes out regardless of needCallback; only the follow-up poll checks the flag.
        // Posting 60000 ms ahead replaces any pending poll, such as the 3 s one queued by
        // onHostResume.
        sendEvent("curData", writableMap);
        mHandler.removeCallbacks(getCur);
        mHandler.postDelayed(getCur, 60000);
    }

    /** RN端请求获取设备的历史告警数据 */
    @ReactMethod
    public void rnGetWarningHistory(String deviceId) {
        // No callback here; an unknown id is only logged.
        Logger.e(TAG, "rnGetWarningHistory");
        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceId);
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            DeviceBean deviceBean = deviceBeanList.get(0);
            mMainMenuPresenter.getWarningHistory(deviceBean);
        } else {
            Logger.e(TAG, "rnGetWarningHistory 设备不存在 deviceID = " + deviceId);
        }
    }

    /**
     * An unknown id is answered through getUpgradeFalse, the same {state: false} map used when the
     * presenter returns a null result.
     */
    @ReactMethod
    public void rnGetUpgradeInfo(String deviceId, final Callback callback) {
        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceId);
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            DeviceBean deviceBean = deviceBeanList.get(0);
            mMainMenuPresenter.requestGetUpgradeInfo(deviceBean, callback);
        } else {
            getUpgradeFalse(callback);
        }
    }

    @Override
    public void requestGetUpgradeInfoCallback(final WritableMap result, final Callback callback) {
        // Calling getUpgradeFalse while holding this lock works because Java monitors are
        // reentrant.
        synchronized (this) {
            Logger.i(TAG, "requestGetUpgradeInfoCallback needCallback = " + needCallback);
            if (needCallback) {
                try {
                    if (result != null) {
                        callback.invoke(result);
                    } else {
                        getUpgradeFalse(callback);
                    }
                } catch (RuntimeException e) {
                    Logger.e(TAG, "");
                }
            }
        }
    }

    /**
     * Sends the {state: false} map, and only while the page is entered; an exception from invoke
     * is logged and swallowed.
     */
    private void getUpgradeFalse(final Callback callback) {
        synchronized (this) {
            Logger.i(TAG, "getUpgradeFalse needCallback = " + needCallback);
            if (needCallback) {
                try {
                    WritableMap result = Arguments.createMap();
                    result.putBoolean("state", false);
                    callback.invoke(result);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "getUpgradeFalse RuntimeException:" + e.toString());
                }
            }
        }
    }

    /** RN端申请对设备进行升级  callback用于返回升级状态与结果 */
    @ReactMethod
    public void rnUpgrade(String deviceId, String version, final Callback callback) {
        // An unknown id is answered with a map holding state false, code 0 and a "Device does not
        // exist" message.
        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceId);
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            DeviceBean deviceBean = deviceBeanList.get(0);
            mMainMenuPresenter.upgrade(deviceBean, version, callback);
        } else {
            synchronized (this) {
                Logger.i(TAG, "rnUpgrade needCallback = " + needCallback);
                if (needCallback) {
                    try {
                        WritableMap data = Arguments.createMap();
                        data.putBoolean("state", false);
                        data.putInt("code", 0);
                        data.putString("msg", "Device does not exist");
                        callback.invoke(data);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "rnUpgrade RuntimeException:" + e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void upgradeCallback(WritableMap data, Callback callback) {
        synchronized (this) {
            Logger.i(TAG, "upgradeCallback needCallback = " + needCallback);
            if (needCallback) {
                try {
                    callback.invoke(data);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "upgradeCallback RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * Answers as (success, map); an unknown id gives (false, null), the same pair
     * getDeviceInfoCallback sends for a null map.
     */
    @ReactMethod
    private void rnGetDeviceInfo(String deviceId, Callback callback) {
        Logger.i(TAG, "rnGetDeviceInfo");
        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceId);
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            mMainMenuPresenter.getDeviceInfo(deviceBeanList.get(0), callback);
        } else {
            Logger.i(TAG, "rnGetDeviceInfo needCallback = " + needCallback);
            if (needCallback) {
                try {
                    callback.invoke(false, null);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "rnGetDeviceInfo RuntimeException:" + e.toString());
                }
            }
        }
    }

    @Override
    public void getDeviceInfoCallback(WritableMap writableMap, final Callback callback) {
        Logger.i(TAG, "getDeviceInfoCallback needCallback = " + needCallback);
        synchronized (this) {
            if (needCallback) {
                try {
                    // The flag is derived from the map: a non-null map gives (true, map) and null
                    // gives (false, null).
                    callback.invoke(writableMap != null, writableMap);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "getDeviceInfoCallback RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * Same (success, map) shape as device info: an unknown id gives (false, null), and
     * getDeviceSampleCallback derives the flag from whether the map is null.
     */
    @ReactMethod
    private void rnGetDeviceSample(String deviceId, Callback callback){
        Logger.i(TAG, "rnGetDeviceSampledeviceID = " + deviceId);
        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceId);
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            mMainMenuPresenter.getDeviceSample(deviceBeanList.get(0), callback);
        } else {
            Logger.i(TAG, "rnGetDeviceSample needCallback = " + needCallback);
            if (needCallback) {
                try {
                    callback.invoke(false, null);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "rnGetDeviceSample RuntimeException:" + e.toString());
                }
            }
        }
    }

    @Override
    public void getDeviceSampleCallback(WritableMap writableMap, final Callback callback) {
        Logger.i(TAG, "getDeviceSampleCallback needCallback = " + needCallback);
        synchronized (this) {
            if (needCallback) {
                try {
                    callback.invoke(writableMap != null, writableMap);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "getDeviceSampleCallback RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * Passes the presenter's Boolean to JS as it is.
     */
    @Override
    public void getDeviceLogCallback(Boolean state, final Callback callback) {
        synchronized (this) {
            Logger.i(TAG, "getDeviceLogCallback needCallback = " + needCallback);
            if (needCallback) {
                try {
                    callback.invoke(state);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "getDeviceLogCallback RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * An unknown id answers false, the same single-Boolean shape that setNicknameCallback sends.
     */
    @ReactMethod
    private void rnSetNickname(String deviceId, String nickname, final Callback callback) {
        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceId);
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            mMainMenuPresenter.setNickname(deviceBeanList.get(0), nickname, callback);
        } else {
            synchronized (this) {
                Logger.i(TAG, "rnSetNickname needCallback = " + needCallback);
                if (needCallback) {
                    try {
                        callback.invoke(false);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "rnSetNickname RuntimeException:" + e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void setNicknameCallback(Boolean result, final Callback callback) {
        synchronized (this) {
            Logger.i(TAG, "setNicknameCallback needCallback = " + needCallback);
            if (needCallback) {
                try {
                    callback.invoke(result);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "setNicknameCallback RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * Opens HistoryActivity with this module and 1; nothing is sent to JS from here.
     */
    @ReactMethod
    private void rnGotoHistory() {
        HistoryActivity.jumpToMe(MainActivity.getContext(), this, 1);
    }

    @Override
    public void gotoTemp() {
        // Tells JS to show its HistoryData page through a MainMenuHistory event.
        Logger.i(TAG, "gotoTemp");
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("page", "HistoryData");
        sendEvent("MainMenuHistory", writableMap);
    }

    /** 向 RN 层发送事件 */
    @ReactMethod
    private void sendEvent(String eventName, @Nullable ReadableMap params) {
        // Events go out through the device event emitter regardless of needCallback; with a null
        // context the event is logged and dropped.
        Logger.i(TAG, "sendEvent eventName = " + eventName);
        if (mContext != null) {
            mContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        } else {
            Logger.e(TAG, "sendEvent mContext为空");
        }
    }

    @Override
    public void onHostResume() {
        // Each resume schedules getCur 3 s later and replaces a pending 60 s poll, so data
        // refreshes soon after returning; the poll still does nothing unless the page is entered
        // and a device is known.
        Log.i(TAG, "onHostResume gettingCurData = " + MainApplication.isGettingCurData());
        mHandler.removeCallbacks(getCur);
        mHandler.postDelayed(getCur, 3000);
        MainApplication.setIsForeground(true);
    }

    @Override
    public void onHostPause() {
        // Only the foreground flag changes; scheduled polls keep running while the host is paused.
        Log.i(TAG, "onHostPause");
        MainApplication.setIsForeground(false);
    }

    @Override
    public void onHostDestroy() {
        Log.i(TAG, "onHostDestroy");
    }

    /**
     * JS looks the module up under this name, so it must match the React Native side.
     */
    @Override
    public String getName() { return "MainMenuModule"; }
}
