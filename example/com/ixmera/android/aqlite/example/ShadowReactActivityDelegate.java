package com.ixmera.android.aqlite.example;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.facebook.react.ReactActivityDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * React Native's activity delegate starts the JS runtime, which cannot run on the JVM. Here the
 * screen is an empty root view, and the activity's lifecycle and results reach the modules through
 * the JS side's stand-in context, as the running bridge would hand them on.
 */
@Implements(ReactActivityDelegate.class)
public class ShadowReactActivityDelegate {
    @RealObject
    private ReactActivityDelegate real;

    private Activity activity() {
        return ReflectionHelpers.callInstanceMethod(real, "getPlainActivity");
    }

    @Implementation
    protected void loadApp(String appKey) {
        activity().setContentView(new FrameLayout(activity()));
    }

    @Implementation
    protected void onResume() {
        Bridge.context().onHostResume(activity());
    }

    @Implementation
    protected void onPause() {
        Bridge.context().onHostPause();
    }

    @Implementation
    protected void onDestroy() {
        Bridge.context().onHostDestroy();
    }

    @Implementation
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bridge.context().onActivityResult(activity(), requestCode, resultCode, data);
    }
}
