/*
 * Bridges native Android services to React Native JavaScript: language and version lookup, user ID
 * display, a shared loading dialog, a push manager call, device bind checks against the local
 * device store, and Bluetooth control through the BleHelper singleton. Results go back through the
 * Callback each method receives, while sendEvent pushes named events to JavaScript. The dialog
 * methods share one loadingDialogFragment field and run on the UI thread of the activity from
 * MainActivity.getContext, so a show should be paired with a dismiss. The constructor subscribes
 * the module to activity and host lifecycle events.
 */
package com.ixmera.android.aqlite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.push.PushManager;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.ble.BleHelper;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.dao.MinDao;
import com.ixmera.android.aqlite.dialog.LoadingDialogFragment;
import com.ixmera.android.aqlite.util.LanguageUtil;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import org.android.agoo.common.CallBack;

public class MyNativeModule extends ReactContextBaseJavaModule implements LifecycleEventListener, ActivityEventListener{

    private static final String TAG = MyNativeModule.class.getSimpleName();
    private ReactApplicationContext mContext;

    private Promise mPromise;
    private Callback mCallback;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private MinDao mMinDao = MinDao.getInstance();
    private DeviceBean mDeviceBean;

    private int timeoutnum = 0, timeoutsum = 5, time = 5000;

    private static final int SEND_TYPE_ERROR = 0;
    private static final int SEND_TYPE_BLE = 1;
    private static final int SEND_TYPE_UDP = 2;
    private static final int SEND_TYPE_THING = 3;
    private boolean isGettingCur = false;
    private boolean isWaitGetTh = false;
    private int getThType;

    public MyNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        Log.i(TAG, "MyNativeModule");
        // Registering both listeners here is what makes onActivityResult, onNewIntent and the
        // onHost callbacks below fire for this module.
        mContext = reactContext;
        mContext.addActivityEventListener(this);
        mContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() { //固定写法
        // JavaScript looks this module up by this exact string, so renaming it breaks every caller
        // on the JS side.
        return "ToastModule";
    }

    @ReactMethod
    private void rnGetLanguage(Callback callback) {
        int langType = LanguageUtil.getSystemLanguageNew(MainApplication.getContext());
        Log.i(TAG, "language langType = " + langType);
        String lag = IoTSmart.getLanguage();
        Log.i(TAG, "language IoTSmart.getLanguage() = " + lag);
        // Only the system language codes 0, 1 and 2 override the value from
        // IoTSmart.getLanguage(); 0 or 1 gives "zh-CN", 2 gives "en-US", and any other code passes
        // the SDK value through unchanged.
        if (langType == 0 || langType == 1) {
            lag = "zh-CN";
        } else if (langType == 2) {
            lag = "en-US";
        }
        Log.i(TAG, "language lag = " + lag);
        callback.invoke(lag);
    }

    @ReactMethod
    public void rnCallNative(String message, Callback callback){
        try {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }catch (Exception e){
            // The callback is invoked only when showing the toast throws; on success JavaScript
            // gets no reply.
            callback.invoke(e.getMessage());
        }
    }

    private LoadingDialogFragment loadingDialogFragment;

