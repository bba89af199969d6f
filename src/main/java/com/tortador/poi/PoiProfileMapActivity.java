/*
 * Extends the POI profile screen with an action bar and a menu refresh callback, and changes where
 * Back leads. Back brings PeopleActivity to the front when the shared pending text is
 * "PeopleActivity", and the map otherwise. The callback is registered after the parent's own
 * registration, both in onCreate and in onResume.
 */
package com.tortador.poi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tortador.PeopleActivity;
import com.tortador.location.MapActivity;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.GlobalVariable;

public class PoiProfileMapActivity extends PoiProfileActivity {

    final ActivityCallback menuRefreshCallback = new ActivityCallback() {
        @Override
        public void onRefresh() {
            refreshOptionsMenu();
        }
    };

    final void refreshOptionsMenu(){
        invalidateOptionsMenu();
    }


    @Override
    public void onBackPressed() {
        // equals is called on the shared field, so it must not be null when Back is pressed.
        if(GlobalVariable.pendingText.equals("PeopleActivity")){
            final Intent menuActivity = new Intent(PoiProfileMapActivity.this, PeopleActivity.class);
            menuActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(menuActivity);
        }
        else {
            final Intent menuActivity = new Intent(PoiProfileMapActivity.this, MapActivity.class);
            menuActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(menuActivity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeActionBar();
        // The superclass onCreate has already registered its own callback; this registration comes
        // after it.
        setRunningActivityClbck(menuRefreshCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        checkActionBarCounters();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Claims every menu item, so none reaches the superclass.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the parent's refreshData, which registered its callback first.
        setRunningActivityClbck(menuRefreshCallback);
        refreshOptionsMenu();
    }

}
