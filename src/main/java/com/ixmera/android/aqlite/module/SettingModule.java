/*
 * Exposes device-settings operations to React Native JavaScript through a native module whose
 * methods each take a device ID, resolve it to a local DeviceBean through DeviceDao, and reply
 * through a single React Native Callback. The share, binding-list and OTA methods call the IoT API
 * client directly and answer from its asynchronous onFailure or onResponse. The log-level,
 * back-light, threshold and switch methods hand the device and the callback to SettingPresenter,
 * which later returns the result through the ISettingView methods implemented here. Four boolean
 * flags, set by the rnEnter*Page methods and cleared by the rnExit* methods, decide whether those
 * presenter results and the missing-device errors are passed on to JavaScript. Delivery is dropped
 * once a page has been exited. The synchronized blocks on this keep a flag change and a delivery
 * from interleaving.
 */
package com.ixmera.android.aqlite.module;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.presenter.SettingPresenter;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.view.ISettingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the JavaScript-facing module and as the ISettingView that SettingPresenter reports
 * back to. Each presenter result arrives with the same Callback object JavaScript passed in, so
 * this class keeps no per-request state beyond the four page flags.
 */
public class SettingModule extends ReactContextBaseJavaModule implements ISettingView {

    private final static String TAG = SettingModule.class.getSimpleName();

    /**
     * The context handed in by React Native; kept so it can be passed to the presenter.
     */
    private ReactApplicationContext mContext;

    private SettingPresenter mSettingPresenter;

    /**
     * True between rnEnterBackLightPage and an exit call. It gates the back-light replies and also
     * the device-info replies in rnGetDeviceInfo and getDeviceInfoCallback.
     */
    private boolean needCallbackBackLight = false;
    /**
     * True between rnEnterSettingThresholdPage and an exit call; gates every threshold reply,
     * including the missing-device error maps.
     */
    private boolean needCallbackSettingThreshold = false;

    /**
     * True between rnEnterDeviceSwitchPage and an exit call; gates the replies of the switch get,
     * set, refresh and delete methods.
     */
    private boolean needCallbackDeviceSwitch = false;

    /**
     * True between rnEnterDeviceLogLevelPage and an exit call; gates replies to
     * rnSetDeviceLogLevel.
     */
    private boolean needCallbackDeviceLogLevel = false;

