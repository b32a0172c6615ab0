/*
 * Parses the reply with ACK_ID 0x04 into ThresholdBean records of 9 bytes each: type, warning,
 * min, max, setting and setting value. It lacks the two fluctuation fields of the 13-byte form.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.bean.db.ThresholdBean;
import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取阈值 回复
 */
public class TLVGetThresholdRespondBean extends BaseTLVRespondBean {

    private static final String TAG = TLVGetThresholdRespondBean.class.getSimpleName();

    public final static int ACK_ID = 0x04;

    private List<ThresholdBean> list;

    public TLVGetThresholdRespondBean(byte[] data) {
        list = new ArrayList<>();
        Logger.i(TAG, "TLVGetThresholdRespondBean data = " + BytesUtils.bytes2String(data));
        // Drops the whole payload when its length is not a multiple of 9, leaving an empty list.
        if (data.length % 9 != 0) {
            return;
        }
        BytesReadHelper helper = new BytesReadHelper(data);
        // Each record is 1+1+2+2+1+2 = 9 bytes, so 18 bytes yield two records.
        for (int i = 0; i < data.length / 9; i++) {
            ThresholdBean o = new ThresholdBean();
            o.setThresholdType(helper.readByte());
            o.setWarning(helper.readByte());
            o.setMin(helper.readShort());
            o.setMax(helper.readShort());
            o.setSetting(helper.readByte());
            o.setSettingValue(helper.readShort());
            list.add(o);
            Logger.i(TAG, "TLVGetThresholdRespondBean " + o.toString());
        }
    }

    public List<ThresholdBean> getList() {
        return list;
    }
}
