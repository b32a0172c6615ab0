package com.ixmera.android.aqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.dao.DeviceDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.UpgradeServer;


/** J15 and J57's upgrade state: the upgrade server and LocalService's upgrade handling. */
public class UpgradeTest extends BridgeTest {

    private UpgradeServer server() throws Exception {
        return UpgradeServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
    }

    @Test
    public void upgradeCheckAnswersFromTheFirmwareList() throws Exception {
        ownDevice("A0000000015");
        bridge.call("MainMenuModule.rnEnterPage");
        bridge.call("MainMenuModule.rnGetUpgradeInfo", "A0000000015", "cb");
        // With no firmware listed, the answer has flag 0 and empty version and info. After
        // addFirmware, the same call must answer flag 1, 5.2.4 and the firmware's info.
        assertEquals("[{\"flag\":0,\"state\":true,\"verStr\":\"\",\"info\":\"\"}]", await("callback MainMenuModule.rnGetUpgradeInfo"));
        server().addFirmware(0, 24, "faster readings");
        bridge.call("MainMenuModule.rnGetUpgradeInfo", "A0000000015", "cb");
        assertEquals("[{\"flag\":1,\"state\":true,\"verStr\":\"5.2.4\",\"info\":\"faster readings\"}]",
                await("callback MainMenuModule.rnGetUpgradeInfo"));
    }

    @Test
    public void aVersionRiseIsStoredUploadedAndNotified() throws Exception {
        ownDevice("A0000000057");
        UpgradeServer server = server();
        bridge.call("DeviceModule.rnMyDevice", "cb");
        String upload = "uploadUpgradeState {\"state\":\"3\",\"deviceID\":\"A0000000057\",\"version\":\"3\"}";
        String notice = "Upgrade complete: deviceID:A0000000057, version 5.0.3";
        // The notification and the upload arrive separately, so until waits for both before the
        // stored row is checked for version 3 and image version 5.
        until(() -> notifications().contains(notice) && server.uploads().contains(upload));
        DeviceBean stored = DeviceDao.getInstance().getDeviceById("A0000000057").get(0);
        assertEquals(3, stored.getVersion());
        assertEquals(5, stored.getImageVersion());
        List<String> uploads = server.uploads();
        assertTrue(uploads.toString(), uploads.contains(upload));
        List<String> shown = notifications();
        assertTrue(shown.toString(), shown.contains(notice));
    }
}
