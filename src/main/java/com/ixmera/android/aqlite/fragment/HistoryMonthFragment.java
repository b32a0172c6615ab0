/*
 * Pages monthly charts from the month of the device's first stored history record through the
 * current month. initViews converts the DAO start time to a Date kept in the date field and counts
 * calendar months into pageSum. It then fills the ViewPager2 with one ChartFragment per month and
 * calls lazyLoad itself. lazyLoad reads the current history time shared through ConfigShareUtil,
 * which HistoryDayFragment sets to today's midnight, and moves to that time's month.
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

public class HistoryMonthFragment extends Base123Fragment {
    private static final String TAG = HistoryMonthFragment.class.getSimpleName();
    private String registerDate="2021-01-26 00:00:00";

    private ViewPager2 vpPager;
    private List<Fragment> mFragments;
    private CardFragmentPagerAdapter mPagerAdapter;
    private int position;
    private int pageSum;

    private Date date;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews() {
        vpPager = (ViewPager2) view.findViewById(R.id.vp_pager);
        mFragments = new ArrayList<>();
        int time = HisDataDao.getInstance().getStartTime(ConfigShareUtil.getDeviceID(mActivity));
        // The long cast keeps the seconds-to-milliseconds conversion from overflowing int.
        date = new Date((long)time*1000);
        // This local day count only feeds the log line; paging uses the month count held in the
        // field.
        int pageSum=DateUtil.getIntervalDays(date,new Date())+1;
        BtLogger.d(TAG, "加载页面的天数 " + pageSum);
        /**
         * 年月差
         */
        Calendar oldStart = Calendar.getInstance();
        oldStart.setTimeInMillis(date.getTime());
        int sY = oldStart.get(Calendar.YEAR);
        int sM = oldStart.get(Calendar.MONTH);

        Calendar now = Calendar.getInstance();
        /**
         * 需要加载的页面 时间段
         */
        this.pageSum=(now.get(Calendar.YEAR) - sY) * 12 + (now.get(Calendar.MONTH)-sM)+1;

        for (int i = 0; i < this.pageSum; i++) {
            // Each page receives its index, the month total and mode value 3.
            mFragments.add(ChartFragment.newInstance(i,this.pageSum,3));
        }
        BtLogger.d(TAG,"加载页面的月数 " + this.pageSum);

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(mActivity.getSupportFragmentManager(),getLifecycle(), mFragments);
        vpPager.setAdapter(adapter);
        vpPager.setOffscreenPageLimit(1);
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
        // Positions the pager right after the adapter is attached.
        lazyLoad();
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
        if (time > 0&&date!=null) {
            Calendar oldStart = Calendar.getInstance();
            oldStart.setTimeInMillis(date.getTime());
            int sY = oldStart.get(Calendar.YEAR);
            int sM = oldStart.get(Calendar.MONTH);

            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(time);
            int nowY = now.get(Calendar.YEAR);
            int nowM = now.get(Calendar.MONTH);

            Log.i(TAG, "lazyLoad time = " + time+" date.getTime() = "+date.getTime());
            // This is the same month difference without the +1, which gives a zero-based index: a
            // stored time in January 2021 with a November 2020 start gives 12 + (0 - 10) = 2.
            int pageNum = (nowY - sY) * 12 + (nowM-sM);
            Log.i(TAG, "lazyLoad pageNum = " + pageNum);
            Log.i(TAG, "lazyLoad vpPager.getCurrentItem() = " + vpPager.getCurrentItem() +" pageSum = "+pageSum);
            // Skipping setCurrentItem when the pager is already on the target page avoids a
            // redundant page change.
            if (vpPager.getCurrentItem() != pageNum&&pageNum<=pageSum) {
                vpPager.setCurrentItem(pageNum);
                Log.i(TAG, "lazyLoad vpPager.setCurrentItem  "+pageNum);
            }
        }
    }
}
