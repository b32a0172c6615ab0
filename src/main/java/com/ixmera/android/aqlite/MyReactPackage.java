/*
 * Registers the app's native modules with React Native so JavaScript can reach them by their
 * module names. createNativeModules builds a new instance of each of the seven modules, all
 * sharing the given application context, and returns them in a list; no custom view managers are
 * provided.
 */
package com.ixmera.android.aqlite;

import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixmera.android.aqlite.module.DataDisplayModule;
import com.ixmera.android.aqlite.module.DeviceModule;
import com.ixmera.android.aqlite.module.InitDeviceModule;
import com.ixmera.android.aqlite.module.LoginModule;
import com.ixmera.android.aqlite.module.MainMenuModule;
import com.ixmera.android.aqlite.module.SettingModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class MyReactPackage implements ReactPackage {

    private static final String TAG = MyReactPackage.class.getSimpleName();

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every call builds fresh module instances; each constructor receives the same
        // reactContext.
        List<NativeModule> nativeModules = new ArrayList<>();
        Log.i(TAG, "生命周期 createNativeModules");
        nativeModules.add(new MyNativeModule(reactContext));
        nativeModules.add(new LoginModule(reactContext));
        nativeModules.add(new InitDeviceModule(reactContext));
        nativeModules.add(new MainMenuModule(reactContext));
        nativeModules.add(new SettingModule(reactContext));
        nativeModules.add(new DataDisplayModule(reactContext));
        nativeModules.add(new DeviceModule(reactContext));
        return nativeModules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list means this package contributes no native UI components.
        return Collections.emptyList();
    }
}
