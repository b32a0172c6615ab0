/*
 * Drives device setup from the UI by forwarding BLE binding and reset requests to a model built
 * with the given context, then handing successful results to the view. bleBind returns a map and
 * reset returns a string, and each is paired with the caller's JS Callback. enterPage and exitPage
 * pass page changes to the model. The onFailed handlers are empty, so on failure no view method
 * runs and this class never invokes the Callback.
 */
package com.ixmera.android.aqlite.presenter;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.model.IInitDeviceModel;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.model.impl.InitDeviceModelImpl;
import com.ixmera.android.aqlite.module.ReactNativePage;
import com.ixmera.android.aqlite.view.IInitDeviceView;

public class InitDevicePresenter extends BasePresenter{
    private Context mContext;
    private IInitDeviceView mInitDeviceView;
    private IInitDeviceModel mInitDeviceModel;


    public InitDevicePresenter(Context context, IInitDeviceView iInitDeviceView) {
        mContext = context;
        mInitDeviceView = iInitDeviceView;
        // Each constructor call creates a fresh InitDeviceModelImpl for this presenter.
        mInitDeviceModel = new InitDeviceModelImpl(mContext);
    }

    public void enterPage(ReactNativePage.Page thisPage) {
        mInitDeviceModel.enterPage(thisPage);
    }

    public void exitPage(ReactNativePage.Page thisPage) {

        mInitDeviceModel.exitPage(thisPage);

    }

    /**
     * The deviceId is passed to the model as is.
     */
    public void bleBind(String deviceId, Callback callback) {
        mInitDeviceModel.bleBind(deviceId, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap map) {
                mInitDeviceView.bleBindCallback(map, callback);
            }
            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * page is handed to the view together with the model's result string, so the view knows which
     * page the result belongs to without the model returning it.
     */
    public void reset(String page, String deviceId, Callback callback) {
        mInitDeviceModel.reset(page, deviceId, new OnBaseCallBack<String>() {
            @Override
            public void onSuccess(String msg) {
                mInitDeviceView.resetCallback(page, msg, callback);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

}
