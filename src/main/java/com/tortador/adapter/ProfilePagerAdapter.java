/*
 * Supplies the two pages of the own-profile pager, seals at position 0 and the album at position
 * 1. Because getItemPosition reports every page as gone, refreshFragments makes the pager replace
 * both with fresh fragments.
 */
package com.tortador.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tortador.MyProfileAlbumFragment;
import com.tortador.MySealsFragment;

/**
 * Own profile pages: info (seals), fotos.
 */
public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;

    public ProfilePagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call makes a new fragment, so a page rebuilt after a refresh starts without the old
        // page's fields.
        switch (position) {
            case 0:
                return new MySealsFragment();
            case 1:
                return new MyProfileAlbumFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }

    /**
     * Every page counts as changed, so notifyDataSetChanged builds the pages again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /** Makes the pages reload. */
    public void refreshFragments() {
        // Works only because getItemPosition returns POSITION_NONE. Without that, the pager would
        // keep the existing fragments and nothing would reload.
        notifyDataSetChanged();
    }
}