    /**
     * Builds the presenter after the context field is set, because the presenter receives mContext
     * and this view at construction.
     */
    public SettingModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        mSettingPresenter = new SettingPresenter(mContext, this);
    }


    /**
     * Sends a single agree or refuse answer for one share record. The callback gets (true) on
     * HTTP-style code 200, (false, localized server message) on any other code, and (false,
     * "OtherError") when the request itself fails.
     */
    @ReactMethod
    private void rnShareAgreeRefuse(String recordID, int agree, Callback callback) {

        Logger.i(TAG, "rnShareAgreeRefuse, recordID = " + recordID + " agree = " + agree);

        // The endpoint takes a list of record IDs, so the one ID is wrapped in a one-element list;
        // a null recordID is added as a null element, not rejected.
        List<String> recordIdList = new ArrayList<String>();
        recordIdList.add(recordID);

        Map<String,Object> maps = new HashMap<>();
        maps.put("recordIdList", recordIdList);
        // agree is forwarded as the raw int JavaScript supplied, with no range check here.
        maps.put("agree", agree);

        Logger.i(TAG,"maps = " + maps.toString());

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/uc/confirmShare")
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth")
                .setParams(maps)
                .build();
        // A fresh client is obtained for each call, and send returns at once; the callback is
        // answered later from one of the two IoTCallback methods.
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Logger.e(TAG, "onFailure, rnShareAgreeRefuse fail");
                // Transport-level failures are reported with the fixed string "OtherError", so
                // JavaScript can tell them apart from server-supplied messages.
                callback.invoke(false,"OtherError");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Logger.d(TAG, "onResponse, rnShareAgreeRefuse ok");

                // Only code 200 counts as success; for example a response with code 400 takes this
                // branch even if it carries data.
                if ( 200 != ioTResponse.getCode() ) {
                    Logger.e(TAG, "rnShareAgreeRefuse ioTResponse.getCode() = " + ioTResponse.getCode());
                    Logger.e(TAG, "rnShareAgreeRefuse ioTResponse.getMessage() = " + ioTResponse.getMessage());
                    Logger.e(TAG, "rnShareAgreeRefuse ioTResponse.getLocalizedMsg() = " + ioTResponse.getLocalizedMsg());
                    // The localized message is what reaches JavaScript; the code and plain message
                    // are only logged.
                    String resultMessage = ioTResponse.getLocalizedMsg();

                    callback.invoke(false, resultMessage);
                    return;
                }

                Logger.d(TAG,"rnShareAgreeRefuse succeed!");
                // Success is reported with a single argument and no message.
                callback.invoke(true);
            }
        });
    }

    /**
     * Cancels one share record with the same request shape, error strings and callback contract as
     * rnShareAgreeRefuse, minus the agree field.
     */
    @ReactMethod
    private void rnShareCancel(String recordID, Callback callback) {

        Logger.i(TAG, "rnShareCancel, recordID = " + recordID);

        List<String> recordIdList = new ArrayList<String>();
        recordIdList.add(recordID);

        Map<String,Object> maps = new HashMap<>();
        maps.put("recordIdList", recordIdList);

        Logger.i(TAG,"maps = " + maps.toString());

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/uc/cancelShare")
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth")
                .setParams(maps)
                .build();
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Logger.e(TAG, "onFailure, rnShareCancel fail");
                callback.invoke(false,"OtherError");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Logger.d(TAG, "onResponse, rnShareCancel ok");

                if ( 200 != ioTResponse.getCode() ) {
                    Logger.e(TAG, "rnShareCancel ioTResponse.getCode() = " + ioTResponse.getCode());
                    Logger.e(TAG, "rnShareCancel ioTResponse.getMessage() = " + ioTResponse.getMessage());
                    Logger.e(TAG, "rnShareCancel ioTResponse.getLocalizedMsg() = " + ioTResponse.getLocalizedMsg());
                    String resultMessage = ioTResponse.getLocalizedMsg();

                    callback.invoke(false, resultMessage);
                    return;
                }

                Logger.d(TAG,"rnShareCancel succeed!");
                callback.invoke(true);
            }
        });
    }

    /**
     * Shares one device with another account. The device ID is first mapped to the device's iotId
     * through the local database, and only the first matching row is used if several match.
     */
    @ReactMethod
    private void rnCommitDeviceShare(String deviceID, String account, String accountAttr, String phoneCode, Callback callback) {

        Logger.i(TAG, "rnCommitDeviceShare deviceID = " + deviceID + " account=" + account + " type=" + accountAttr + " phoneCode = " +phoneCode);

        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceID);
        // A null or empty lookup result answers (false, "OtherError") without touching the
        // network.
        if (deviceBeanList != null && deviceBeanList.size()>0){
            String iotid = deviceBeanList.get(0).getIotId();

            // A device row with a null or empty iotId is treated the same as a missing device.
            if (null != iotid && iotid.length() > 0){

                List<String> iotIdList = new ArrayList<String>();
                iotIdList.add(iotid);

                Map<String,Object> maps = new HashMap<>();
                maps.put("iotIdList", iotIdList);
                // The account string is sent under the key accountAttr, while the accountAttr
                // argument is sent under accountAttrType.
                maps.put("accountAttr", account);
                maps.put("accountAttrType", accountAttr);
                // phoneCode is passed through unchanged as mobileLocationCode, including when it
                // is null or empty.
                maps.put("mobileLocationCode", phoneCode);

                Logger.i(TAG,"maps = " + maps.toString());

                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/uc/shareDevicesAndScenes")
                        .setApiVersion("1.0.8")
                        .setAuthType("iotAuth")
                        .setParams(maps)
                        .build();
                // Reply contract matches the share methods: (true), (false, localized message) or
                // (false, "OtherError").
                new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        Logger.e(TAG, "onFailure, rnCommitDeviceShare fail");
                        callback.invoke(false,"OtherError");
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        Logger.d(TAG, "onResponse, rnCommitDeviceShare ok");

                        if ( 200 != ioTResponse.getCode() ) {
                            Logger.e(TAG, "rnCommitDeviceShare ioTResponse.getCode() = " + ioTResponse.getCode());
                            Logger.e(TAG, "rnCommitDeviceShare ioTResponse.getMessage() = " + ioTResponse.getMessage());
                            Logger.e(TAG, "rnCommitDeviceShare ioTResponse.getLocalizedMsg() = " + ioTResponse.getLocalizedMsg());
                            String resultMessage = ioTResponse.getLocalizedMsg();

                            callback.invoke(false, resultMessage);
                            return;
                        }

                        Logger.d(TAG,"rnCommitDeviceShare succeed!");
                        callback.invoke(true);
                    }
                });



            } else {
                callback.invoke(false,"OtherError");
            }
        } else {
            callback.invoke(false,"OtherError");
        }
    }

    /**
     * Returns the users bound to a device as an array of maps with identityAlias, owned, bindTime
     * and gmtModified. Every failure, whether the device is missing, the request fails, the code
     * is not 200 or a key is absent, answers a bare (false) with no message.
     */
    @ReactMethod
    public void rnGetDeviceBindingUser(String deviceID, Callback callback){
        Logger.i(TAG, "rnGetDeviceBindingUser deviceID = " + deviceID);

        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceID);
        if (deviceBeanList != null && deviceBeanList.size()>0){
            String iotid = deviceBeanList.get(0).getIotId();

            if (null != iotid && iotid.length() > 0){

                Map<String,Object> params = new HashMap<>();
                params.put("iotId", iotid);
                // Only the first page of at most 100 bindings is requested; with 150 bindings on
                // the server, the other 50 are never fetched.
                params.put("pageNo", 1);
                params.put("pageSize", 100);
                // HashMap accepts null values, so the owned key is present in the parameters with
                // a null value.
                params.put("owned", null);

                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/uc/listBindingByDev")
                        .setApiVersion("1.0.6")
                        .setAuthType("iotAuth")
                        .setParams(params)
                        .build();
                new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        Logger.e(TAG, "onFailure, rnGetDeviceBindingUser fail");
                        callback.invoke(false);
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        Logger.d(TAG, "onResponse, rnGetDeviceBindingUser ok");
                        int code = ioTResponse.getCode();

                        if  ( 200 != code ) {
                            Logger.e(TAG, "rnGetDeviceBindingUser ioTResponse.getCode() = " + ioTResponse.getCode());
                            Logger.e(TAG, "rnGetDeviceBindingUser ioTResponse.getMessage() = " + ioTResponse.getMessage());
                            Logger.e(TAG, "rnGetDeviceBindingUser ioTResponse.getLocalizedMsg() = " + ioTResponse.getLocalizedMsg());
                            callback.invoke(false);
                        } else {
                            // The response data is cast to JSONObject. A response whose data is
                            // some other type would throw ClassCastException, which the
                            // JSONException catch below does not handle.
                            Object object = ioTResponse.getData();
                            Logger.i(TAG,"rnGetDeviceBindingUser = " + object.toString());
                            try {
                                // total, pageNo and pageSize are read only to be logged, but a
                                // missing one still throws JSONException and turns the whole reply
                                // into (false).
                                int total = ((JSONObject) object).getInt("total");
                                int pageNo = ((JSONObject) object).getInt("pageNo");
                                int pageSize = ((JSONObject) object).getInt("pageSize");
                                Logger.i(TAG,"total = " + total + " pageNo = " + pageNo + " pageSize = " + pageSize);

                                WritableArray bindingUsers = Arguments.createArray();
                                JSONArray jsonArray = ((JSONObject) object).getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++){
                                    // Each element must carry all four keys; one absent key ends
                                    // the loop in the catch, so JavaScript gets (false) and never
                                    // a partial list.
                                    String identityAlias = ((JSONObject) (jsonArray.get(i))).getString("identityAlias");
                                    int ownerFlag = ((JSONObject) (jsonArray.get(i))).getInt("owned");
                                    Long bindTime = ((JSONObject) (jsonArray.get(i))).getLong("bindTime");
                                    Long gmtModified = ((JSONObject) (jsonArray.get(i))).getLong("gmtModified");

                                    WritableMap eachUser = Arguments.createMap();
                                    eachUser.putString("identityAlias",identityAlias);
                                    eachUser.putInt("owned",ownerFlag);
                                    // Both times are divided by 1000 and narrowed to int. For
                                    // example, 1600000000123 becomes 1600000000, which fits in an
                                    // int; any quotient above Integer.MAX_VALUE would wrap when
                                    // cast.
                                    eachUser.putInt("bindTime", (int) (bindTime / 1000));
                                    eachUser.putInt("gmtModified", (int) (gmtModified / 1000));
                                    bindingUsers.pushMap(eachUser);
                                }

                                // The array goes back as the second argument after true.
                                callback.invoke(true,bindingUsers);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.invoke(false);
                            }
                        }
                    }
                });

            } else {
                callback.invoke(false);
            }
        } else {
            callback.invoke(false);
        }


    }

    /**
     * Asks the server to confirm an OTA upgrade for one device. The body has the form devices: [ {
     * iotId: … } ], and the reply is (true) on code 200 and (false) in every other case.
     */
    @ReactMethod
    public void rnConfirmOTAUpgrade(String deviceID, Callback callback){
        Logger.i(TAG, "rnConfirmOTAUpgrade deviceID = " + deviceID);

        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceID);
        if (deviceBeanList != null && deviceBeanList.size() > 0){
            String iotid = deviceBeanList.get(0).getIotId();

            if (null != iotid && iotid.length() > 0){

                // A one-entry map per device, placed in a one-element list, because the endpoint
                // takes a list of device objects.
                Map<String, String> ota = new HashMap<>();
                ota.put("iotId", iotid);

                List<Map<String, String>> ids = new ArrayList<>();
                ids.add(ota);

                Map<String, Object> params = new HashMap<>();
                params.put("devices", ids);

                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/living/ota/confirm")
                        .setApiVersion("1.0.0")
                        .setAuthType("iotAuth")
                        .setParams(params)
                        .build();
                new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        Logger.e(TAG, "onFailure, rnConfirmOTAUpgrade fail");
                        callback.invoke(false);
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        Logger.d(TAG, "onResponse, rnConfirmOTAUpgrade ok");

                        if  ( 200 != ioTResponse.getCode() ) {
                            Logger.e(TAG, "rnConfirmOTAUpgrade ioTResponse.getCode() = " + ioTResponse.getCode());
                            Logger.e(TAG, "rnConfirmOTAUpgrade ioTResponse.getMessage() = " + ioTResponse.getMessage());
                            Logger.e(TAG, "rnConfirmOTAUpgrade ioTResponse.getLocalizedMsg() = " + ioTResponse.getLocalizedMsg());
                            callback.invoke(false);
                        } else {
                            callback.invoke(true);
                        }
                    }
                });

            } else {
                callback.invoke(false);
            }
        } else {
            callback.invoke(false);
        }
    }

    /**
     * Fetches the firmware state of one device and returns a map with otaType, currentVersion,
     * status and firmwareVersion, or (false) on any failure.
     */
    @ReactMethod
    public void rnGetOTAFirmwareInfo(final String deviceID, final String ota_Type, Callback callback){
        Logger.i(TAG, "rnGetOTAFirmwareInfo deviceID = " + deviceID);

        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceID);
        if (deviceBeanList != null && deviceBeanList.size() > 0){
            String iotid = deviceBeanList.get(0).getIotId();

            if (null != iotid && iotid.length() > 0) {

                Map<String, Object> params = new HashMap<>();
                params.put("iotId", iotid);

                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/living/ota/firmware/file/get")
                        .setApiVersion("1.0.0")
                        .setAuthType("iotAuth")
                        .setParams(params)
                        .build();
                new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        Logger.e(TAG, "onFailure, rnGetOTAFirmwareInfo fail");
                        callback.invoke(false);
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        Logger.d(TAG, "onResponse, rnGetOTAFirmwareInfo ok");

                        if  ( 200 != ioTResponse.getCode() ) {
                            Logger.e(TAG, "rnGetOTAFirmwareInfo ioTResponse.getCode() = " + ioTResponse.getCode());
                            Logger.e(TAG, "rnGetOTAFirmwareInfo ioTResponse.getMessage() = " + ioTResponse.getMessage());
                            Logger.e(TAG, "rnGetOTAFirmwareInfo ioTResponse.getLocalizedMsg() = " + ioTResponse.getLocalizedMsg());
                            callback.invoke(false);
                        } else {
                            Object object = ioTResponse.getData();
                            Logger.i(TAG, object.toString());

                            try {
                                // currentVersion and status are required; if either is absent,
                                // getString throws and the reply becomes (false).
                                String currentVersion = ((JSONObject) object).getString("currentVersion");
                                String status = ((JSONObject) object).getString("status");
                                // Both default to empty strings, so the map sent to JavaScript
                                // always has all four keys, even when the server omits the
                                // firmware fields.
                                String otaType = "";
                                String firmwareVersion = "";
                                boolean hasKey = ((JSONObject) object).has("firmwareVersion");
                                if (hasKey) { //某些未升级的不会返回 firmwareVersion
                                    Logger.i(TAG,"---has firmwareVersion---");
                                    // otaType is read only when firmwareVersion is present. If
                                    // firmwareVersion is there but otaType is not, getString
                                    // throws and the catch below answers false.
                                    otaType = ((JSONObject) object).getString("otaType");
                                    firmwareVersion = ((JSONObject) object).getString("firmwareVersion");
                                }

                                WritableMap humanReadableInfo = Arguments.createMap();
                                humanReadableInfo.putString("otaType",otaType);
                                humanReadableInfo.putString("currentVersion",currentVersion);
                                humanReadableInfo.putString("status",status);
                                humanReadableInfo.putString("firmwareVersion",firmwareVersion);
                                // The map is the second argument after true.
                                callback.invoke(true,humanReadableInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.invoke(false);
                            }
                        }
                    }
                });

            } else {
                callback.invoke(false);
            }
        } else {
            callback.invoke(false);
        }
    }

    /**
     * Fire-and-forget: there is no callback, and an unknown device ID is silently ignored after
     * logging.
     */
    @ReactMethod
    public void rnSetTimezone(String deviceID) {
        Logger.i(TAG,"rnSetTimezone deviceID = " + deviceID);
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceID);
        Logger.i(TAG,"rnSetTimezone list = " + list);
        if (list != null && list.size() > 0) {
            // Only the first matching device row is handed to the presenter.
            mSettingPresenter.setTimezone(list.get(0));
        }
    }

    /**
     * The flag is set inside the same lock the presenter callbacks use, so a result that arrives
     * right after entry is not dropped.
     */
    @ReactMethod
    private void rnEnterDeviceLogLevelPage() {
        synchronized (this) {
            needCallbackDeviceLogLevel = true;
            mSettingPresenter.enterPage(ReactNativePage.Page.DEVICE_LOG_LEVEL);
        }
    }

    /**
     * Clears the flag before telling the presenter, then acknowledges with a no-argument callback.
     * From that point, late results from the presenter are discarded by setDeviceLogLevelCallBack.
     */
    @ReactMethod
    private void rnExitDeviceLogLevelPage(Callback callback) {
        synchronized (this) {
            needCallbackDeviceLogLevel = false;
            mSettingPresenter.exitPage(ReactNativePage.Page.DEVICE_LOG_LEVEL);
            callback.invoke();
            Logger.i(TAG, "rnExitDeviceLogLevelPage needCallbackDeviceLogLevel = " + needCallbackDeviceLogLevel);
        }
    }

    /**
     * Same state change as rnExitDeviceLogLevelPage, but with no acknowledgement to JavaScript.
     */
    @ReactMethod
    private void rnExitDeviceLogLevel() {
        needCallbackDeviceLogLevel = false;
        mSettingPresenter.exitPage(ReactNativePage.Page.DEVICE_LOG_LEVEL);
    }

    /**
     * With a known device, the callback is passed through the presenter and answered later in
     * setDeviceLogLevelCallBack.
     */
    @ReactMethod
    private void rnSetDeviceLogLevel(String deviceID, int logLevel, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceID);
        if (list != null && list.size() > 0) {
            mSettingPresenter.setDeviceLogLevel(list.get(0), logLevel, callback);
        } else {
            synchronized (this) {
                // With no device and no open page, the callback is never invoked at all.
                if (needCallbackDeviceLogLevel) {
                    try {
                        // React Native callbacks allow a single invocation; a repeated invoke
                        // throws a RuntimeException, which is logged here.
                        callback.invoke(false);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "rnSetDeviceLogLevel RuntimeException:" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Called by the presenter with the callback it was given. The result is forwarded only while
     * the log-level page is open; otherwise it is dropped without invoking the callback.
     */
    @Override
    public void setDeviceLogLevelCallBack(Boolean success, Callback callback) {
        synchronized (this) {
            if (needCallbackDeviceLogLevel) {
                callback.invoke(success);
            }
        }
    }

    /**
     * Opens the back-light page state under the lock before the presenter is told, mirroring the
     * log-level entry.
     */
    @ReactMethod
    private void rnEnterBackLightPage() {
        synchronized (this) {
            needCallbackBackLight = true;
            mSettingPresenter.enterPage(ReactNativePage.Page.BACK_LIGHT);
        }
    }

    /**
     * Clears the back-light flag, notifies the presenter and acknowledges JavaScript with a
     * no-argument callback.
     */
    @ReactMethod
    private void rnExitBackLightPage(Callback callback) {
        synchronized (this) {
            needCallbackBackLight = false;
            mSettingPresenter.exitPage(ReactNativePage.Page.BACK_LIGHT);
            callback.invoke();
            Logger.i(TAG, "rnExitBackLightPage needCallbackBackLight = " + needCallbackBackLight);
        }
    }

    /**
     * Same as rnExitBackLightPage without the acknowledgement.
     */
    @ReactMethod
    private void rnExitBackLight() {
        needCallbackBackLight = false;
        mSettingPresenter.exitPage(ReactNativePage.Page.BACK_LIGHT);
    }

    /**
     * The three int settings are forwarded to the presenter unchanged; no range checks happen
     * here.
     */
    @ReactMethod
    private void rnSetBackLight(String device_id, int buttonBackLightDuration, int buttonBackLightBrightness,
                                int standbyBrightness, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(device_id);
        if (list != null && list.size() > 0) {
            mSettingPresenter.setBackLight(list.get(0), buttonBackLightDuration, buttonBackLightBrightness,
                    standbyBrightness, callback);
        } else {
            synchronized (this) {
                if (needCallbackBackLight) {
                    try {
                        callback.invoke(false);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "rnSetBackLight RuntimeException:" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Forwards the presenter's success flag only while needCallbackBackLight is true.
     */
    @Override
    public void setBackLightCallBack(Boolean success, Callback callback) {
        synchronized (this) {
            if (needCallbackBackLight) {
                callback.invoke(success);
            }
        }
    }

    /**
     * Reads device information. Its missing-device reply is (false, null), and it is gated by
     * needCallbackBackLight, so it answers only while the back-light page is open.
     */
    @ReactMethod
    private void rnGetDeviceInfo(String device_id, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(device_id);
        if (list != null && list.size() > 0) {
            mSettingPresenter.getDeviceInfo(list.get(0), callback);
        } else {
            synchronized (this) {
                if (needCallbackBackLight) {
                    try {
                        callback.invoke(false, null);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "rnGetDeviceInfo RuntimeException:" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Success is derived from the result itself: a non-null map gives (true, map), and null gives
     * (false, null).
     */
    @Override
    public void getDeviceInfoCallback(WritableMap result, Callback callback) {
        synchronized (this) {
            if (needCallbackBackLight) {
                try {
                    callback.invoke(result != null, result);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "getDeviceInfoCallback RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * Opens the threshold page state; the same lock-then-presenter order as the other entry
     * methods.
     */
    @ReactMethod
    private void rnEnterSettingThresholdPage() {
        synchronized (this) {
            needCallbackSettingThreshold = true;
            mSettingPresenter.enterPage(ReactNativePage.Page.SETTING_THRESHOLD);
        }
    }

    /**
     * Clears the threshold flag, notifies the presenter and acknowledges with a no-argument
     * callback.
     */
    @ReactMethod
    private void rnExitSettingThresholdPage(Callback callback) {
        synchronized (this) {
            needCallbackSettingThreshold = false;
            mSettingPresenter.exitPage(ReactNativePage.Page.SETTING_THRESHOLD);
            callback.invoke();
            Logger.i(TAG, "rnExitSettingThresholdPage needCallbackSettingThreshold = " + needCallbackSettingThreshold);
        }

    }

    /**
     * Same as rnExitSettingThresholdPage without the acknowledgement.
     */
    @ReactMethod
    private void rnExitSettingThreshold() {
        needCallbackSettingThreshold = false;
        mSettingPresenter.exitPage(ReactNativePage.Page.SETTING_THRESHOLD);
    }

    /**
     * Threshold and switch methods reply with one map argument instead of a boolean. Failure is
     * signalled by state false plus a msg string, here the missing-device message.
     */
    @ReactMethod
    public void rnGetThresholdAll(String device_id, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(device_id);
        if (list != null && list.size() > 0) {
            mSettingPresenter.getThresholdAll(list.get(0), callback);

        } else {
            synchronized (this) {
                if (needCallbackSettingThreshold) {
                    try {
                        WritableMap result = Arguments.createMap();
                        result.putBoolean("state", false);
                        result.putString("msg", "设备不存在");
                        callback.invoke(result);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "rnGetThresholdAll RuntimeException:" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Forwards the presenter's result map unchanged while the threshold page is open.
     */
    @Override
    public void getThresholdAllCallBack(WritableMap result, Callback callback) {
        synchronized (this) {
            if (needCallbackSettingThreshold) {
                try {
                    callback.invoke(result);

                } catch (RuntimeException e) {
                    Logger.e(TAG, "getThresholdAllCallBack RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * The ReadableArray is handed to the presenter without a null or size check, unlike
     * rnSetAllSwitchParam.
     */
    @ReactMethod
    private void rnSetThresholdAll(String device_id, ReadableArray param, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(device_id);
        if (list != null && list.size() > 0) {
            mSettingPresenter.setThresholdAll(list.get(0), param, callback);
        } else {
            synchronized (this) {
                if (needCallbackSettingThreshold) {
                    try {
                        WritableMap result = Arguments.createMap();
                        result.putBoolean("state", false);
                        result.putString("msg", "设备不存在");
                        callback.invoke(result);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "rnSetThresholdAll RuntimeException:" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Forwards the presenter's result map unchanged while the threshold page is open.
     */
    @Override
    public void setThresholdAllCallBack(WritableMap result, Callback callback) {
        synchronized (this) {
            if (needCallbackSettingThreshold) {
                try {
                    callback.invoke(result);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "setThresholdAllCallBack RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * Opens the switch page state that all switch replies below depend on.
     */
    @ReactMethod
    private void rnEnterDeviceSwitchPage() {
        synchronized (this) {
            needCallbackDeviceSwitch = true;
            mSettingPresenter.enterPage(ReactNativePage.Page.DEVICE_SWITCH);
        }
    }

    /**
     * Clears the switch flag, notifies the presenter and acknowledges with a no-argument callback.
     */
    @ReactMethod
    private void rnExitDeviceSwitchPage(Callback callback) {
        synchronized (this) {
            needCallbackDeviceSwitch = false;
            mSettingPresenter.exitPage(ReactNativePage.Page.DEVICE_SWITCH);
            callback.invoke();
            Logger.i(TAG, "rnExitDeviceSwitchPage needCallbackDeviceSwitch = " + needCallbackDeviceSwitch);
        }

    }

    /**
     * Same as rnExitDeviceSwitchPage without the acknowledgement.
     */
    @ReactMethod
    private void rnExitDeviceSwitch() {
        needCallbackDeviceSwitch = false;
        mSettingPresenter.exitPage(ReactNativePage.Page.DEVICE_SWITCH);
    }

    /**
     * With a known device, the reply comes later through getAllSwitchParamCallback; otherwise the
     * missing-device error map is sent, if the page is open.
     */
    @ReactMethod
    private void rnGetAllSwitchParam(String device_id, Callback callback) {

        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(device_id);
        if (list != null && list.size() > 0) {
            mSettingPresenter.getAllSwitchParam(list.get(0), callback);

        } else {
            synchronized (this) {
                if (needCallbackDeviceSwitch) {
                    try {
                        WritableMap result = Arguments.createMap();
                        result.putBoolean("state", false);
                        result.putString("msg", "设备不存在");
                        callback.invoke(result);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "rnGetAllSwitchParam RuntimeException:" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Logs the flag state at error level on every call, even when the result is delivered
     * normally.
     */
    @Override
    public void getAllSwitchParamCallback(WritableMap result, Callback callback) {
        synchronized (this) {
            Logger.e(TAG,"getAllSwitchParamCallback needCallbackDeviceSwitch:"+needCallbackDeviceSwitch);
            if (needCallbackDeviceSwitch) {
                try {
                    Logger.e(TAG,"getAllSwitchParamCallback callback.invoke(map)");
                    callback.invoke(result);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "getAllSwitchParamCallback RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * One error map is filled in by whichever check fails, and a single guarded delivery at the
     * end sends it. For example, a known device with an empty array gets the parameter-error
     * message, while an unknown device gets the missing-device message.
     */
    @ReactMethod
    private void rnSetAllSwitchParam(String device_id, ReadableArray param, Callback callback) {
        WritableMap errorResult = Arguments.createMap();
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(device_id);
        if (list != null && list.size() > 0) {
            // A null or zero-length array is rejected here before reaching the presenter.
            if (param == null || param.size() <= 0) {
                errorResult.putBoolean("state", false);
                errorResult.putString("msg", "参数错误");
            } else {
                mSettingPresenter.setAllSwitchParam(list.get(0), param, callback);
                // Returning here keeps the shared error delivery below from also invoking the
                // callback that the presenter now owns.
                return;
            }
        } else {
            errorResult.putBoolean("state", false);
            errorResult.putString("msg", "设备不存在");
        }
        // Reached only on the two error paths; the error is still dropped if the switch page is
        // closed.
        synchronized (this) {
            if (needCallbackDeviceSwitch) {
                try {
                    callback.invoke(errorResult);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "rnSetAllSwitchParam RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * Forwards the presenter's result map unchanged while the switch page is open.
     */
    @Override
    public void setAllSwitchParamCallback(WritableMap result, Callback callback) {
        synchronized (this) {
            if (needCallbackDeviceSwitch) {
                try {
                    callback.invoke(result);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "setAllSwitchParamCallback RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * type and switchStatus go to the presenter as given; with no device, the missing-device error
     * map is sent if the page is open.
     */
    @ReactMethod
    private void rnSetSwitch(String device_id, int type, int switchStatus, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(device_id);
        if (list != null && list.size() > 0) {
            mSettingPresenter.setSwitch(list.get(0), type, switchStatus, callback);
        } else {
            synchronized (this) {
                if (needCallbackDeviceSwitch) {
                    try {
                        WritableMap result = Arguments.createMap();
                        result.putBoolean("state", false);
                        result.putString("msg", "设备不存在");
                        callback.invoke(result);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "rnSetSwitch RuntimeException:" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Forwards the presenter's result map unchanged while the switch page is open.
     */
    @Override
    public void setSwitchCallback(WritableMap result, Callback callback) {
        synchronized (this) {
            if (needCallbackDeviceSwitch) {
                try {
                    callback.invoke(result);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "setSwitchCallback RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * Asks the presenter to refresh one switch type; the reply comes later through
     * refreshSwitchCallback.
     */
    @ReactMethod
    private void rnRefreshSwitch(String device_id, int switchType, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(device_id);
        if (list != null && list.size() > 0) {
            mSettingPresenter.refreshSwitch(list.get(0), switchType, callback);
        } else {
            synchronized (this) {
                if (needCallbackDeviceSwitch) {
                    try {
                        WritableMap result = Arguments.createMap();
                        result.putBoolean("state", false);
                        result.putString("msg", "设备不存在");
                        callback.invoke(result);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "rnRefreshSwitch RuntimeException:" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Forwards the presenter's result map unchanged while the switch page is open.
     */
    @Override
    public void refreshSwitchCallback(WritableMap result, Callback callback) {
        synchronized (this) {
            if (needCallbackDeviceSwitch) {
                try {
                    callback.invoke(result);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "refreshSwitchCallback RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * Unlike the other switch methods, its replies are booleans: (false) for an unknown device,
     * and the presenter's Boolean later through deleteSwitchCallback.
     */
    @ReactMethod
    private void rnDelete(String device_id, int type, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(device_id);
        if (list != null && list.size() > 0) {
            mSettingPresenter.deleteSwitch(list.get(0), type, callback);
        } else {
            synchronized (this) {
                if (needCallbackDeviceSwitch) {
                    try {
                        callback.invoke(false);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "rnDelete RuntimeException:" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Passes the presenter's Boolean through as the single callback argument while the switch page
     * is open.
     */
    @Override
    public void deleteSwitchCallback(Boolean result, Callback callback) {
        synchronized (this) {
            if (needCallbackDeviceSwitch) {
                try {
                    callback.invoke(result);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "deleteSwitchCallback RuntimeException:" + e.toString());
                }
            }
        }
    }

    /**
     * The returned string is the name under which JavaScript finds this module in NativeModules,
     * so changing it breaks every JavaScript caller.
     */
    @Override
    public String getName() {
        return "SettingModule";
    }


}
