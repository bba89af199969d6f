/*
 * Supplies the pages of a zone's tabbed profile: position 0 makes a new offers fragment and
 * position 1 a new info fragment.
 */
package com.tortador.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tortador.poi.PoiInfoFragment;
import com.tortador.poi.PoiOffersFragment;

/**
 * Zone profile pages: offers, info.
 */
public class PoiInfoPagerAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;

    public PoiInfoPagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past 1 give null, so the pager relies on the caller passing a numOfTabs of at
        // most 2.
        switch (position) {
            case 0:
                return new PoiOffersFragment();
            case 1:
                return new PoiInfoFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
