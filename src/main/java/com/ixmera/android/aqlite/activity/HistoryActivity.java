/*
 * Shows history charts in day, week and month tabs, with buttons to chart settings and to the
 * caller's gotoTemp. A caller opens it through a jumpToMe overload, which stores the caller's view
 * and request code in static fields. The request code picks which view the data button and
 * onDestroy talk to. Tab changes swap fragments from HistoryFragmentFactory into fl_content and
 * record the chosen date type in ConfigShareUtil.
 */
package com.ixmera.android.aqlite.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.fragment.Base123Fragment;
import com.ixmera.android.aqlite.fragment.HistoryFragmentFactory;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;
import com.ixmera.android.aqlite.view.IDeviceView;
import com.ixmera.android.aqlite.view.IMainMenuView;

public class HistoryActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = HistoryActivity.class.getSimpleName();
    ImageView ivBack, ivChartSet, ivHistoryData;
    TextView tvTitle;
    RadioGroup rgHistoryTab;
    private Fragment mContent;
    private int currentIndex = 0;
    public static final int MAIN_MENU = 1;
    public static final int DEVICE = 2;
    /**
     * Request code of the latest jumpToMe call. Only MAIN_MENU or DEVICE select a caller view; any
     * other value leaves both views untouched by the data button and onDestroy.
     */
    private static int reqCode1;
    private static IMainMenuView mMainMenuView;
    private static IDeviceView mDeviceView;
    /**
     * Set when leaving through the data button, so onDestroy skips the device refresh.
     */
    private boolean gotoTemp = false;



    /**
     * Static fields are shared across instances, so each call overwrites the request code and this
     * overload's view, while the other overload's view keeps its earlier value. The request code
     * must equal MAIN_MENU for this view to be used.
     */
    public static void jumpToMe(Activity context, IMainMenuView view, int reqCode) {
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivityForResult(intent, reqCode);
        mMainMenuView = view;
        reqCode1 = reqCode;
    }

    public static void jumpToMe(Activity context, IDeviceView view, int reqCode) {
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivityForResult(intent, reqCode);
        mDeviceView = view;
        reqCode1 = reqCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.history_chart));

        ivHistoryData = (ImageView) findViewById(R.id.iv_right2);
        ivHistoryData.setVisibility(View.VISIBLE);
        ivHistoryData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish, so onDestroy, which runs later, sees it.
                gotoTemp = true;
                switch (reqCode1) {
                    case MAIN_MENU:
                        Logger.i(TAG, "setOnClickListener MAIN_MENU");
                        mMainMenuView.gotoTemp();
                        break;

                    case DEVICE:
                        mDeviceView.gotoTemp();
                        break;
                }
                finish();
            }
        });

        ivChartSet = (ImageView) findViewById(R.id.iv_right1);
        ivChartSet.setVisibility(View.VISIBLE);
        ivChartSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoChartSet = new Intent(HistoryActivity.this, ChartSetActivity.class);
                startActivity(gotoChartSet);
            }
        });

        initViews();
        initData();
    }

    private void initViews() {
        rgHistoryTab = (RadioGroup) findViewById(R.id.rg_history_tab);
        rgHistoryTab.setOnCheckedChangeListener(this);
    }

    private void initData() {
        replaceFragment(0, true);
        // Type 1 matches the day tab shown first; the tabs store 1 for day, 2 for week and 3 for
        // month.
        ConfigShareUtil.setShowHistoryDateType(this, 1);
    }

    private void replaceFragment(int position, boolean isBigger) {
        Base123Fragment fragment = HistoryFragmentFactory.getFragment(position);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // If the factory returns the fragment already showing, no transaction is committed. The
        // first fragment is simply added. Later ones hide the current fragment and are either
        // added on first use or shown again, so earlier tabs stay hidden rather than removed.
        if (mContent != fragment) {
            if (mContent == null)
                fragmentTransaction.add(R.id.fl_content, fragment).commit();
            else if (!fragment.isAdded())
                fragmentTransaction.hide(mContent).add(R.id.fl_content, fragment).commit();
            else
                fragmentTransaction.hide(mContent).show(fragment).commit();
            mContent = fragment;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_day:
                replaceFragment(0, false);
                currentIndex = 0;
                ConfigShareUtil.setShowHistoryDateType(this, 1);
                break;

            case R.id.rb_week:
                replaceFragment(1, currentIndex < 1);
                currentIndex = 1;
                ConfigShareUtil.setShowHistoryDateType(this, 2);
                break;

            case R.id.rb_month:
                replaceFragment(2, true);
                currentIndex = 2;
                ConfigShareUtil.setShowHistoryDateType(this, 3);
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // A caller from the device screen gets refresh() on return, unless the user left through
        // the data button, which has already called gotoTemp() on it.
        switch (reqCode1){
            case MAIN_MENU:
                break;

            case DEVICE:
                if(gotoTemp == false){
                    mDeviceView.refresh();
                }
                break;
        }

        super.onDestroy();
    }
}
