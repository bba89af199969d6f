/*
 * Edits two mutually exclusive search filters, only-female and only-male, kept in
 * GlobalVariable.preferences as "1" or "0" strings. Each checkbox click saves its own state and
 * clears the other filter when switched on. It then goes back, which starts the people screen with
 * the action "Refresh" and brings it to the front.
 */
package com.tortador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.tortador.utils.GlobalVariable;

public class SettingsSearch extends Activity {

    public CheckBox femaleCheckBox;
    public CheckBox maleCheckBox;


    public void initViews() {
        femaleCheckBox = (CheckBox) findViewById(R.id.onlyFemalecheckBox);
        maleCheckBox = (CheckBox) findViewById(R.id.onlyMalecheckBox);
        // Both boxes can start checked if both stored values are "1"; only the click handlers keep
        // them exclusive after that.
        if (GlobalVariable.preferences.getSettingsOnlyFemale().equals("1")) {
            femaleCheckBox.setChecked(true);
        }
        if (GlobalVariable.preferences.getSettingsOnlyMale().equals("1")) {
            maleCheckBox.setChecked(true);
        }
    }

    public void setListeners() {
        femaleCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (femaleCheckBox.isChecked()) {
                    GlobalVariable.preferences.setSettingsOnlyFemale("1");
                    // Clearing the other box in code and saving "0" for it leaves at most one
                    // filter set; setChecked does not fire the other box's click listener.
                    maleCheckBox.setChecked(false);
                    GlobalVariable.preferences.setSettingsOnlyMale("0");
                } else {
                    GlobalVariable.preferences.setSettingsOnlyFemale("0");
                }
                // Every click, whether it checks or unchecks, leaves the screen at once.
                onBackPressed();
            }
        });
        maleCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maleCheckBox.isChecked()) {
                    GlobalVariable.preferences.setSettingsOnlyMale("1");
                    femaleCheckBox.setChecked(false);
                    GlobalVariable.preferences.setSettingsOnlyFemale("0");
                } else {
                    GlobalVariable.preferences.setSettingsOnlyMale("0");
                }
                onBackPressed();
            }
        });
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, PeopleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // super.onBackPressed is not called, so this activity is not finished; the people screen
        // is reordered to the front with this action set.
        intent.setAction("Refresh");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_search);
        initViews();
        setListeners();
    }

}
