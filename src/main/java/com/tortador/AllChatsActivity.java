/*
 * Lists the users the current user has chats with and opens the chat screen for a tapped user.
 * Each onResume clears the local message counter and requests all chats. chatsCallback shows a
 * progress dialog while waiting, then onUsersLoaded parses the "users" array into the users list
 * and binds a new adapter. The click handler reads from that same list, so a tapped position maps
 * to the user shown in that row.
 */
package com.tortador;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortador.adapter.AllChatsAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.database.LocalDb;
import com.tortador.model.UserLight;
import com.tortador.poi.PushTubeActivity;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class AllChatsActivity extends BaseActivity {

    ListView listView;
    AllChatsAdapter adapter;
    /**
     * Starts empty so a tap before the first load cannot hit a null list; replaced wholesale on
     * each successful load.
     */
    ArrayList<UserLight> users = new ArrayList<UserLight>();
    ProgressDialog progressDialog;

    private void initViews() {
        getSupportActionBar().setIcon(R.drawable.in_messages);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        refreshOptionsMenu();
        // chatsCallback shows and dismisses this dialog, so it must exist before onResume fires
        // the request; onCreate calls initViews first, which guarantees that.
        progressDialog = getProgess(this);
        listView = (ListView) findViewById(R.id.list);
    }

    final ApiCallback chatsCallback = new ApiCallback() {
        @Override
        public void onProgress() {
            progressDialog.show();
        }

        @Override
        public void onResult(String content) {
            try {
                // Dismissed before parsing so the dialog closes even when the response cannot be
                // parsed.
                progressDialog.dismiss();
                onUsersLoaded(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    final void onUsersLoaded(String content) {
        // On an error response nothing changes: the previous list and adapter stay on screen.
        if (!StringUtils.isErrorResponse(content))
            try {
                JSONObject root = JsonParser.toJsonObject(content);
                JSONArray userArray = JsonParser.toJsonArray(root.getString("users"));
                // Replaces the list rather than merging, and a fresh adapter is built on it so
                // rows and click positions stay aligned.
                users = JsonParser.parseUserLights(userArray);
                adapter = new AllChatsAdapter(this, users);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    final void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    final ActivityCallback runningCallback = new ActivityCallback() {
        @Override
        public void onRefresh() {
            refreshOptionsMenu();
        }
    };

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String id_ = users.get(position).getUid();
                // The chosen id is stored on the shared selected user as well as passed as an
                // extra, so code reading either source sees the same user.
                GlobalVariable.dataManagement.getSelectedUser().setUid(id_);
                Intent i = new Intent(AllChatsActivity.this, PushTubeActivity.class);
                i.putExtra("userId",id_);
                i.putExtra("userDname",users.get(position).getDname());
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_chats);
        setRunningActivityClbck(runningCallback);
        initializeActionBar();
        initViews();
        setupItemClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        checkActionBarCounters();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRunningActivityClbck(runningCallback);
        refreshOptionsMenu();
        // The unread-message counter is cleared as soon as the chat list is opened, before the
        // fetch returns.
        LocalDb.resetMessageCount();
        // Reloaded on every resume, so returning from a chat shows a fresh list.
        conn.getAllChats(chatsCallback);
    }
}
