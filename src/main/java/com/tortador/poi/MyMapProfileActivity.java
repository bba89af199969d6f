/*
 * Reuses the inherited profile screen, adding an action bar whose options menu is rebuilt on
 * demand through a refresh callback. The callback is registered in onCreate and again in onResume,
 * so it points at this activity whenever it returns to the front. Back and the open-profile action
 * bring other activities to the front instead of finishing this one.
 */
package com.tortador.poi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tortador.MyProfileActivityNEW;
import com.tortador.SettingsMenuActivity;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;

public class MyMapProfileActivity extends MyProfileActivityNEW {

    final ActivityCallback menuRefreshCallback = new ActivityCallback(){
        public void onRefresh() {
            refreshOptionsMenu();
        }
    };

    final void refreshOptionsMenu(){
        invalidateOptionsMenu();
     }

    @Override
    public void openUserProfile() {
        // The selected user is set to the signed-in user's id before the profile screen opens, so
        // that screen shows the current user.
        DataManager.getSelectedUser().setUid(GlobalVariable.preferences.getUserId());

        Intent newActivity = new Intent(MyMapProfileActivity.this, UserTubeProfileAcivity.class);
        newActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(newActivity);
    }

    @Override
    public void onBackPressed() {
        final Intent menuActivity = new Intent(MyMapProfileActivity.this, SettingsMenuActivity.class);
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
        // invalidateOptionsMenu calls this again, so the action bar counters are rechecked on
        // every refresh.
        checkActionBarCounters();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection is reported as handled, so none reaches the superclass.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRunningActivityClbck(menuRefreshCallback);
        refreshOptionsMenu();
    }
}
