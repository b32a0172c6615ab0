package com.ixmera.android.aqlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;

/**
 * The React Native screen. On its first start it asks for the privacy-policy agreement until it
 * is given; activity results reach the modules through React Native's activity event listeners.
 */
public class MainActivity extends ReactActivity {
    private static MainActivity context;

    @Override
    protected String getMainComponentName() {
        return "aqlite";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (!ConfigShareUtil.getIsAgreedPolicy(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.privacy_title)
                    .setMessage(R.string.privacy_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.agree, (dialog, which) -> ConfigShareUtil.setAgreedPolicy(this))
                    .setNegativeButton(R.string.disagree, (dialog, which) -> finish())
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (context == this) {
            context = null;
        }
    }

    public static Activity getContext() {
        return context;
    }
}
