// Stand-in for the Aliyun thing-model SDK's IPanelCallback (not served by any registry here).
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelCallback {
    void onComplete(boolean success, Object response);
}
