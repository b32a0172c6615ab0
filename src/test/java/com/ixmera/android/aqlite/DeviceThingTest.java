/*
 * Covers the device over the cloud's thing channel: readings, binding, warnings, commands,
 * backlight, thresholds, switches, history, bound users and records. Most tests start from
 * ownDevice, which leaves a signed-in owner with the device listed and its key stored. They then
 * open the matching page with its rnEnter call before the module methods whose answers come back
 * through await. state reads the device's own view as JSON, so a command's effect is checked on
 * the device rather than only in the app's answer.
 */
package com.ixmera.android.aqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.CloudStandIn;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.bean.db.WarningBean;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.dao.HisDataDao;
import com.ixmera.android.aqlite.dao.WarningDao;
import com.ixmera.android.aqlite.dao.WarningRestoreDao;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import standin.AquariumDevice;

/** J12 to J14, J16 to J19, J36 to J41, J44 and J49 to J52: the device over the cloud's thing channel. */
public class DeviceThingTest extends BridgeTest {

    private JSONObject state(AquariumDevice device) {
        return JSON.parseObject(device.state());
    }

    /** The readings of the last "newHistory" event; none before one comes. */
    private List<JSONObject> readings() {
        // Only entries with valueExist true count as readings; before any newHistory event the
        // list is empty rather than null.
        List<JSONObject> readings = new ArrayList<>();
        String history = last("event newHistory");
        for (Object o : history == null ? new ArrayList<>() : JSON.parseObject(history).getJSONArray("array")) {
            if (((JSONObject) o).getBooleanValue("valueExist")) {
                readings.add((JSONObject) o);
            }
        }
        return readings;
    }

    @Test
    public void myDevicesEmitTheReadingsUntilStopped() {
        AquariumDevice device = ownDevice("A0000000044");
        // Raw readings are formatted per field: 24.5 becomes 24.5℃, 7.05 stays 7.05, and the
        // inside 22.5 and 55 become 22.5℃/55.0%.
        device.setReadings(24.5f, 7.05f, 210, 300, 22.5f, 55);
        bridge.call("DeviceModule.rnMyDevice", "cb");
        String reading = "{\"msg\":\"success\",\"temp\":\"24.5℃\",\"tds\":\"210\",\"tempAndHumi\":\"22.5℃/55.0%\",\"ph\":\"7.05\","
                + "\"state\":true,\"needRefresh\":true,\"orp\":\"300\",\"deviceID\":\"A0000000044\",\"interTemp\":\"22.5℃\",\"interHumi\":\"55.0%\"}";
        // Earlier deviceCurData lines from ownDevice carry the old readings, so the wait is for
        // this exact line.
        until(() -> reading.equals(last("event deviceCurData")));
        assertEquals(reading, last("event deviceCurData"));
        bridge.call("DeviceModule.rnStopGetDeviceCur", "cb");
        // After rnStopGetDeviceCur, two seconds of running add no output line at all.
        int seen = bridge.output().size();
        bridge.pump(2000);
        assertEquals(seen, bridge.output().size());
    }

    @Test
    public void bindInfoIsStoredAndCurrentDataIsEmitted() {
        AquariumDevice.add("A0000000012").setReadings(26.1f, 6.9f, 150, 280, 25, 70);
        CloudStandIn.get().bindDevice("A0000000012", "owner12@example.com");
        signIn("owner12@example.com");
        DeviceBean row = new DeviceBean();
        row.setDeviceId("A0000000012");
        row.setIotId("iot-A0000000012");
        // The row with an iotId is stored before rnBindByThing, which then fills in the key and
        // the address.
        DeviceDao.getInstance().insert(row);
        bridge.call("DeviceModule.rnSetCurDeviceID", "A0000000012", "cb");
        bridge.call("MainMenuModule.rnEnterPage");
        bridge.call("MainMenuModule.rnBindByThing", "A0000000012", "cb");
        await("callback MainMenuModule.rnBindByThing");
        DeviceBean stored = DeviceDao.getInstance().getDeviceById("A0000000012").get(0);
        assertEquals("0102030405060708", stored.getKey());
        assertEquals("127.0.0.1", stored.getIpAddress());
        bridge.call("MainMenuModule.rnGetCurData", "A0000000012");
        JSONObject cur = JSON.parseObject(await("event curData"));
        assertEquals("26.1℃", cur.getString("temp"));
        // pH gets two decimals, so 6.9 becomes 6.90, and the inside 25 and 70 become 25.0℃/70.0%.
        assertEquals("6.90", cur.getString("ph"));
        assertEquals("25.0℃/70.0%", cur.getString("tempAndHumi"));

        // curData lines so far are counted; opening history, tapping back and running 3100 ms then
        // brings exactly one more.
        long polls = bridge.output().stream().filter(l -> l.startsWith("event curData")).count();
        bridge.call("MainMenuModule.rnGotoHistory");
        bridge.tap("iv_back");
        bridge.later(3100);
        until(() -> bridge.output().stream().filter(l -> l.startsWith("event curData")).count() > polls);
        assertEquals(polls + 1, bridge.output().stream().filter(l -> l.startsWith("event curData")).count());
    }

