/*
 * Shows nearby users in a grid fed by paged search requests, filtered by gender settings read from
 * the shared preferences. The first page is requested on create. Scrolling to the bottom while
 * idle asks for the next page, while pull-to-refresh or an intent with the "Refresh" action
 * restarts at page 1. Two callbacks split the result paths: loadCallback replaces the grid
 * contents with the page, and refreshCallback swaps in a new adapter. The header shows the current
 * point of interest from DataManager, is refreshed on each resume, and along with the filter
 * button opens other screens.
 */
package com.tortador;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.adapter.PeopleGridAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.location.MapActivity;
import com.tortador.model.PoiOrSeal;
import com.tortador.model.UserLight;
import com.tortador.poi.PoiProfileMapActivity;
import com.tortador.poi.UserTubeProfileAcivity;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Activity to show nearby users.
 */
public class PeopleActivity extends BaseActivity implements AbsListView.OnScrollListener {
    SwipeRefreshLayout swipeRefresh;

    ImageView poiImage;
    TextView poiNameText;
    ImageView poiLogoImage;
    ImageButton filterButton;
    private GridView gridView;
    private PeopleGridAdapter gridAdapter;
    /**
     * The filter is built from these preferences: only-female "1" gives "true", otherwise
     * only-male "1" gives "false", otherwise "". If both are "1", female wins and "true" is sent.
     */
    AppPreferences filterSettings;

    /**
     * Holds the last parsed page; each response assigns a new list to it.
     */
    ArrayList<UserLight> users = new ArrayList<UserLight>();
    /**
     * Pre-incremented before each load-more request, so the first scroll to the bottom asks for
     * page 2; reset to 1 on refresh.
     */
    int page = 1;
    /**
     * Set when a load-more page comes back empty; it stops scroll loads until a refresh clears it.
     */
    boolean endReached = false;
    ProgressDialog progressDialog;

    /**
     * Handles results from the user-call.
     */
    final ApiCallback loadCallback = new ApiCallback() {
        @Override
        public void onProgress() {
            progressDialog.show();
        }

        @Override
        public void onResult(String data) {
            progressDialog.dismiss();
            handleUsersResponse(data);
        }
    };

    /**
     * Handles results from the user-call.
     */
    final ApiCallback refreshCallback = new ApiCallback() {
        @Override
        public void onProgress() {
            progressDialog.show();
        }

        @Override
        public void onResult(String data) {
            progressDialog.dismiss();
            handleRefreshResponse(data);
        }
    };

    final ActivityCallback activityCallback = new ActivityCallback() {
        @Override
        public void onRefresh() {
            refreshOptionsMenu();
        }
    };

    /**
     * Loads more content to the GridView.
     *
     * @param view        View
     * @param scrollState Scroll-state
     */

    private void loadMoreIfAtBottom(AbsListView view, int scrollState) {

        // Check if bottom has been reached
        if (!view.canScrollVertically(1) && scrollState == SCROLL_STATE_IDLE && !endReached) {
            // Fetch more content
            conn.searchUserPage(loadCallback, ++page, filterSettings.getSettingsOnlyFemale().equals("1") ? "true" : filterSettings.getSettingsOnlyMale().equals("1") ? "false" : "");
        }
    }

    /**
     * A non-empty page replaces the adapter's contents instead of being appended, so the grid
     * shows only the latest page. An empty page sets endReached and leaves the previous page
     * visible.
     */
    final void handleUsersResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject json = JsonParser.toJsonObject(response);
                // The "users" entry is read as a string and parsed again into an array.
                JSONArray jsonUsers = JsonParser.toJsonArray(json.getString("users"));

                users = JsonParser.parseUserLights(jsonUsers);

                // No more results.
                if (users.size() < 1) {
                    endReached = true;
                } else {
                    // Refresh GridView.
                    gridAdapter.clear();
                    gridAdapter.addUsers(users);
                    gridAdapter.notifyDataSetChanged();
                }

                // Only reached without an exception; if parsing fails, the spinner keeps running.
                swipeRefresh.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Unlike the load path, an empty result is shown as an empty grid, and endReached is left as
     * the refresh set it.
     */
    final void handleRefreshResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject json = JsonParser.toJsonObject(response);
                JSONArray jsonUsers = JsonParser.toJsonArray(json.getString("users"));

