/*
 * Shows the POI currently held by the shared data manager: its name, a center image and a circle
 * image loaded with Picasso, and two tabs (offers and info) backed by a view pager. onCreate runs
 * initData, which reads the POI, finds the views, adds the tabs and sets listeners. Each onResume
 * runs refreshData, which reads the POI again, reloads images and title and builds a new pager
 * adapter. onStop runs clearData and blanks the name, circle image and pager position. Back brings
 * PeopleActivity to the front instead of finishing.
 */
package com.tortador.poi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.BaseActivity;
import com.tortador.PeopleActivity;
import com.tortador.R;
import com.tortador.adapter.PoiInfoPagerAdapter;
import com.tortador.model.PoiOrSeal;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.StringUtils;
import com.squareup.picasso.Picasso;

public class PoiProfileActivity extends BaseActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    PoiInfoPagerAdapter pagerAdapter;
    PoiOrSeal poi;
    String userId;
    boolean isLoading;
    private DataManager session;
    private ImageView profileImage;
    private ImageView poiCenterImage;
    private ImageView circleImage;
    private TextView usernameText;
    ScrollView scrollView;
    ProgressDialog progressDialog;

    final ActivityCallback activityCallback = new ActivityCallback() {
        @Override
        public void onRefresh() {
            refreshOptionsMenu();
        }
    };

    private void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    private void setListeners() {

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step with the selected tab; the page listener at setupPager
                // handles the other direction.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        circleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(
                        getApplicationContext(), getString(R.string.click_fotos), Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void setupPager() {
        // The page count comes from the tab count, so the two tabs must already be added by
        // initViews; a new adapter is built on every resume.
        pagerAdapter = new PoiInfoPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pagerAdapter.notifyDataSetChanged();
    }

    private void initData() {
        setRunningActivityClbck(activityCallback);
        session = GlobalVariable.dataManagement;
        progressDialog = getProgess(this);
        userId = session.getSelectedUser().getUid();
        isLoading = false;
        // poi must be set before initViews, which reads its name and uid at once.
        poi = session.getCurrentPoiOrSeal();
        initViews();
        setListeners();
    }

    private void refreshData() {
        // Each resume starts at the top of the scroll view.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        setRunningActivityClbck(activityCallback);
        refreshOptionsMenu();
        userId = session.getSelectedUser().getUid();
        isLoading = false;
        // Read again so that a POI chosen while this screen was stopped is the one shown.
        poi = session.getCurrentPoiOrSeal();
        usernameText.setText(poi.getDname());
        loadImages();
        getSupportActionBar().setTitle(poi.getDname());
        setupPager();
    }

    private void clearData() {
        usernameText.setText("");
        circleImage.setImageDrawable(null);
        viewPager.setCurrentItem(0);
        // Guards the case where setupPager has not yet built an adapter.
        if(pagerAdapter != null){
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public void initViews() {
        refreshOptionsMenu();
        profileImage = (ImageView) findViewById(R.id.ivProfileImage);
        circleImage = (ImageView) findViewById(R.id.circleView);
        poiCenterImage = (ImageView) findViewById(R.id.poiCenterImg);
        usernameText = (TextView) findViewById(R.id.usernameTxt);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Uses poi, so initViews needs poi already set, as initData does.
        usernameText.setText(poi.getDname());
        loadImages();
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // GRAVITY_FILL spreads the two tabs across the full width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.offers)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.info)));
        viewPager = (ViewPager) findViewById(R.id.pager);
    }


    public void loadImages() {
        isLoading = true;

        try {
            // Long.valueOf throws on a non-numeric uid; the catch below then prints the trace and
            // leaves both images unchanged.
            String centerUrl = StringUtils.getCenterImageUrl(Long.valueOf(poi.getUid()));
            String circleUrl = StringUtils.getCircleImageUrl(Long.valueOf(poi.getUid()));

            // Raises the center image above its siblings so the circle image does not hide it.
            poiCenterImage.bringToFront();

            // The center image is center-cropped to 200 by 200 and the circle image below to 80 by
            // 80, with the same placeholder shown while each loads.
            Picasso.with(this).
                    load(centerUrl).
                    resize(200, 200).
                    centerCrop().
                    placeholder(getResources().getDrawable(R.drawable.poi_placeholder)).
                    into(poiCenterImage);

            Picasso.with(this).
                    load(circleUrl).
                    placeholder(getResources().getDrawable(R.drawable.poi_placeholder)).
                    resize(80, 80).
                    centerCrop().
                    into(circleImage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        final Intent menuActivity = new Intent(PoiProfileActivity.this, PeopleActivity.class);
        menuActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(menuActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData, since initViews finds its views by id.
        setContentView(R.layout.poi_profile_activity);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        clearData();
    }
}