    @Test
    public void warningsAreSyncedShownAndDeleted() {
        AquariumDevice device = ownDevice("A0000000014");
        // Warning values are scaled: 310 for type 0 shows as 31.0℃, and 640 for type 1 as 6.40.
        device.warn(0, 310, 1, 30, 0);
        device.warn(1, 640, 0, 90, 60);
        bridge.call("MainMenuModule.rnEnterPage");
        bridge.call("MainMenuModule.rnGetWarningHistory", "A0000000014");
        // The sync fills both WarningDao and WarningRestoreDao, and WarningDao ends up with one
        // row for the device.
        until(() -> !WarningDao.getInstance().getListByDevice("A0000000014").isEmpty());
        until(() -> !WarningRestoreDao.getInstance().getListByDevice("A0000000014").isEmpty());
        assertEquals(1, WarningDao.getInstance().getListByDevice("A0000000014").size());
        bridge.call("DataDisplayModule.rnEnterWarningPage");
        bridge.call("DataDisplayModule.rnGetWarning", "A0000000014", "app", false);
        String warning = await("event warning");
        assertTrue(warning, warning.contains("\"current\":\"31.0℃\"") && warning.contains("\"current\":\"6.40\""));
        // A row for another device is stored before rnGetWarnFromDevice runs for A0000000014, and
        // it is still there afterwards.
        WarningDao.getInstance().insert(new WarningBean("A0000000015", (byte) 0, 1700000000, 0, 0, 0, 300));
        bridge.call("DataDisplayModule.rnGetWarnFromDevice", "A0000000014", "cb");
        assertEquals("[true]", await("callback DataDisplayModule.rnGetWarnFromDevice"));
        assertEquals(1, WarningDao.getInstance().getListByDevice("A0000000015").size());
        bridge.call("DataDisplayModule.rnDeleteWarning", "A0000000014", "cb");
        assertEquals("[true]", await("callback DataDisplayModule.rnDeleteWarning"));
        // rnDeleteWarning clears the warnings on the device itself.
        assertEquals(0, state(device).getIntValue("warnings"));
    }

    @Test
    public void deviceCommandsReachTheDevice() {
        // At GMT+08:00, rnSetTimezone gives the device 8 × 60 = 480 minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        AquariumDevice device = ownDevice("A0000000016");
        bridge.call("MainMenuModule.rnEnterPage");
        bridge.call("MainMenuModule.rnUpgrade", "A0000000016", "0a0b", "cb");
        assertEquals("[{\"code\":0,\"state\":true}]", await("callback MainMenuModule.rnUpgrade"));
        bridge.call("MainMenuModule.rnGetDeviceSample", "A0000000016", "cb");
        // The sample comes back as raw integers, not formatted like the readings.
        assertEquals("[true,{\"temp\":255,\"tds\":180,\"ph\":720,\"orp\":250}]", await("callback MainMenuModule.rnGetDeviceSample"));
        bridge.call("MainMenuModule.rnSetNickname", "A0000000016", "Reef", "cb");
        assertEquals("[true]", await("callback MainMenuModule.rnSetNickname"));
        bridge.call("SettingModule.rnSetTimezone", "A0000000016");
        bridge.call("SettingModule.rnEnterDeviceLogLevelPage");
        bridge.call("SettingModule.rnSetDeviceLogLevel", "A0000000016", 3, "cb");
        assertEquals("[true]", await("callback SettingModule.rnSetDeviceLogLevel"));
        JSONObject state = state(device);
        assertEquals("0a0b", state.getString("upgradeInfo"));
        assertEquals("Reef", state.getString("nickname"));
        assertEquals(480, state.getIntValue("timezoneMinutes"));
        assertEquals(3, state.getIntValue("logLevel"));
        bridge.call("DeviceModule.rnMyDevice", "cb");
        // The nickname takes the id's place in the device list.
        assertTrue(await("callback DeviceModule.rnMyDevice").contains("\"nicknameOrDeviceID\":\"Reef\""));
    }

