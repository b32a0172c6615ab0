package com.ixmera.android.aqlite;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.CloudStandIn;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.ixmera.android.aqlite.ble.BleHelper;
import com.ixmera.android.aqlite.ble.BleScanHelper;
import com.ixmera.android.aqlite.ble.bus.BroadcastBus;
import com.ixmera.android.aqlite.ble.core.BleConnManager;
import com.ixmera.android.aqlite.ble.core.BleOperator;
import com.ixmera.android.aqlite.ble.core.BleSyncTransfer;
import com.ixmera.android.aqlite.example.Bridge;
import com.ixmera.android.aqlite.iot.IotHelper;
import com.ixmera.android.aqlite.iot.IotSyncTransfer;
import com.ixmera.android.aqlite.fragment.HistoryFragmentFactory;
import com.ixmera.android.aqlite.example.ShadowArguments;
import com.ixmera.android.aqlite.example.ShadowNotificationCopy;
import com.ixmera.android.aqlite.example.ShadowReactActivityDelegate;
import com.ixmera.android.aqlite.example.ShadowReactBridge;
import com.ixmera.android.aqlite.example.ShadowRadioDevice;
import com.ixmera.android.aqlite.example.ShadowRadioGatt;
import com.ixmera.android.aqlite.example.ShadowWifiScan;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import rx.schedulers.Schedulers;

import standin.AquariumDevice;

/** Starts the app as the README's start does, with the JS side's stand-in, before each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowArguments.class, ShadowReactActivityDelegate.class, ShadowReactBridge.class, ShadowWifiScan.class, ShadowRadioDevice.class, ShadowRadioGatt.class, ShadowNotificationCopy.class})
public abstract class BridgeTest {
    protected Bridge bridge;

    @Before
    public void startApp() {
        // Each test is a fresh start of the app: the process-wide state it keeps begins empty (the
        // transports' singletons would otherwise wait on timeouts posted to a finished test's looper,
        // and a finished test's screens would hear the bus).
        Schedulers.start();
        CloudStandIn.get().signOut();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(BroadcastBus.class, "LISTENERS")).clear();
        HistoryFragmentFactory.clear();
        ReflectionHelpers.setStaticField(BleHelper.class, "mBleHelper", null);
        ReflectionHelpers.setStaticField(BleScanHelper.class, "mBleScanHelper", null);
        ReflectionHelpers.setStaticField(BleConnManager.class, "mBleConnManager", null);
        ReflectionHelpers.setStaticField(BleOperator.class, "mBleOperator", null);
        ReflectionHelpers.setStaticField(BleSyncTransfer.class, "mBleSyncTransfer", null);
        ReflectionHelpers.setStaticField(IotHelper.class, "mIotHelper", null);
        ReflectionHelpers.setStaticField(IotSyncTransfer.class, "mIotSyncTransfer", null);
        bridge = new Bridge(null);
    }

    /**
     * The app's background work ends with the test, as it ends with the app's process, so none of
     * it reaches the next test's app.
     */
    @After
    public void stopApp() throws InterruptedException {
        Schedulers.shutdown();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Rx")) {
                thread.join(30000);
            }
        }
    }

    /** Signs in through the app: agrees to the policy, opens the sign-in screen, types the account. */
    protected void signIn(String account) {
        bridge.tap("button1");
        IoTSmart.setCountry(null, ok -> { });
        bridge.call("LoginModule.rnLogin", "cb");
        bridge.call("LoginModule.rnLogin", "cb");
        bridge.type("et_account", account);
        bridge.tap("btn_login");
        bridge.call("LoginModule.rnIsLogin", "cb");
    }

    /** A device stand-in bound to its own signed-in account; the app has listed it, stored its key and read it once. */
    protected AquariumDevice ownDevice(String id) {
        AquariumDevice device = AquariumDevice.add(id);
        CloudStandIn.get().bindDevice(id, id + "@example.com");
        signIn(id + "@example.com");
        bridge.call("DeviceModule.rnSetCurDeviceID", id, "cb");
        bridge.call("DeviceModule.rnMyDevice", "cb");
        await("event deviceCurData");
        bridge.call("DeviceModule.rnStopGetDeviceCur", "cb");
        return device;
    }

    /** Lets the app run until the condition holds, for at most 30 s; whether it holds. */
    protected boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            bridge.pump(100);
        }
        return condition.getAsBoolean();
    }

    /** The last recorded line that starts with the prefix, once one has come since the latest call began. */
    protected String await(String prefix) {
        until(() -> {
            List<String> out = bridge.output();
            return out.subList(bridge.callStart(), out.size()).stream().anyMatch(l -> l.startsWith(prefix));
        });
        return last(prefix);
    }

    /** The notifications shown so far, each as "title: text". */
    protected List<String> notifications() {
        List<String> shown = new ArrayList<>();
        for (String line : bridge.output()) {
            if (line.startsWith("notification ")) {
                shown.add((String) JSON.parse(line.substring("notification ".length())));
            }
        }
        return shown;
    }

    /** The last recorded line that starts with the prefix, without the prefix; null when none. */
    protected String last(String prefix) {
        List<String> out = bridge.output();
        for (int i = out.size() - 1; i >= 0; i--) {
            if (out.get(i).startsWith(prefix)) {
                return out.get(i).substring(prefix.length()).trim();
            }
        }
        return null;
    }
}
