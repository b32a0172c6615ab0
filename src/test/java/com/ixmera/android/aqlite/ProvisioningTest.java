/*
 * Drives the provisioning bridge methods the way the JavaScript side would, through bridge.call,
 * and checks the callbacks and events that come back. The phone's network is set with bridge.wifi
 * and devices waiting to be provisioned are added with AquariumDevice. Within each test the order
 * of steps matters, because later calls depend on the network, device or sign-in set up earlier.
 */
package com.ixmera.android.aqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.AquariumDevice;

/** J27 to J33: the phone's Wi-Fi, discovery, provisioning, the cloud bind and the bind state. */
public class ProvisioningTest extends BridgeTest {

    @Test
    public void wifiInfoComesFromThePhonesNetwork() {
        // The phone joins HomeNet first, so every Wi-Fi query below has a current network to
        // report.
        bridge.wifi("HomeNet", "secret", 2437);
        bridge.call("InitDeviceModule.rnIsWifi", "cb");
        assertEquals("[true,true,true]", last("callback InitDeviceModule.rnIsWifi"));
        // rnCanBindThing answers true only for the SSID the phone is on: HomeNet gives [true] and
        // Neighbour gives [false].
        bridge.call("InitDeviceModule.rnCanBindThing", "HomeNet", "cb");
        assertEquals("[true]", last("callback InitDeviceModule.rnCanBindThing"));
        bridge.call("InitDeviceModule.rnCanBindThing", "Neighbour", "cb");
        assertEquals("[false]", last("callback InitDeviceModule.rnCanBindThing"));
        // The Wi-Fi page is entered before the list is requested, and the list is then expected to
        // contain HomeNet.
        bridge.call("InitDeviceModule.rnEnterWifiPage");
        bridge.call("InitDeviceModule.rnGetWifiList", "HomeNet", "cb");
        assertTrue(String.valueOf(bridge.output()), last("callback InitDeviceModule.rnGetWifiList").contains("\"SSID\":\"HomeNet\""));
        bridge.call("InitDeviceModule.rnGetLocalWifi", "cb");
        assertTrue(last("callback InitDeviceModule.rnGetLocalWifi").startsWith("[true,"));
        bridge.call("InitDeviceModule.rnShowDialogWiFiSetting", "Wi-Fi", "Connect to Wi-Fi", "Settings");
        // The dialog is read back through Robolectric's ShadowDialog, which keeps the latest
        // dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pressing the positive button is expected to open the system Wi-Fi settings, and pump
        // lets that screen be recorded before last("screen") reads it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bridge.pump(300);
        assertEquals("\"android.settings.WIFI_SETTINGS\"", last("screen"));
        // back leaves the settings screen so the next dialog shows over the app.
        bridge.back();
        bridge.call("InitDeviceModule.rnShowDialogNull", "Note", "No device", "OK");
        // A new dialog object must be showing, so this check fails if the Wi-Fi dialog were merely
        // reused.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // Clearing the network with null values turns rnIsWifi's answer into a single false.
        bridge.wifi(null, null, 0);
        bridge.call("InitDeviceModule.rnIsWifi", "cb");
        assertEquals("[false]", last("callback InitDeviceModule.rnIsWifi"));
    }

    @Test
    public void discoveryFindsTheDevicesWaitingOrGivesUp() {
        // With no device waiting, discovery gives up; later(31000) moves time on, and the last
        // event must then carry state false.
        bridge.call("InitDeviceModule.rnDiscoverDevice");
        bridge.later(31000);
        assertEquals("{\"state\":false}", last("event discoverDevice"));
        // Once a device waits for a network, the discovery event must list its id.
        AquariumDevice.add("A0000000028").waitForNetwork();
        bridge.call("InitDeviceModule.rnDiscoverDevice");
        assertTrue(await("event discoverDevice").contains("\"A0000000028\""));
        bridge.wifi("HomeNet", "secret", 2437);
        // After this device is provisioned onto HomeNet it no longer waits, so the third discovery
        // gives up again with state false.
        bridge.call("InitDeviceModule.rnConfigNetAP", "HomeNet", "secret", false, "A0000000028");
        await("event configNetwork {\"result\":\"ConfigNetSuccess\"");
        bridge.call("InitDeviceModule.rnDiscoverDevice");
        bridge.later(31000);
        assertEquals("{\"state\":false}", last("event discoverDevice"));
    }

