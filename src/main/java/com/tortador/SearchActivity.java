/*
 * Shows a SearchFragment as its only content by replacing whatever sits in the listFragment
 * container of a simple layout.
 */
package com.tortador;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class SearchActivity extends FragmentActivity {
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_fragment_container);
        context = this;

        SearchFragment fragment = new SearchFragment();
        // commit schedules the replace to run after onCreate rather than at once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.listFragment, fragment);
        transaction.commit();
    }

}
