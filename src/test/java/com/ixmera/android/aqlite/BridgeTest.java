package com.ixmera.android.aqlite;

import static org.robolectric.Shadows.shadowOf;

import com.aliyun.iot.aep.sdk.CloudStandIn;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.ixmera.android.aqlite.ble.BleHelper;
import com.ixmera.android.aqlite.ble.BleScanHelper;
import com.ixmera.android.aqlite.ble.core.BleConnManager;
import com.ixmera.android.aqlite.ble.core.BleOperator;
import com.ixmera.android.aqlite.ble.core.BleSyncTransfer;
import com.ixmera.android.aqlite.example.Bridge;
import com.ixmera.android.aqlite.iot.IotHelper;
import com.ixmera.android.aqlite.iot.IotSyncTransfer;
import com.ixmera.android.aqlite.fragment.HistoryFragmentFactory;
import com.ixmera.android.aqlite.example.ShadowArguments;
import com.ixmera.android.aqlite.example.ShadowReactActivityDelegate;
import com.ixmera.android.aqlite.example.ShadowReactBridge;
import com.ixmera.android.aqlite.example.ShadowRadioDevice;
import com.ixmera.android.aqlite.example.ShadowRadioGatt;
import com.ixmera.android.aqlite.example.ShadowWifiScan;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.AquariumDevice;

/** Starts the app as the README's start does, with the JS side's stand-in, before each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowArguments.class, ShadowReactActivityDelegate.class, ShadowReactBridge.class, ShadowWifiScan.class, ShadowRadioDevice.class, ShadowRadioGatt.class})
public abstract class BridgeTest {
    protected Bridge bridge;

    @Before
    public void startApp() {
        // Each test is a fresh start of the app: the process-wide state it keeps begins empty (the
        // transports' singletons would otherwise wait on timeouts posted to a finished test's looper).
        CloudStandIn.get().signOut();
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

    /** A device stand-in bound to its own signed-in account; the app has listed it and stored its key. */
    protected AquariumDevice ownDevice(String id) {
        AquariumDevice device = AquariumDevice.add(id);
        CloudStandIn.get().bindDevice(id, id + "@example.com");
        signIn(id + "@example.com");
        bridge.call("DeviceModule.rnSetCurDeviceID", id, "cb");
        bridge.call("DeviceModule.rnMyDevice", "cb");
        bridge.pump(1000);
        bridge.call("DeviceModule.rnStopGetDeviceCur", "cb");
        return device;
    }

    /** The last recorded line that starts with the prefix, once there is one, waiting up to 10 s. */
    protected String await(String prefix) {
        for (int i = 0; i < 50 && last(prefix) == null; i++) {
            bridge.pump(200);
        }
        return last(prefix);
    }

    /** The notifications posted so far, each as "title: text". */
    protected List<String> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            shown.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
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
