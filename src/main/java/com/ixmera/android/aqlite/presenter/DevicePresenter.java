/*
 * Forwards device-list requests from the UI to a model it creates itself and passes each
 * successful result to the view interface. getShareMessage and getDevice carry a JS Callback to
 * the view along with the map, while getCur delivers its bean through the view alone. Every
 * onFailed is empty, so the view hears nothing when a request fails. setGetCur only sets a flag on
 * the model, so any effect it has on getCur lies inside the model.
 */
package com.ixmera.android.aqlite.presenter;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.model.GetCurCallbackBean;
import com.ixmera.android.aqlite.model.IDeviceModel;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.model.impl.DeviceModelImpl;
import com.ixmera.android.aqlite.view.IDeviceView;

public class DevicePresenter extends BasePresenter{
    private Context mContext;
    private IDeviceView mDeviceView;
    private IDeviceModel mDeviceModel;

    private static final String TAG = DevicePresenter.class.getSimpleName();

    public DevicePresenter(Context context, IDeviceView iDeviceView) {
        mContext = context;
        mDeviceView = iDeviceView;
        mDeviceModel = new DeviceModelImpl(mContext);
    }

    public void setGetCur(boolean getCur) {
        mDeviceModel.setGetCur(getCur);
    }

    /**
     * page and size are forwarded unchanged, so the model decides how paging bounds are checked.
     */
    public void getShareMessage(int page, int size, Callback callback) {
        mDeviceModel.getShareMessage(page, size, new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap map) {
                mDeviceView.getShareMessageCallback(map, callback);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    public void getDevice(Callback callback) {
        mDeviceModel.getDevice(new OnBaseCallBack<WritableMap>() {
            @Override
            public void onSuccess(WritableMap map) {
                mDeviceView.getDeviceCallback(map, callback);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * No Callback is taken, so the GetCurCallbackBean reaches the script side only through the
     * view's getCurCallback.
     */
    public void getCur() {
        mDeviceModel.getCur(new OnBaseCallBack<GetCurCallbackBean>() {
            @Override
            public void onSuccess(GetCurCallbackBean getCurCallbackBean) {
                mDeviceView.getCurCallback(getCurCallbackBean);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

}
