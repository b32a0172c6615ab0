/*
 * Builds the request with REQ_ID 0x07 that sets thresholds in the 9-byte form: type, warning, min,
 * max, setting and setting value. This matches the order in which the 0x04 reply is read.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.ble.user.bean.SetThresholdBean;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

import java.util.List;

/**
 * 设置阈值请求
 */
public class TLVSetThresholdRequestBean extends BaseTLVRequestBean {

    /**
     * Writes one record; the parameter order is the payload order.
     */
    public TLVSetThresholdRequestBean(byte type, byte warning, short min, short max, byte setting, short settingValue) {
        REQ_ID = 0x07;
        BytesWriteHelper helper = new BytesWriteHelper();
        helper.write(type);
        helper.write(warning);
        helper.write(min);
        helper.write(max);
        helper.write(setting);
        helper.write(settingValue);
        data = helper.toBytes();
    }

    public TLVSetThresholdRequestBean(List<SetThresholdBean> list) {
        REQ_ID = 0x07;
        BytesWriteHelper helper = new BytesWriteHelper();
        // Writes one record per list element, appended in order; an empty list gives empty data.
        for (int i = 0; i < list.size(); i++) {
            SetThresholdBean o = list.get(i);
            helper.write(o.getType());
            helper.write(o.getWarning());
            helper.write(o.getMin());
            helper.write(o.getMax());
            helper.write(o.getSetting());
            helper.write(o.getSettingValue());
        }
        data = helper.toBytes();
    }
}
