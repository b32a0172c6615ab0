package com.ixmera.android.aqlite.example;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Android hands each caller of getScanResults a list of its own, which the app edits; Robolectric's
 * shadow hands out the one it keeps, so here each caller gets a copy.
 */
@Implements(WifiManager.class)
public class ShadowWifiScan extends ShadowWifiManager {

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        return new ArrayList<>(super.getScanResults());
    }
}
