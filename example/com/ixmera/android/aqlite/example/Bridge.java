/*
 * Drives the app under Robolectric as React Native's JS side would, turning what the app shows
 * into recorded text lines. The constructor starts UpgradeServer, sets up a static
 * ReactApplicationContext over a proxy CatalystInstance whose JS module is an event-recording
 * emitter, makes the package's modules, and sets up MainActivity as the bottom screen. call()
 * invokes a @ReactMethod by reflection on the native modules thread. Every public action ends in
 * pump(), which steps the main looper and then starts services, feeds BLE scans, moves screens,
 * and records toasts and notifications through record().
 */
package com.ixmera.android.aqlite.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixmera.android.aqlite.MainActivity;
import com.ixmera.android.aqlite.MyReactPackage;
import com.ixmera.android.aqlite.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.AquariumDevice;
import standin.UpgradeServer;

/**
 * Plays React Native's JS side, and Android's part that Robolectric leaves to the caller: it makes
 * the app's modules through MyReactPackage over the running MainApplication, calls their methods by
 * name, records each callback's arguments and each emitted event, starts the services and screens
 * that the app asks for, and hands results back to the screen that asked.
 */
public class Bridge {
    /**
     * Static so the activity delegate shadow can reach it through context(); each new Bridge
     * replaces it.
     */
    private static ReactApplicationContext context;