    @Test
    public void backlightSetIsReadBackInTheDeviceInfo() {
        ownDevice("A0000000038");
        bridge.call("SettingModule.rnEnterBackLightPage");
        bridge.call("SettingModule.rnSetBackLight", "A0000000038", 60, 50, 10, "cb");
        assertEquals("[true]", await("callback SettingModule.rnSetBackLight"));
        bridge.call("SettingModule.rnGetDeviceInfo", "A0000000038", "cb");
        // The settings are in the second callback argument.
        JSONObject info = JSON.parseArray(await("callback SettingModule.rnGetDeviceInfo")).getJSONObject(1);
        assertEquals(60, info.getIntValue("buttonBackLightDuration"));
        assertEquals(50, info.getIntValue("buttonBackLightBrightness"));
        assertEquals(10, info.getIntValue("standbyBrightness"));
        bridge.call("MainMenuModule.rnEnterPage");
        bridge.call("MainMenuModule.rnGetDeviceInfo", "A0000000038", "cb");
        assertTrue(await("callback MainMenuModule.rnGetDeviceInfo").startsWith("[true,"));
    }

    @Test
    public void thresholdsSetAreReadBack() {
        ownDevice("A0000000039");
        bridge.call("SettingModule.rnEnterSettingThresholdPage");
        // Thresholds go in as decimal text: pH type 1 with max 7.8 and min 6.6 is read back as 780
        // and 660, at index 1 of the returned array.
        bridge.call("SettingModule.rnSetThresholdAll", "A0000000039", JSON.parseArray("[{\"type\":1,\"warning\":true,"
                + "\"setting\":false,\"settingValue\":\"0\",\"max\":\"7.8\",\"min\":\"6.6\",\"fluctuationRange\":\"0\",\"fluctuationPeriod\":\"0\"}]"), "cb");
        assertTrue(await("callback SettingModule.rnSetThresholdAll").contains("\"state\":true"));
        bridge.call("SettingModule.rnGetThresholdAll", "A0000000039", "cb");
        JSONObject ph = JSON.parseArray(await("callback SettingModule.rnGetThresholdAll")).getJSONObject(0)
                .getJSONArray("array").getJSONObject(1);
        assertEquals("{\"min\":660,\"max\":780,\"fluctuationRange\":0,\"settingValue\":0,\"warning\":true,\"type\":1,"
                + "\"fluctuationPeriod\":0,\"setting\":false}", ph.toJSONString());
        bridge.call("SettingModule.rnSetThresholdAll", "A0000000039", JSON.parseArray("[{\"type\":2,\"warning\":true,"
                + "\"max\":\"1.5\",\"min\":\"1\",\"fluctuationRange\":\"0\",\"fluctuationPeriod\":\"0\"}]"), "cb");
        // A setting for type 2 with max 1.5 and min 1 answers state false.
        assertTrue(await("callback SettingModule.rnSetThresholdAll").contains("\"state\":false"));
    }

