/*
 * Searches users by name as the query is typed and opens the profile of a tapped result.
 * onCreateView binds the SearchView and the result list. Each text change longer than two
 * characters shows the list and sends a search through this fragment's own ServerApi, while
 * shorter text hides the list. The callback hands the response to showResults, which parses the
 * users array into results and installs a new adapter.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.tortador.adapter.SearchResultAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.connection.ServerApi;
import com.tortador.model.UserLight;
import com.tortador.poi.UserTubeProfileAcivity;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchFragment extends Fragment {

    View view;
    SearchView searchView;
    ListView resultsList;
    /**
     * A separate ServerApi instance, not the shared GlobalVariable one.
     */
    ServerApi apiClient = new ServerApi();
    /**
     * Reassigned by showResults; item clicks index into whichever list was parsed last.
     */
    ArrayList<UserLight> results = new ArrayList<UserLight>();

    final ApiCallback listener = new ApiCallback() {
        @Override
        public void onResult(String response) {
            try {
                showResults(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onProgress() {
        }
    };

    /**
     * A null or empty response keeps the previous results on screen; a parse error is printed and
     * also keeps them.
     */
    final void showResults(String response) {
        if(!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = JsonParser.toJsonObject(response);
                results = JsonParser.parseUserLights(JsonParser.toJsonArray(obj.getString("users")));
                SearchResultAdapter adapter = new SearchResultAdapter(getActivity(), results);
                resultsList.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);

        searchView = (SearchView) view.findViewById(R.id.searchView1);
        searchView.setQueryHint(getString(R.string.type_to_search));

        resultsList = (ListView) view.findViewById(R.id.listview_search);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Records the chosen uid on the shared selected user; unlike the notifications
                // list, no extra is put on the intent.
                GlobalVariable.dataManagement.getSelectedUser().setUid(results.get(i).getUid());
                Intent intent = new Intent(getActivity(), UserTubeProfileAcivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling; searching
                // happens on text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only search once more than two characters are typed
                if (newText.length() > 2) {
                    // For example, "ab" hides the list, while "abc" shows it and sends a request,
                    // and each further change sends another.
                    resultsList.setVisibility(View.VISIBLE);
                    apiClient.searchUserByName(newText, listener);
                } else {
                    // INVISIBLE hides the old results but keeps the list's space in the layout.
                    resultsList.setVisibility(View.INVISIBLE);
                }

                return false;
            }
        });

        return view;
    }

}
