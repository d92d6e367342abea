/*
 * Supplies a ViewPager with fragments from the list it was given: page i is fragments.get(i), and
 * the page count equals the list size.
 */
package com.spark.health.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the history screen, one fragment per record type.
 */
public class HistoryVpAda extends FragmentPagerAdapter {
    /**
     * Holds the caller's list object, so changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    private List<Fragment> fragments;

    public HistoryVpAda(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