    @Test
    public void switchChangesShowInTheSwitchTable() {
        AquariumDevice device = ownDevice("A0000000040");
        bridge.call("SettingModule.rnEnterDeviceSwitchPage");
        // rnSetSwitch opens switch 1, and rnSetAllSwitchParam gives switch 2 a first timing from
        // 480 to 600.
        bridge.call("SettingModule.rnSetSwitch", "A0000000040", 1, 1, "cb");
        bridge.call("SettingModule.rnSetAllSwitchParam", "A0000000040", JSON.parseArray("[{\"switchType\":2,\"setType\":1,"
                + "\"firstTiming\":true,\"firstStartTime\":480,\"firstEndTime\":600,\"secondTiming\":false,\"secondStartTime\":0,"
                + "\"secondEndTime\":0,\"thirdTiming\":false,\"thirdStartTime\":0,\"thirdEndTime\":0,\"conditionType\":0,"
                + "\"tempHigh\":0,\"tempLow\":0,\"pHHigh\":0,\"pHLow\":0,\"tdsHigh\":0,\"tdsLow\":0,\"orpHigh\":0,\"orpLow\":0}]"), "cb");
        bridge.call("SettingModule.rnGetAllSwitchParam", "A0000000040", "cb");
        String table = await("callback SettingModule.rnGetAllSwitchParam");
        assertTrue(table.contains("\"switchType\":1") && table.contains("\"isOpen\":true"));
        assertTrue(table.contains("\"firstStartTime\":480"));
        // After switch 2 is deleted and switch 3 is plugged into the device, refreshing for 3
        // leaves 3 in the table and 2 out of it.
        bridge.call("SettingModule.rnDelete", "A0000000040", 2, "cb");
        device.plugSwitch(3);
        bridge.call("SettingModule.rnRefreshSwitch", "A0000000040", 3, "cb");
        table = await("callback SettingModule.rnRefreshSwitch");
        assertTrue(!table.contains("\"switchType\":2") && table.contains("\"switchType\":3"));
    }

    @Test
    public void historyOfTheDayComesFromTheDevice() {
        // The device's history is filled before ownDevice binds it.
        AquariumDevice.add("A0000000050").fillHistory(3);
        ownDevice("A0000000050");
        bridge.call("DeviceModule.rnMyDevice", "cb");
        // Listing the device again loads its history into HisDataDao, and the test waits for at
        // least 19 rows of type 0.
        until(() -> HisDataDao.getInstance().getListByDevice("A0000000050", 0).size() >= 19);
        bridge.call("DeviceModule.rnStopGetDeviceCur", "cb");
        bridge.call("DataDisplayModule.rnEnterHistoryPage");
        bridge.call("DataDisplayModule.rnGetHistory", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0, 0, "cb");
        until(() -> readings().size() >= 18);
        List<JSONObject> readings = readings();
        assertTrue(last("event newHistory"), readings.size() >= 18);
        float first = readings.get(0).getFloatValue("value");
        // The first reading lies between 24.2 and 26.8.
        assertTrue(first > 24.2f && first < 26.8f);
        bridge.call("DataDisplayModule.rnGetBindTime", "cb");
        // Brackets are stripped from the one-element callback array, so [123] parses as 123, which
        // must be positive.
        assertTrue(Long.parseLong(await("callback DataDisplayModule.rnGetBindTime").replaceAll("[\\[\\]]", "")) > 0);
        bridge.call("DataDisplayModule.rnDebugGetHistory", "A0000000050", 0, 0, "cb");
        JSONObject debug = JSON.parseArray(await("callback DataDisplayModule.rnDebugGetHistory")).getJSONObject(0);
        // The debug history answers all 19 rows of type 0.
        assertEquals(19, debug.getJSONArray("array").size());
        // Type 3 rows arrive separately and are waited for before their day is asked for.
        until(() -> HisDataDao.getInstance().getListByDevice("A0000000050", 3).size() >= 19);
        bridge.call("DataDisplayModule.rnGetHistory", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 3, 0, "cb");
        assertTrue(await("event newHistory").contains("\"valueExist\":true"));
    }

    @Test
    public void boundUsersAndRecordsComeFromTheDevice() {
        AquariumDevice device = ownDevice("A0000000051");
        device.addRecord(5, "wifi set");
        bridge.call("DataDisplayModule.rnEnterBindUserPage");
        bridge.call("DataDisplayModule.rnGetBindUser", "A0000000051", "cb");
        // The bound user is the account that ownDevice signed in with.
        assertTrue(await("callback DataDisplayModule.rnGetBindUser").contains("\"userID\":\"A0000000051@example.com"));
        bridge.call("DataDisplayModule.rnEnterRecordPage");
        bridge.call("DataDisplayModule.rnGetRecordFromDevice", "A0000000051", "cb");
        assertEquals("[true]", await("callback DataDisplayModule.rnGetRecordFromDevice"));
        bridge.call("DataDisplayModule.rnGetRecord", "A0000000051", false);
        // The record added on the device comes back with its description, and no exception line is
        // recorded.
        assertTrue(await("event record").contains("{\"description\":\"wifi set\""));
        assertNull(last("exception"));
    }
}
