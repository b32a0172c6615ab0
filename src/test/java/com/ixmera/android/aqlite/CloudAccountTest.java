/*
 * Drives sign-in, sign-out, account cancellation, device sharing, OTA and device removal through
 * LoginModule, DeviceModule and SettingModule calls. CloudStandIn sets up and changes the cloud's
 * side: bound devices, accounts, the signed-in account, OTA versions and token validity. Answers
 * that come later are read with await, which waits for a line recorded after the latest call
 * began; answers that come at once are read with last.
 */
package com.ixmera.android.aqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.CloudStandIn;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.ixmera.android.aqlite.dao.DeviceDao;

import org.junit.Test;

/** J7 to J11, J34, J35, J42, J43 and J45: sign-in and the cloud. */
public class CloudAccountTest extends BridgeTest {

    @Test
    public void loginWaitsForThePolicyThenChoosesTheCountryThenSignsIn() {
        // The country is set to null first, as signIn also does before its two logins.
        IoTSmart.setCountry(null, ok -> { });
        bridge.call("LoginModule.rnIsLogin", "cb");
        assertEquals("[false]", await("callback LoginModule.rnIsLogin"));
        bridge.call("LoginModule.rnLogin", "cb");
        // Before the policy is agreed, rnLogin gives no callback at all.
        assertNull(last("callback LoginModule.rnLogin"));
        bridge.tap("button1");
        bridge.call("LoginModule.rnLogin", "cb");
        // After the agreement, the first rnLogin answers true and the second opens the account
        // screen.
        assertEquals("[true]", await("callback LoginModule.rnLogin"));
        bridge.call("LoginModule.rnLogin", "cb");
        assertEquals("\"com.ixmera.android.aqlite.activity.OALoginActivity\"", last("screen"));
        bridge.type("et_account", "a.very.long.account@example.com");
        bridge.tap("btn_login");
        // Submitting the account emits LoginBack with an empty payload.
        assertEquals("{}", last("event LoginBack"));
        bridge.call("LoginModule.rnIsLogin", "cb");
        // The name keeps the account's first 16 characters, a.very.long.acco, then adds ... and 's
        // aquarium.
        assertEquals("[true,\"a.very.long.acco...'s aquarium\"]", await("callback LoginModule.rnIsLogin"));
    }

    @Test
    public void logoutAndCancelAccountEndTheSession() {
        signIn("leaving@example.com");
        bridge.call("LoginModule.rnLogout", "cb");
        assertEquals("[true]", await("callback LoginModule.rnLogout"));
        bridge.call("LoginModule.rnIsLogin", "cb");
        assertEquals("[false]", await("callback LoginModule.rnIsLogin"));
        // Cancelling with no session answers false.
        bridge.call("LoginModule.rnCancelAccount", "cb");
        assertEquals("[false]", await("callback LoginModule.rnCancelAccount"));
        // signIn on CloudStandIn restores a cloud session without the app's login screens, and
        // rnCancelAccount then ends it with true.
        CloudStandIn.get().signIn("leaving@example.com");
        bridge.call("LoginModule.rnCancelAccount", "cb");
        assertEquals("[true]", await("callback LoginModule.rnCancelAccount"));
        bridge.call("LoginModule.rnIsLogin", "cb");
        assertEquals("[false]", await("callback LoginModule.rnIsLogin"));
    }

    @Test
    public void returnFromWifiSettingsAndInvalidTokenReachJs() {
        signIn("events@example.com");
        bridge.call("InitDeviceModule.rnOpenNetworkSettings", "cb");
        assertEquals("\"android.settings.WIFI_SETTINGS\"", last("screen"));
        bridge.back();
        // Coming back from the Wi-Fi settings screen emits returnAPP with result true.
        assertEquals("{\"result\":true}", last("event returnAPP"));
        // An invalidated token reaches JS as a Logout event with an empty payload.
        CloudStandIn.get().invalidateToken();
        assertEquals("{}", await("event Logout"));
    }

    @Test
    public void sharingChangesTheNoticesAndBindings() {
        CloudStandIn.get().bindDevice("A0000000034", "owner34@example.com");
        CloudStandIn.get().addAccount("friend34@example.com");
        signIn("owner34@example.com");
        bridge.call("DeviceModule.rnMyDevice", "cb");
        await("callback DeviceModule.rnMyDevice");
        bridge.call("SettingModule.rnCommitDeviceShare", "A0000000034", "friend34@example.com", "EMAIL", "", "cb");
        assertEquals("[true]", await("callback SettingModule.rnCommitDeviceShare"));

        CloudStandIn.get().signIn("friend34@example.com");
        bridge.call("DeviceModule.rnGetShareMessage", 10, 1, "cb");
        // The notices are the array of the first callback argument; the receiver's notice names
        // the owner as initiator and has isReceiver 1.
        JSONObject notice = JSON.parseArray(await("callback DeviceModule.rnGetShareMessage")).getJSONObject(0)
                .getJSONArray("array").getJSONObject(0);
        assertEquals("owner34@example.com", notice.getString("initiatorAlias"));
        assertEquals(1, notice.getIntValue("isReceiver"));
        String recordId = notice.getString("recordId");
        // The notice's recordId identifies the share, and 1 accepts it.
        bridge.call("SettingModule.rnShareAgreeRefuse", recordId, 1, "cb");
        assertEquals("[true]", await("callback SettingModule.rnShareAgreeRefuse"));
        bridge.call("DeviceModule.rnMyDevice", "cb");
        // Once the share is accepted, the friend's list shows the device with owned 0.
        assertTrue(await("callback DeviceModule.rnMyDevice").contains("\"owned\":0,\"deviceID\":\"A0000000034\""));
        bridge.call("SettingModule.rnGetDeviceBindingUser", "A0000000034", "cb");
        String users = await("callback SettingModule.rnGetDeviceBindingUser");
        assertTrue(users.contains("owner34@example.com") && users.contains("friend34@example.com"));

        CloudStandIn.get().signIn("owner34@example.com");
        // The owner cancels the same record, after which the friend's device list is empty and a
        // refusal of that record answers false.
        bridge.call("SettingModule.rnShareCancel", recordId, "cb");
        assertEquals("[true]", await("callback SettingModule.rnShareCancel"));
        CloudStandIn.get().signIn("friend34@example.com");
        bridge.call("DeviceModule.rnMyDevice", "cb");
        assertTrue(await("callback DeviceModule.rnMyDevice").contains("\"array\":[]"));
        bridge.call("SettingModule.rnShareAgreeRefuse", recordId, 0, "cb");
        assertTrue(await("callback SettingModule.rnShareAgreeRefuse").startsWith("[false"));
    }

