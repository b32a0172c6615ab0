/*
 * Sends command 0x63 with a one-byte sub-command and its arguments in a body fixed at 32 bytes.
 * The 0x64 reply is wrapped in ControlRsp, which reads nothing beyond what BaseResponse reads.
 * Each constructor fills only the fields its sub-command needs, and every other argument field
 * stays 0.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

public class ControlRequest extends BaseRequest<ControlRequest.ControlRsp> {
    private static final String TAG = ControlRequest.class.getSimpleName();
    public static final int REQ_ID = 0x63;
    public static final int ACK_ID = 0x64;

    private byte cmd;
    private byte language;
    /**<!--0x14-->*/
    private short buttonBackLightDuration;
    /**
     * Used only when cmd is 0x14, written after buttonBackLightDuration and before
     * standbyBrightness.
     */
    private short buttonBackLightBrightness;
    private short standbyBrightness;

    /**
     * 通用有效
     * @param cmd
     * @param listener
     * @param t
     */
    public ControlRequest(byte cmd, BResponseListener<ControlRsp> listener, String t) {
        // Leaves language and the three lighting fields at 0, so a 0x13 or 0x14 sent through this
        // constructor carries zeros as its arguments.
        super(REQ_ID, ACK_ID, true, listener, t);
        this.cmd = cmd;
    }

    public ControlRequest(byte cmd, byte language, BResponseListener<ControlRsp> listener, String t) {
        super(REQ_ID, ACK_ID, true, listener, t);
        this.cmd = cmd;
        this.language = language;
    }

    public ControlRequest(byte cmd, short buttonBackLightDuration, short buttonBackLightBrightness, short standbyBrightness,  BResponseListener<ControlRsp> listener, String t) {
        super(REQ_ID, ACK_ID, true, listener, t);
        this.cmd = cmd;
        this.buttonBackLightDuration = buttonBackLightDuration;
        this.buttonBackLightBrightness = buttonBackLightBrightness;
        this.standbyBrightness = standbyBrightness;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        writeHelper.write(cmd);
        // Only 0x13 and 0x14 append arguments. Every other sub-command sends the command byte
        // alone before the padding.
        switch (cmd) {
            case 0x13:
                // Set Language
                writeHelper.write(language);
                break;
            case 0x14:
                // Set OLED Button Backlight Illumination
                writeHelper.write(buttonBackLightDuration);
                writeHelper.write(buttonBackLightBrightness);
                writeHelper.write(standbyBrightness);
                break;
            default:
                break;
        }
        // Zero-fills the body to exactly 32 bytes, so 0x13 writes 2 bytes and then gets 30 zeros.
        // If the body were already 32 bytes or more, leave would be zero or negative and nothing
        // would be added.
        int leave = 32 - writeHelper.toBytes().length;
        for (int i = 0; i < leave; i++){
            writeHelper.write((byte) 0);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }


    public static class ControlRsp extends BaseResponse {
        public ControlRsp(byte[] data) {
            super(data);
        }
    }
}
