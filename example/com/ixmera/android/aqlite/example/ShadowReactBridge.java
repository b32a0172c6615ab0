package com.ixmera.android.aqlite.example;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's bridge loads its native library (built for Android ABIs only) when a bridge type
 * is first touched; the JS side's stand-in has no native bridge to load.
 */
@Implements(ReactBridge.class)
public class ShadowReactBridge {

    @Implementation
    protected static void staticInit() {
    }
}
