/*
 * Base for screens that share one startup sequence. onCreate registers the activity with
 * ActivityUtil, inflates getLayoutId, then calls initVariables, initViews and initData in that
 * order. onDestroy unregisters it. Setting the content view also lays the screen out under a
 * transparent status bar.
 */
package com.ixmera.android.aqlite.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ixmera.android.aqlite.util.ActivityUtil;
import com.zhy.autolayout.AutoLayoutActivity;

public abstract class BaseActivity extends AutoLayoutActivity{
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityUtil.addActivity(this);
        // Runs before all three init hooks, so each of them can already find views from the
        // layout.
        setContentView(getLayoutId());
        initVariables();
        initViews(savedInstanceState);
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The transparent status bar needs API 21; older versions keep the default status bar.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 获取当前Activity界面布局id
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 初始化变量
     */
    protected abstract void initVariables();

    /**
     * 初始化界面
     *
     * @param savedInstanceState
     */
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the event; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
