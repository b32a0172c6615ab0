/*
 * Hands out one cached history fragment per type constant, creating the SparseArray and each
 * fragment on first request.
 */
package com.ixmera.android.aqlite.fragment;

import android.util.SparseArray;

public class HistoryFragmentFactory {
    private static SparseArray<Base123Fragment> fragments;
    public static final int FRAGMENT_DAY=0;
    public static final int FRAGMENT_WEEK=1;
    public static final int FRAGMENT_MONTH=2;
    public static final int FRAGMENT_DAY_OLD=-1;

    /**
     * Repeated calls with the same type return the same instance until clear is called. A type
     * with no matching case stores and returns null.
     */
    public static Base123Fragment getFragment(int type){
        if(fragments==null){
            fragments=new SparseArray<>();
        }
        Base123Fragment fragment=fragments.get(type);
        if(fragment!=null){
            return fragment;
        }
        switch (type){
            case FRAGMENT_DAY:
                fragment=new HistoryDayFragment();
                break;
            case FRAGMENT_WEEK:
                fragment=new HistoryWeekFragment();
                break;
            case FRAGMENT_MONTH:
                fragment=new HistoryMonthFragment();
                break;
        }
        fragments.put(type,fragment);
        return fragment;
    }
    /**
     * Drops the whole cache, so the next getFragment call builds fresh fragments.
     */
    public static void clear(){
        if(fragments!=null){
            fragments.clear();
            fragments=null;
        }
    }
}
