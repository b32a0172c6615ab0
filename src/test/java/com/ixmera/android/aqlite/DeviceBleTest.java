/*
 * Exercises scanning, connecting, Wi-Fi binding, reset, network configuration and unbinding over
 * Bluetooth LE with AquariumDevice devices, through InitDeviceModule, ToastModule and DeviceModule
 * calls. Most steps first connect, then send a command and wait for its callback. bridge.later
 * advances time so that the scan's end, a failed connection and the adapter coming back on can be
 * checked.
 */
package com.ixmera.android.aqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.dao.DeviceDao;

import org.junit.Test;

import standin.AquariumDevice;

/** J21 to J26 and J46 over Bluetooth LE. */
public class DeviceBleTest extends BridgeTest {

    /** Calls a method whose answer comes over the radio, and waits for it. */
    private void send(String method, Object... args) {
        // Radio answers arrive later, so the callback is awaited rather than read at once.
        bridge.call(method, args);
        await("callback " + method);
    }

    private void connect(String id) {
        bridge.call("InitDeviceModule.rnBleConnect", id);
        // The prefix covers only the start of the payload, so it matches whatever deviceID follows
        // the result.
        await("event bleConnect {\"result\":\"连接成功\"");
    }

    @Test
    public void bluetoothStateIsTheAdapters() {
        bridge.call("ToastModule.rnIsBleOpen", "cb");
        assertEquals("[true]", last("callback ToastModule.rnIsBleOpen"));
        bridge.call("InitDeviceModule.rnDisable");
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        bridge.call("ToastModule.rnIsBleOpen", "cb");
        assertEquals("[false]", last("callback ToastModule.rnIsBleOpen"));
        // rnDisable turns the adapter off, and 2100 ms later it is on again.
        bridge.later(2100);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void scanReportsTheDevicesInRangeThenEnds() {
        AquariumDevice.add("A0000000022");
        // Of the two added devices, only the one in range is reported.
        AquariumDevice.add("A0000000023").setInRange(false);
        bridge.call("InitDeviceModule.rnScan", true);
        String found = String.valueOf(bridge.output());
        assertTrue(found.contains("event event {\"result\":\"开始扫描\"}"));
        assertTrue(found.contains("\"deviceID\":\"A0000000022\""));
        assertFalse(found.contains("\"deviceID\":\"A0000000023\""));
        // 5100 ms later the scan has ended on its own and reports this in an event.
        bridge.later(5100);
        assertEquals("{\"result\":\"扫描结束\"}", last("event event"));
        bridge.call("InitDeviceModule.rnScan", false);
        assertEquals("\"停止扫描\"", last("toast"));
    }

    @Test
    public void connectionComesAndGoesAndAnAbsentDeviceFails() {
        AquariumDevice.add("A0000000024");
        connect("A0000000024");
        assertEquals("{\"result\":\"连接成功\",\"deviceID\":\"A0000000024\"}", last("event bleConnect"));
        bridge.call("InitDeviceModule.rnIsBleConnect", "cb");
        assertEquals("[true]", last("callback InitDeviceModule.rnIsBleConnect"));
        bridge.call("InitDeviceModule.rnBleDisconnect");
        bridge.call("InitDeviceModule.rnIsBleConnect", "cb");
        assertEquals("[false]", last("callback InitDeviceModule.rnIsBleConnect"));
        // A0000000025 was never added, so after three 20 s advances the attempt ends in an empty
        // connectError event.
        bridge.call("InitDeviceModule.rnBleConnect", "A0000000025");
        for (int i = 0; i < 3; i++) {
            bridge.later(20000);
        }
        assertEquals("{}", last("event connectError"));
    }

    @Test
    public void bindWifiAndResetOverBluetooth() {
        bridge.wifi("HomeNet", "secret", 2437);
        signIn("owner26@example.com");
        AquariumDevice device = AquariumDevice.add("A0000000026");
        device.waitForNetwork();
        bridge.call("InitDeviceModule.rnEnterBleScanPage");
        connect("A0000000026");
        send("InitDeviceModule.rnBleBind", "A0000000026", "cb");
        // Binding over the radio answers the device's address and stores its key and a positive
        // port in the local row.
        assertTrue(last("callback InitDeviceModule.rnBleBind").contains("\"ip\":\"127.0.0.1\",\"state\":true"));
        DeviceBean row = DeviceDao.getInstance().getDeviceById("A0000000026").get(0);
        assertEquals("0102030405060708", row.getKey());
        assertTrue(row.getPort() > 0);
        // In this flow, each command is sent on a fresh connection.
        connect("A0000000026");
        send("InitDeviceModule.rnSetSSID", "A0000000026", "HomeNet", "wrong", "cb");
        // A wrong password answers set_fail; the right one answers bind_thing and takes the device
        // out of the waiting set, and a reset puts it back.
        assertEquals("[\"set_fail\"]", last("callback InitDeviceModule.rnSetSSID"));
        connect("A0000000026");
        send("InitDeviceModule.rnSetSSID", "A0000000026", "HomeNet", "secret", "cb");
        assertEquals("[\"bind_thing\"]", last("callback InitDeviceModule.rnSetSSID"));
        assertFalse(AquariumDevice.waiting().contains(device));
        connect("A0000000026");
        send("InitDeviceModule.rnReset", "BleScan", "A0000000026", "cb");
        assertEquals("[\"success\"]", last("callback InitDeviceModule.rnReset"));
        assertTrue(AquariumDevice.waiting().contains(device));
        // rnConfigNetAP then configures the device again and reports this with a configNetwork
        // event.
        bridge.call("InitDeviceModule.rnConfigNetAP", "HomeNet", "secret", false, "A0000000026");
        await("event configNetwork {\"result\":\"ConfigNetSuccess\"");
        assertFalse(AquariumDevice.waiting().contains(device));
    }

    @Test
    public void unbindGoesOverBluetoothWithoutWifi() {
        signIn("owner461@example.com");
        AquariumDevice device = AquariumDevice.add("A0000000461");
        bridge.call("InitDeviceModule.rnEnterBleScanPage");
        connect("A0000000461");
        send("InitDeviceModule.rnBleBind", "A0000000461", "cb");
        // The full output is the failure message, so a failing check shows the whole exchange.
        assertTrue(String.valueOf(bridge.output()), device.state().contains("\"users\":1"));
        // No Wi-Fi is set in this test, so rnUnbind goes over the open radio connection; it
        // removes the local row and drops the device's user count from 1 to 0.
        send("DeviceModule.rnUnbind", "A0000000461", "cb");
        assertTrue(String.valueOf(bridge.output()), last("callback DeviceModule.rnUnbind").startsWith("[true,"));
        assertTrue(DeviceDao.getInstance().getDeviceById("A0000000461").isEmpty());
        assertTrue(device.state().contains("\"users\":0"));
    }
}
