/*
 * Implements the device model behind a React Native bridge. It fetches share notices and the
 * bound-device list from an IoT cloud API, reconciles that list with the local device table, and
 * polls devices one at a time for current readings and history through device requests. Each
 * public method wraps its work in an RxJava Observable subscribed on the IO scheduler, and turns
 * its outcomes into a WritableMap with a "state" flag that is passed to onSuccess. getDevice
 * stores the list that getCur walks through, with curDataDeviceNum as a round-robin cursor. Each
 * getCur call chains a key lookup, getNickname and deviceListGetCur, and the asynchronous steps
 * deliver only while isGettingDeviceCur is true.
 */
package com.ixmera.android.aqlite.model.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.bean.db.HisDataBean;
import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.user.GetBindInfoRequest;
import com.ixmera.android.aqlite.ble.user.GetDeviceInfoRequest;
import com.ixmera.android.aqlite.ble.user.TLV.BaseTLVRespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData2RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData3RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData4RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData5RequestBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData5RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisData2RequestBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisData2RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisDataRespondBean;
import com.ixmera.android.aqlite.ble.user.TLVRequest;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.dao.HisDataDao;
import com.ixmera.android.aqlite.iot.IotHelper;
import com.ixmera.android.aqlite.model.GetCurCallbackBean;
import com.ixmera.android.aqlite.model.IDeviceModel;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.service.LocalService;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.NetWorkUtils;
import com.ixmera.android.aqlite.util.SendTypeUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DeviceModelImpl implements IDeviceModel {
    private final static String TAG = DeviceModelImpl.class.getSimpleName();

    private Context mContext;
    /**
     * Each asynchronous stage of the getCur chain checks this gate before passing a result on.
     * Clearing it through setGetCur drops the results of work already started; it does not stop
     * that work.
     */
    private boolean isGettingDeviceCur = false;
    /**
     * Devices that getCur polls in turn. getDevice replaces this with the freshly reconciled list,
     * or with the local list when the cloud call fails. It starts empty, so getCur does nothing
     * until getDevice has delivered a result.
     */
    private List<DeviceBean> curDataDeviceList = new ArrayList<>();
    /**
     * Index into curDataDeviceList of the next device getCur will poll. getCur advances it and
     * wraps it to 0. Callbacks read it to flag that a full pass over the list has just finished.
     */
    private int curDataDeviceNum = 0;

    /**
     * The context is kept for the network checks, string resources, device helpers and service
     * start that the polling chain uses.
     */
    public DeviceModelImpl(Context context) {
        mContext = context;
    }

    /**
     * Turns polling delivery on or off, as described for isGettingDeviceCur. It does not reset
     * curDataDeviceNum, so a restarted poll resumes where the cursor stopped.
     */
    @Override
    public void setGetCur(boolean isGetingDeviceCur) {
        this.isGettingDeviceCur = isGetingDeviceCur;
    }

    /**
     * Requests one page of share notices from the cloud and reports it as a map with state, next,
     * msg and array. The network call is made inside Observable.create, so it starts on an IO
     * thread. Failures also go through onSuccess, with state false. Maps from onFailure or a
     * non-200 code carry only state and msg.
     */
    @Override
    public void getShareMessage(int pageNo, int pageSize, OnBaseCallBack<WritableMap> onBaseCallBack) {
        Observable.create(new Observable.OnSubscribe<WritableMap>() {
            @Override
            public void call(Subscriber<? super WritableMap> subscriber) {
                Map<String, Object> params = new HashMap<>();


                //接口调用初始化
                params.put("pageNo", pageNo);
                params.put("pageSize", pageSize);

                // pageNo and pageSize go to the server unchanged. Paging is 1-based here, as the
                // msgGetSum formula below assumes.
                IoTRequest request = new IoTRequestBuilder()
                        .setPath("/uc/getShareNoticeList")
                        .setApiVersion("1.0.8")
                        .setAuthType("iotAuth")
                        .setParams(params)
                        .build();

                // Each branch of this callback emits one map and then completes, so the subscriber
                // below gets a single value per request.
                new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        Logger.e(TAG, "onFailure, getShareMessage fail");
                        WritableMap response = Arguments.createMap();

                        response.putBoolean("state", false);
                        response.putString("msg", e.getLocalizedMessage());

                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                        Logger.e(TAG, "getShareMessage, " + ioTResponse.getLocalizedMsg());

                        // A delivered response can still carry a non-200 code. It is reported like
                        // a failure, with the server's localized message.
                        if (HttpURLConnection.HTTP_OK != ioTResponse.getCode()) {
                            Logger.e(TAG, "getShareMessage ioTResponse.getCode() = " + ioTResponse.getCode());
                            Logger.e(TAG, "getShareMessage ioTResponse.getMessage() = " + ioTResponse.getMessage());
                            Logger.e(TAG, "getShareMessage ioTResponse.getLocalizedMsg() = " + ioTResponse.getLocalizedMsg());

                            WritableMap response1 = Arguments.createMap();

                            response1.putBoolean("state", false);
                            response1.putString("msg", ioTResponse.getLocalizedMsg());

                            subscriber.onNext(response1);
                            subscriber.onCompleted();
                        } else {
                            Object data = ioTResponse.getData();

                            int msgTotal = 0;
                            // These locals shadow the method's pageNo and pageSize parameters, so
                            // the paging math uses the values echoed back in the response, not the
                            // ones that were sent.
                            int pageNo = 0;
                            int pageSize = 0;
                            int msgGetSum = 0;
                            Boolean hasNextPage = false;
                            int msgCount = 0;
                            int status = 0;
                            int isReceiver = 0;
                            Long gmtCreate = 0L;
                            Long gmtModified = 0L;
                            String deviceName = "";
                            String initiatorAlias = "";
                            String receiverAlias = "";
                            String recordId = "";

                            WritableArray shareMessageArray = Arguments.createArray();
                            WritableMap msgMap;

                            try {
                                // The payload is cast to JSONObject. A missing key throws
                                // JSONException and lands in the catch below, which sends state
                                // false, next false and a null array.
                                msgTotal = ((JSONObject) data).getInt("total");

                                pageNo = ((JSONObject) data).getInt("pageNo");
                                pageSize = ((JSONObject) data).getInt("pageSize");
                                JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                                msgCount = jsonArray.length();

                                // Number of notices received up to and including this page.
                                // Example: pageNo 3, pageSize 10 and 4 items give 2*10+4 = 24.
                                // With total 30 there is a next page; with total 24 there is not.
                                msgGetSum = (pageNo - 1) * pageSize + msgCount;

                                Logger.i(TAG, "msgTotal = " + msgTotal + " pageNo = " + pageNo + " pageSize = " + pageSize + " msgCount = " + msgCount + " msgGetSum = " + msgGetSum);

                                if (msgGetSum < msgTotal)
                                    hasNextPage = true;
                                else
                                    hasNextPage = false;

                                // Each element is read field by field. getInt, getLong and
                                // getString throw if a field is absent, so one incomplete notice
                                // fails the whole page.
                                for (int i = 0; i < msgCount; i++) {
                                    status = ((JSONObject) jsonArray.get(i)).getInt("status");
                                    isReceiver = ((JSONObject) jsonArray.get(i)).getInt("isReceiver");
                                    gmtCreate = ((JSONObject) jsonArray.get(i)).getLong("gmtCreate");
                                    gmtModified = ((JSONObject) jsonArray.get(i)).getLong("gmtModified");
                                    deviceName = ((JSONObject) jsonArray.get(i)).getString("deviceName");
                                    initiatorAlias = ((JSONObject) jsonArray.get(i)).getString("initiatorAlias");
                                    receiverAlias = ((JSONObject) jsonArray.get(i)).getString("receiverAlias");
                                    recordId = ((JSONObject) jsonArray.get(i)).getString("recordId");

                                    msgMap = Arguments.createMap();

                                    msgMap.putInt("isReceiver", isReceiver);
                                    msgMap.putInt("status", status);
                                    // Server times are in milliseconds. They are divided by 1000
                                    // and narrowed to int seconds before crossing the bridge; for
                                    // example, 5500 ms becomes 5.
                                    msgMap.putInt("gmtCreate", (int) (gmtCreate / 1000));
                                    msgMap.putInt("gmtModified", (int) (gmtModified / 1000));
                                    msgMap.putString("deviceName", deviceName);
                                    msgMap.putString("initiatorAlias", initiatorAlias);
                                    msgMap.putString("receiverAlias", receiverAlias);
                                    msgMap.putString("recordId", recordId);

                                    shareMessageArray.pushMap(msgMap);
                                }

                                // On this success path the map carries all four keys, and next
                                // tells the caller whether to request the following page.
                                WritableMap response2 = Arguments.createMap();

                                response2.putBoolean("state", true);
                                response2.putBoolean("next", hasNextPage);
                                response2.putString("msg", ioTResponse.getLocalizedMsg());
                                response2.putArray("array", shareMessageArray);

                                subscriber.onNext(response2);
                                subscriber.onCompleted();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                WritableMap response3 = Arguments.createMap();

                                response3.putBoolean("state", false);
                                response3.putBoolean("next", false);
                                response3.putString("msg", e.getLocalizedMessage());
                                response3.putArray("array", null);

                                subscriber.onNext(response3);
                                subscriber.onCompleted();
                            }
                        }
                    }
                });

            }
        })
        .subscribeOn(Schedulers.io())
                .subscribe((writableMap -> {
                    // No observeOn is applied, so this runs on whichever thread the IoT callback
                    // invokes onNext from, not necessarily the main thread.
                    onBaseCallBack.onSuccess(writableMap);
                }));
    }

    /**
     * Builds the device list for the UI. It first prepares a fallback from the local table, then
     * asks the cloud for the account's bindings, rewrites the local table to match them, and
     * returns the sorted result. On each reported path curDataDeviceList is set to the list that
     * was returned, so the next getCur cycle polls the same devices the UI shows.
     */
    @Override
    public void getDevice(OnBaseCallBack<WritableMap> onBaseCallBack) {
        // One map is shared by all outcome branches. Only one branch runs per request, so its keys
        // are written once before being emitted.
        WritableMap writableMap = Arguments.createMap();

        Observable.create(new Observable.OnSubscribe<WritableMap>() {
            @Override
            public void call(Subscriber<? super WritableMap> subscriber) {
                // The fallback keeps only rows with a non-empty iotId. Rows without one are left
                // out of the fallback result and, on cloud failure, out of the polling list too.
                List<DeviceBean> deviceListAll = DeviceDao.getInstance().getQueryAll(DeviceBean.class);
                List<DeviceBean> localDeviceList = new ArrayList<>();

                for (int i = 0; i < deviceListAll.size(); i++) {
                    if (deviceListAll.get(i).getIotId() != null && deviceListAll.get(i).getIotId().length() > 0) {
                        localDeviceList.add(deviceListAll.get(i));
                    }
                }
                // Sorted by nickname or device ID with String.compareTo, which is case-sensitive,
                // so uppercase names sort before lowercase ones.
                Collections.sort(localDeviceList, new Comparator<DeviceBean>() {
                    @Override
                    public int compare(DeviceBean lhs, DeviceBean rhs) {
                        return lhs.getNicknameOrDeviceID().compareTo(rhs.getNicknameOrDeviceID());
                    }
                });

                WritableArray localDeviceArray = Arguments.createArray();
                for (int i = 0; i < localDeviceList.size(); i++) {
                    WritableMap deviceMap = Arguments.createMap();
                    deviceMap.putString("deviceID", localDeviceList.get(i).getDeviceId());
                    deviceMap.putString("nickname", localDeviceList.get(i).getNickname());
                    deviceMap.putString("nicknameOrDeviceID", localDeviceList.get(i).getNicknameOrDeviceID());
                    // temp is always empty here. The maps that getCur later reports carry their
                    // own temp key for the same deviceID.
                    deviceMap.putString("temp", "");

                    localDeviceArray.pushMap(deviceMap);
                }

                //接口调用初始化
                Map params = new HashMap<>();
                // Only page 1, with up to 100 bindings, is requested. total and pageSize from the
                // reply are logged, but no further pages are fetched.
                params.put("pageNo",1);//页码
                params.put("pageSize",100);//分页大小

                IoTRequest request = new IoTRequestBuilder()
                        .setPath("/uc/listBindingByAccount")
                        .setApiVersion("1.0.8")
                        .setAuthType("iotAuth")
                        .setParams(params)
                        .build();
                new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        // On transport failure the local fallback list is returned and also
                        // becomes the polling list. The assignment follows the emission, so a
                        // getCur started from inside onSuccess would still see the previous list.
                        Logger.e(TAG, "getDevice onFailure");
                        writableMap.putBoolean("state", false);
                        writableMap.putString("msg", e.getMessage());
                        writableMap.putArray("array", localDeviceArray);

                        subscriber.onNext(writableMap);
                        subscriber.onCompleted();

                        curDataDeviceList = localDeviceList;
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                        Logger.d(TAG, "getDevice onResponse ok");

                        String iotId = "";
                        String deviceName = "";
                        String nickName = "";
                        int owned = 0;

                        int total = 0;
                        int pageSize = 0;

                        // A non-200 code is handled like a transport failure: the local list is
                        // reported with state false and the server message.
                        if(HttpURLConnection.HTTP_OK != ioTResponse.getCode()){
                            Logger.e(TAG, "getDevice onResponse ioTResponse.getCode() = " + ioTResponse.getCode() + " ioTResponse.getMessage() = " + ioTResponse.getMessage());
                            writableMap.putBoolean("state", false);
                            writableMap.putString("msg", ioTResponse.getMessage());
                            writableMap.putArray("array", localDeviceArray);

                            subscriber.onNext(writableMap);
                            subscriber.onCompleted();

                            curDataDeviceList = localDeviceList;
                        } else {
                            Object data = ioTResponse.getData();

                            Logger.i(TAG, "getDevice data = " + data.toString());

                            try {
                                total = ((JSONObject) data).getInt("total");
                                pageSize = ((JSONObject) data).getInt("pageSize");

                                Logger.i(TAG, "getDevice total = " + total + " pageSize = " + pageSize);

                                JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");

                                WritableArray iotDeviceArray = Arguments.createArray();
                                WritableMap iotDeviceMap;

                                List<DeviceBean> iotDeviceList = new ArrayList<>();
                                List<DeviceBean> deviceByDeviceNameList;
                                DeviceBean deviceInfoBean;

                                // Each binding is matched to the local table by deviceName, which
                                // serves as the local device ID. The loop builds iotDeviceList,
                                // the set of rows the table will hold afterwards.
                                for(int i = 0; i < jsonArray.length(); i++ ){
                                    iotId = ((JSONObject) jsonArray.get(i)).getString("iotId");
                                    deviceName = ((JSONObject) jsonArray.get(i)).getString("deviceName");
                                    owned = ((JSONObject) jsonArray.get(i)).getInt("owned");


                                    nickName = "";
                                    // nickName is optional in the payload. The serialized object
                                    // is tested for the key first because getString throws when it
                                    // is absent.
                                    if (((JSONObject) jsonArray.get(i)).toString().contains("\"nickName\"")) {
                                        nickName = ((JSONObject) jsonArray.get(i)).getString("nickName");
                                    }

                                    Logger.i(TAG, "getDevice i = " + i + " iotId = " + iotId + " deviceName = " + deviceName + " nickName = " + nickName + " owned = " + owned);

                                    // A null or empty result marks a binding that has no local row
                                    // yet.
                                    deviceByDeviceNameList = DeviceDao.getInstance().getDeviceById(deviceName);
                                    if(deviceByDeviceNameList == null || deviceByDeviceNameList.size() <= 0){//新的设备
                                        // New bindings whose name starts with VD_ are skipped, so
                                        // they never reach the table or the result. Other new
                                        // bindings get a fresh bean with name, ID, iotId and owned
                                        // set, and every other field left at its default.
                                        if(!deviceName.startsWith("VD_")){//不是虚拟设备
                                            deviceInfoBean = new DeviceBean();
                                            deviceInfoBean.setDeviceName(deviceName);
                                            deviceInfoBean.setDeviceId(deviceName);
                                            deviceInfoBean.setIotId(iotId);
                                            deviceInfoBean.setDeviceOwned(owned);

                                            iotDeviceList.add(deviceInfoBean);
                                        }
                                    } else {
                                        // If several rows share the ID, only the first is used.
                                        deviceInfoBean = deviceByDeviceNameList.get(0);
                                        String deviceName1 = deviceInfoBean.getDeviceName();//数据库中的deviceName  iot或者虚拟的
                                        // The prefix is tested on the stored name, not on the
                                        // cloud name. A matching row is deleted and left out of
                                        // iotDeviceList.
                                        if (deviceName1.startsWith("VD_")) {//当前是虚拟设备，要删除
                                            Logger.i(TAG, "getDevice 删除数据库中的虚拟设备");
                                            DeviceDao.getInstance().delete(deviceName1);

                                        } else {//是iot设备，进行更新
                                            // Existing rows keep their stored fields, such as key,
                                            // nickname and history times. Only iotId and ownership
                                            // are refreshed from the cloud.
                                            deviceInfoBean.setIotId(iotId);
                                            deviceInfoBean.setDeviceOwned(owned);

                                            iotDeviceList.add(deviceInfoBean);
                                        }
                                    }
                                }
                                Logger.i(TAG, "getDevice device list = " + iotDeviceList.toString());

                                //更新数据库
                                DeviceDao.getInstance().delete(DeviceBean.class);
                                // The whole table is cleared before the reconciled list is written
                                // back, so any local device absent from this reply is dropped. The
                                // insert must follow the delete; in the other order the delete
                                // would wipe the rows just written.
                                DeviceDao.getInstance().insertAll(iotDeviceList);

                                // The list is sorted only after the database write, in the same
                                // case-sensitive order as the fallback list.
                                Collections.sort(iotDeviceList, new Comparator<DeviceBean>() {
                                    @Override
                                    public int compare(DeviceBean lhs, DeviceBean rhs) {
                                        return lhs.getNicknameOrDeviceID().compareTo(rhs.getNicknameOrDeviceID());
                                    }
                                });
                                //用于返回消息的列表
                                for (int i = 0; i < iotDeviceList.size(); i ++){
                                    iotDeviceMap = Arguments.createMap();
                                    iotDeviceMap.putString("deviceID", iotDeviceList.get(i).getDeviceId());
                                    iotDeviceMap.putString("nickname", iotDeviceList.get(i).getNickname());
                                    iotDeviceMap.putString("nicknameOrDeviceID", iotDeviceList.get(i).getNicknameOrDeviceID());
                                    // owned appears only in the cloud-backed result; the fallback
                                    // entries carry no owned key.
                                    iotDeviceMap.putInt("owned", iotDeviceList.get(i).getDeviceOwned());
                                    iotDeviceMap.putString("temp", "");

                                    iotDeviceArray.pushMap(iotDeviceMap);
                                }
                                writableMap.putBoolean("state", true);
                                writableMap.putString("msg", "success");
                                writableMap.putArray("array", iotDeviceArray);

                                subscriber.onNext(writableMap);
                                subscriber.onCompleted();

                                // The polling list becomes the sorted reconciled list, so getCur
                                // visits devices in the order the UI shows them.
                                curDataDeviceList = iotDeviceList;
                            } catch (JSONException e) {
                                // A malformed payload falls back to the local list built before
                                // the request. If the exception came after a VD_ row was deleted
                                // in the loop, that deletion has already happened.
                                e.printStackTrace();
                                writableMap.putBoolean("state", false);
                                writableMap.putString("msg", e.getMessage());
                                writableMap.putArray("array", localDeviceArray);

                                subscriber.onNext(writableMap);
                                subscriber.onCompleted();

                                curDataDeviceList = localDeviceList;
                            }
                        }
                    }
                });
            }
        })
        .subscribeOn(Schedulers.io())
        .subscribe((map) -> {
            onBaseCallBack.onSuccess(map);
        });

    }

    /**
     * Polls one device per call, cycling through curDataDeviceList. It picks the device at the
     * cursor, advances the cursor, and makes sure the device's key is stored, asking the device
     * for bind info if not. It then hands off to getNickname and deviceListGetCur. The result
     * reaches onBaseCallBack with a flag that is true when the cursor has wrapped to 0, computed
     * at delivery time.
     */
    @Override
    public void getCur(OnBaseCallBack<GetCurCallbackBean> onBaseCallBack) {
        Logger.i(TAG, "getCur curDataDeviceNum = " + curDataDeviceNum + " curDataDeviceList.size() = " + curDataDeviceList.size());

        // An empty list, or a cursor past the end after the list shrank, resets the cursor and
        // returns without calling the callback. The caller then gets no result for this tick.
        if (curDataDeviceList.size() == 0 || curDataDeviceNum >= curDataDeviceList.size()) {
            curDataDeviceNum = 0;
            return;
        }

        String deviceID;

        // Any failure while reading the device resets the cursor and returns with no callback.
        try {
            deviceID = curDataDeviceList.get(curDataDeviceNum).getDeviceId();
            Logger.i(TAG, "getCur deviceID = " + deviceID);
        } catch (Exception e) {
            Logger.i(TAG,"获取设备实时数据异常！");
            curDataDeviceNum = 0;
            return;
        }

        // The cursor moves before the asynchronous work starts. Example with 3 devices: cursor 2
        // polls the third device, becomes 3 and wraps to 0, so that result is flagged as last;
        // cursor 0 becomes 1 and is not flagged. With a single device the cursor is always 0 after
        // this step.
        curDataDeviceNum = curDataDeviceNum + 1;
        if (curDataDeviceNum >= curDataDeviceList.size()) {
            curDataDeviceNum = 0;
        }

        // The bean is reloaded from the table by ID, so the key and timestamps used below are the
        // stored ones, not those held in curDataDeviceList.
        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceID);
        if(deviceBeanList != null && deviceBeanList.size() > 0) {
            DeviceBean deviceBean = deviceBeanList.get(0);

            // Runs on the calling thread with the stored iotId, before the Observable is created.
            IotHelper.getInstance(mContext).initPanel(deviceBean.getIotId());

            //先获取ip、端口、秘钥
            Observable.create(new Observable.OnSubscribe<WritableMap>() {
                @Override
                public void call(Subscriber<? super WritableMap> subscriber) {
                    // A missing or empty key means the bind info has not been stored, so it is
                    // requested first. Otherwise the chain continues at once with state true.
                    if (deviceBean.getKey() == null || deviceBean.getKey().length() <= 0) {
                        Logger.i(TAG,"本地没有设备的key");
                        String localIp = "0.0.0.0";
                        if (NetWorkUtils.isWifiConnect(mContext)) {
                            localIp = NetWorkUtils.getLocalIpAddress(mContext);
                        }
                        // The request carries the user ID and this phone's IP and port, and is
                        // addressed by deviceID. Each branch of its listener emits one map and
                        // completes.
                        IotHelper.getInstance(mContext).sendRequest(new GetBindInfoRequest(MainApplication.getUserId_2(), localIp,(short)MainApplication.getPort(), new BResponseListener<GetBindInfoRequest.GetBindInfoRsp>() {
                            @Override
                            public void onResponse(GetBindInfoRequest.GetBindInfoRsp response) {
                                if(response != null) {
                                    BtLogger.i(TAG,response.toString());

                                    // Statuses 0 and 32 are both accepted. Any other status stops
                                    // the chain with state false and the status number in msg.
                                    if(response.getStatus() != 0 && response.getStatus() != 32) {
                                        WritableMap resurtMap3 = Arguments.createMap();
                                        resurtMap3.putBoolean("state", false);
                                        resurtMap3.putString("msg", "state:" + (int) response.getStatus());
                                        resurtMap3.putString("deviceID", deviceID);

                                        subscriber.onNext(resurtMap3);
                                        subscriber.onCompleted();
                                    } else {
                                        DeviceBean iotDeviceInfoBean = new DeviceBean();

                                        // If no row exists for deviceID, a new bean with the
                                        // returned fields is inserted; otherwise the stored row
                                        // gets them and is updated. BytesUtils turns the key bytes
                                        // into a string before storage.
                                        List<DeviceBean> deviceById = DeviceDao.getInstance().getDeviceById(deviceID);
                                        if (deviceById == null || deviceById.size() <= 0) {
                                            iotDeviceInfoBean.setDeviceName(response.getDeviceName());
                                            iotDeviceInfoBean.setKey(BytesUtils.bytes2String(response.getKey()));
                                            iotDeviceInfoBean.setIpAddress(response.getIp());
                                            iotDeviceInfoBean.setPort(response.getPort());
                                            iotDeviceInfoBean.setVersion(response.getVersion());

                                            Logger.i(TAG, "deviceListCurData GetBindInfoRequest.GetBindInfoRsp insert deviceBean = " + iotDeviceInfoBean.toString());
                                            DeviceDao.getInstance().insert(iotDeviceInfoBean);
                                        } else {
                                            iotDeviceInfoBean = deviceById.get(0);

                                            iotDeviceInfoBean.setDeviceName(response.getDeviceName());
                                            iotDeviceInfoBean.setKey(BytesUtils.bytes2String(response.getKey()));
                                            iotDeviceInfoBean.setIpAddress(response.getIp());
                                            iotDeviceInfoBean.setPort(response.getPort());
                                            iotDeviceInfoBean.setVersion(response.getVersion());

                                            Logger.i(TAG, "deviceListCurData GetBindInfoRequest.GetBindInfoRsp update deviceBean = " + iotDeviceInfoBean.toString());
                                            DeviceDao.getInstance().update(iotDeviceInfoBean);
                                        }
                                        Logger.i(TAG, iotDeviceInfoBean.toString());
                                        // Success carries only state; the later stages need
                                        // nothing else from this step.
                                        WritableMap resurtMap2 = Arguments.createMap();
                                        resurtMap2.putBoolean("state", true);
                                        subscriber.onNext(resurtMap2);
                                        subscriber.onCompleted();
                                    }
                                } else {
                                    // A null response is reported as a parse failure for this
                                    // deviceID.
                                    Logger.i(TAG, "GetBindInfoRequest 解析失败");
                                    WritableMap resurtMap3 = Arguments.createMap();
                                    resurtMap3.putBoolean("state", false);
                                    resurtMap3.putString("msg", "解析失败");
                                    resurtMap3.putString("deviceID", deviceID);
                                    subscriber.onNext(resurtMap3);
                                    subscriber.onCompleted();
                                }
                            }

                            // A request error ends this device's poll, with the exception type as
                            // msg.
                            @Override
                            public void onException(BtException.Type type) {
                                Logger.i(TAG, "GetBindInfoRequest error = " + type.toString());
                                WritableMap resurtMap1 = Arguments.createMap();
                                resurtMap1.putBoolean("state", false);
                                resurtMap1.putString("msg", type.toString());
                                resurtMap1.putString("deviceID", deviceID);
                                subscriber.onNext(resurtMap1);
                                subscriber.onCompleted();
                            }
                        },deviceID));
                    } else {
                        WritableMap resurtMap = Arguments.createMap();
                        resurtMap.putBoolean("state", true);
                        subscriber.onNext(resurtMap);
                        subscriber.onCompleted();
                    }
                }
            }).subscribeOn(Schedulers.io())
            .subscribe(new Action1<WritableMap>() {
                @Override
                public void call(WritableMap writableMap) {
                    // Results are dropped if polling was switched off while the request was in
                    // flight.
                    if (isGettingDeviceCur) {
                        // On success the chain moves on to the nickname step. On failure the map,
                        // which already carries deviceID, is reported directly.
                        if (writableMap.getBoolean("state")) {
                            getNickname(deviceBean, onBaseCallBack);
                        } else {
                            onBaseCallBack.onSuccess(new GetCurCallbackBean(writableMap, curDataDeviceNum == 0));
                        }
                    }
                }
            });
        } else {
            // A device missing from the table is reported at once on the calling thread. This path
            // skips the isGettingDeviceCur check that the asynchronous paths apply.
            Logger.i(TAG,"设备id不存在");
            WritableMap resultMap = Arguments.createMap();
            resultMap.putBoolean("state", false);
            resultMap.putString("msg", "设备id不存在");
            resultMap.putString("deviceID", deviceID);
            onBaseCallBack.onSuccess(new GetCurCallbackBean(resultMap, curDataDeviceNum == 0));
        }
    }

    /**
     * Fetches the device's nickname if none is stored, then continues to deviceListGetCur.
     * needRefresh is true only when a new nickname was saved to the table.
     */
    private void getNickname(final DeviceBean deviceBean, OnBaseCallBack<GetCurCallbackBean> onBaseCallBack) {
        Logger.i(TAG,"---getNickname---");

        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // A stored nickname skips the device request, and needRefresh is false.
                if (deviceBean.getNickname() != null && deviceBean.getNickname().length() >0 ) {
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                } else {
                    // SendTypeUtil chooses how to reach the device by ID. If it invokes the
                    // last-argument callback instead, this step reports no refresh.
                    SendTypeUtil.send(mContext, deviceBean.getDeviceId(),
                            new GetDeviceInfoRequest(new BResponseListener<GetDeviceInfoRequest.GetDeviceInfoRsp>() {
                                @Override
                                public void onResponse(GetDeviceInfoRequest.GetDeviceInfoRsp response) {
                                    // Only a non-empty nickname is saved and flagged for refresh.
                                    // A null or empty reply, or any exception, leaves the bean
                                    // unchanged.
                                    if (response != null && response.getNickname() != null && response.getNickname().length() > 0) {
                                        deviceBean.setNickname(response.getNickname());
                                        DeviceDao.getInstance().update(deviceBean);
                                        subscriber.onNext(true);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onNext(false);
                                        subscriber.onCompleted();
                                    }
                                }

                                @Override
                                public void onException(BtException.Type type) {
                                    subscriber.onNext(false);
                                    subscriber.onCompleted();
                                }
                            }, deviceBean.getDeviceId()), () -> {
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    });
                }
            }
        }).subscribeOn(Schedulers.io())
        .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean needRefresh) {
                // Continues only while polling is on; needRefresh is carried into the result map.
                if (isGettingDeviceCur) {
                    deviceListGetCur(deviceBean, needRefresh, onBaseCallBack);
                }
            }
        });
    }

    /**
     * Sends one combined request for current readings and for one type of history. It formats the
     * readings, persists timezone, version and history, and emits a single map for the UI. The
     * per-type last times read at the start mark where the new history records should join the
     * stored ones.
     */
    private void deviceListGetCur (final DeviceBean deviceBean, Boolean needRefresh, OnBaseCallBack<GetCurCallbackBean> onBaseCallBack) {
        Logger.i(TAG,"---deviceListGetCur--- needRefresh = " + needRefresh);

        Observable.create(new Observable.OnSubscribe<WritableMap>() {
            @Override
            public void call(Subscriber<? super WritableMap> subscriber) {
                // The map starts as a parse failure, so a reply without a current-data bean still
                // reports state false. The success path overwrites these keys.
                final WritableMap resultMap = Arguments.createMap();
                resultMap.putBoolean("state", false);
                resultMap.putString("msg", "解析错误");
                resultMap.putString("deviceID", deviceBean.getDeviceId());
                resultMap.putBoolean("needRefresh", needRefresh);

                List beanList = new ArrayList<>();

                Logger.i(TAG, "000 deviceBean.toString() = " + deviceBean.toString());
                // Last times for the six reading types, indexed 0 temperature, 1 pH, 2 TDS, 3 ORP,
                // 4 internal temperature and 5 internal humidity. These are the same codes the
                // history switch below uses. Each call passes the device ID and the time stored on
                // the bean.
                int getTempTime = HisDataDao.getInstance().getLastTime(deviceBean.getDeviceId(), 0, deviceBean.getTempTime());
                int getPhTime = HisDataDao.getInstance().getLastTime(deviceBean.getDeviceId(), 1, deviceBean.getPhTime());
                int getTdsTime = HisDataDao.getInstance().getLastTime(deviceBean.getDeviceId(), 2, deviceBean.getTdsTime());
                int getOrpTime = HisDataDao.getInstance().getLastTime(deviceBean.getDeviceId(), 3, deviceBean.getOrpTime());
                int getInterTempTime = HisDataDao.getInstance().getLastTime(deviceBean.getDeviceId(), 4,deviceBean.getInterTempTime());
                int getInterHumiTime = HisDataDao.getInstance().getLastTime(deviceBean.getDeviceId(), 5,deviceBean.getInterHumiTime());

                Logger.i(TAG, "999888 curandhis getTempTime = " + getTempTime + " getPhTime = " + getPhTime + " getTdsTime = " + getTdsTime + " getOrpTime = "
                        + getOrpTime + " getInterTempTime = "+ getInterTempTime + " getInterHumiTime = " + getInterHumiTime);

                // The request holds two parts in order: current data first, then history.
                beanList.add(new TLVGetCurData5RequestBean());

                int[] timeArray = new int[]{getTempTime, getPhTime, getTdsTime, getOrpTime, getInterTempTime, getInterHumiTime};

                // History is requested for only one type per poll: the type with the smallest last
                // time.
                int minTime = timeArray[0];
                for (int i = 0; i < timeArray.length; i++) {
                    minTime = Math.min(minTime, timeArray[i]);
                }
                byte[] types = new byte[]{0, 0, 0, 0, 0, 0};
                int[] typesTime = new int[]{0, 0, 0, 0, 0, 0};
                // Only the first type holding the minimum is flagged, so ties go to the lowest
                // index. Example: times 600, 300, 300, 900, 1200, 1500 give min 300, types
                // 0,1,0,0,0,0 and typesTime[1] = 300.
                for (int i = 0; i < timeArray.length; i++) {
                    if (minTime == timeArray[i]) {
                        types[i] = 1;
                        typesTime[i] = minTime;
                        break;
                    }
                }

                beanList.add(new TLVGetHisData2RequestBean(types, typesTime));

                // As in getNickname, if SendTypeUtil calls the last argument instead of sending, a
                // failure is reported with the same deviceID and needRefresh.
                SendTypeUtil.send(mContext, deviceBean.getDeviceId(),
                        new TLVRequest(beanList,
                                new BResponseListener<TLVRequest.TLVRps>() {
                                    @Override
                                    public void onResponse(TLVRequest.TLVRps rps) {
                                        // A null reply or an empty list emits the default failure
                                        // map. Beans are handled in list order, so a history bean
                                        // that follows the current-data bean sees the timezone
                                        // just stored from it.
                                        if (rps != null) {
                                            List<BaseTLVRespondBean> rspList = rps.getRspList();

                                            if (rspList != null && rspList.size() > 0) {
                                                for (int j = 0; j < rspList.size();  j++) {
                                                    // The older current-data formats and the first
                                                    // history format are recognised but only logged;
                                                    // they do not change the map.
                                                    if (rspList.get(j) instanceof TLVGetCurData2RespondBean) {
                                                        BtLogger.i(TAG, "获取实时数据版本2");
                                                    } else if (rspList.get(j) instanceof TLVGetCurData3RespondBean) {
                                                        BtLogger.i(TAG, "获取实时数据版本3");
                                                    } else if (rspList.get(j) instanceof TLVGetCurData4RespondBean) {
                                                        BtLogger.i(TAG, "获取实时数据版本4");
                                                    } else if (rspList.get(j) instanceof TLVGetCurData5RespondBean) {
                                                        TLVGetCurData5RespondBean respondBean = ((TLVGetCurData5RespondBean) rspList.get(j));

                                                        Logger.i(TAG, "deviceListCurData " + respondBean.toString());

                                                        // Readings arrive as scaled signed shorts with some
                                                        // reserved values; each one is turned into a display
                                                        // string below.
                                                        short temp = respondBean.getTemp();
                                                        short pHshort = respondBean.getpH();
                                                        short tdsShort = respondBean.getTDS();
                                                        short orpShort = respondBean.getORP();
                                                        short interTempShort = respondBean.getInterTemp();
                                                        short interHumiShort = respondBean.getInterHumi();

                                                        // Every reading starts as "--". For temperature, pH,
                                                        // TDS and ORP, two reserved values keep "--" and a
                                                        // third gives the wrong_insertion text. Each of
                                                        // these sensors has its own set of reserved numbers.
                                                        // The internal sensors reserve only -9999.
                                                        String tempStr = "--";
                                                        String pHStr = "--";
                                                        String tdsStr = "--";
                                                        String orpStr = "--";
                                                        String interTempStr = "--";
                                                        String interHumiStr = "--";

                                                        //温度
                                                        if (temp == (short)-1000 || temp == (short)-9999) {
                                                            tempStr = "--";
                                                        } else if (temp == (short)-2000) {
                                                            tempStr = mContext.getString(R.string.wrong_insertion);
                                                        } else {
                                                            // Temperature is in tenths of a degree: 253 becomes
                                                            // "25.3℃". String.format uses the default locale, so
                                                            // the decimal separator follows the phone's
                                                            // language.
                                                            tempStr = String.format("%.1f", temp / 10.0) + "℃";
                                                        }
                                                        Logger.d(TAG, "温度：" + tempStr);
                                                        //pH
                                                        if (pHshort == (short)-5000 || pHshort == (short)-9999) {
                                                            pHStr = "--";
                                                        } else if (pHshort == (short)-6000) {
                                                            pHStr = mContext.getString(R.string.wrong_insertion);
                                                        } else {
                                                            // pH is in hundredths: 712 becomes "7.12".
                                                            pHStr = String.format("%.2f", pHshort / 100.0);
                                                        }
                                                        Logger.d(TAG, "pH" + pHStr);
                                                        //TDS
                                                        if (tdsShort == (short)-3000 || tdsShort == (short)-9999) {
                                                            tdsStr = "--";
                                                        } else if (tdsShort == (short)-4000) {
                                                            tdsStr = mContext.getString(R.string.wrong_insertion);
                                                        } else {
                                                            // TDS is shown as the raw integer, with no scaling
                                                            // or unit.
                                                            tdsStr = tdsShort + "";
                                                        }
                                                        Logger.d(TAG, "TDS" + tdsStr);
                                                        //ORP
                                                        if (orpShort == (short)-7000 || orpShort == (short)-9999) {
                                                            orpStr = "--";
                                                        } else if (orpShort == (short)-8000) {
                                                            orpStr = mContext.getString(R.string.wrong_insertion);
                                                        } else {
                                                            // ORP, like TDS, is shown unscaled and without a
                                                            // unit.
                                                            orpStr = orpShort + "";
                                                        }
                                                        Logger.d(TAG, "ORP" + orpStr);
                                                        //内部温度
                                                        if (interTempShort == (short)-9999) {
                                                            interTempStr = "--";
                                                        } else {
                                                            // Internal temperature uses hundredths, unlike the
                                                            // water temperature: 2534 gives 25.34, shown as
                                                            // "25.3℃".
                                                            interTempStr = String.format("%.1f", interTempShort / 100.0) + "℃";
                                                        }
                                                        Logger.d(TAG, "interTempStr" + interTempStr);
                                                        //内部湿度
                                                        if (interHumiShort == (short)-9999) {
                                                            interHumiStr = "--";
                                                        } else {
                                                            // Humidity is also in hundredths: 4567 gives 45.67,
                                                            // shown as "45.7%".
                                                            interHumiStr = String.format("%.1f", interHumiShort / 100.0) + "%";
                                                        }
                                                        Logger.d(TAG, "interHumiStr" + interHumiStr);

                                                        // Firmware versions of both chips come from the same
                                                        // reply.
                                                        int stmHardVersion = respondBean.getHardVersionStm32();
                                                        int stmSoftVersion = respondBean.getSoftVersionStm32();
                                                        int wifiHardVersion = respondBean.getHardVersionWiFi();
                                                        int wifiSoftVersion = respondBean.getSoftVersionWiFi();
                                                        int deviceTimezone = respondBean.getDeviceTimezone();

                                                        Logger.i(TAG, "---111 数据库更新设备时区--- ：" + deviceTimezone);
                                                        //时区的更新
                                                        deviceBean.setTimezone(deviceTimezone);
                                                        // The timezone is written to the table before
                                                        // history is handled. The history branch reads it
                                                        // back from the bean for its midnight checks.
                                                        DeviceDao.getInstance().updateTimezone(deviceBean);

                                                        // The stored Wi-Fi software version is read before
                                                        // the setters below overwrite it, so the comparison
                                                        // is old against new.
                                                        int tempSoftVersion = deviceBean.getSoftVersionWiFi();

                                                        deviceBean.setSoftVersionStm32(stmSoftVersion);
                                                        deviceBean.setHardVersionStm32(stmHardVersion);
                                                        deviceBean.setSoftVersionWiFi(wifiSoftVersion);
                                                        deviceBean.setHardVersionWiFi(wifiHardVersion);

                                                        // A Wi-Fi version newer than the stored one starts
                                                        // LocalService with an upgrade_state intent and
                                                        // forces needRefresh to true. This branch does not
                                                        // call updateVersion.
                                                        if (wifiSoftVersion > tempSoftVersion) {
                                                            Intent intent = new Intent("upgrade_state");

                                                            intent.setClass(mContext, LocalService.class);
                                                            intent.putExtra("deviceID", deviceBean.getDeviceId());

                                                            // state 3 and the two versions are sent to
                                                            // LocalService. imageVersion is the new Wi-Fi
                                                            // version because the setters above have already
                                                            // run.
                                                            intent.putExtra("state", 3);
                                                            intent.putExtra("imageVersion", deviceBean.getSoftVersionWiFi());
                                                            intent.putExtra("softVersion", deviceBean.getSoftVersionStm32());

                                                            mContext.startService(intent);

                                                            //有新版本，需要刷新到列表页。
                                                            resultMap.putBoolean("needRefresh", true);
                                                        } else {
                                                            // With no newer version, the stored Wi-Fi version is
                                                            // rewritten and needRefresh keeps the value from
                                                            // getNickname.
                                                            DeviceDao.getInstance().updateVersion(deviceBean.getDeviceId(), deviceBean.getSoftVersionWiFi());

                                                            //无新版本，沿用传入的needRefresh
                                                            resultMap.putBoolean("needRefresh", needRefresh);
                                                        }

                                                        resultMap.putBoolean("state", true);
                                                        resultMap.putString("msg", "success");
                                                        resultMap.putString("deviceID", deviceBean.getDeviceId());
                                                        resultMap.putString("temp", tempStr);
                                                        resultMap.putString("ph", pHStr);
                                                        resultMap.putString("tds", tdsStr);
                                                        resultMap.putString("orp", orpStr);
                                                        resultMap.putString("interTemp", interTempStr);
                                                        resultMap.putString("interHumi", interHumiStr);
                                                        // Internal temperature and humidity are also joined
                                                        // into one field, for example "25.3℃/45.7%", or
                                                        // "--/--" when both are reserved.
                                                        resultMap.putString("tempAndHumi", interTempStr + "/" + interHumiStr);
                                                    } else if (rspList.get(j) instanceof TLVGetHisDataRespondBean) {
                                                        BtLogger.i(TAG, "历史数据协议版本1");
                                                    } else if (rspList.get(j) instanceof TLVGetHisData2RespondBean) {
                                                        // timezone is treated as minutes: it is multiplied
                                                        // by 60 below to shift UTC seconds to local time
                                                        // when looking for midnight.
                                                        int timezone = deviceBean.getTimezone();

                                                        Log.i(TAG, "---zone--- = " + timezone);
                                                        TLVGetHisData2RespondBean respondBean = ((TLVGetHisData2RespondBean) rspList.get(j));

                                                        // The loop treats each run of records with the same
                                                        // type as one group. Each record has a start time in
                                                        // seconds and a length in minutes. Records are laid
                                                        // end to end, and filler records with value -10000
                                                        // are inserted wherever a gap appears. Each group is
                                                        // saved with updateList.
                                                        List<HisDataBean> res = respondBean.getList();

                                                        if (res != null && res.size() > 0) {
                                                            List<HisDataBean> resList = new ArrayList<>();
                                                            int beanType = 0;
                                                            // -1 means no known type has set the expected start
                                                            // yet.
                                                            int lastTime = -1;

                                                            for (int i = 0; i < res.size(); i++) {
                                                                HisDataBean hisDataBean = res.get(i);

                                                                // The first record sets the group's type, and the
                                                                // time read for that type at the top of the method
                                                                // becomes its expected start.
                                                                if (i == 0) {//列表中的第一条
                                                                    beanType = hisDataBean.getType();

                                                                    switch (beanType) {
                                                                        case 0://温度
                                                                            lastTime = getTempTime;
                                                                            break;
                                                                        case 1://pH
                                                                            lastTime = getPhTime;
                                                                            break;
                                                                        case 2://TDS
                                                                            lastTime = getTdsTime;
                                                                            break;
                                                                        case 3://ORP
                                                                            lastTime = getOrpTime;
                                                                            break;
                                                                        case 4://内部温度
                                                                            lastTime = getInterTempTime;
                                                                            break;
                                                                        case 5://内部湿度
                                                                            lastTime = getInterHumiTime;
                                                                            break;
                                                                    }

                                                                    Logger.i(TAG, "第一条历史数据 beanType = " + beanType + " lastTime(1) = " + lastTime);

                                                                    //如果是0，需要处理下，是APP端读取的第一条，0代表着第一条
                                                                    if (lastTime == 0) {
                                                                        // A time of 0 means nothing has been read for this
                                                                        // type, so the first record's own reallyTime becomes
                                                                        // the start and no gap is filled in front of it.
                                                                        // That time also becomes the bind time if none is
                                                                        // stored.
                                                                        lastTime = hisDataBean.getReallyTime();
                                                                        Logger.i(TAG, "000 lastTime = " + lastTime);

                                                                        if (deviceBean.getBindTime() == 0 ) {
                                                                            Logger.i(TAG,"---更新绑定时间---");
                                                                            deviceBean.setBindTime(hisDataBean.getReallyTime());
                                                                            DeviceDao.getInstance().updateBindTime(deviceBean);
                                                                        }
                                                                    }

                                                                    // A type outside 0 to 5 leaves lastTime at -1 and
                                                                    // ends the whole loop, so nothing from this reply is
                                                                    // stored.
                                                                    if (lastTime == -1) {//未知类型时lastTime仍为-1，结束
                                                                        Logger.e(TAG, "历史数据获取错误");
                                                                        break;
                                                                    }
                                                                } else {
                                                                    // A new type closes the previous group: its records
                                                                    // are saved and a new list starts, using the
                                                                    // expected start for the new type.
                                                                    if (hisDataBean.getType() != beanType) {//当前类型与之前的类型不同
                                                                        Logger.e(TAG, "------type change------");
                                                                        HisDataDao.getInstance().updateList(resList);
                                                                        resList = new ArrayList<HisDataBean>();

                                                                        beanType = hisDataBean.getType();

                                                                        switch (beanType) {
                                                                            case 0://温度
                                                                                lastTime = getTempTime;
                                                                                break;
                                                                            case 1://pH
                                                                                lastTime = getPhTime;
                                                                                break;
                                                                            case 2://TDS
                                                                                lastTime = getTdsTime;
                                                                                break;
                                                                            case 3://ORP
                                                                                lastTime = getOrpTime;
                                                                                break;
                                                                            case 4://内部温度
                                                                                lastTime = getInterTempTime;
                                                                                break;
                                                                            case 5://内部湿度
                                                                                lastTime = getInterHumiTime;
                                                                                break;
                                                                        }
                                                                        if (lastTime == -1) {
                                                                            Logger.e(TAG, "历史数据获取错误");
                                                                            break;
                                                                        }
                                                                    }
                                                                }

                                                                //按整分钟对齐
                                                                lastTime -= lastTime % 60;

                                                                // Before this comparison, lastTime is rounded down
                                                                // to a whole minute, so 3725 becomes 3720. A record
                                                                // starting exactly there is appended, and the next
                                                                // record is expected at its start plus its length:
                                                                // 3720 plus 5 minutes gives 4020.
                                                                if (hisDataBean.getTime() == lastTime) {//新的时间刚好等于之前的时间
                                                                    resList.add(hisDataBean);
                                                                    Logger.e(TAG, "1111 curandhis typeBeans.add " + hisDataBean.toString());
                                                                    lastTime = hisDataBean.getTime() + hisDataBean.getLength() * 60;
                                                                } else if (hisDataBean.getTime() > lastTime) {//新的时间大于之前的时间

                                                                    // Gaps longer than 255 minutes are filled in steps.
                                                                    // Each filler holds at most 255 minutes and never
                                                                    // crosses local midnight. Example with timezone 0:
                                                                    // lastTime 85800 and a record at 103800 leave a
                                                                    // 300-minute gap. The first step stops at midnight
                                                                    // 86400 after 10 minutes, the second adds 255
                                                                    // minutes to reach 101700, and 35 minutes remain for
                                                                    // the code after the loop.
                                                                    while (hisDataBean.getTime() - lastTime > 255 * 60) {
                                                                        Boolean hasOverDay = false;
                                                                        // Local time is UTC seconds plus timezone minutes
                                                                        // times 60. Midnight is a local time divisible by
                                                                        // 24*3600.
                                                                        int timezoneSeconds = timezone * 60;
                                                                        //定义的结束时间
                                                                        int testTime1 = lastTime + timezoneSeconds;
                                                                        //补齐数据的个数
                                                                        int filleNum = 255;
                                                                        // Steps minute by minute from the expected start, up
                                                                        // to 255 steps. The start itself is never tested,
                                                                        // only the times after it.
                                                                        for (int n = 0; n < filleNum; n++) {
                                                                            testTime1 = testTime1 + 60;
                                                                            if (testTime1 % (24 * 3600) == 0) {//跨0点了
                                                                                hasOverDay = true;
                                                                                Logger.i(TAG, "testTime1 = " + testTime1);
                                                                                break;
                                                                            }
                                                                        }

                                                                        Logger.i(TAG, "hasOverDay = " + hasOverDay);

                                                                        // Midnight was found, so testTime1 is shifted back
                                                                        // to UTC and the filler runs from lastTime up to it,
                                                                        // giving fewer than 255 minutes. In the example the
                                                                        // length is (86400 - 85800) / 60 = 10.
                                                                        if (hasOverDay) {//在这255个数据中跨0点了，为了让每天都是一个数据，所以修改结束时间为0
                                                                            Logger.i(TAG, "APP填充空数据1");
                                                                            testTime1 = testTime1 - timezoneSeconds;
                                                                            HisDataBean firstNullHisDateBean = new HisDataBean();
                                                                            firstNullHisDateBean.setDeviceName(hisDataBean.getDeviceName());
                                                                            firstNullHisDateBean.setTime(lastTime);
                                                                            firstNullHisDateBean.setReallyTime(lastTime);
                                                                            firstNullHisDateBean.setLength((testTime1 - lastTime) / 60);
                                                                            firstNullHisDateBean.setValue((short) -10000);
                                                                            firstNullHisDateBean.setType(hisDataBean.getType());

                                                                            resList.add(firstNullHisDateBean);

                                                                            lastTime = testTime1;
                                                                        } else {//这255个数据不跨天，就100%能补齐那255
                                                                            // No midnight lies within 255 minutes, so a full
                                                                            // 255-minute filler is added and lastTime moves
                                                                            // 255*60 = 15300 seconds on.
                                                                            Logger.i(TAG, "APP填充空数据2");
                                                                            HisDataBean firstNullHisDateBean = new HisDataBean();
                                                                            firstNullHisDateBean.setDeviceName(hisDataBean.getDeviceName());
                                                                            firstNullHisDateBean.setTime(lastTime);
                                                                            firstNullHisDateBean.setReallyTime(lastTime);

                                                                            firstNullHisDateBean.setLength(255);
                                                                            firstNullHisDateBean.setValue((short) -10000);
                                                                            firstNullHisDateBean.setType(hisDataBean.getType());

                                                                            lastTime = lastTime + 60 * 255;
                                                                            resList.add(firstNullHisDateBean);
                                                                        }
                                                                    }

                                                                    //剩下的空数据不足255个，跨0点时先补到0点
                                                                    int nullDataNum = (hisDataBean.getTime() - lastTime) / 60;
                                                                    // The remaining gap, now at most 255 minutes, is
                                                                    // checked once more for local midnight. If one is
                                                                    // found, a filler up to midnight is added and
                                                                    // lastTime moves there. In the example no midnight
                                                                    // lies in the last 35 minutes.
                                                                    int testTime1 = lastTime + (timezone * 60);
                                                                    boolean findOverDay = false;
                                                                    for (int k = 0; k < nullDataNum; k++) {
                                                                        testTime1 = testTime1 + 60;
                                                                        if (testTime1 % (24 * 3600) == 0) {//跨0点了
                                                                            findOverDay = true;
                                                                            Logger.i(TAG, "APP填充空数据3");

                                                                            // The filler length is recomputed as the minutes
                                                                            // from lastTime to midnight in UTC, replacing the
                                                                            // full remaining count.
                                                                            nullDataNum = (testTime1 - (timezone * 60) - lastTime) / 60;

                                                                            HisDataBean secondNullHisDateBean = new HisDataBean();
                                                                            secondNullHisDateBean.setDeviceName(hisDataBean.getDeviceName());
                                                                            secondNullHisDateBean.setTime(lastTime);
                                                                            secondNullHisDateBean.setReallyTime(lastTime);

                                                                            secondNullHisDateBean.setLength(nullDataNum);
                                                                            secondNullHisDateBean.setValue((short) -10000);
                                                                            secondNullHisDateBean.setType(hisDataBean.getType());

                                                                            lastTime = testTime1 - (timezone * 60);
                                                                            resList.add(secondNullHisDateBean);

                                                                            break;
                                                                        }
                                                                    }

                                                                    // A closing filler reaches the record's start unless
                                                                    // the midnight filler already ended exactly there.
                                                                    // In the example it runs 35 minutes, from 101700 to
                                                                    // 103800.
                                                                    if (!findOverDay || lastTime != hisDataBean.getTime()) {//补齐到本条数据的开始时间
                                                                        Logger.i(TAG, "APP填充空数据4");
                                                                        HisDataBean thirdNullHisDateBean = new HisDataBean();
                                                                        thirdNullHisDateBean.setDeviceName(hisDataBean.getDeviceName());
                                                                        thirdNullHisDateBean.setTime(lastTime);
                                                                        thirdNullHisDateBean.setReallyTime(lastTime);

                                                                        thirdNullHisDateBean.setLength((hisDataBean.getTime() - lastTime) / 60);
                                                                        thirdNullHisDateBean.setValue((short) -10000);
                                                                        thirdNullHisDateBean.setType(hisDataBean.getType());

                                                                        lastTime = hisDataBean.getTime();
                                                                        resList.add(thirdNullHisDateBean);
                                                                    }

                                                                    //添加新的时间段的数据
                                                                    lastTime = lastTime + hisDataBean.getLength() * 60;

                                                                    // The record follows its fillers, and lastTime
                                                                    // already points past its end for the next
                                                                    // comparison.
                                                                    resList.add(hisDataBean);
                                                                } else {//脏数据
                                                                    // A record that starts before the expected time
                                                                    // overlaps what came before. It is still kept, and
                                                                    // the expected start jumps to its end.
                                                                    Logger.i(TAG, "本条数据的开始时间小于上一条数据的结束时间!");

                                                                    resList.add(hisDataBean);
                                                                    Logger.e(TAG, "6666 curandhis typeBeans.add " + hisDataBean.toString());
                                                                    lastTime = hisDataBean.getTime() + hisDataBean.getLength() * 60;
                                                                    Logger.i(TAG, "DDDD lastTime = " + lastTime);
                                                                }

                                                                // The last group is saved here; earlier groups were
                                                                // saved when the type changed. A loop left by break
                                                                // skips this save.
                                                                if (i == res.size() - 1) {//当本次取的历史数据记录读取完毕，马上进行存储
                                                                    Logger.i(TAG, "-------结束时存储列表-------");
                                                                    HisDataDao.getInstance().updateList(resList);
                                                                }
                                                            }
                                                        }

                                                        // Each non-zero last time reported by the device
                                                        // replaces the bean's stored time for that type;
                                                        // zero leaves the stored time as it is. The Date
                                                        // built here is used only in the log.
                                                        if (respondBean.getLastTempTime() != 0) {
                                                            Date date = new Date(((long)respondBean.getLastTempTime()) * 1000);
                                                            Logger.i(TAG,"curandhis respondBean.getLastTempTime() = " + respondBean.getLastTempTime() + " " + DateUtil.date2StrFormat(date,"yyyy-MM-dd HH:mm:ss"));

                                                            deviceBean.setTempTime(respondBean.getLastTempTime());
                                                        }

                                                        if (respondBean.getLastPhTime() != 0) {
                                                            Date date = new Date(((long)respondBean.getLastPhTime()) * 1000);
                                                            Logger.i(TAG,"curandhis respondBean.getLastPhTime() = " + respondBean.getLastPhTime() + " " + DateUtil.date2StrFormat(date,"yyyy-MM-dd HH:mm:ss"));

                                                            deviceBean.setPhTime(respondBean.getLastPhTime());
                                                        }

                                                        if (respondBean.getLastTdsTime() != 0) {
                                                            Date date = new Date(((long)respondBean.getLastTdsTime()) * 1000);
                                                            Logger.i(TAG,"curandhis respondBean.getLastTdsTime() = " + respondBean.getLastTdsTime() + " " + DateUtil.date2StrFormat(date,"yyyy-MM-dd HH:mm:ss"));

                                                            deviceBean.setTdsTime(respondBean.getLastTdsTime());
                                                        }

                                                        if (respondBean.getLastOrpTime() != 0) {
                                                            Date date = new Date(((long)respondBean.getLastOrpTime()) * 1000);
                                                            Logger.i(TAG,"curandhis respondBean.getLastOrpTime() = " + respondBean.getLastOrpTime() + " " + DateUtil.date2StrFormat(date,"yyyy-MM-dd HH:mm:ss"));

                                                            deviceBean.setOrpTime(respondBean.getLastOrpTime());
                                                        }

                                                        if (respondBean.getLastInterTempTime() != 0) {
                                                            Date date = new Date(((long)respondBean.getLastInterTempTime()) * 1000);
                                                            Logger.i(TAG,"curandhis respondBean.getLastInterTempTime() = " + respondBean.getLastInterTempTime() + " " + DateUtil.date2StrFormat(date,"yyyy-MM-dd HH:mm:ss"));

                                                            deviceBean.setInterTempTime(respondBean.getLastInterTempTime());
                                                        }

                                                        if (respondBean.getLastInterHumiTime() != 0) {
                                                            Date date = new Date(((long)respondBean.getLastInterHumiTime()) * 1000);
                                                            Logger.i(TAG,"curandhis respondBean.getLastInterHumiTime() = " + respondBean.getLastInterHumiTime() + " " + DateUtil.date2StrFormat(date,"yyyy-MM-dd HH:mm:ss"));

                                                            deviceBean.setInterHumiTime(respondBean.getLastInterHumiTime());
                                                        }

                                                        // All six times are saved together. The next poll
                                                        // reloads the bean from the table and passes these
                                                        // stored times to getLastTime.
                                                        DeviceDao.getInstance().updateGetTime(deviceBean);
                                                    }
                                                }
                                            }
                                        }

                                        // Emitted whether or not a current-data bean was found;
                                        // without one, the default failure map goes out.
                                        subscriber.onNext(resultMap);
                                        subscriber.onCompleted();
                                    }

                                    // A failed request reports the exception type and keeps
                                    // needRefresh from the nickname step, so a newly saved
                                    // nickname still triggers a refresh.
                                    @Override
                                    public void onException(BtException.Type type) {
                                        Logger.i(TAG, "deviceListCurData error = " + type.toString());

                                        resultMap.putBoolean("state", false);
                                        resultMap.putString("msg", type.toString());
                                        resultMap.putString("deviceID", deviceBean.getDeviceId());
                                        resultMap.putBoolean("needRefresh", needRefresh);

                                        subscriber.onNext(resultMap);
                                        subscriber.onCompleted();
                                    }
                                },deviceBean.getDeviceId()),() -> {
                                    // Same failure shape as onException, but with a fixed message
                                    // instead of an exception type.
                                    resultMap.putBoolean("state", false);
                                    resultMap.putString("msg", "发送方式错误");
                                    resultMap.putString("deviceID", deviceBean.getDeviceId());
                                    resultMap.putBoolean("needRefresh", needRefresh);

                                    subscriber.onNext(resultMap);
                                    subscriber.onCompleted();
                                });
            }
        }).subscribeOn(Schedulers.io())
        .subscribe(new Action1<WritableMap>() {
            @Override
            public void call(WritableMap writableMap) {
                if (isGettingDeviceCur) {
                    // The last-of-pass flag is computed at delivery from the cursor as it stands
                    // then, which later getCur calls may already have moved.
                    onBaseCallBack.onSuccess(new GetCurCallbackBean(writableMap, curDataDeviceNum == 0));
                }
            }
        });
    }
}