    /**
     * Running this calls rnDismissDialog, which itself re-posts the dismissal to the activity's UI
     * thread, so it can be posted from any thread.
     */
    private Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            rnDismissDialog();
        }
    };

    @ReactMethod
    private void rnShowDialog(String title){
        final Activity context = MainActivity.getContext();
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One fragment instance is reused across calls until rnDismissDialog clears
                    // the field.
                    if (loadingDialogFragment == null) {
                        loadingDialogFragment = LoadingDialogFragment.newInstance();
                    }
                    // Resetting to non-cancelable on every show undoes an earlier
                    // rnSetDialogCancelable.
                    loadingDialogFragment.setCancelable(false);
                    loadingDialogFragment.setTitle(title);

                    // Guards against adding the same fragment twice when show is called again
                    // while it is already up; in that case only the title changes.
                    if (!loadingDialogFragment.isAdded()) {
                        // Shows through getCurrentActivity() rather than the MainActivity instance
                        // used for the UI thread; requireNonNull throws if React reports no
                        // current activity.
                        loadingDialogFragment.show(Objects.requireNonNull(getCurrentActivity()).getFragmentManager(), "loading");
                    } else {
                        Logger.i(TAG, "rnShowDialog loadingDialogFragment.isAdded()");
                    }
                }
            });
        } else {
            Logger.i(TAG, "rnShowDialog activity==null");
        }
    }

    @ReactMethod
    private void rnDismissDialog(){
        final Activity context = MainActivity.getContext();
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialogFragment != null) {
                        Logger.d(TAG, "dismissLoadingDialog=" + loadingDialogFragment.isVisible());
                        try {
                            // The field is cleared in finally so that even a failed dismiss leaves
                            // the next rnShowDialog to build a new fragment.
                            loadingDialogFragment.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            loadingDialogFragment = null;
                        }
                    } else {
                        Logger.i(TAG, "rnDismissDialog loadingDialogFragment==null");
                    }
                }
            });
        } else {
            Logger.i(TAG, "rnDismissDialog activity==null");
        }
    }
    @ReactMethod
    private void rnSetDialogCancelable(){
        // Runs directly on the calling thread, not posted to the UI thread, and does nothing when
        // no dialog has been created.
        if (loadingDialogFragment != null) {
            loadingDialogFragment.setCancelable(true);
        }
    }

    @ReactMethod
    public void rnLog(String message) {
        try {
            Logger.i(TAG, "RN " + message);
        }catch (Exception e){
            Logger.i(TAG, "RN LOG ERROR");
        }
    }

    @ReactMethod
    public void rnGetUserID(Callback callback){
        String userID = MainApplication.getUserIdFull();
        // Long IDs are cut for display: a 30-character ID becomes its first 24 characters plus
        // "...", 27 characters in all.
        if (userID.length() > 24){
            userID = userID.substring(0, 24)+"...";
        }
        callback.invoke(userID);
    }

    @ReactMethod
    public void rnGetVersion(Callback callback){
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            String version = packInfo.versionName;
            callback.invoke(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // JavaScript receives an empty string when the package info cannot be found.
            callback.invoke("");
        }
    }


    @ReactMethod
    public void rnInitPush(){
        Logger.i(TAG, "PushManager.getInstance().deinit");
        // Calls deinit on the push manager; success and failure are only logged and nothing is
        // reported back to JavaScript.
        PushManager.getInstance().deinit(MainApplication.getContext(), new CallBack() {

            @Override
            public void onSuccess() {
                Logger.i(TAG, "PushManager.getInstance().deinit  onSuccess");
            }
            @Override
            public void onFailure(String s, String s1) {
                Logger.i(TAG, "PushManager.getInstance().deinit  onFailure  s = "+s+"  s1 = "+s1);
            }
        });
    }

    @ReactMethod
    public void rnIsBindThing(String deviceID, Callback callback) {
        List<DeviceBean> deviceList = DeviceDao.getInstance().getDeviceById(deviceID);
        // Only the first record returned for the ID is checked; the device counts as bound when
        // its iotId is non-null and non-empty, and an empty or null list gives false.
        if(deviceList != null && deviceList.size() > 0) {
            String iotId = deviceList.get(0).getIotId();
            callback.invoke((iotId != null && iotId.length() > 0));
        }else{
            callback.invoke(false);
        }
    }

    @ReactMethod
    public void rnBleDisconnect(){
        Logger.i(TAG, "rnBleDisconnect");
        BleHelper.getInstance(mContext).disconnect();
        // Clears the application-wide getting-current-data flag together with the Bluetooth link.
        MainApplication.setGettingCurData(false);
    }

    @ReactMethod
    public void rnIsBleOpen(Callback callback) {
        boolean is = BleHelper.getInstance(mContext).isBleEnable();
        callback.invoke(is);
    }

    @ReactMethod
    public void rnBleConnect(String deviceID) {
        BtLogger.e(TAG, "rnBleConnect deviceID = "+deviceID);
        // Any existing link is dropped first, and the device ID is saved to shared config before
        // connecting to it.
        BleHelper.getInstance(mContext).disconnect();
        ConfigShareUtil.setDeviceID(mContext, deviceID);
        BleHelper.getInstance(mContext).connect(deviceID, true);
    }

    @ReactMethod
    private void sendEvent(String eventName, @Nullable ReadableMap params) {
        if (mContext != null) {
            // Emits through the RCTDeviceEventEmitter, so JavaScript listeners subscribed to
            // eventName receive params; nothing is sent when the context is null.
            mContext.
                    getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                    emit(eventName, params);
        }
    }

    private void initSession() {
        /**
         * 设置监听刷新IoTCredential回调,刷新结果会在回调中分别返回
         */
        IoTCredentialManage iotCredentialManage = IoTCredentialManageImpl.getInstance(MainApplication.getContext());
        // Returns quietly if the credential manager is unavailable, so no refresh is attempted.
        if (iotCredentialManage == null) {
            return;
        }
        // The refresh is asynchronous; success and failure are reported only through the log in
        // the listener below.
        iotCredentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {

            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData data) {
                /**
                 * 刷新成功
                 */
                Logger.i(TAG, "refresh IoTCredentailData success :" + data.toString());
            }

            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError error) {
                /**
                 * 刷新失败
                 */
                Logger.i(TAG, "refresh IoTCredentailData failed ");
                if (error != null) {
                    Logger.i(TAG, "error code is:" + error.errorCode);
                }
            }
        });
    }

    @Override
    public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "onActivityResult resultCode = "+resultCode+"  data = "+data);
    }
    @Override
    public void onHostResume() {
    }
    @Override
    public void onHostPause() {
        Log.i(TAG, "onHostPause");
        // Marks the app as no longer in the foreground in MainApplication's shared state.
        MainApplication.setIsForeground(false);
    }
    @Override
    public void onHostDestroy() {
        Log.i(TAG, "onHostDestroy");
        // Removes the activity listener added in the constructor.
        mContext.removeActivityEventListener(this);
    }
    @Override
    public void onNewIntent(Intent intent) {
        Logger.i(TAG, "onNewIntent");
    }
}
