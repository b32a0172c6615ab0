/*
 * Parses the reply with ACK_ID 0x0C into ThresholdBean records of 13 bytes each. Each record holds
 * type, warning, min, max, setting, setting value, fluctuation range and fluctuation period, read
 * in that order.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.bean.db.ThresholdBean;
import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取阈值 2 回复
 */
public class TLVGetThreshold2RespondBean extends BaseTLVRespondBean {

    private static final String TAG = TLVGetThreshold2RespondBean.class.getSimpleName();

    public final static int ACK_ID = 0x0C;

    private List<ThresholdBean> list;

    public TLVGetThreshold2RespondBean(byte[] data) {
        list = new ArrayList<>();
        Logger.i(TAG, "data = " + BytesUtils.bytes2String(data));
        // A length that is not a multiple of 13 leaves the list empty instead of parsing partial
        // records; empty data passes this check and also yields an empty list.
        if (data.length % 13 != 0) {
            return;
        }
        BytesReadHelper helper = new BytesReadHelper(data);
        // Each record is 1+1+2+2+1+2+2+2 = 13 bytes, so 26 bytes give two records.
        for (int i = 0; i < data.length / 13; i++) {
            ThresholdBean o = new ThresholdBean();
            o.setThresholdType(helper.readByte());
            o.setWarning(helper.readByte());
            o.setMin(helper.readShort());
            o.setMax(helper.readShort());
            o.setSetting(helper.readByte());
            o.setSettingValue(helper.readShort());
            o.setFluctuationRange(helper.readShort());
            o.setFluctuationPeriod(helper.readShort());
            list.add(o);
            Logger.i(TAG, o.toString());
        }
    }

    public List<ThresholdBean> getList() {
        return list;
    }
}
