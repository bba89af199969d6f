/*
 * Shows a grid of the tubes returned by getUserTubes and opens a profile when one is tapped.
 * onCreateView binds the grid and its listener. Each onResume resets the local tube count and
 * requests the tubes, and loadCallback passes the reply to showTubes. showTubes reads the "tubes"
 * array, replaces the list and adapter, and toggles the empty text. A tap records the chosen uid
 * in the shared DataManager's selected user before starting UserTubeProfileAcivity.
 */
package com.tortador.poi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tortador.R;
import com.tortador.adapter.TubeGridAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.database.LocalDb;
import com.tortador.model.User;
import com.tortador.model.UserLight;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class TubesFragment extends Fragment {

    View rootView;
    private GridView gridView;
    private TubeGridAdapter tubesAdapter;
    ArrayList<UserLight> tubes = new ArrayList<UserLight>();

    DataManager appState;
    TextView emptyText;

    /**
     * Has no progress handling; it only forwards the reply to showTubes.
     */
    final ApiCallback loadCallback = new ApiCallback() {
        @Override
        public void onProgress() {
        }

        @Override
        public void onResult(String jsonResult) {
            showTubes(jsonResult);
        }
    };

    private void findViews() {
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        emptyText = (TextView) rootView.findViewById(R.id.emptyText);
    }

    /**
     * An empty reply leaves the grid untouched. A parse error is only logged, so the previous
     * adapter may stay in place.
     */
    final void showTubes(String tubecache){

        if (!StringUtils.isEmpty(tubecache)) {
            try {
                JSONObject obj = JsonParser.toJsonObject(tubecache);

                // The "tubes" value is read as a string and then parsed again as an array.
                JSONArray arr = JsonParser.toJsonArray(obj.getString("tubes"));
                tubes = JsonParser.parseUserLights(arr);

                tubesAdapter = new TubeGridAdapter(getActivity(), R.layout.tubes_grid_item_layout, tubes);
                gridView.setAdapter(tubesAdapter);
                tubesAdapter.notifyDataSetChanged();

                if(tubes.isEmpty())
                    emptyText.setVisibility(View.VISIBLE);
                else
                    emptyText.setVisibility(View.GONE);

            } catch (Exception e) {
              e.printStackTrace();
            }

        }

    }

    private void setListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                UserLight selectedUser = (UserLight) parent.getItemAtPosition(position);

                // A fresh User is created only when none is selected yet. An existing selected
                // user keeps its other fields and only has its uid replaced.
                if(appState.getSelectedUser() == null){
                    appState.setSelectedUser(new User());
                    appState.getSelectedUser().setUid(selectedUser.getUid());
                }
                else {
                    appState.getSelectedUser().setUid(selectedUser.getUid());
                }

                Intent intent = new Intent(getActivity(), UserTubeProfileAcivity.class);
                // Brings an existing instance of the profile activity to the front instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_tubes, container,false);

        appState = GlobalVariable.dataManagement;
        findViews();
        setListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the local tube count before each fetch on resume.
        LocalDb.resetTubeCount();
        GlobalVariable.connectionManager.getUserTubes(loadCallback);

    }

}
