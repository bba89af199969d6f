/*
 * Supplies the pages of a tabbed pager: position 0 makes a new notifications fragment and position
 * 1 a new requests fragment.
 */
package com.tortador.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tortador.NotificationsFragment;
import com.tortador.RequestsFragment;

/**
 * Actions menu pages: notifications, friend requests.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;

    public MainPagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem returns null past position 1, so the pager relies on the caller passing a
        // numOfTabs of at most 2.
        switch (position) {
            case 0:
                return new NotificationsFragment();
            case 1:
                return new RequestsFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
