/*
 * Abstract base for notification payloads whose subclasses supply serialized bytes, an app id and
 * a send priority.
 */
package com.ixmera.android.aqlite.ble.user.base;

import com.ixmera.android.aqlite.ble.core.base.BRequest;

import java.util.TimeZone;

public abstract class BaseNotifyBean {
    public final static int MAX_STRINGMSG_SIZE = 70;//最大的字符串长度
    protected byte initObject;

    public BaseNotifyBean(byte value){
        initObject = value;
    }

    public abstract byte[] getBytes();

    public abstract int getAppId();

    public abstract BRequest.Priority getPriority();

    /**
     * Adds the default zone's raw offset, which ignores daylight saving, then truncates to whole
     * seconds; e.g. 1000 ms at UTC+8 gives 28801.
     */
    protected int getTime(final long tm){
        TimeZone tz = TimeZone.getDefault();
        return (int)((tm+tz.getRawOffset())/1000);
    }
}
