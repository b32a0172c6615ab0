/*
 * Bridges settings requests from the React Native side to a settings model and routes each
 * asynchronous result back to the view, together with the caller's React Native Callback. Every
 * public method builds an anonymous OnBaseCallBack, hands it and its arguments to the model made
 * in the constructor, and on success passes the model's result straight to the matching view
 * method. On failure, Boolean operations pass false, the device info query passes null, and map
 * operations pass a map built by failed(). The presenter keeps no per-request state; each callback
 * closes over its own Callback.
 */
package com.ixmera.android.aqlite.presenter;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.model.ISettingModel;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.model.impl.SettingModelImpl;
import com.ixmera.android.aqlite.module.ReactNativePage;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.view.ISettingView;

public class SettingPresenter extends BasePresenter {
    private final static String TAG = SettingPresenter.class.getSimpleName();
    private Context mActivity;
    private ISettingView mSettingView;
    private ISettingModel mSettingModel;

    public SettingPresenter(Context activity, ISettingView view) {
        this.mActivity = activity;
        mSettingView = view;
        // The model is built here from the same Context, so each presenter owns exactly one model
        // for its whole life.
        mSettingModel = new SettingModelImpl(activity);
    }

    /**
     * Page lifecycle goes straight to the model; the presenter keeps no record of which page is
     * open.
     */
    public void enterPage(ReactNativePage.Page page) {
        mSettingModel.enterPage(page);
    }

    public void exitPage(ReactNativePage.Page page) {
        mSettingModel.exitPage(page);
    }

    public void setTimezone(DeviceBean deviceBean) {
        // deviceBean is dereferenced for the log before the model is called, so a null bean throws
        // here rather than in the model.
        Logger.i(TAG, "setTimezone deviceID = " + deviceBean.getDeviceId());
        // Both outcomes are ignored and there is no Callback parameter, so the caller gets no
        // reply for a timezone change.
        mSettingModel.setTimezone(deviceBean, new OnBaseCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean o) {

            }

            @Override
            public void onFailed(String errorMessage) {

            }
        });
    }

    public void setDeviceLogLevel(DeviceBean deviceBean, int logLevel, Callback callback) {
        mSettingModel.setDeviceLogLevel(deviceBean, logLevel, new OnBaseCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean o) {
                mSettingView.setDeviceLogLevelCallBack(o, callback);
            }

            @Override
            public void onFailed(String errorMessage) {
                // Failure collapses to false; the error message is not passed on, so the JS side
                // sees the same result as a device that answered false.
                mSettingView.setDeviceLogLevelCallBack(false, callback);
            }
        });
    }

    public void setBackLight(DeviceBean deviceBean, int buttonBackLightDuration, int buttonBackLightBrightness,
                             int standbyBrightness, Callback callback) {
        mSettingModel.setBackLight(deviceBean, buttonBackLightDuration, buttonBackLightBrightness, standbyBrightness, new OnBaseCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean o) {
                mSettingView.setBackLightCallBack(o, callback);
            }

            @Override
            public void onFailed(String errorMessage) {
                mSettingView.setBackLightCallBack(false, callback);
            }
        });
    }

    public void getDeviceInfo(DeviceBean deviceBean, final Callback callback) {
        mSettingModel.getDeviceInfo(deviceBean, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap o) {
                mSettingView.getDeviceInfoCallback(o, callback);
            }

            @Override
            public void onFailed(String errorMessage) {
                // Failure here reaches the view as null rather than as a state map, unlike the
                // threshold and switch methods.
                mSettingView.getDeviceInfoCallback(null, callback);
            }
        });
    }

    public void getThresholdAll(DeviceBean deviceBean, final Callback callback) {
        mSettingModel.getThresholdAll(deviceBean, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap o) {
                mSettingView.getThresholdAllCallBack(o, callback);
            }

            @Override
            public void onFailed(String errorMessage) {
                // Unlike getDeviceInfo, a failure still produces a map, so this view callback gets
                // a non-null map in both branches.
                mSettingView.getThresholdAllCallBack(failed(errorMessage), callback);
            }
        });
    }

    public void setThresholdAll(DeviceBean deviceBean, ReadableArray threshold, Callback callback) {
        // The threshold array goes to the model unchanged; any validation of its contents happens
        // there.
        mSettingModel.setThresholdAll(deviceBean, threshold, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap o) {
                mSettingView.setThresholdAllCallBack(o, callback);
            }

            @Override
            public void onFailed(String errorMessage) {
                mSettingView.setThresholdAllCallBack(failed(errorMessage), callback);
            }
        });
    }

    public void getAllSwitchParam(DeviceBean deviceBean, final Callback callback) {
        mSettingModel.getAllSwitchParam(deviceBean, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap o) {
                mSettingView.getAllSwitchParamCallback(o, callback);
            }

            @Override
            public void onFailed(String errorMessage) {
                mSettingView.getAllSwitchParamCallback(failed(errorMessage), callback);
            }
        });
    }

    /**
     * switchConfig is forwarded as-is. A failure reaches the view as a state-false map.
     */
    public void setAllSwitchParam(final DeviceBean deviceBean, ReadableArray switchConfig, Callback callback) {
        mSettingModel.setAllSwitchParam(deviceBean, switchConfig, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap o) {
                mSettingView.setAllSwitchParamCallback(o, callback);
            }

            @Override
            public void onFailed(String errorMessage) {
                mSettingView.setAllSwitchParamCallback(failed(errorMessage), callback);
            }
        });
    }

    public void setSwitch(DeviceBean deviceBean, int type, int switchStatus, Callback callback) {
        // type and switchStatus are forwarded as given; the reply shape is the same success map or
        // failed() map as the other switch calls.
        mSettingModel.setSwitch(deviceBean, type, switchStatus, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap o) {
                mSettingView.setSwitchCallback(o, callback);
            }

            @Override
            public void onFailed(String errorMessage) {
                mSettingView.setSwitchCallback(failed(errorMessage), callback);
            }
        });
    }

    public void refreshSwitch(DeviceBean deviceBean, int switchType, Callback callback) {
        // The third argument is fixed at 0, so the caller only chooses the switch type; what that
        // 0 selects is decided inside the model.
        mSettingModel.refreshSwitch(deviceBean, switchType, 0, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap o) {
                mSettingView.refreshSwitchCallback(o, callback);
            }

            @Override
            public void onFailed(String errorMessage) {
                mSettingView.refreshSwitchCallback(failed(errorMessage), callback);
            }
        });
    }

    /**
     * type is passed through unchanged. The Boolean result goes to the view with the Callback.
     */
    public void deleteSwitch(DeviceBean deviceBean, int type, Callback callback) {
        mSettingModel.deleteSwitch(deviceBean, type, new OnBaseCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean o) {
                mSettingView.deleteSwitchCallback(o, callback);
            }

            @Override
            public void onFailed(String errorMessage) {
                // Like the other Boolean operations, the error text is dropped and only false
                // reaches the view.
                mSettingView.deleteSwitchCallback(false, callback);
            }
        });
    }

    /** The failure map that the model itself gives: state false and the error as msg. */
    private static WritableMap failed(String errorMessage) {
        // A fresh map is made on each call, so every failure reply owns its map. Example:
        // errorMessage "timeout" gives {state: false, msg: "timeout"}.
        WritableMap map = Arguments.createMap();
        map.putBoolean("state", false);
        map.putString("msg", errorMessage);
        return map;
    }
}
