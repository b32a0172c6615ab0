/*
 * Base for system notification payloads: it fixes the parent's init byte to 0x01, keeps a type
 * byte normally chosen from the TYPE constants, and always sends at NORMAL priority, leaving
 * serialization to subclasses.
 */
package com.ixmera.android.aqlite.ble.user.base;

import com.ixmera.android.aqlite.ble.core.base.BRequest;

public abstract class BaseSysNotityBean extends BaseNotifyBean {
    protected final static int SYS_APP_ID_MSG = 0x3EA00;//短信ID
    protected final static int SYS_APP_ID_PHONE = 0x3E901;
    protected final static byte TYPE_CAMERA = (byte)0x01;
    protected final static byte TYPE_MUSIC = (byte)0x02;
    protected final static byte TYPE_GPS = (byte)0x03;
    protected final static byte TYPE_PHONE = (byte)0x04;
    protected final static byte TYPE_SMS = (byte)0x05;
    protected final static byte TYPE_PUSH = (byte)0x06;
    protected final static byte TYPE_CUSTOM = (byte)0x50;

    /**
     * Set by the constructor from its argument, independently of the fixed init byte passed to the
     * parent.
     */
    protected byte appType;

    public BaseSysNotityBean(byte type) {
        super((byte)0x01);
        appType = type;
    }

    @Override
    public BRequest.Priority getPriority(){
        return BRequest.Priority.NORMAL;
    }


    @Override
    public abstract byte[] getBytes();
}