                users = JsonParser.parseUserLights(jsonUsers);
                gridAdapter.notifyDataSetInvalidated();
                // A new adapter over the new list replaces the old one, which is invalidated
                // first.
                gridAdapter = new PeopleGridAdapter(this, R.layout.people_grid_item_layout, users);
                gridView.setAdapter(gridAdapter);
                swipeRefresh.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
                // Stops the spinner on failure too.
                swipeRefresh.setRefreshing(false);
            }
        }
    }




    /**
     * Loads elements from view.
     */
    private void setupViews() {
        initializeActionBar();

        refreshOptionsMenu();

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set selected user in session and launch profile screen.
                UserLight user = (UserLight) parent.getItemAtPosition(position);
                // Stores the tapped user's uid in the shared selected user before opening
                // UserTubeProfileAcivity.
                GlobalVariable.dataManagement.getSelectedUser().setUid(user.getUid());
                Intent myIntent = new Intent(PeopleActivity.this, UserTubeProfileAcivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                PeopleActivity.this.startActivity(myIntent);
            }
        });
        // Starts on the empty users list and is filled when the first response arrives.
        gridAdapter = new PeopleGridAdapter(this, R.layout.people_grid_item_layout, users);
        gridView.setAdapter(gridAdapter);
        // The activity itself is the scroll listener; onScrollStateChanged drives the paging.
        gridView.setOnScrollListener(this);

        poiImage = (ImageView) findViewById(R.id.poiImg);
        poiNameText = (TextView) findViewById(R.id.poiName);
        poiLogoImage = (ImageView) findViewById(R.id.poiLogoImg);
        filterButton = (ImageButton) findViewById(R.id.filterBtn);

        //Filter button on click
        filterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the filter screen does not reload users; onResume refreshes only the
                // header.
                Intent myIntent = new Intent(getApplicationContext(), SettingsSearch.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                PeopleActivity.this.startActivity(myIntent);

            }
        });

        //POI image on click
        poiImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The image, the name and the logo all open the same point-of-interest screen.
                Intent myIntent = new Intent(getApplicationContext(), PoiProfileMapActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                PeopleActivity.this.startActivity(myIntent);

            }
        });

        //POI name on click
        poiNameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent myIntent = new Intent(getApplicationContext(), PoiProfileMapActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                PeopleActivity.this.startActivity(myIntent);

            }
        });

        //POI logo on click
        poiLogoImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent myIntent = new Intent(getApplicationContext(), PoiProfileMapActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                PeopleActivity.this.startActivity(myIntent);

            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resets paging so that scroll loads work again after an empty page.
                page = 1;
                endReached = false;
                conn.searchUserPage(refreshCallback, page, filterSettings.getSettingsOnlyFemale().equals("1") ? "true" : filterSettings.getSettingsOnlyMale().equals("1") ? "false" : "");
            }
        });

        // Set color scheme
        swipeRefresh.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * The current point of interest's uid is parsed with Long.valueOf, so a non-numeric uid throws
     * NumberFormatException. Both images are cropped to 40x40 with a placeholder.
     */
    public void updatePoiHeader() {
        PoiOrSeal current = GlobalVariable.dataManagement.getCurrentPoiOrSeal();
        poiNameText.setText(current.getDname());
        Picasso.with(this).
                load(StringUtils.getPoiImageUrl(Long.valueOf(current.getUid())))
                .placeholder(getResources().getDrawable(R.drawable.poi_placeholder))
                .resize(40, 40).centerCrop()
                .into(poiImage);
        Picasso.with(this).
                load(StringUtils.getPoiLogoUrl(Long.valueOf(current.getUid())))
                .placeholder(getResources().getDrawable(R.drawable.poi_placeholder))
                .resize(40, 40).centerCrop()
                .into(poiLogoImage);


    }

    @Override
    public void onBackPressed() {
        // Cleared here and set to "PeopleActivity" in onResume. Back then brings MapActivity to
        // the front instead of finishing this screen.
        GlobalVariable.pendingText = "";
        Intent myIntent = new Intent(PeopleActivity.this, MapActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PeopleActivity.this.startActivity(myIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people);

        setRunningActivityClbck(activityCallback);

        filterSettings = GlobalVariable.preferences;
        progressDialog = getProgess(this);

        setupViews();

        conn.searchUserPage(loadCallback, page, filterSettings.getSettingsOnlyFemale().equals("1") ? "true" : filterSettings.getSettingsOnlyMale().equals("1") ? "false" : "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu contents come from checkActionBarCounters; returning true keeps the menu shown.
        checkActionBarCounters();

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The null check comes first, because launches without an action are also delivered here.
        if (intent.getAction() != null && intent.getAction().equals("Refresh")) {
            page = 1;
            endReached = false;
            conn.searchUserPage(refreshCallback, page, filterSettings.getSettingsOnlyFemale().equals("1") ? "true" : filterSettings.getSettingsOnlyMale().equals("1") ? "false" : "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item is reported as handled without doing anything.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalVariable.pendingText = "PeopleActivity";
        setRunningActivityClbck(activityCallback);

        // Reloads the point-of-interest header on each return, but the user list is not reloaded.
        updatePoiHeader();

        refreshOptionsMenu();


    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Not needed
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked only on scroll state changes, not on each scroll event.
        loadMoreIfAtBottom(view, scrollState);
    }

}
