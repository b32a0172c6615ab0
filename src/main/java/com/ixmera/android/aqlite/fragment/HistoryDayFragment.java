/*
 * Shows one chart page per day, from the device's first recorded history day up to today, with
 * today as the last page. initViews reads the start time from HisDataDao for the configured device
 * ID and builds one ChartFragment per day in a ViewPager2. It also stores today's midnight as the
 * current history time in ConfigShareUtil, and the week and month fragments read that same value.
 * lazyLoad later turns the stored time back into a day index and moves the pager there.
 */
package com.ixmera.android.aqlite.fragment;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.adapter.CardFragmentPagerAdapter;
import com.ixmera.android.aqlite.adapter.MyFragmentPagerAdapter;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.dao.HisDataDao;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryDayFragment extends Base123Fragment {
    private static final String TAG = HistoryDayFragment.class.getSimpleName();
    private String registerDate="2021-01-26 00:00:00";

    private ViewPager2 vpPager;
    private List<Fragment> mFragments;
    private CardFragmentPagerAdapter mPagerAdapter;
    private int position;
    private Date date;
    private int pageSum;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews() {
        vpPager = (ViewPager2) view.findViewById(R.id.vp_pager);
        mFragments = new ArrayList<>();
        int time = HisDataDao.getInstance().getStartTime(ConfigShareUtil.getDeviceID(mActivity));
        Calendar calendar = Calendar.getInstance();
        // The cast makes the seconds-to-milliseconds product a long; an int multiplication would
        // overflow for any current epoch second count.
        calendar.setTimeInMillis((long) time*1000);
        // Truncating to midnight makes the start day the same origin that lazyLoad measures day
        // intervals from.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        date=new Date(calendar.getTimeInMillis());
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        ConfigShareUtil.setCurrentHistoryTime(mActivity,now.getTimeInMillis());
        // There is one page per day, counting both ends: an interval of 2 days gives 3 pages, with
        // index 0 for the start day and index 2 for today.
        pageSum=DateUtil.getIntervalDays(date,new Date())+1;
        BtLogger.d(TAG, "加载页面的天数 " + pageSum);
        for (int i = 0; i < pageSum; i++) {
            mFragments.add(ChartFragment.newInstance(i,pageSum, 1));
        }
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(mActivity.getSupportFragmentManager(),getLifecycle(), mFragments);
        vpPager.setAdapter(adapter);
        // Opens on the last page, which is today.
        vpPager.setCurrentItem(pageSum-1);
        vpPager.setOffscreenPageLimit(1);
        // These callbacks only forward to the base class, so swiping does not change the stored
        // history time.
        vpPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    protected void lazyLoad() {
        long time = ConfigShareUtil.getCurrentHistoryTime(mActivity);
        // Runs only after initViews has set date and a positive time has been stored.
        if (time > 0&&date!=null) {
            Log.i(TAG, "lazyLoad time = " + time+" date.getTime() = "+date.getTime());
            int pageNum=0;
            // A stored time before the start day maps to page 0. Otherwise the day interval from
            // the start is the page index, so 3 days after the start selects index 3.
            if(time<date.getTime()){
                pageNum=0;
            }else {
                pageNum = DateUtil.getIntervalDays(date, new Date(time));
            }
            Log.i(TAG, "lazyLoad pageNum = " + pageNum);
            if (vpPager.getCurrentItem() != pageNum&&pageNum<=pageSum) {
                vpPager.setCurrentItem(pageNum);
            }
        }
    }
}
