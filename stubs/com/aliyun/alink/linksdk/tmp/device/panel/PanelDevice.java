// Stand-in for the Aliyun thing-model SDK's PanelDevice (not served by any registry here): no
// device is reachable through the cloud stand-in yet, so every call fails with an AError.
package com.aliyun.alink.linksdk.tmp.device.panel;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;

public class PanelDevice {
    private final String iotId;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public void invokeService(String args, IPanelCallback callback) {
        callback.onComplete(false, new AError(9201, "device " + iotId + " offline"));
    }
}
