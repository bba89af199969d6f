/*
 * Lists the stored notifications from LocalDb one page at a time. Each load clears the
 * notification count, replaces the shown list with the next page and advances the page counter.
 * onResume restarts at page 1, and the button moves on to the following page. Tapping an entry
 * selects that notification's user and opens their profile, and leaving with back marks the
 * notifications as read.
 */
package com.tortador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.tortador.adapter.NotificationAdapter;
import com.tortador.database.LocalDb;
import com.tortador.model.NotificationItem;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.GlobalVariable;

import java.util.ArrayList;

/**
 * Activity to show personal notifications.
 */
public class NotificationsActivity extends BaseActivity {
    /**
     * The same list instance is handed to the adapter and refilled in place.
     */
    public ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();

    public NotificationAdapter adapter;
    public ListView listView;
    public Button clearButton;
    /**
     * Number of the next page to load. loadNotifications post-increments it, so after onResume
     * loads page 1 it holds 2.
     */
    int page;
    /**
     * Set by requestNextPage before a load and cleared only after a load that finishes without an
     * exception.
     */
    boolean loading;

    final ActivityCallback activityCallback = new ActivityCallback() {
        @Override
        public void onRefresh() {
            refreshOptionsMenu();
        }
    };

    private void refreshOptionsMenu() {

        invalidateOptionsMenu();
    }

    /**
     * Loads and initializes elements.
     */
    private void setupViews() {
        getSupportActionBar().setIcon(R.drawable.in_notifications);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        refreshOptionsMenu();
        listView = (ListView) findViewById(R.id.list);
        clearButton = (Button) findViewById(R.id.btnClear);

        // Adapter and layout setup.
        adapter = new NotificationAdapter(this, notifications);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
    }

    /**
     * Loads current page of notifications.
     */
    private void loadNotifications() {

        try {
            LocalDb.resetNotificationCount();

            // Cleared rather than appended to, so only one page is shown at a time.
            notifications.clear();

            notifications.addAll(LocalDb.loadNotificationPage(page++));


            adapter.setItems(notifications);

            adapter.notifyDataSetChanged();


            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setupListeners() {
        setupItemClick();

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Replaces the shown page with the next one, unless a load is already marked in
                // progress.
                requestNextPage();
            }
        });
    }

    /**
     * Binds events to elements.
     */
    public void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View container, int position, long id) {
                // The selected user comes from the adapter item and the "userId" extra from the
                // list at the same position; both hold the same entries because the adapter was
                // given this list.
                GlobalVariable.dataManagement.getSelectedUser().setUid(String.valueOf(NotificationsActivity.this.adapter.getItem((position)).getUid()));
                Intent myIntent = new Intent(NotificationsActivity.this, UserProfileActivity.class);
                myIntent.putExtra("userId", NotificationsActivity.this.notifications.get(position).getUid());
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                NotificationsActivity.this.startActivity(myIntent);
            }
        });
    }

    /**
     * Loads next page, if not already loading.
     */
    public void requestNextPage() {
        if (!loading) {
            loading = true;

            loadNotifications();
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the notifications as read before the default back handling closes the screen.
        LocalDb.markNotificationsRead();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_notifications);
        setRunningActivityClbck(activityCallback);

        setupViews();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setRunningActivityClbck(activityCallback);
        refreshOptionsMenu();

        // Every return to the screen starts again from the first page.
        page = 1;
        loadNotifications();
    }
}
