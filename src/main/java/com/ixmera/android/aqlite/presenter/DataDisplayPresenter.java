/*
 * Relays data-display requests from a React Native page to a model created in the constructor and
 * routes each successful result to the matching method of the view interface. Every public method
 * makes one model call with an anonymous OnBaseCallBack, and its onSuccess forwards the result.
 * When a JS Callback was supplied, it travels with the result so the view can answer the script.
 * The onFailed handlers are empty, so a failed request reaches neither the view nor the Callback.
 * enterPage and exitPage only tell the model which page was entered or left.
 */
package com.ixmera.android.aqlite.presenter;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.model.IDataDisplayModel;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.model.impl.DataDisplayModelImpl;
import com.ixmera.android.aqlite.module.ReactNativePage;
import com.ixmera.android.aqlite.view.IDataDisplayView;

import java.util.ArrayList;

public class DataDisplayPresenter extends BasePresenter {
    private Context mContext;
    private IDataDisplayView mDataDisplayView;
    private IDataDisplayModel mDataDisplayModel;

    private static final String TAG = DataDisplayPresenter.class.getSimpleName();

    public DataDisplayPresenter(Context context, IDataDisplayView iDataDisplayView) {
        mContext = context;
        mDataDisplayView = iDataDisplayView;
        // The model is built here from the same context, so each presenter instance gets its own
        // DataDisplayModelImpl.
        mDataDisplayModel = new DataDisplayModelImpl(mContext);
    }

    /**
     * Page lifecycle is only forwarded to the model; the presenter keeps no record of the current
     * page.
     */
    public void enterPage(ReactNativePage.Page thisPage) {
        mDataDisplayModel.enterPage(thisPage);
    }

    public void exitPage(ReactNativePage.Page thisPage) {
        mDataDisplayModel.exitPage(thisPage);
    }

    /**
     * time and dismiss reach the model unchanged. No JS callback is involved, so the
     * view alone delivers the resulting map.
     */
    public void getWarning(DeviceBean deviceBean, String time, boolean dismiss){
        mDataDisplayModel.getWarning(deviceBean, time, dismiss, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap map) {
                mDataDisplayView.getWarningCallback(map);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * The model's Boolean goes straight to the view together with the caller's Callback; the
     * presenter does not inspect it.
     */
    public void getWarnFromDevice(DeviceBean deviceBean, Callback callback){
        mDataDisplayModel.getWarnFromDevice(deviceBean, new OnBaseCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean list) {
                mDataDisplayView.getWarnFromDeviceCallback(list, callback);
            }
            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /**
     * The result is handled the same way as in getWarnFromDevice, but it is delivered through
     * deleteWarningCallback.
     */
    public void deleteWarning(DeviceBean deviceBean, Callback callback){
        mDataDisplayModel.deleteWarning(deviceBean, new OnBaseCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean list) {
                mDataDisplayView.deleteWarningCallback(list, callback);
            }
            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /**
     * On success the view gets the original deviceBean, time and type together with the model's
     * maxTime, so it can issue a follow-up request. lastTime is not handed back.
     */
    public void getHistory(DeviceBean deviceBean, String time, int type, int lastTime) {
        mDataDisplayModel.getHistory(deviceBean, time, type, lastTime, new OnBaseCallBack<String>() {
            @Override
            public void onSuccess(String maxTime) {
                mDataDisplayView.getHistoryCallback(deviceBean, time, type, maxTime);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Unlike getHistory, this takes a raw device ID and sensorType instead of a DeviceBean, and it
     * returns the model's map through the supplied Callback rather than through a follow-up view
     * call.
     */
    public void debugGetHistory(String deviceID, int sensorType, int lastTime, Callback callback) {
        mDataDisplayModel.debugGetHistory(deviceID, sensorType, lastTime, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap result) {
                mDataDisplayView.debugGetHistoryCallback(result, callback);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /**
     * Takes the same deviceBean, time and type as getHistory, plus msg; the built map goes to
     * updateHistoryView with no Callback involved.
     */
    public void buildHistoryMap(DeviceBean deviceBean, String time, int type, String msg) {
        mDataDisplayModel.buildHistoryMap(deviceBean, time, type, msg, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap result) {
                mDataDisplayView.updateHistoryView(result);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    public void getBindUser(DeviceBean deviceBean, Callback callback) {
        // Each call starts the model with 0 and a newly created empty list, so nothing collected
        // by an earlier getBindUser call is reused.
        mDataDisplayModel.getBindUser(deviceBean, 0, new ArrayList<>(), new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap result) {
                mDataDisplayView.getBindUserCallback(result, callback);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /**
     * dismiss is passed through to the model; the resulting map goes only to getRecordCallback,
     * since this method takes no Callback.
     */
    public void getRecord(DeviceBean deviceBean, boolean dismiss) {
        mDataDisplayModel.getRecord(deviceBean, dismiss,  new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap result) {
                mDataDisplayView.getRecordCallback(result);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    public void getRecordFromDevice(DeviceBean deviceBean, Callback callback){
        // Both numeric arguments are fixed at 0 for every call from this presenter; the model's
        // Boolean goes to the view with the Callback.
        mDataDisplayModel.getRecordFromDevice(deviceBean, 0, 0, new OnBaseCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean list) {
                mDataDisplayView.getRecordFromDeviceCallback(list, callback);
            }
            @Override
            public void onFailed(String msg) {
            }
        });
    }
}
