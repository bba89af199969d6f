/*
 * Shows the list of incoming friend requests. onCreate and onResume each ask the connection for
 * the requests with loadCallback, and showUsers parses the reply into the users list and binds it
 * to a new RequestsAdapter. The empty-state text is visible only when the parsed list is empty.
 * The activity also registers a refresh callback that rebuilds the options menu. On creation it
 * logs the Base64 hash of the app's signing certificate through getKeyHash.
 */
package com.tortador;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortador.adapter.RequestsAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.model.UserLight;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestsActivity extends BaseActivity {

    ListView listView;
    /**
     * Replaced by the list parsed from each response in showUsers; the item click handler reads
     * from whichever list is current, so its positions line up with the adapter built from that
     * list.
     */
    ArrayList<UserLight> users = new ArrayList<UserLight>();
    TextView emptyText;


    final ApiCallback loadCallback = new ApiCallback() {

        @Override
        public void onProgress() {

        }

        @Override
        public void onResult(String response) {
            // Parsing failures are printed and swallowed, which leaves the previous list and
            // adapter in place.
            try {
                showUsers(response);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    final ActivityCallback activityCallback = new ActivityCallback() {
        @Override
        public void onRefresh() {
            refreshOptionsMenu();
        }
    };

    // Logs and returns the Base64 SHA hash of the app's signing certificate.
    public static String getKeyHash(final Activity context) {
        // Stays null if the package lookup or the digest fails; with several signatures, only the
        // hash of the last one is returned.
        String hash = null;
        PackageInfo packageInfo;
        try {
            String packageName = context.getApplicationContext().getPackageName();
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                // A new digest for each signature, so each hash covers only that certificate's
                // bytes; Base64.DEFAULT output ends with a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("Key Hash=", hash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        return hash;
    }




    private void initViews() {
        getSupportActionBar().setIcon(R.drawable.in_requests);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        refreshOptionsMenu();

        listView = (ListView) findViewById(R.id.list);
        emptyText = (TextView) findViewById(R.id.emptyText);


    }

    private void showUsers(String response) {
        // An empty response is ignored, so the screen keeps whatever it showed before.
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = JsonParser.toJsonObject(response);
                // The users array arrives as a string under the "users" key and is turned into a
                // JSONArray in a second step.
                JSONArray jsonArray = JsonParser.toJsonArray(jsonObject.getString("users"));
                users = JsonParser.parseUserLights(jsonArray);
                // A new adapter is set for each response rather than the old one being updated.
                RequestsAdapter adapter = new RequestsAdapter(this, users);
                listView.setAdapter(adapter);
                if (users.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String idOfWhomToShowProfile = users.get(position).getUid();

            }
        });
    }

    final void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);
        setRunningActivityClbck(activityCallback);
        initViews();
        setItemClickListener();
        // Started after initViews, so listView and emptyText are assigned before showUsers can use
        // them.
        conn.getFriendRequests(loadCallback);


        Log.w("Key", getKeyHash(this));

    }


    @Override
    protected void onResume() {
        super.onResume();
        setRunningActivityClbck(activityCallback);
        // Clears users and notifies the current adapter before fetching again; the getAdapter null
        // check covers a resume that comes before any response has produced an adapter.
        users.clear();
        if (listView.getAdapter() != null) ((RequestsAdapter) listView.getAdapter()).notifyDataSetChanged();
        refreshOptionsMenu();
        // onResume also runs on first launch, so a fresh start makes this request once from
        // onCreate and once from here.
        conn.getFriendRequests(loadCallback);
    }

}