    @Test
    public void shareNoticesComeInPages() {
        CloudStandIn.get().addAccount("friend43@example.com");
        for (int i = 1; i <= 3; i++) {
            CloudStandIn.get().bindDevice("A000000043" + i, "owner43@example.com");
        }
        signIn("owner43@example.com");
        bridge.call("DeviceModule.rnMyDevice", "cb");
        await("callback DeviceModule.rnMyDevice");
        for (int i = 1; i <= 3; i++) {
            bridge.call("SettingModule.rnCommitDeviceShare", "A000000043" + i, "friend43@example.com", "EMAIL", "", "cb");
            await("callback SettingModule.rnCommitDeviceShare");
        }
        // The first argument is the page size and the second the page number: with three notices
        // and size 2, page 1 holds 431 and 432 with next true, and page 2 holds only 433 with next
        // false.
        bridge.call("DeviceModule.rnGetShareMessage", 2, 1, "cb");
        String first = await("callback DeviceModule.rnGetShareMessage");
        assertTrue(first.startsWith("[{\"next\":true") && first.contains("A0000000431") && first.contains("A0000000432"));
        bridge.call("DeviceModule.rnGetShareMessage", 2, 2, "cb");
        String second = await("callback DeviceModule.rnGetShareMessage");
        assertTrue(second.startsWith("[{\"next\":false") && second.contains("A0000000433") && !second.contains("A0000000431"));
    }

    @Test
    public void otaFirmwareIsReportedAndConfirmed() {
        CloudStandIn.get().bindDevice("A0000000035", "owner35@example.com");
        // The device reports version 1.0.0 and is offered 1.1.0.
        CloudStandIn.get().setOta("A0000000035", "1.0.0", "1.1.0");
        signIn("owner35@example.com");
        bridge.call("DeviceModule.rnMyDevice", "cb");
        await("callback DeviceModule.rnMyDevice");
        bridge.call("SettingModule.rnGetOTAFirmwareInfo", "A0000000035", "FULL", "cb");
        // The offer stays TO_BE_CONFIRMED until rnConfirmOTAUpgrade, after which it reads
        // CONFIRMED.
        assertEquals("[true,{\"otaType\":\"FULL\",\"firmwareVersion\":\"1.1.0\",\"currentVersion\":\"1.0.0\",\"status\":\"TO_BE_CONFIRMED\"}]",
                await("callback SettingModule.rnGetOTAFirmwareInfo"));
        bridge.call("SettingModule.rnConfirmOTAUpgrade", "A0000000035", "cb");
        assertEquals("[true]", await("callback SettingModule.rnConfirmOTAUpgrade"));
        bridge.call("SettingModule.rnGetOTAFirmwareInfo", "A0000000035", "FULL", "cb");
        assertTrue(await("callback SettingModule.rnGetOTAFirmwareInfo").contains("\"status\":\"CONFIRMED\""));
    }

    @Test
    public void deleteDeviceUnbindsInTheCloudAndClearsTheIotId() {
        CloudStandIn.get().bindDevice("A0000000045", "owner45@example.com");
        signIn("owner45@example.com");
        bridge.call("DeviceModule.rnMyDevice", "cb");
        await("callback DeviceModule.rnMyDevice");
        bridge.call("DeviceModule.rnLocalDevice", "cb");
        assertTrue(await("callback DeviceModule.rnLocalDevice").contains("A0000000045"));
        // Deleting keeps the local row but empties its iotId, and afterwards neither the local
        // list nor the cloud list shows the device.
        bridge.call("DeviceModule.rnDeleteDevice", "A0000000045", "cb");
        assertEquals("[true]", await("callback DeviceModule.rnDeleteDevice"));
        assertEquals("", DeviceDao.getInstance().getDeviceById("A0000000045").get(0).getIotId());
        bridge.call("DeviceModule.rnLocalDevice", "cb");
        assertTrue(!await("callback DeviceModule.rnLocalDevice").contains("A0000000045"));
        bridge.call("DeviceModule.rnMyDevice", "cb");
        assertTrue(!await("callback DeviceModule.rnMyDevice").contains("A0000000045"));
    }
}
