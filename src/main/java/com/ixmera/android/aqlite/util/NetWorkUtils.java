/*
 * Reads Wi-Fi facts from system services: the connection state comes from ConnectivityManager, and
 * the address and frequency come from WifiManager's current connection info, which getLocalSSID
 * returns to the other two methods.
 */
package com.ixmera.android.aqlite.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi: whether it is connected, its IPv4 address, the connected network and its band.
 */
public class NetWorkUtils {

    public static boolean isWifiConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getLocalIpAddress(Context context) {
        int ip = getLocalSSID(context).getIpAddress();
        // The first octet is read from the low byte, so 0x0101A8C0 prints as 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public static WifiInfo getLocalSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo();
    }

    public static boolean is24G(Context context) {
        int frequency = getLocalSSID(context).getFrequency();
        // The frequency is in MHz, and only the open range 2401 to 2499 counts as 2.4 GHz.
        return frequency > 2400 && frequency < 2500;
    }
}
