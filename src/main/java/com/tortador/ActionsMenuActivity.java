/*
 * Shows a two-tab screen, notifications and requests, where the tab strip and the swipe pager
 * follow each other. It also rebuilds its action-bar menu whenever the base activity fires the
 * refresh callback. onCreate inflates the layout, registers that callback, builds the tabs and
 * pager in initViews, then attaches the tab listener. onResume registers the callback again and
 * refreshes the menu. Back press brings the map screen forward.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.tortador.adapter.MainPagerAdapter;
import com.tortador.location.MapActivity;
import com.tortador.utils.ActivityCallback;

public class ActionsMenuActivity extends BaseActivity {
    MainPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;


    /**
     * Handed to the base class through setRunningActivityClbck; invalidating the menu makes
     * onCreateOptionsMenu run again, which re-checks the action-bar counters.
     */
    final ActivityCallback runningCallback = new ActivityCallback() {
        @Override
        public void onRefresh() {
            refreshOptionsMenu();
        }
    };


    final void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }


    private void setupTabListener() {
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab taps move the pager; the reverse direction is wired in setupPager.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        tabLayout.setOnTabSelectedListener(listener);
    }




    private void setupPager() {
        // The adapter is sized from getTabCount(), so this must run after the tabs are added in
        // initViews; with the two tabs added there the count is 2.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(pagerAdapter);
        // Swiping the pager selects the matching tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pagerAdapter.notifyDataSetChanged();
    }


    public void initViews() {
        initializeActionBar();
        refreshOptionsMenu();

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.notifications_)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.menu_requests)));

        // getTabAt(0) and getTabAt(1) are non-null only because the two addTab calls above ran
        // first.
        tabLayout.getTabAt(0).setIcon(R.drawable.notifications_btn);
        tabLayout.getTabAt(1).setIcon(R.drawable.menu_requests);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        setupPager();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MapActivity.class);
        // REORDER_TO_FRONT reuses an existing MapActivity instance instead of stacking a new one;
        // super.onBackPressed is not called, so this activity is not finished here.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_menu);
        setRunningActivityClbck(runningCallback);
        initViews();
        setupTabListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true keeps the menu shown, and the call refreshes the
        // counters in the bar.
        checkActionBarCounters();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on resume so refreshes reach this activity after another screen has
        // been in front.
        setRunningActivityClbck(runningCallback);
        refreshOptionsMenu();
    }
}
