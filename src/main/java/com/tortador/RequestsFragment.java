/*
 * Lists incoming friend requests fetched from the server and shows an empty-state text when there
 * are none. onResume clears the list and asks the shared ServerApi for requests. The callback
 * passes the response to showUsers, which parses the users array, installs a fresh adapter and
 * toggles the empty text.
 */
package com.tortador;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortador.adapter.RequestsAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.model.UserLight;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class RequestsFragment extends Fragment {

    View view;
    ListView listView;
    TextView emptyText;
    /**
     * Replaced by each parsed response, so it holds the list most recently shown.
     */
    ArrayList<UserLight> users = new ArrayList<UserLight>();

    final ApiCallback listener = new ApiCallback() {
        @Override
        public void onResult(String response) {
            try {
                showUsers(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onProgress() {
        }
    };

    private void bindViews() {
        listView = (ListView) view.findViewById(R.id.list);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
    }

    /**
     * A null or empty response leaves the list and the empty text unchanged; a missing "users" key
     * makes getString throw JSONException, which is printed and ignored.
     */
    final void showUsers(String response) {
        if(!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = JsonParser.toJsonObject(response);
                users = JsonParser.parseUserLights(JsonParser.toJsonArray(obj.getString("users")));
                RequestsAdapter adapter = new RequestsAdapter(getActivity(), users);
                listView.setAdapter(adapter);

                // The empty text changes only after a parse succeeds; for example, a users array
                // with no entries shows it.
                if(users.isEmpty())
                    emptyText.setVisibility(View.VISIBLE);
                else
                    emptyText.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String uid = users.get(i).getUid();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_requests, container, false);

        bindViews();
        setItemClickListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        users.clear();
        // Clears the old entries and refreshes the current adapter, if there is one, before the
        // new request answers.
        if (listView.getAdapter() != null) ((RequestsAdapter) listView.getAdapter()).notifyDataSetChanged();
        // Requesting in onResume refreshes the list each time the fragment comes back to the
        // foreground.
        GlobalVariable.connectionManager.getFriendRequests(listener);
    }

}
