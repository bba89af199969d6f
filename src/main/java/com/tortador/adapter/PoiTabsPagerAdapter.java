/*
 * Supplies the pages of the people pager: position 0 makes a new tubes fragment, position 1 a
 * friends fragment and position 2 a search fragment.
 */
package com.tortador.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tortador.SearchFragment;
import com.tortador.poi.FriendsFragment;
import com.tortador.poi.TubesFragment;

/**
 * People menu pages: tubes, friends, search.
 */
public class PoiTabsPagerAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;

    public PoiTabsPagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past 2 give null, so the pager relies on the caller passing a numOfTabs of at
        // most 3.
        switch (position) {
            case 0:
                return new TubesFragment();
            case 1:
                return new FriendsFragment();
            case 2:
                return new SearchFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
