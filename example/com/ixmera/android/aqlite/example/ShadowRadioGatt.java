/*
 * Acts as the device's end of a GATT link, found through the connection's address.
 * discoverServices publishes the service once per connection object; writeCharacteristic gathers
 * written pieces in frame until the length in the header is reached, then hands the frame to the
 * AquariumDevice on a new thread; notifyFrame feeds the reply back through the app's callback.
 */
package com.ixmera.android.aqlite.example;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import standin.AquariumDevice;

/**
 * The device stand-in's side of a GATT connection: it offers service 0000ffe0 with characteristic
 * 0000ffe1 (write without response, notify; descriptor 0x2902), gathers the app's frames from the
 * pieces written to it, and answers each frame by notifications of at most 20 bytes.
 */
@Implements(BluetoothGatt.class)
public class ShadowRadioGatt extends ShadowBluetoothGatt {
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @RealObject
    private BluetoothGatt real;
    /**
     * Pieces of the frame being gathered so far; reset once a whole frame has arrived.
     */
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic characteristic;

    private AquariumDevice device() {
        return ShadowRadioDevice.device(real.getDevice().getAddress());
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        // Only for an address that maps to a device, and only once per connection object, so
        // repeated discovery adds no second service.
        if (device() != null && characteristic == null) {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            addDiscoverableService(service);
        }
        return super.discoverServices();
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic written) {
        AquariumDevice device = device();
        if (device == null) {
            // An address with no device refuses the write.
            return false;
        }
        byte[] piece = written.getValue();
        synchronized (frame) {
            frame.write(piece, 0, piece.length);
            byte[] bytes = frame.toByteArray();
            // Bytes 2 and 3 hold the frame's total length, low byte first: with 0x0C 0x00 there,
            // an 8-byte piece waits and a further 4-byte piece completes the 12-byte frame.
            if (bytes.length < 4 || bytes.length < ((bytes[2] & 0xFF) | (bytes[3] & 0xFF) << 8)) {
                return true;
            }
            frame.reset();
            // The device answers on its own thread, so the write returns before any notification
            // arrives.
            new Thread(() -> notifyFrame(device.handle(bytes, false))).start();
        }
        return true;
    }

    /** Sends a frame from the device to the app as notifications of at most 20 bytes. */
    void notifyFrame(byte[] reply) {
        if (reply == null || characteristic == null) {
            return;
        }
        // A 45-byte reply goes out as 20, 20 and 5 bytes; a null reply, or no discovered
        // characteristic, sends nothing.
        for (int i = 0; i < reply.length; i += 20) {
            // Locked so that concurrent replies cannot change the value between setting it and the
            // callback reading it.
            synchronized (characteristic) {
                characteristic.setValue(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
                getGattCallback().onCharacteristicChanged(real, characteristic);
            }
        }
    }
}
