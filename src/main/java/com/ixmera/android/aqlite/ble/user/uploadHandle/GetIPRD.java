/*
 * Parses an IP-and-port packet: after the base header it reads an IP, skips 4 bytes, then reads a
 * short port.
 */
package com.ixmera.android.aqlite.ble.user.uploadHandle;

import android.content.Context;

public class GetIPRD extends BaseRequestDilivery{

    public GetIPRD(Context context, byte[] data) {
        super(context, data);
    }
    private String ip;
    private short port;
    public void parsePackage() {
        super.parsePackage();
        ip = readHelper.readIp();
        readHelper.skipCursor(4);
        // As a signed short, a port above 32767 reads back negative; e.g. bytes 0xFF 0xFF give -1.
        port = readHelper.readShort();

    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public short getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }
}
