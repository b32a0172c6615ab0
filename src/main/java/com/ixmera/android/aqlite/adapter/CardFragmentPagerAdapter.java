/*
 * Serves a pager its pages from a fragment list that the caller supplies and keeps by reference.
 * Returning POSITION_NONE from getItemPosition makes every page count as changed on
 * notifyDataSetChanged, so the pager rebuilds its pages from the list's current contents.
 * destroyItem removes each dropped fragment through the same FragmentManager at once.
 */
package com.ixmera.android.aqlite.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixmera.android.aqlite.util.Logger;

import java.util.List;

public class CardFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = CardFragmentPagerAdapter.class.getSimpleName();

    private List<Fragment> mFragmentList;
    private FragmentManager fm;

    public CardFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is stored, not copied, so the caller's later edits show up after
        // notifyDataSetChanged.
        mFragmentList = fragments;
        this.fm = fm;
        Logger.i(TAG, "fragments.size() = " + fragments.size() + " fm.hashCode() = " + fm.hashCode());
        for (int i = 0; i < fragments.size(); i++) {
            Logger.i(TAG, "fragments[" + i + "] = " + fragments.get(i).hashCode());
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // commitNowAllowingStateLoss removes the fragment synchronously and does not throw if the
        // host state has already been saved.
        fm.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the pager that no page keeps its position, so all pages are destroyed and
        // recreated on each data change.
        return POSITION_NONE;
    }
}