    /**
     * Keyed by each module's getName(), in creation order; call() looks modules up by the part
     * before the dot.
     */
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    /**
     * Lines recorded so far, guarded by this object's lock because they may be added from threads
     * other than the test's.
     */
    private final List<String> out = new ArrayList<>();
    private final PrintStream print;
    /**
     * One controller per service class, so a later start of the same class reuses the created
     * service.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The back stack with the top screen at the head; push, peek and pop all work on the head.
     */
    private final Deque<Screen> screens = new ArrayDeque<>();
    /**
     * The last toast already recorded, compared by identity so each new toast is recorded once.
     */
    private Toast lastToast;
    /**
     * Notifications already recorded, compared by object identity rather than by equals.
     */
    private final java.util.Set<Notification> notified = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /**
     * Size of out when the latest call() began, so a caller can take just that call's lines.
     */
    private int callStart;
    /**
     * Scan callbacks that have already been fed the devices in range, compared by identity.
     */
    private final java.util.Set<BluetoothAdapter.LeScanCallback> heard = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** A screen on the back stack: an app activity, or an outside one (settings) known by intent. */
    private static class Screen {
        /**
         * Null for a screen outside the app, which is kept only as its intent.
         */
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        /**
         * Request code the screen was started with; below zero, returnTo delivers no result, and
         * the main screen uses -1.
         */
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller == null ? null : controller.get();
        }
    }

    public static ReactApplicationContext context() {
        return context;
    }

    public Bridge(PrintStream print) {
        this.print = print;
        // Served at the app's configured API base URL; if it cannot start, construction fails.
        try {
            UpgradeServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Scan, connect and fine-location permissions are granted and the adapter is switched on
        // before any module is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Only what the context needs is answered: getJSModule yields the recording emitter for
        // any module class, and hashCode and equals go by identity because a null return for their
        // primitive results would throw. Every other boolean method returns false and every other
        // method returns null.
        CatalystInstance catalyst = (CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CatalystInstance.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getReactQueueConfiguration":
                            // A new queue configuration on each call; an exception on its queues
                            // is rethrown as a RuntimeException.
                            return ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault(), e -> {
                                throw new RuntimeException(e);
                            });
                        case "getJSModule":
                            return emitter();
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        // The context gets its instance before the modules are made from it.
        context.initializeWithInstance(catalyst);
        for (NativeModule module : new MyReactPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        // setup() takes the activity through create, start, resume and visible; the delegate
        // shadow passes the resume to this context.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.push(new Screen(main, null, -1));
        // Lets work posted during launch run before the first call.
        pump(200);
    }

    /**
     * Each emit(name, data) becomes one line "event name data", with data passed through plain()
     * and written as JSON; other emitter methods do nothing.
     */
    private Object emitter() {
        return Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceEventManagerModule.RCTDeviceEventEmitter.class}, (proxy, method, args) -> {
                    if ("emit".equals(method.getName())) {
                        record("event " + args[0] + " " + JSON.toJSONString(plain(args[1])));
                    }
                    return null;
                });
    }

    /**
     * Synchronized because lines may come from the native modules thread and from GATT reply
     * threads while the test thread also records.
     */
    private synchronized void record(String line) {
        out.add(line);
        if (print != null) {
            print.println(line);
        }
    }

    /** Everything recorded so far: "callback Module.method [args]", "event name data", "toast ...". */
    public synchronized List<String> output() {
        // A copy, so the caller can read it while other threads keep recording.
        return new ArrayList<>(out);
    }

    /** How many lines had been recorded when the latest call began. */
    public synchronized int callStart() {
        return callStart;
    }

    public Activity foreground() {
        // Null when the top screen is outside the app.
        return screens.isEmpty() ? null : screens.peek().activity();
    }

    public Callback callback(String name) {
        // Every invocation records one line, so a callback called twice gives two lines; arguments
        // go through plain(), so 3.0 prints as 3.
        return args -> {
            List<Object> list = new ArrayList<>();
            for (Object a : args) {
                list.add(plain(a));
            }
            record("callback " + name + " " + JSON.toJSONString(list));
        };
    }

    /** Calls Module.method with the given arguments on the native modules thread, then lets the app run. */
    public void call(String moduleAndMethod, Object... args) {
        // moduleAndMethod must be "Module.method"; without a dot, parts[1] does not exist.
        String[] parts = moduleAndMethod.split("\\.");
        NativeModule module = modules.get(parts[0]);
        if (module == null) {
            throw new IllegalArgumentException("no module " + parts[0]);
        }
        Method method = null;
        // Matches on name, @ReactMethod and argument count only; argument types are not compared,
        // and if several methods match, the last one listed wins.
        for (Method m : module.getClass().getDeclaredMethods()) {
            if (m.getName().equals(parts[1]) && m.isAnnotationPresent(ReactMethod.class)
                    && m.getParameterCount() == args.length) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no method " + moduleAndMethod + " with " + args.length + " arguments");
        }
        method.setAccessible(true);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // The string "cb" in a Callback position becomes a recording callback named after
            // moduleAndMethod; other values are converted to the parameter type, e.g. 2.0 for an
            // int becomes 2.
            values[i] = "cb".equals(args[i]) && types[i] == Callback.class ? callback(moduleAndMethod) : convert(args[i], types[i]);
        }
        final Method target = method;
        synchronized (this) {
            // Taken before the invoke is queued, so every line from this call, an exception line
            // included, lies at or after callStart.
            callStart = out.size();
        }
        CountDownLatch done = new CountDownLatch(1);
        context.runOnNativeModulesQueueThread(() -> {
            try {
                target.invoke(module, values);
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                record("exception " + moduleAndMethod + " " + JSON.toJSONString(String.valueOf(cause)));
            } finally {
                done.countDown();
            }
        });
        // The test thread keeps pumping the main looper while it waits, so work the method posts
        // there can run; after 15 seconds it stops waiting and goes on without error.
        long end = System.currentTimeMillis() + 15000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            pump(20);
        }
        // Extra time for work the method left posted, such as delayed handler callbacks.
        pump(300);
    }

    private static Object convert(Object v, Class<?> type) {
        // Numbers are converted to the parameter's numeric type: 3.7 for an int becomes 3, since
        // intValue truncates.
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            } else if (type == double.class || type == Double.class) {
                return n.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return n.floatValue();
            } else if (type == long.class || type == Long.class) {
                return n.longValue();
            }
        }
        // Only parameters declared exactly as ReadableArray or ReadableMap are converted; any
        // other type receives the value unchanged.
        if (type == ReadableArray.class || type == ReadableMap.class) {
            return readable(v);
        }
        return v;
    }

    /** JSON values as React Native hands them to Java: objects as ReadableMap, arrays as ReadableArray. */
    @SuppressWarnings("unchecked")
    public static Object readable(Object v) {
        // Maps need String keys, and values must be null, Boolean, Number, String, Map or List,
        // since anything else falls to the array cast. Numbers are stored as doubles, as JS
        // numbers are, so {"n": 5} holds 5.0.
        if (v instanceof Map) {
            JavaOnlyMap map = new JavaOnlyMap();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                Object x = readable(e.getValue());
                if (x == null) {
                    map.putNull(e.getKey());
                } else if (x instanceof Boolean) {
                    map.putBoolean(e.getKey(), (Boolean) x);
                } else if (x instanceof Number) {
                    map.putDouble(e.getKey(), ((Number) x).doubleValue());
                } else if (x instanceof String) {
                    map.putString(e.getKey(), (String) x);
                } else if (x instanceof JavaOnlyMap) {
                    map.putMap(e.getKey(), (JavaOnlyMap) x);
                } else {
                    map.putArray(e.getKey(), (JavaOnlyArray) x);
                }
            }
            return map;
        }
        // List elements follow the same rules as map values.
        if (v instanceof List) {
            JavaOnlyArray array = new JavaOnlyArray();
            for (Object o : (List<Object>) v) {
                Object x = readable(o);
                if (x == null) {
                    array.pushNull();
                } else if (x instanceof Boolean) {
                    array.pushBoolean((Boolean) x);
                } else if (x instanceof Number) {
                    array.pushDouble(((Number) x).doubleValue());
                } else if (x instanceof String) {
                    array.pushString((String) x);
                } else if (x instanceof JavaOnlyMap) {
                    array.pushMap((JavaOnlyMap) x);
                } else {
                    array.pushArray((JavaOnlyArray) x);
                }
            }
            return array;
        }
        // Scalars and null pass through unchanged.
        return v;
    }

    /** A callback or event value as plain Java maps and lists, for JSON. */
    public static Object plain(Object v) {
        if (v instanceof ReadableMap) {
            Map<String, Object> map = new LinkedHashMap<>();
            ReadableMap m = (ReadableMap) v;
            ReadableMapKeySetIterator it = m.keySetIterator();
            while (it.hasNextKey()) {
                String key = it.nextKey();
                // Each key's value is read through toHashMap() and passed through plain(); keys
                // keep the iterator's order.
                map.put(key, plain(m.toHashMap().get(key)));
            }
            return map;
        }
        if (v instanceof ReadableArray) {
            List<Object> list = new ArrayList<>();
            for (Object o : ((ReadableArray) v).toArrayList()) {
                list.add(plain(o));
            }
            return list;
        }
        // Whole doubles below 1e15 in size become longs, undoing readable()'s doubles: 5.0 prints
        // as 5, while 2.5 and 1e15 stay doubles.
        if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15) {
            return ((Double) v).longValue();
        }
        return v;
    }

    /** Lets the app run for about ms milliseconds: the main looper's clock keeps pace with real time. */
    public void pump(long ms) {
        // do-while, so even pump(0) makes one pass.
        long end = System.currentTimeMillis() + ms;
        do {
            // Each pass moves the looper clock on 10 ms and then sleeps 10 ms, so pump(200) gives
            // about 200 ms on both clocks, or fewer looper milliseconds if passes take longer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Services and screens that the looper just started are handled in this same pass,
            // before toasts and notifications are read.
            startServices();
            advertise();
            startScreens();
            finishScreens();
            Toast toast = ShadowToast.getLatestToast();
            // Only the latest toast is seen, so two toasts shown within one pass give one line.
            if (toast != null && toast != lastToast) {
                lastToast = toast;
                record("toast " + JSON.toJSONString(ShadowToast.getTextOfLatestToast()));
            }
            notifications();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends the pump early.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Prints each notification that the app posts, once, as the phone's shade shows it. */
    private void notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // add returns false for an object already recorded, so each object prints once across
            // passes.
            if (notified.add(n)) {
                // A missing title or text prints as null, e.g. "null: text".
                record("notification " + JSON.toJSONString(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
        }
    }

    /** Each scan that the app starts hears every device stand-in in range once, by its id. */
    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        // Drops callbacks that are no longer registered, so a scan stopped and restarted with the
        // same callback object hears the devices again.
        heard.retainAll(scans);
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            // A callback is fed only on the first pass that sees it, with one onLeScan per device
            // in range at that moment; devices that come into range later are not reported to it.
            if (heard.add(scan)) {
                for (AquariumDevice device : AquariumDevice.inRange()) {
                    // address() also registers the address under the device's id, which
                    // ShadowRadioDevice uses to answer connectGatt; every report carries rssi -60
                    // and an empty scan record.
                    BluetoothDevice remote = adapter.getRemoteDevice(ShadowRadioDevice.address(device.id));
                    shadowOf(remote).setName(device.id);
                    scan.onLeScan(remote, -60, new byte[0]);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startServices() {
        Intent intent;
        // Drains every queued start intent; each must name a component, whose class is loaded by
        // name.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = services.get(cls);
                if (service == null) {
                    // create() runs only on the first start of a class.
                    service = Robolectric.buildService(cls, intent).create();
                    services.put(cls, service);
                }
                // startId is the number of service classes made so far, e.g. 1 for every start
                // while only one class exists.
                service.withIntent(intent).startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Null until a service of that class has been started through pump().
     */
    public Service service(Class<? extends Service> cls) {
        ServiceController<? extends Service> service = services.get(cls);
        return service == null ? null : service.get();
    }

    @SuppressWarnings("unchecked")
    private void startScreens() {
        // Iterates a copy because pushes below change screens; every screen's requests are
        // drained, not only the top's.
        for (Screen screen : new ArrayList<>(screens)) {
            Activity activity = screen.activity();
            if (activity == null) {
                continue;
            }
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                Intent intent = next.intent;
                ComponentName component = intent.getComponent();
                // Named by class for an explicit intent, otherwise by its action.
                record("screen " + JSON.toJSONString(component != null ? component.getClassName() : intent.getAction()));
                // The current top, which need not be the requesting screen, is paused and stopped
                // before the new screen goes on top.
                screens.peek().controller.pause().stop();
                // Activities in the app's own package are built and set up with the intent;
                // anything else, such as a settings action, becomes an intent-only screen that
                // back() can close.
                if (component != null && component.getPackageName().equals(activity.getPackageName())) {
                    try {
                        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
                        screens.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, next.requestCode));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                } else {
                    screens.push(new Screen(null, intent, next.requestCode));
                }
            }
        }
    }

    private void finishScreens() {
        Screen top = screens.peek();
        // Only the top app screen is checked, once per pass, and the bottom screen is never
        // popped.
        if (top != null && top.controller != null && top.activity().isFinishing() && screens.size() > 1) {
            // Popped before returnTo so that its peek finds the parent.
            screens.pop();
            ShadowActivity child = shadowOf(top.activity());
            top.controller.pause().stop().destroy();
            // The result code and intent are read from the finished activity's shadow after its
            // teardown.
            returnTo(top, child.getResultCode(), child.getResultIntent());
        }
    }

    private void returnTo(Screen closed, int resultCode, Intent data) {
        Screen parent = screens.peek();
        // The result is delivered against the closed screen's own intent only when it was started
        // for a result; the parent then goes through restart, start and resume and is recorded as
        // the screen shown.
        if (closed.requestCode >= 0) {
            shadowOf(parent.activity()).receiveResult(closed.intent, resultCode, data);
        }
        parent.controller.restart().start().resume();
        record("screen " + JSON.toJSONString(parent.activity().getClass().getName()));
    }

    /**
     * The Wi-Fi network around the phone and the tank (its name, password and frequency in MHz),
     * which the phone joins with this machine's address and sees in its scan; off when ssid is null.
     */
    public void wifi(String ssid, String password, int frequency) {
        // AquariumDevice is told the same name and password first.
        AquariumDevice.network(ssid, password);
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ssid removes the network: no active network, an empty WifiInfo and an empty scan
        // list.
        shadowOf(cm).setActiveNetworkInfo(ssid == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setFrequency(frequency);
            shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress());
        }
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
        List<ScanResult> scan = new ArrayList<>();
        if (ssid != null) {
            ScanResult network = new ScanResult();
            network.SSID = ssid;
            // The one scan result reports WPA2-PSK security at level -50 on the given frequency.
            network.capabilities = "[WPA2-PSK-CCMP][ESS]";
            network.level = -50;
            network.frequency = frequency;
            scan.add(network);
        }
        shadowOf(wm).setScanResults(scan);
    }

    /** Moves the app's clock on by ms at once, as when the phone is left alone that long. */
    public void later(long ms) {
        // Runs everything that falls due during the jump at once, then pumps so that services and
        // screens it started are handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        pump(200);
    }

    /** The back key: an outside screen closes with RESULT_CANCELED, an app screen handles it itself. */
    public void back() {
        Screen top = screens.peek();
        // An outside screen has no activity to handle back, so it is popped and answers its parent
        // with RESULT_CANCELED and no data; an app activity's onBackPressed may finish it, and the
        // pump that follows pops it through finishScreens.
        if (top.controller == null) {
            screens.pop();
            returnTo(top, Activity.RESULT_CANCELED, null);
        } else {
            top.activity().onBackPressed();
        }
        pump(300);
    }

    private View find(String idName) {
        Activity activity = screens.peek().activity();
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // The name is looked up in the app's package, then in the android package; if neither has
        // it, id stays 0 and no view is found.
        int id = res.getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) {
            id = res.getIdentifier(idName, "id", "android");
        }
        // A showing dialog is searched first, then the top activity; only the latest dialog is
        // considered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null && activity != null) {
            view = activity.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on the screen");
        }
        return view;
    }

    public void tap(String idName) {
        // performClick runs the listener directly; the pump lets whatever it posts run.
        find(idName).performClick();
        pump(300);
    }

    public void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        // setText replaces the text at once, without key events.
        pump(100);
    }

    /** Writes the foreground window (a showing dialog, else the top screen) to a PNG file. */
    public void shot(String file) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : screens.peek().activity().getWindow().getDecorView();
        // A window that was never laid out has width 0, so it is measured and laid out at exactly
        // 480 by 800 pixels to give the bitmap a size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // Recorded only after the file is written and closed.
        record("shot " + JSON.toJSONString(file));
    }
}
