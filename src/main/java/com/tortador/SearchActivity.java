package com.tortador;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ae;
import android.support.v4.app.r;

public class SearchActivity extends r {
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_fragment_container);
        context = this;

        SearchFragment fragment = new SearchFragment();
        ae fm = getSupportFragmentManager().a();
        fm.b(R.id.listFragment, fragment);
        fm.a();
    }

}
