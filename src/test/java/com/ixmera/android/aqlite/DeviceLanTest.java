/*
 * Checks the UDP side of an owned AquariumDevice. Its IP upload updates the local row, after which
 * rnUnbind goes over the LAN; a warning upload is stored and shown as a notification, and an
 * upgrade-state upload also becomes a notification. Each test waits with until, because the
 * results show up only after the app handles the datagram.
 */
package com.ixmera.android.aqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSON;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.dao.WarningDao;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;


import standin.AquariumDevice;

/** J46 and J57 over UDP: unbind on the LAN and the device's uploads. */
public class DeviceLanTest extends BridgeTest {

    @Test
    public void ipUploadUpdatesTheRowAndUnbindGoesOverUdp() {
        bridge.wifi("HomeNet", "secret", 2437);
        AquariumDevice device = ownDevice("A0000000046");
        assertTrue(device.state().contains("\"users\":1"));
        DeviceBean row = DeviceDao.getInstance().getDeviceById("A0000000046").get(0);
        assertTrue(device.uploadIp());
        // The row counts as updated once its ipUpdateTime passes the value read before the upload.
        until(() -> DeviceDao.getInstance().getDeviceById("A0000000046").get(0).getIpUpdateTime() > row.getIpUpdateTime());
        DeviceBean updated = DeviceDao.getInstance().getDeviceById("A0000000046").get(0);
        assertTrue(updated.getIpUpdateTime() > row.getIpUpdateTime());
        // The stored address is the loopback address the device sent from.
        assertEquals("127.0.0.1", updated.getIpAddress());
        bridge.call("DeviceModule.rnUnbind", "A0000000046", "cb");
        assertTrue(await("callback DeviceModule.rnUnbind").startsWith("[true,"));
        assertTrue(DeviceDao.getInstance().getDeviceById("A0000000046").isEmpty());
        assertTrue(device.state().contains("\"users\":0"));
    }

    @Test
    public void warningUploadIsStoredAndNotified() throws Exception {
        AquariumDevice device = ownDevice("A0000000058");
        // A zero-length datagram goes to the app's listening port before the warning upload.
        try (DatagramSocket empty = new DatagramSocket()) {
            empty.send(new DatagramPacket(new byte[0], 0, InetAddress.getLoopbackAddress(), MainApplication.getPort()));
        }
        // The listener binds its socket again after each datagram, so an upload may need a retry.
        boolean sent = false;
        for (int i = 0; i < 5 && !sent; i++) {
            // Both the notification and the stored row show 32, the fourth number, as the current
            // temperature.
            sent = device.uploadWarning(0, 20, 30, 32, false);
        }
        assertTrue(sent);
        String shown = "UDP A0000000058 temperature too high: Temperature32.0℃";
        until(() -> notifications().contains(shown));
        assertEquals(32, WarningDao.getInstance().getListByDevice("A0000000058").get(0).getCurrent());
        assertTrue(notifications().toString(), notifications().contains(shown));
        bridge.call("DataDisplayModule.rnEnterWarningPage");
        bridge.call("DataDisplayModule.rnGetWarning", "A0000000058", "app", false);
        // The warning page lists exactly the one stored warning.
        assertEquals(1, JSON.parseObject(await("event warning")).getJSONArray("warningArray").size());
    }

    @Test
    public void upgradeStateUploadReachesTheService() {
        AquariumDevice device = ownDevice("A0000000059");
        // The second number, 24, is shown as version 2.4 in the notification.
        assertTrue(device.uploadUpgradeState(2, 24));
        String shown = "Firmware downloaded: deviceID:A0000000059, version 2.4";
        until(() -> notifications().contains(shown));
        assertTrue(notifications().toString(), notifications().contains(shown));
    }
}
