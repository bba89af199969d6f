/*
 * Builds the app menu as a ListView made in code and matches rows to actions by position. The
 * first six rows start the classes in screens, the seventh sends a "change_map" action to the map,
 * and the last logs out. The label array and the class array must stay in step: the six screen
 * labels come first, in the same order as screens, followed by map options and then logout.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tortador.location.MapActivity;
import com.tortador.poi.MyMapProfileActivity;
import com.tortador.utils.UiLabels;

/**
 * The app menu: messages, requests, friends, search, my profile, settings, map options and logout,
 * each row opening its screen; logout ends the session on the server and returns to sign-in.
 */
public class SettingsMenuActivity extends BaseActivity {

    /**
     * Indexed by row position. A screen added here needs its label at the same index in onCreate,
     * before the map-options and logout labels, or rows would open the wrong screens.
     */
    private static final Class<?>[] screens = {AllChatsActivity.class, RequestsActivity.class,
            FriendActivity.class, SearchActivity.class, MyMapProfileActivity.class, SettingsActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] labels = {UiLabels.messagesLabel, UiLabels.requestsLabel, UiLabels.friendsLabel,
                UiLabels.searchLabel, UiLabels.myProfileLabel, getString(R.string.options),
                getString(R.string.map_options), UiLabels.logoutLabel};
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With six screens, positions 0 to 5 start a screen, position 6 equals
                // screens.length and goes to the map, and position 7 logs out.
                if (position < screens.length) {
                    startActivity(new Intent(SettingsMenuActivity.this, screens[position]));
                } else if (position == screens.length) {
                    // the running map opens its options popup on this action (MapActivity.onNewIntent)
                    startActivity(new Intent(SettingsMenuActivity.this, MapActivity.class).setAction("change_map")
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    logout();
                }
            }
        });
        setContentView(listView);
        initializeActionBar();
    }

    private void logout() {
        conn.logout();
        Intent intent = new Intent(this, SignInActivity.class);
        // NEW_TASK with CLEAR_TASK removes the task's existing screens, so Back from sign-in
        // cannot return to a screen of the ended session; finish() also closes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
