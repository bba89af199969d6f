/*
 * Gives the inherited push screen an action bar and an options menu that is rebuilt whenever the
 * registered refresh callback fires. The callback is registered in onCreate and again in onResume.
 */
package com.tortador.poi;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tortador.messaging.PushActivity;
import com.tortador.utils.ActivityCallback;

public class PushTubeActivity extends PushActivity {


    final ActivityCallback activityCallback = new ActivityCallback() {
        @Override
        public void onRefresh() {
            refreshOptionsMenu();
        }
    };

    final void refreshOptionsMenu(){
        invalidateOptionsMenu();
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeActionBar();
        setRunningActivityClbck(activityCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rechecks the action bar counters on each menu rebuild; returning true shows the menu.
        checkActionBarCounters();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled.
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        setRunningActivityClbck(activityCallback);
        refreshOptionsMenu();
    }


}
