/*
 * Bridges account handling between React Native and the IoT SDK. JS calls check login state, start
 * login, log out or unregister the account, and each gets its answer through a one-shot callback.
 * Login itself runs in a separate activity started for result, and onActivityResult turns its
 * return into a "LoginBack" event instead of a callback answer. Logout reaches JS as a "Logout"
 * event from two sources, a LoginEvent on the broadcast bus and the SDK's token-invalid listener,
 * and both are wired in the constructor. The context and bus are static, so every instance and
 * getContext use the values of the most recently built instance.
 */
package com.ixmera.android.aqlite.module;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.facebook.react.bridge.ActivityEventListener;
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
import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.activity.OALoginActivity;
import com.ixmera.android.aqlite.ble.bus.BroadcastBus;
import com.ixmera.android.aqlite.ble.bus.LoginEvent;
import com.ixmera.android.aqlite.ble.bus.OnEventReceive;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;

import javax.annotation.Nullable;

public class LoginModule extends ReactContextBaseJavaModule implements LifecycleEventListener, ActivityEventListener,
        OnEventReceive<LoginEvent>, IoTTokenInvalidListener {
    private static final String TAG = LoginModule.class.getSimpleName();
    /**
     * Static so other classes can reach the bridge context through getContext; each construction
     * replaces it.
     */
    private static ReactApplicationContext mContext;
    /**
     * Static and replaced by each constructor; onHostDestroy unregisters whichever bus is current
     * at that moment.
     */
    private static BroadcastBus broadcastBus;
    /**
     * Account name shown to JS: the phone number when set, otherwise the email, otherwise empty; a
     * successful logout clears it.
     */
    private String useId = "";

    public static ReactApplicationContext getContext() { return mContext; }

    public LoginModule(ReactApplicationContext context) {
        super(context);
        Log.i(TAG, "生命周期 LoginModule");
        mContext = context;
        // Subscribing to LoginEvent and token invalidation, and adding itself as lifecycle and
        // activity listener, is what makes onEvent, onIoTTokenInvalid, onHostDestroy and
        // onActivityResult fire once the bridge builds the module.
        broadcastBus = new BroadcastBus(mContext);
        broadcastBus.register(LoginEvent.class, this);
        IoTCredentialManageImpl.getInstance(MainApplication.getContext()).setIotTokenInvalidListener(this);
        mContext.addLifecycleEventListener(this);
        mContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void rnIsLogin(Callback callback) {
        // Answers callback(true, label) when logged in and callback(false) alone otherwise, so JS
        // must check the first argument before reading the second.
        if (LoginBusiness.isLogin()) {
            IoTCredentialManage manager = IoTCredentialManageImpl.getInstance(MainApplication.getContext());
            if (manager != null) {
                // The returned credential is not used here.
                manager.getIoTCredential();
            }
            UserInfo userInfo = LoginBusiness.getUserInfo();
            Log.i(TAG, "userPhone = " + userInfo.userPhone);
            Log.i(TAG, "userEmail = " + userInfo.userEmail);
            // Phone wins over email, and an empty phone string counts as unset; a null email
            // becomes empty, so useId never ends up null.
            if (userInfo.userPhone != null && userInfo.userPhone.length() > 0) {
                useId = userInfo.userPhone;
            } else {
                useId = userInfo.userEmail != null ? userInfo.userEmail : "";
            }
            MainApplication.setUserId(useId);
            // Ids longer than 16 characters are cut: a 20-character email becomes its first 16
            // characters plus "...", 19 in all. Ids of 16 characters or fewer pass unchanged into
            // the my_aquarium format string.
            callback.invoke(true, mContext.getString(R.string.my_aquarium,
                    (useId.length() > 16) ? useId.substring(0, 16) + "..." : useId));
        } else {
            callback.invoke(false);
        }
    }

    /** 在Android端先选择区域，然后将用户的区域选择方式传递回RN端 */
    @ReactMethod
    public void rnLogin(Callback callback) {
        Log.i(TAG, "------rnLogin------");
        boolean isAgreedPolicy = ConfigShareUtil.getIsAgreedPolicy(mContext);
        Log.i(TAG, "------000 isAgreedPolicy------:" + isAgreedPolicy);
        // Without policy consent the method returns here and this call never invokes the callback.
        if (!isAgreedPolicy) {
            return;
        }
        Log.i(TAG, "------已同意协议------");

        // A country with a non-empty domain abbreviation means a region is already chosen, so
        // login can start directly.
        if (IoTSmart.getCountry() != null &&
                IoTSmart.getCountry().domainAbbreviation != null &&
                IoTSmart.getCountry().domainAbbreviation.length() > 0) {
            Log.i(TAG, "------已选择国家/地区------");
            synchronized (this) {
                // Request code 123 ties this launch to the branch in onActivityResult that emits
                // LoginBack whatever the result code. This branch never invokes callback, so JS
                // learns the outcome only from that event.
                Intent intent = new Intent(MainActivity.getContext(), OALoginActivity.class);
                MainActivity.getContext().startActivityForResult(intent, 123);
            }
        } else {
            Log.i(TAG, "------未选择国家/地区------");
            IoTSmart.showCountryList(new IoTSmart.ICountrySelectCallBack() {
                @Override
                public void onCountrySelect(IoTSmart.Country country) {
                    // Dismissing the list, or picking a country without an abbreviation, ends here
                    // with no callback.
                    if (country == null || country.domainAbbreviation == null || country.domainAbbreviation.length() <= 0) {
                        return;
                    }
                    IoTSmart.setCountry(country, new IoTSmart.ICountrySetCallBack() {
                        @Override
                        public void onCountrySet(boolean b) {
                            Log.e(TAG, "onCountrySet b = " + b);
                            // The try keeps a RuntimeException thrown by invoke, such as a second
                            // invocation of the same React Native callback, from propagating into
                            // the SDK callback.
                            try {
                                callback.invoke(b);
                            } catch (RuntimeException e) {
                                Log.i(TAG, "rnLogin onCountrySelect onCountrySet e:" + e.toString());
                            }
                        }
                    });
                }
            });
        }
    }

    @ReactMethod
    public void rnLogout(Callback callback) {
        // Only the success path clears useId. On failure the SDK's error code and message are
        // dropped and JS just gets false.
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                Log.i(TAG,"登出成功");
                callback.invoke(true);
                useId = "";
            }

            @Override
            public void onLogoutFailed(int i, String s) {
                Log.i(TAG,"登出失败");
                callback.invoke(false);
            }
        });
    }

    /** 注销账户 */
    @ReactMethod
    public void rnCancelAccount(Callback callback) {
        // Calls the account unregister API with IoT authentication and no parameters.
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/account/unregister")
                .setApiVersion("1.0.6")
                .setAuthType("iotAuth")
                .setParams(null).build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Logger.e(TAG, "rnCancelAccount onFailure Exception = " + e.toString());
                callback.invoke(false);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Only response code 200 counts as success. Any other code is logged with its
                // message and reported as false, and a transport failure in onFailure is reported
                // as false too.
                if (200 == ioTResponse.getCode()) {
                    Logger.i(TAG, "rnCancelAccount succeed!");
                    callback.invoke(true);
                } else {
                    Logger.e(TAG, "rnCancelAccount onResponse ioTResponse.getCode() = " + ioTResponse.getCode() +
                            " ioTResponse.getMessage() = " + ioTResponse.getMessage());
                    callback.invoke(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "生命周期 onActivityResult requestCode = " + requestCode + " resultCode = "
                + resultCode + "  data = " + data);
        synchronized (this) {
            // The request codes are checked in separate ifs; requestCode holds a single value, so
            // at most one branch runs.
            if (requestCode == 123) {
                Logger.i(TAG, "onActivityResult LoginBack");
                sendEvent("LoginBack", Arguments.createMap());
            }
            // Code 3 restarts the app. A pending intent for the package's launch activity is set
            // on the wall clock 100 ms ahead, then System.exit ends the process so the alarm
            // starts a fresh one. The alarm must be set first because nothing runs after exit.
            if (requestCode == 3) {
                Intent intent =
                        MainActivity.getContext().getPackageManager().getLaunchIntentForPackage(MainActivity.getContext().getApplication().getPackageName());
                PendingIntent restartIntent =
                        PendingIntent.getActivity(MainActivity.getContext().getApplicationContext(),
                                0, intent, 0);
                AlarmManager mgr = (AlarmManager) MainActivity.getContext().getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100L, restartIntent);// 100毫秒后重启应用
                System.exit(0);
            }
            // 用于返回APP界面
            if (requestCode == 100) {
                // JS receives returnAPP with result true so it can restore its own screen.
                Logger.i(TAG, "onActivityResult returnAPP");
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("result", true);
                sendEvent("returnAPP", writableMap);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(TAG, "生命周期 onNewIntent");
    }

    @Override
    public void onHostResume() {
        Log.i(TAG, "生命周期 onHostResume");
    }

    @Override
    public void onHostPause() {
        Log.i(TAG, "生命周期 onHostPause");
    }

    @Override
    public void onHostDestroy() {
        Log.i(TAG, "生命周期 onHostDestroy");
        // Ends the bus subscription for LoginEvent; the token-invalid listener set in the
        // constructor is not removed here.
        broadcastBus.unRegister();
    }

    /**
     * JS looks the module up under this name, so it must match the name used on the React Native
     * side.
     */
    @Override
    public String getName() { return "LoginModule"; }

    /** 向 RN 层发送事件 */
    @ReactMethod
    private void sendEvent(String eventName, @Nullable ReadableMap params) {
        ReactApplicationContext context = mContext;
        // If no context has been stored, the event is dropped without any log.
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }

    @Override
    public void onEvent(LoginEvent event) {
        Log.i(TAG, "---1111111111 onEvent 1111111111---");
        // A LoginEvent from the bus and a token invalidation below both produce the same Logout
        // event with an empty map, so JS handles them alike.
        sendEvent("Logout", Arguments.createMap());
    }

    @Override
    public void onIoTTokenInvalid() {
        Logger.i(TAG, "onIoTTokenInvalid");
        sendEvent("Logout", Arguments.createMap());
    }
}
