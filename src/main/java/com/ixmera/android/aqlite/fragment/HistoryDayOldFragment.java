/*
 * Builds a ViewPager2 of daily ChartFragment pages counted from the fixed registerDate string
 * rather than from stored history. initViews parses that string, creates one page per day up to
 * today and selects the end of the range. lazyLoad is empty, so the page is not repositioned from
 * the shared history time.
 */
package com.ixmera.android.aqlite.fragment;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.adapter.CardFragmentPagerAdapter;
import com.ixmera.android.aqlite.adapter.MyFragmentPagerAdapter;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryDayOldFragment extends Base123Fragment {
    private static final String TAG = HistoryDayOldFragment.class.getSimpleName();
    private String registerDate="2021-01-26 00:00:00";

    private ViewPager2 vpPager;
    private List<Fragment> mFragments;
    private CardFragmentPagerAdapter mPagerAdapter;
    private int position;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews() {
        vpPager = (ViewPager2) view.findViewById(R.id.vp_pager);
        mFragments = new ArrayList<>();
        Date date=DateUtil.str2Date(registerDate,"yyyy-MM-dd HH:mm:ss");
        // If the date string does not parse, the method returns before an adapter is set, and the
        // pager stays empty.
        if(date==null){
            return;
        }
        // The count is the days since the fixed date plus one, so both that day and today get a
        // page.
        int pageSum=DateUtil.getIntervalDays(date,new Date())+1;
        BtLogger.d(TAG, "加载页面的天数 " + pageSum);
        for (int i = 0; i < pageSum; i++) {
            // Each page gets its index, the total and mode value 0, which differs from the 1 that
            // HistoryDayFragment passes.
            mFragments.add(ChartFragment.newInstance(i,pageSum,0));
        }
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(mActivity.getSupportFragmentManager(),getLifecycle(), mFragments);
        vpPager.setAdapter(adapter);
        vpPager.setCurrentItem(pageSum);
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
    }
}
