/*
 * Builds the request with REQ_ID 0x0D that sets thresholds. For each threshold it writes type,
 * warning, min, max, setting, setting value, fluctuation range and fluctuation period, in the same
 * order the 0x0C reply is read.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.ble.user.bean.SetThresholdBean;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

import java.util.List;

/**
 * 设置阈值 2 请求
 */
public class TLVSetThreshold2RequestBean extends BaseTLVRequestBean {

    /**
     * Encodes a single threshold record; the argument order is the byte order in the payload.
     */
    public TLVSetThreshold2RequestBean(byte type, byte warning, short min, short max, byte setting, short settingValue, short fluctuationRange, short fluctuationPeriod) {
        REQ_ID = 0x0D;
        BytesWriteHelper helper = new BytesWriteHelper();
        helper.write(type);
        helper.write(warning);
        helper.write(min);
        helper.write(max);
        helper.write(setting);
        helper.write(settingValue);
        helper.write(fluctuationRange);
        helper.write(fluctuationPeriod);
        data = helper.toBytes();
    }

    public TLVSetThreshold2RequestBean(List<SetThresholdBean> list) {
        REQ_ID = 0x0D;
        BytesWriteHelper helper = new BytesWriteHelper();
        // Appends records back to back in list order, with no count or separator; an empty list
        // yields empty data.
        for (int i = 0; i < list.size(); i++) {
            SetThresholdBean o = list.get(i);
            helper.write(o.getType());
            helper.write(o.getWarning());
            helper.write(o.getMin());
            helper.write(o.getMax());
            helper.write(o.getSetting());
            helper.write(o.getSettingValue());
            helper.write(o.getFluctuationRange());
            helper.write(o.getFluctuationPeriod());
        }
        data = helper.toBytes();
    }
}
