/*
 * Shows a four-slide AppIntro tutorial with the action bar hidden and no skip button, then opens
 * the map screen when the user presses done.
 */
package com.tortador.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.tortador.R;
import com.tortador.location.MapActivity;
import com.tortador.ui.SampleSlide;

public class TutorialActivity extends com.github.paolorotolo.appintro.AppIntro {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        SampleSlide obulus_area = SampleSlide.newInstance(R.layout.tutorial_obulus_area);
        SampleSlide tutorial_coins = SampleSlide.newInstance(R.layout.tutorial_coins);
        SampleSlide tutorial_tubes = SampleSlide.newInstance(R.layout.tutorial_tubes);
        SampleSlide tutorial_lvl = SampleSlide.newInstance(R.layout.tutorial_lvl);
        addSlide(obulus_area);
        addSlide(tutorial_coins);
        addSlide(tutorial_tubes);
        addSlide(tutorial_lvl);
        showSkipButton(false);
    }

    @Override
    public void onNextPressed() {
    }

    /**
     * Left empty without calling super, so the back key does nothing while the tutorial is
     * showing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onSlideChanged() {
    }

    @Override
    public void onDonePressed(Fragment fragment) {
        super.onDonePressed(fragment);
        Log.w("Doooone", "Doooone");

        Intent intent = new Intent(GlobalVariable.getInstance(), MapActivity.class);
        // REORDER_TO_FRONT brings an existing MapActivity forward instead of creating another one;
        // finish then removes the tutorial from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();

    }

    @Override
    public void onSkipPressed() {
    }
}
