package com.tortador.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.tortador.R;
import com.tortador.location.MapActivity;
import com.tortador.ui.SampleSlide;

public class TutorialActivity extends com.github.paolorotolo.appintro.a_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().b();

        SampleSlide obulus_area = SampleSlide.newInstance(R.layout.tutorial_obulus_area);
        SampleSlide tutorial_coins = SampleSlide.newInstance(R.layout.tutorial_coins);
        SampleSlide tutorial_tubes = SampleSlide.newInstance(R.layout.tutorial_tubes);
        SampleSlide tutorial_lvl = SampleSlide.newInstance(R.layout.tutorial_lvl);
        b(obulus_area);
        b(tutorial_coins);
        b(tutorial_tubes);
        b(tutorial_lvl);
        a(false);
    }

    @Override
    public void d() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void g() {
    }

    @Override
    public void c(Fragment fragment) {
        super.c(fragment);
        Log.w("Doooone", "Doooone");

        Intent intent = new Intent(GlobalVariable.getInstance(), MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();

    }

    @Override
    public void f() {
    }
}
