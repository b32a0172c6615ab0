/*
 * Turns asynchronous panel service calls into the blocking send that IotDispatcher expects. send
 * records the current request, arms a main-thread timeout, calls sendPackage and waits on a
 * one-count latch. Three paths release that latch: notifyData when a reply matches, iotError on
 * any send, lookup or service failure, and the timeout runnable. All three write the single shared
 * currentBlePacker that send returns, so one request is handled at a time: type 1 means a decoded
 * reply and 0 means failure. A service reply of code 29003 refreshes the credential and resends
 * the request.
 */
package com.ixmera.android.aqlite.iot;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.bean.Device.InvokeServiceRequest;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.ble.core.BaseBlePacker;
import com.ixmera.android.aqlite.ble.core.IBleOperator;
import com.ixmera.android.aqlite.ble.core.IBleSyncTransfer;
import com.ixmera.android.aqlite.ble.core.OnUpRequestListener;
import com.ixmera.android.aqlite.ble.core.PacketDisassemer;
import com.ixmera.android.aqlite.ble.core.base.BRequest;
import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;
import com.ixmera.android.aqlite.ble.utils.DesUtil;
import com.ixmera.android.aqlite.ble.utils.ProtocolUtils;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class IotSyncTransfer implements IBleSyncTransfer {

    private static final String TAG = IotSyncTransfer.class.getSimpleName();
    /**
     * Lazily created singleton. It uses whatever context the first caller passes in.
     */
    private static IotSyncTransfer mIotSyncTransfer;
    /**
     * Device id that panelDevice is bound to. sendPackage calls equals on it, so initPanel must
     * set it before the first send.
     */
    private String iotID;
    private PanelDevice panelDevice;
    /**
     * Milliseconds. This is the wait for every command except command 3.
     */
    private static final int TIME_OUT = 8000;
    /**
     * Posts to the main looper, so the timeout runnable runs on the main thread and not on the
     * dispatcher thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The request send is waiting on. The timeout, iotError and notifyData use it to report
     * exceptions, and it is cleared once send returns.
     */
    private BRequest currentWaitRequest;
    private IBleOperator mBleOperator;
    private Context context;
    /**
     * Replaced on every send. Each release path counts down whichever latch is current.
     */
    private CountDownLatch latch;
    /**
     * Final and shared by all replies. It is also the monitor that notifyData, iotError and the
     * timeout lock on.
     */
    private final BaseBlePacker currentBlePacker = new BaseBlePacker();
    private OnUpRequestListener onUpRequstListener;

    private PacketDisassemer mPacketDisassemer;

    private IotSyncTransfer(Context context) {
        this.context = context;
        mPacketDisassemer = new PacketDisassemer();
    }

    public static IotSyncTransfer getInstance(Context context) {
        if (mIotSyncTransfer == null) {
            synchronized (IotSyncTransfer.class) {
                if (mIotSyncTransfer == null) {
                    mIotSyncTransfer = new IotSyncTransfer(context);
                }
            }
        }
        return mIotSyncTransfer;
    }

    public void initPanel(String iotID){
        // Uses the same class lock as sendPackage, so the id and panel are never swapped halfway
        // through building a request.
        synchronized (IotSyncTransfer.class) {
            this.iotID = iotID;
            panelDevice = new PanelDevice(iotID);
        }
    }

    @Override
    public BaseBlePacker send(BRequest bRequest) {
        currentWaitRequest = bRequest;
        // The latch is created before sendPackage because failures inside it call iotError
        // synchronously. The countDown then lands on this latch, and await returns at once.
        latch = new CountDownLatch(1);
        //命令3的超时为60s，其余命令为TIME_OUT
        if(bRequest.getReqCmdId() == 3){
            // Example: command 3 posts the timeout 60000 ms ahead, while any other command posts
            // it 8000 ms ahead.
            mHandler.postDelayed(timeout, 60 * 1000);
        }else {
            mHandler.postDelayed(timeout, TIME_OUT);
        }
        sendPackage(bRequest);
        // 等待Ack的返回
        if (bRequest.isNeedRsp()) {
            try {
                // An interrupt ends the wait early, and send carries on to clean up and return.
                this.latch.await();
            } catch (InterruptedException e) {
            }
        }

        BtLogger.d(TAG, " remove timeout handler");
        // Removes the pending timeout so it cannot fire later into the next request's latch.
        mHandler.removeCallbacks(timeout);
        currentWaitRequest = null;
        return currentBlePacker;
    }

    private void sendPackage(final BRequest requestBean) {

        synchronized (IotSyncTransfer.class) {
            byte[] data;
            // Takes the request's next packet. A null packet ends this send as an error.
            data = requestBean.getNextPackager();
            if (data == null) {
                BtLogger.d(TAG, " 发送数据包为空 ");
                iotError();
                return;
            }

            // The stored device record for the request's deviceID decides which iotId is used. If
            // no record is found, the request is failed.
            List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(requestBean.deviceID);
            if (deviceBeanList == null || deviceBeanList.size() <= 0) {
                BtLogger.d(TAG, " 发送数据包的deviceID已经被删除 deviceID = " + requestBean.deviceID);
                iotError();
                return;
            }
            if (!iotID.equals(deviceBeanList.get(0).getIotId())) {
                BtLogger.d(TAG, " 底层iotID与发送数据包的deviceID不匹配 底层iotID = " + iotID + " 数据包：deviceID = " +
                        requestBean.deviceID + " iotID = " + deviceBeanList.get(0).getIotId());
                // Rebinds to the device's own iotId when it differs, so the service call goes to
                // that device and not to the one from initPanel.
                iotID = deviceBeanList.get(0).getIotId();
                panelDevice = new PanelDevice(deviceBeanList.get(0).getIotId());
            } else {
                BtLogger.d(TAG, " 底层iotID = " + iotID + " 数据包：deviceID = " +
                        requestBean.deviceID + " iotID = " + deviceBeanList.get(0).getIotId());
            }
            // Builds the invokeService arguments: the iotId, the identifier "iot_protocol", and
            // args holding the request command id as type and the packet as a string.
            InvokeServiceRequest invokeRequest = new InvokeServiceRequest();
            invokeRequest.setIotId(iotID);
            invokeRequest.setIdentifier("iot_protocol");
            BtLogger.d(TAG, " 发送的元数据 -> " + BytesUtils.bytes2String(data));
            Map<String, Object> map = new HashMap<>();
            map.put("type",requestBean.getReqCmdId());
            map.put("data",BytesUtils.bytes2String(data));
            invokeRequest.setArgs(map);
            String svrArgs = JSON.toJSONString(invokeRequest);
            // Without a panel (initPanel never called), the send fails immediately through
            // iotError.
            if (panelDevice != null) {
                //通过面板设备调用iot_protocol服务发送数据
                panelDevice.invokeService(
                        svrArgs,
                        new IPanelCallback() {
                            @Override
                            public void onComplete(boolean success, Object response) {
                                Logger.d(TAG, "sendPackage callService(), request complete," + success);

                                // On failure, the response is cast to AError and its fields are
                                // logged after the error is raised.
                                if (!success) {
                                    iotError();
                                    AError error = (AError) response;
                                    Logger.e(TAG, "error:" + "msg = " + error.getMsg() + " Domain = " + error.getDomain() +
                                            " code = " + error.getCode() + " subDomain = " + error.getSubDomain() +
                                            " subCode = " + error.getSubCode() + " subMsg = " + error.getSubMsg());

                                } else {//发送命令成功
                                    try {
                                        // On success, the response is a JSON string. Code 200
                                        // carries the device reply in data.result_msg, which is
                                        // turned back into bytes and passed to notifyData.
                                        JSONObject data = new JSONObject((String) response);
                                        Logger.d(TAG, "data = " + data.toString());
                                        int code = data.getInt("code");
                                        if (code == 200) {
                                            JSONObject type = data.getJSONObject("data");
                                            String userId = type.getString("result_msg");
                                            byte[] retByteData = BytesUtils.string2Bytes(userId);
                                            Logger.d(TAG, "notifyData deviceID  = " + requestBean.deviceID);
                                            notifyData(retByteData, requestBean.deviceID);
                                        } else {//非200的错误
                                            Logger.d(TAG, "code = " + code);
                                            // For code 29003, the credential is refreshed
                                            // asynchronously and sendPackage runs again for the
                                            // same request. The latch stays held, so the
                                            // still-pending timeout bounds the whole retry.
                                            if (code == 29003) {
                                                // 刷新凭证后重新发送
                                                IoTCredentialManage credentialManage = IoTCredentialManageImpl.getInstance(MainApplication.getContext());
                                                if (credentialManage != null) {
                                                    credentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
                                                        @Override
                                                        public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                                                            Logger.i(TAG, "refresh IoTCredentailData success :" + ioTCredentialData.toString());
                                                            sendPackage(requestBean);
                                                        }

                                                        @Override
                                                        public void onRefreshIoTCredentialFailed(IoTCredentialManageError error) {
                                                            Logger.i(TAG, "refresh IoTCredentailData failed ");
                                                            if (error != null) {
                                                                Logger.i(TAG, "error code is:" + error.errorCode);
                                                            }
                                                            // A failed refresh, or no credential manager, ends
                                                            // the wait through iotError.
                                                            iotError();
                                                        }
                                                    });
                                                } else {
                                                    iotError();
                                                }

                                            } else {
                                                iotError();
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        iotError();
                                    }
                                }

                            }
                        }
                );
            } else {
                iotError();
            }
        }
    }

    @Override
    public void setRequestListener(OnUpRequestListener listener) {
        this.onUpRequstListener = listener;
    }

    /**
     * True once initPanel or a rebind in sendPackage has created a panel.
     */
    public boolean isInit(){
        return panelDevice != null;
    }

    /**
     * Marks the shared packer as failed, reports IOT_ERROR to the waiting request if there is one,
     * and releases the latch.
     */
    private void iotError(){
        currentBlePacker.type = 0;
        if(currentWaitRequest != null){
            currentWaitRequest.onException(BtException.Type.IOT_ERROR);
        }
        synchronized (currentBlePacker) {
            latch.countDown();
        }
    }

    //解析iot返回的数据，命中当前等待的请求时释放等待
    public byte[] notifyData(byte[] data, String deviceID) {
        boolean isWaitRequest = false;
        // Holding the packer's monitor keeps the timeout and iotError from releasing the latch in
        // the middle of a decode.
        synchronized (currentBlePacker) {
            currentBlePacker.data = data;
            currentBlePacker.type = 1;
            BtLogger.i(TAG, " Original CurrentWaitRequest " + currentWaitRequest + "\n GetData :   Cmd -> " + ProtocolUtils.getCmdId(currentBlePacker.data) + "  Detail -> " + BytesUtils.bytes2String(currentBlePacker.data));
            // Command 48 is an error reply. The byte at index 45 selects the exception, with 0x05
            // giving UPGRADING, 0x22 giving USER_NO_EXIST_ERROR and anything else giving
            // ERROR_RESPOND. Type stays 0, and the latch is still released further down.
            if (ProtocolUtils.getCmdId(currentBlePacker.data) == 48){
                currentBlePacker.type = 0;
                BtException.Type error;
                switch(currentBlePacker.data[45]) {
                    case 0x01:
                        Logger.e(TAG, "CRC校验错误");
                        error = BtException.Type.ERROR_RESPOND;
                        break;
                    case 0x02:
                        Logger.e(TAG, "协议标识不存在");
                        error = BtException.Type.ERROR_RESPOND;
                        break;
                    case 0x03:
                        Logger.e(TAG, "设备ID不正确");
                        error = BtException.Type.ERROR_RESPOND;
                        break;
                    case 0x05:
                        Logger.e(TAG, "设备正在升级");
                        error = BtException.Type.UPGRADING;
                        break;
                    case 0x22:
                        Logger.e(TAG, "用户不存在");
                        error = BtException.Type.USER_NO_EXIST_ERROR;
                        break;
                    default:
                        Logger.e(TAG, "未知错误");
                        error = BtException.Type.ERROR_RESPOND;
                        break;
                }
                if (currentWaitRequest != null) currentWaitRequest.onException(error);
            } else {
                try {
                    BytesWriteHelper writeHelper = new BytesWriteHelper();
                    writeHelper.write(deviceID);
                    byte[] deviceIDByte = writeHelper.toBytes();
                    // The last byte of the serialized deviceID is the key byte for both decrypt
                    // calls.
                    byte deviceIdLastByte = deviceIDByte[deviceIDByte.length - 1];
                    byte[] headDecode = new byte[32];
                    // Bytes 5 to 36 (32 bytes) are decrypted and written back in place.
                    System.arraycopy(currentBlePacker.data, 5, headDecode, 0, headDecode.length);
                    headDecode = DesUtil.decrypt(headDecode, headDecode.length, deviceIdLastByte);
                    System.arraycopy(headDecode, 0, currentBlePacker.data, 5, headDecode.length);
                    // The tail runs from index 37 up to the last 2 bytes. Example: a 60-byte reply
                    // gives 60 - 7 - 32 = 21 bytes at indexes 37 to 57, leaving the first 5 and
                    // last 2 bytes as received.
                    byte[] tailDecode = new byte[currentBlePacker.data.length - 7 - headDecode.length];
                    for (int i = 0; i < tailDecode.length; i++) {
                        tailDecode[i] = currentBlePacker.data[i + 5 + headDecode.length];
                    }
                    BytesReadHelper deviceIdHelper = new BytesReadHelper(headDecode);
                    // The first 11 characters of the decrypted head are read as the device id that
                    // the reply names.
                    String deviceId = deviceIdHelper.readString(11);
                    BtLogger.i(TAG, "deviceId = " + deviceId);
                    // Commands 2 and 83 decrypt the tail without a lookup. Other commands need the
                    // decoded device id in DeviceDao, and return null otherwise without releasing
                    // the latch, so send then ends by timeout.
                    if (ProtocolUtils.getCmdId(currentBlePacker.data) == 2
                            || ProtocolUtils.getCmdId(currentBlePacker.data) == 83) {
                        tailDecode = DesUtil.decrypt(tailDecode, tailDecode.length, deviceIdLastByte);
                    } else {
                        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceId);
                        if (deviceBeanList == null || deviceBeanList.size() <= 0) {
                            return null;
                        }
                        tailDecode = DesUtil.decrypt(tailDecode, tailDecode.length, deviceIdLastByte);
                    }
                    System.arraycopy(tailDecode, 0, currentBlePacker.data, 5 + headDecode.length, tailDecode.length);
                } catch (Exception e) {
                    if (currentWaitRequest != null) currentWaitRequest.onException(BtException.Type.DES_ERROR);
                    currentBlePacker.type = 0;
                    e.printStackTrace();
                }
            }
            BtLogger.d(TAG, " Decode CurrentWaitRequest " + currentWaitRequest  +  "\n GetData :   Cmd -> " + ProtocolUtils.getCmdId(currentBlePacker.data) + "  Detail -> " + BytesUtils.bytes2String(currentBlePacker.data));

            // The latch is released only when the reply's command equals the request's ack
            // command, or the reply is an error reply. Replies that match neither leave send
            // waiting.
            if (currentWaitRequest != null && (currentWaitRequest.getAckCmdId() == ProtocolUtils.getCmdId(currentBlePacker.data) || ProtocolUtils.getCmdId(currentBlePacker.data) == 48))
                isWaitRequest = true;

        }
        Logger.i(TAG, "isWaitRequest = " + isWaitRequest);
        if (isWaitRequest) {
            // Counted down outside the lock, after the packer's data and type are final.
            latch.countDown();
        }
        // Every path returns null.
        return null;

    }

    /**
     * Runs on the main thread after the delay chosen in send. It marks the packer as failed,
     * reports TIME_OUT to the waiting request and releases the latch.
     */
    private Runnable timeout = new Runnable() {
        @Override
        public void run() {

            BtLogger.d(TAG, " timeout exception");
            currentBlePacker.type = 0;
            if(currentWaitRequest != null){
                currentWaitRequest.onException(BtException.Type.TIME_OUT);
            }
            synchronized (currentBlePacker) {
                latch.countDown();
            }

        }
    };

    public void notifyAck(byte[] data) {

    }


}
