/*
 * Splits the emoticon names into pages of twenty and builds each page as a GridView with its own
 * EmoticonAdapter when the ViewPager asks for it. The page view is both added to the pager and
 * returned as its key object; destroyItem removes that object and isViewFromObject compares
 * against it.
 */
package com.tortador.emoticons;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.tortador.R;

import java.util.ArrayList;

public class EmoticonPagerAdapter extends PagerAdapter {
    Activity activity;
    EmoticonListener listener;
    ArrayList<String> emoticons;

    public EmoticonPagerAdapter(Activity activity, ArrayList<String> emoticons, EmoticonListener listener) {
        this.emoticons = emoticons;
        this.activity = activity;
        this.listener = listener;
    }

    // 20 emoticons per page
    @Override
    public int getCount() {
    	// For example, 45 names give 45 / 20.0 = 2.25, rounded up to 3 pages, while an empty list
    	// gives 0.
    	return (int) Math.ceil((emoticons.size() / 20.0));
    }
    
    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.emoticons_grid, null);
        int skip = position * 20;
        
        ArrayList<String> pageEmoticons = new ArrayList<String>();
        // Page 2 of 45 names starts at index 40 and stops at the end of the list, copying five
        // names.
        for (int i = skip; i < skip+20 && i < emoticons.size(); i++) {
        	pageEmoticons.add(emoticons.get(i));
        }
        GridView gv = (GridView) view.findViewById(R.id.emoticons_grid);
        gv.setAdapter(new EmoticonAdapter(activity.getApplicationContext(), pageEmoticons, position, listener));

        ((ViewPager) collection).addView(view);
        return view;
    }

    @Override
    public void destroyItem(View collection, int position, Object object) {
        ((ViewPager)collection).removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }   
}
