/*
 * Connects the main menu page to its model: each request goes to a model built in the constructor,
 * and results come back through the view interface, usually with the caller's JS Callback. Several
 * model methods also receive that Callback directly, so the model can answer the script itself as
 * well as through the view. Two methods forward failures as well: bindByThing sends the failure
 * message to the same view method it uses for success, and requestGetUpgradeInfo sends null.
 * getWarningHistory and the page hooks take no callback.
 */
package com.ixmera.android.aqlite.presenter;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.model.IMainMenuModel;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.model.impl.MainMenuModelImpl;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.view.IMainMenuView;

public class MainMenuPresenter extends BasePresenter {

    private Context mActivity;
    private IMainMenuView mMainMenuView;
    private IMainMenuModel mMainMenuModel;
    private static final String TAG = MainMenuPresenter.class.getSimpleName();

    public MainMenuPresenter(Context context, IMainMenuView iMainMenuView) {
        this.mActivity = context;
        this.mMainMenuView = iMainMenuView;
        mMainMenuModel = new MainMenuModelImpl(context);
    }

    public void exitPage() {
        mMainMenuModel.exitPage();
    }

    /**
     * Success and failure both reach bindByThingCallBack as a string plus the Callback, so the
     * view cannot tell them apart by the shape of the call and must read the string. The model
     * also receives 0 and the Callback directly.
     */
    public void bindByThing(DeviceBean deviceBean, Callback callback) {
        mMainMenuModel.bindByThing(deviceBean, new OnBaseCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                mMainMenuView.bindByThingCallBack(s, callback);
            }

            @Override
            public void onFailed(String msg) {
                mMainMenuView.bindByThingCallBack(msg, callback);
            }
        }, 0, callback);
    }

    public void getCur(DeviceBean deviceBean) {
        mMainMenuModel.getCur(deviceBean, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap curInfo) {
                mMainMenuView.getCurCallBack(curInfo);
            }
            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /**
     * Nothing is returned through this presenter; any result is handled inside the model.
     */
    public void getWarningHistory(DeviceBean deviceBean) {
        mMainMenuModel.getWarningHistory(deviceBean);
    }

    /**
     * On failure the view still runs, with a null map, so requestGetUpgradeInfoCallback must
     * accept null. The Callback goes to the model as well as to the view.
     */
    public void requestGetUpgradeInfo(DeviceBean deviceBean, Callback callback) {
        mMainMenuModel.requestGetUpgradeInfo(deviceBean, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap result) {
                mMainMenuView.requestGetUpgradeInfoCallback(result, callback);
            }
            @Override
            public void onFailed(String msg) {
                mMainMenuView.requestGetUpgradeInfoCallback(null, callback);
            }
        }, 0, callback);
    }

    /**
     * The version string is passed through unchanged. A failure produces no view call, but the
     * model still holds the Callback.
     */
    public void upgrade(DeviceBean deviceBean, String version, Callback callback) {
        mMainMenuModel.upgrade(deviceBean, version, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap result) {
                mMainMenuView.upgradeCallback(result, callback);
            }

            @Override
            public void onFailed(String msg) {
            }
        }, callback);
    }

    /**
     * getDeviceInfo and getDeviceSample follow the same pattern: the view receives the map on
     * success, and the model also gets the Callback.
     */
    public void getDeviceInfo(DeviceBean deviceBean, Callback callback) {
        mMainMenuModel.getDeviceInfo(deviceBean, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap result) {
                mMainMenuView.getDeviceInfoCallback(result, callback);
            }

            @Override
            public void onFailed(String msg) {
            }
        }, callback);
    }

    public void getDeviceSample(DeviceBean deviceBean, Callback callback) {
        Logger.i(TAG, "getDeviceSample");
        mMainMenuModel.getDeviceSample(deviceBean, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap result) {
                mMainMenuView.getDeviceSampleCallback(result, callback);
            }

            @Override
            public void onFailed(String msg) {
            }
        }, callback);
    }

    /**
     * Unlike most requests here, the Callback is not given to the model; it reaches the script
     * only through setNicknameCallback on success.
     */
    public void setNickname(DeviceBean deviceBean, String nickname, Callback callback) {
        mMainMenuModel.setNickname(deviceBean, nickname, new OnBaseCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                mMainMenuView.setNicknameCallback(result, callback);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    public void enterPage() {
        mMainMenuModel.enterPage();
    }

}
