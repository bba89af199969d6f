/*
 * Shows a three-tab screen in which a TabLayout and a ViewPager stay in step. onCreate inflates
 * the layout, registers the activity's refresh callback, builds the tabs and the pager in
 * initViews, and then ties tab selection to the pager. A tab click moves the pager through
 * setupTabListener, and a pager swipe moves the selected tab through the
 * TabLayoutOnPageChangeListener added in setupPager. The options menu is rebuilt whenever the
 * registered callback fires or the activity resumes. Back brings the map screen forward instead of
 * finishing this one.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.tortador.adapter.PoiTabsPagerAdapter;
import com.tortador.location.MapActivity;
import com.tortador.utils.ActivityCallback;

public class PeopleMenuActivity extends BaseActivity {

    PoiTabsPagerAdapter adapter;
    ViewPager viewPager;
    TabLayout tabLayout;


    /**
     * Registered through setRunningActivityClbck; each onRefresh invalidates the options menu so
     * it is built again.
     */
    final ActivityCallback activityCallback = new ActivityCallback() {
        @Override
        public void onRefresh() {
            refreshOptionsMenu();

        }
    };

    final void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    private void setupTabListener() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setupPager() {
        // The page count comes from the tab count, so setupPager must run after the three addTab
        // calls in initViews; called earlier, the adapter would be built with zero pages.
        adapter = new PoiTabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        adapter.notifyDataSetChanged();
    }


    public void initViews() {
        initializeActionBar();
        refreshOptionsMenu();
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The getTabAt(0), getTabAt(1) and getTabAt(2) calls below rely on these three tabs having
        // just been added in this order, so index 0 is tubes, 1 is friends and 2 is search.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tubes)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.friends)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.search_)));
        tabLayout.getTabAt(0).setIcon(R.drawable.tubes_btn);
        tabLayout.getTabAt(1).setIcon(R.drawable.friend_request_two);
        tabLayout.getTabAt(2).setIcon(R.drawable.menu_search);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        setupPager();

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MapActivity.class);
        // REORDER_TO_FRONT brings an existing map activity forward rather than stacking a new one;
        // super.onBackPressed is not called, so this activity is not finished here.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_menu);
        setRunningActivityClbck(activityCallback);
        initViews();
        // Runs after initViews because the listener is set on tabLayout, which initViews assigns.
        setupTabListener();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here; returning true still lets the menu be shown.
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
        // Registered again on every resume, not only in onCreate, so returning to this screen
        // points the running-activity callback back at it.
        setRunningActivityClbck(activityCallback);
        refreshOptionsMenu();
    }

}
