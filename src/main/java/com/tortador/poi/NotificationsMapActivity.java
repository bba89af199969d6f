/*
 * Shows the inherited notifications list with an action bar, but item taps only show a toast
 * telling the user to enter the zone. A refresh callback rebuilds the options menu; it is
 * registered in onCreate and again in onResume. Back marks notifications as read, then brings the
 * map to the front.
 */
package com.tortador.poi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.tortador.NotificationsActivity;
import com.tortador.R;
import com.tortador.database.LocalDb;
import com.tortador.location.MapActivity;
import com.tortador.utils.ActivityCallback;

public class NotificationsMapActivity extends NotificationsActivity {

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
    public void setupItemClick() {
        // The outer listener shows the hint on the first tap and swaps itself for the toast
        // listener, which shows it on later taps.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Toast.makeText(getApplicationContext(), R.string.get_into_zone_to_see_profile, Toast.LENGTH_SHORT).show();
                // The first tap also installs the listener that shows the hint
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Toast.makeText(getApplicationContext(), R.string.get_into_zone_to_see_profile, Toast.LENGTH_SHORT).show();
                    }                    });
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Runs before the map is shown, so every notification counts as read once the user leaves
        // by Back.
        LocalDb.markNotificationsRead();
        final Intent menuActivity = new Intent(NotificationsMapActivity.this, MapActivity.class);
                // Reordering brings an existing map activity to the front; this one is not
                // finished.
                menuActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(menuActivity);
            }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeActionBar();
        setRunningActivityClbck(menuRefreshCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each invalidateOptionsMenu call runs this again and rechecks the action bar counters.
        checkActionBarCounters();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no selection reaches the superclass handling.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on resume so refresh requests reach this activity once it is back in
        // front.
        setRunningActivityClbck(menuRefreshCallback);
        refreshOptionsMenu();
    }

}
