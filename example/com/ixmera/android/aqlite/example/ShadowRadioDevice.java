package com.ixmera.android.aqlite.example;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.AquariumDevice;

/**
 * The radio between the phone and the device stand-ins (Robolectric's Bluetooth shadows have no
 * peer): a device stand-in in range answers a GATT connection to its address; any other address
 * fails to connect, as an absent device does.
 */
@Implements(BluetoothDevice.class)
public class ShadowRadioDevice extends ShadowBluetoothDevice {
    /** The address each device stand-in advertises from, and the device. */
    static final Map<String, String> ADDRESSES = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice real;

    static String address(String id) {
        int h = id.hashCode();
        String address = String.format("A0:%02X:%02X:%02X:%02X:%02X", h >>> 24, (h >>> 16) & 0xFF, (h >>> 8) & 0xFF, h & 0xFF,
                id.length());
        ADDRESSES.put(address, id);
        return address;
    }

    static AquariumDevice device(String address) {
        String id = ADDRESSES.get(address);
        return id == null ? null : AquariumDevice.get(id);
    }

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
        boolean present = device(real.getAddress()) != null;
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onConnectionStateChange(gatt,
                present ? BluetoothGatt.GATT_SUCCESS : 133,
                present ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED), 50);
        return gatt;
    }
}
