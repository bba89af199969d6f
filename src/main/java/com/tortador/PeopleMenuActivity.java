package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.design.widget.aa;
import android.support.design.widget.ac;
import android.support.design.widget.ad;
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


    final ActivityCallback activityCallback = new ActivityCallback() {
        @Override
        public void onUpdate() {
            refreshOptionsMenu();

        }
    };

    final void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    private void setupTabListener() {
        tabLayout.setOnTabSelectedListener(new aa() {
            @Override
            public void a(ac tab) {
                viewPager.setCurrentItem(tab.c());
            }

            @Override
            public void b(ac tab) {
            }

            @Override
            public void c(ac tab) {
            }
        });
    }

    private void setupPager() {
        adapter = new PoiTabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ad(tabLayout));
        adapter.c();
    }


    public void initViews() {
        initializeActionBar();
        refreshOptionsMenu();
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.a(tabLayout.a().a(getString(R.string.tubes)));
        tabLayout.a(tabLayout.a().a(getString(R.string.friends)));
        tabLayout.a(tabLayout.a().a(getString(R.string.search_)));
        tabLayout.a(0).b(R.drawable.tubes_btn);
        tabLayout.a(1).b(R.drawable.friend_request_two);
        tabLayout.a(2).b(R.drawable.menu_search);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        setupPager();

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_menu);
        setRunningActivityClbck(activityCallback);
        initViews();
        setupTabListener();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
        setRunningActivityClbck(activityCallback);
        refreshOptionsMenu();
    }

}
