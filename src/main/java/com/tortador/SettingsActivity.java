/*
 * Shows a single checkbox that reflects and edits the disable-notifications setting held in
 * GlobalVariable.preferences as the string "1" or "0". initViews reads the stored value to set the
 * starting state, setListeners saves each click, and Back brings the map screen forward.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.tortador.location.MapActivity;
import com.tortador.utils.GlobalVariable;

public class SettingsActivity extends BaseActivity {

    public CheckBox notificationsCheckBox;


    public void initViews() {
        getSupportActionBar().hide();
        notificationsCheckBox = (CheckBox) findViewById(R.id.disableNotificationscheckBox);
        // Only "1" checks the box; any other stored value leaves it as the layout defines it.
        if (GlobalVariable.preferences.getSettingsDisableNotifications().equals("1")) {
            notificationsCheckBox.setChecked(true);
        }
    }

    public void setListeners() {
        notificationsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside onClick, isChecked already gives the toggled state, so that new state is
                // saved directly.
                if (notificationsCheckBox.isChecked()) {
                    GlobalVariable.preferences.setSettingsDisableNotifications("1");
                } else {
                    GlobalVariable.preferences.setSettingsDisableNotifications("0");
                }
            }
        });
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
        setContentView(R.layout.activity_settings);
        initViews();
        setListeners();


    }

}