    @Test
    public void accessPointProvisioningThenCloudBind() {
        bridge.wifi("HomeNet", "secret", 2437);
        signIn("owner29@example.com");
        AquariumDevice.add("A0000000029").waitForNetwork();
        // A wrong password makes access-point provisioning report Failed, and the same device can
        // then be retried with the right password.
        bridge.call("InitDeviceModule.rnConfigNetAP", "HomeNet", "wrong", true, "A0000000029");
        await("event configNetwork {\"result\":\"Failed\"");
        assertEquals("{\"result\":\"Failed\"}", last("event configNetwork"));
        bridge.call("InitDeviceModule.rnConfigNetAP", "HomeNet", "secret", true, "A0000000029");
        await("event configNetwork {\"result\":\"ConfigNetSuccess\"");
        // On success the event names the provisioned device; rnDeviceBindThing then binds it to
        // the signed-in account without being given the id again.
        assertEquals("{\"result\":\"ConfigNetSuccess\",\"deviceName\":\"A0000000029\"}", last("event configNetwork"));
        bridge.call("InitDeviceModule.rnDeviceBindThing");
        await("event configNetwork {\"result\":\"BindThingSuccess\"");
        assertEquals("{\"result\":\"BindThingSuccess\",\"deviceName\":\"A0000000029\"}", last("event configNetwork"));
        // The bound device must then appear in the account's device list.
        bridge.call("DeviceModule.rnMyDevice", "cb");
        assertTrue(await("callback DeviceModule.rnMyDevice").contains("\"deviceID\":\"A0000000029\""));
    }

    @Test
    public void broadcastProvisioningSucceedsOrTimesOut() {
        bridge.wifi("HomeNet", "secret", 2437);
        // The broadcast way with no device waiting ends in ConfigNetworkTimeout; await blocks
        // until that event arrives.
        bridge.call("InitDeviceModule.rnConfigNetSmart", "HomeNet", "secret", false);
        assertEquals("{\"result\":\"ConfigNetworkTimeout\"}", await("event configNetwork"));
        AquariumDevice.add("A0000000030").waitForNetwork();
        bridge.call("InitDeviceModule.rnConfigNetSmart", "HomeNet", "secret", false);
        await("event configNetwork {\"result\":\"ConfigNetworkSuccess\"");
        // With false passed as the last argument, success reports notBindThing along with the
        // device's name.
        assertEquals("{\"result\":\"ConfigNetworkSuccess\",\"bindThing\":\"notBindThing\",\"deviceName\":\"A0000000030\"}",
                last("event configNetwork"));
    }

    @Test
    public void bindStateFollowsTheRowAndSettingIsStored() {
        // The bind state follows what the local row holds: no row gives 0, a row with only the id
        // gives 1, adding an IP address gives 2 and adding an iot id gives 3.
        bridge.call("InitDeviceModule.rnGetDeviceBindState", "A0000000032", "cb");
        assertEquals("[0]", last("callback InitDeviceModule.rnGetDeviceBindState"));
        DeviceBean row = new DeviceBean();
        row.setDeviceId("A0000000032");
        DeviceDao.getInstance().insert(row);
        bridge.call("InitDeviceModule.rnGetDeviceBindState", "A0000000032", "cb");
        assertEquals("[1]", last("callback InitDeviceModule.rnGetDeviceBindState"));
        // The same bean is changed and updated each time, so every step adds one field to the row
        // written before it.
        row.setIpAddress("127.0.0.1");
        DeviceDao.getInstance().update(row);
        bridge.call("InitDeviceModule.rnGetDeviceBindState", "A0000000032", "cb");
        assertEquals("[2]", last("callback InitDeviceModule.rnGetDeviceBindState"));
        row.setIotId("iot-A0000000032");
        DeviceDao.getInstance().update(row);
        bridge.call("InitDeviceModule.rnGetDeviceBindState", "A0000000032", "cb");
        assertEquals("[3]", last("callback InitDeviceModule.rnGetDeviceBindState"));
        // The setting flag starts false here, and rnSetting(true) must store it as true.
        assertFalse(ConfigShareUtil.isSetting(MainApplication.getContext()));
        bridge.call("InitDeviceModule.rnSetting", true);
        assertTrue(ConfigShareUtil.isSetting(MainApplication.getContext()));
    }
}
