/*
 * Groups five public, mutable strings per device: iotId, pk, dn, token and netType.
 */
package com.ixmera.android.aqlite.bean.Device;

public class Device {
    public String iotId;
    public String pk;
    public String dn;
    public String token;
    public String netType;
}
