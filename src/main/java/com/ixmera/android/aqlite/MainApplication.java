package com.ixmera.android.aqlite;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.ixmera.android.aqlite.service.LocalService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The app: React Native's host with the app's native modules, the database, the local service,
 * and the state that the modules share (user id, UDP port, foreground and polling flags).
 */
public class MainApplication extends Application implements ReactApplication {
    /** The app's fixed UDP port: it listens here and hands it to the devices. */
    private static final int PORT = 18266;
    /** A user id in a frame's head holds at most this many UTF-8 bytes. */
    private static final int USER_ID_BYTES = 24;

    private static MainApplication context;
    private static String userId = "";
    private static volatile boolean gettingCurData;
    private static volatile boolean isForeground;
    private static volatile boolean isService;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new MyReactPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        InitSDKAndModule.init(this);
        startService(new Intent(this, LocalService.class));
    }

    public static Context getContext() {
        return context;
    }

    public static int getPort() {
        return PORT;
    }

    public static void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public static String getUserIdFull() {
        return userId;
    }

    /** The user id cut to whole characters within 24 UTF-8 bytes, as a frame's head carries it. */
    public static String getUserId_2() {
        String id = userId;
        while (id.getBytes(StandardCharsets.UTF_8).length > USER_ID_BYTES) {
            id = id.substring(0, id.length() - 1);
        }
        return id;
    }

    public static boolean isGettingCurData() {
        return gettingCurData;
    }

    public static void setGettingCurData(boolean getting) {
        gettingCurData = getting;
    }

    public static void setIsForeground(boolean foreground) {
        isForeground = foreground;
    }

    public static void setIsService(boolean service) {
        isService = service;
    }
}
