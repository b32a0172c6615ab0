/*
 * Pages weekly charts, each running Monday to Sunday, from the week of the device's first stored
 * history record to the current week. initViews aligns the start to that week's Monday midnight in
 * the date field and derives the number of weeks. It then fills the ViewPager2 with one
 * ChartFragment per week and calls lazyLoad. lazyLoad maps the current history time shared through
 * ConfigShareUtil to a week index measured from that Monday.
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

public class HistoryWeekFragment extends Base123Fragment {
    private static final String TAG = HistoryWeekFragment.class.getSimpleName();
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
        Date date=new Date((long)time*1000);
        Calendar oldStart = Calendar.getInstance();
        oldStart.setTimeInMillis(date.getTime());
        oldStart.set(Calendar.HOUR_OF_DAY, 0);
        oldStart.set(Calendar.MINUTE, 0);
        oldStart.set(Calendar.SECOND, 0);

        // Calendar numbers Sunday as 1 and Monday as 2. Remapping Sunday to 8 makes day - MONDAY
        // the offset back to Monday, from 0 for Monday through 6 for Sunday.
        int day = oldStart.get(Calendar.DAY_OF_WEEK);
        if(day==Calendar.SUNDAY){
            day=8;
        }
        // This counts the days from that Monday through today, rounded up to whole weeks below. A
        // Wednesday start (offset 2) with a 10-day interval gives 13 days, and 13 / 7 = 1 plus 1
        // for the remainder makes 2 weeks.
        int pageSum=DateUtil.getIntervalDays(date,new Date())+1+day-Calendar.MONDAY;
        // start from the Monday of the first week
        this.date=new Date(oldStart.getTimeInMillis()-(day-Calendar.MONDAY)*24*3600*1000L);
        BtLogger.d(TAG, "加载页面的天数 " + pageSum);
        this.pageSum=pageSum/7+(pageSum%7>0?1:0);

        for (int i = 0; i < this.pageSum; i++) {
            // Each page receives its index, the week total and mode value 2.
            mFragments.add(ChartFragment.newInstance(i,this.pageSum,2));
        }
        BtLogger.d(TAG,"加载页面的周数 " + this.pageSum);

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
            Log.i(TAG, "lazyLoad time = " + time+" date.getTime() = "+date.getTime());
            int pageNum=0;
            if(time<date.getTime()){
                pageNum=0;
            }else {
                // The index is the number of whole weeks since the Monday origin, so a time 9 days
                // after it gives index 1.
                pageNum = DateUtil.getIntervalDays(date, new Date(time)) / 7;
            }
            Log.i(TAG, "lazyLoad pageNum = " + pageNum);
            // Unlike in the day and month fragments, this bound is strict, so an index equal to
            // pageSum is not selected.
            if (vpPager.getCurrentItem() != pageNum&&pageNum<pageSum) {
                vpPager.setCurrentItem(pageNum);
            }
        }
    }
}
