// Stand-in for the Aliyun thing-model SDK's PanelDevice (not served by any registry here): a call
// of the "iot_protocol" service goes, through the cloud stand-in, to the device bound to the iotId
// (the device stand-in), whose reply frame comes back as the cloud's result_msg; an unknown or
// absent device fails with an AError. Answers arrive on another thread, as from the network.
package com.aliyun.alink.linksdk.tmp.device.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.aep.sdk.CloudStandIn;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;

import standin.AquariumDevice;

public class PanelDevice {
    private final String iotId;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public void invokeService(String args, IPanelCallback callback) {
        new Thread(() -> {
            JSONObject call = JSON.parseObject(args);
            String name = CloudStandIn.get().deviceName(iotId);
            AquariumDevice device = name == null ? null : AquariumDevice.get(name);
            byte[] reply = device == null || !"iot_protocol".equals(call.getString("identifier")) ? null
                    : device.handle(BytesUtils.string2Bytes(call.getJSONObject("args").getString("data")), true);
            if (reply == null) {
                callback.onComplete(false, new AError(9201, "device " + iotId + " offline"));
            } else {
                JSONObject result = new JSONObject();
                result.put("code", 200);
                result.put("data", new JSONObject().fluentPut("result_msg", BytesUtils.bytes2String(reply)));
                callback.onComplete(true, result.toJSONString());
            }
        }).start();
    }
}
