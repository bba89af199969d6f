package com.tortador;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.connection.ServerApi;
import com.tortador.database.LocalDb;
import com.tortador.model.Counters;
import com.tortador.model.MultiMessage;
import com.tortador.model.NotificationItem;
import com.tortador.poi.NotificationsMapActivity;
import com.tortador.poi.TubesActivity;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.CrashHandler;
import com.tortador.utils.GlobalVariable;

/**
 * Base of the app's screens: server access, preferences, the action bar with the three counters
 * (messages, notifications, tubes) and a settings item, and the notices that
 * GlobalVariable.serverKeySender (an instance never shown) puts on whichever screen is running.
 */
public class BaseActivity extends AppCompatActivity {

    public static final int MENU_MESSAGES = Menu.FIRST;
    public static final int MENU_NOTIFICATIONS = Menu.FIRST + 1;
    public static final int MENU_TUBES = Menu.FIRST + 2;
    public static final int MENU_SETTINGS = Menu.FIRST + 3;

    /** Sent once per app run after a login that finds the token already sent. */
    public static boolean sendGcmTokenForFirstTime = true;

    private static BaseActivity runningActivity;
    private static boolean crashHandlerInstalled;
    private static Thread.UncaughtExceptionHandler systemHandler;

    public ServerApi conn = GlobalVariable.connectionManager;
    public AppPreferences preferences = GlobalVariable.preferences;
    /** Edge in pixels of the square photos, the screen width. */
    public int size;

    private ActivityCallback runningActivityClbck;
    private Menu optionsMenu;

    public BaseActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each screen installs a handler of its own, chained to the system's, so that a crash
        // reopens the map from a living screen.
        if (!crashHandlerInstalled) {
            systemHandler = Thread.getDefaultUncaughtExceptionHandler();
            crashHandlerInstalled = true;
        }
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
        new CrashHandler(this);
        size = Math.max(1, getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    protected void onResume() {
        super.onResume();
        runningActivity = this;
    }

    @Override
    protected void onPause() {
        if (runningActivity == this) {
            runningActivity = null;
        }
        super.onPause();
    }

    private static void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void setRunningActivityClbck(ActivityCallback callback) {
        runningActivityClbck = callback;
    }

    /**
     * Called by LocalDb after each counter change, from any thread: the running screen refreshes
     * through its callback, or rebuilds its menu when it set none.
     */
    public static void countersChanged() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = runningActivity;
                if (activity == null) {
                    return;
                }
                if (activity.runningActivityClbck != null) {
                    activity.runningActivityClbck.onRefresh();
                } else {
                    activity.invalidateOptionsMenu();
                }
            }
        });
    }

    public ProgressDialog getProgess(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public Context getSocialClient() {
        return this;
    }

    public void initializeActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /** Keeps the options menu that the subclass's onCreateOptionsMenu is about to fill. */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            optionsMenu = menu;
        }
        return super.onCreatePanelMenu(featureId, menu);
    }

    /** Fills the options menu with the stored counters; called from onCreateOptionsMenu. */
    public void checkActionBarCounters() {
        if (optionsMenu == null) {
            return;
        }
        Counters counters = LocalDb.getCounters();
        optionsMenu.clear();
        addCounterItem(MENU_MESSAGES, getString(R.string.menu_messages), counters.getMessageCnt(),
                R.drawable.ntf_message, AllChatsActivity.class);
        addCounterItem(MENU_NOTIFICATIONS, getString(R.string.notifications_), counters.getNotificationCnt(),
                R.drawable.in_notifications, NotificationsMapActivity.class);
        addCounterItem(MENU_TUBES, getString(R.string.tubes), counters.getTubeCnt(),
                R.drawable.ntf_tubes, TubesActivity.class);
        MenuItem settings = optionsMenu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, getString(R.string.options));
        settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        settings.setOnMenuItemClickListener(opener(SettingsMenuActivity.class));
    }

    private void addCounterItem(int id, String label, int count, int icon, Class<?> target) {
        MenuItem item = optionsMenu.add(Menu.NONE, id, Menu.NONE, label + " " + count);
        item.setIcon(icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        item.setOnMenuItemClickListener(opener(target));
    }

    // The listener runs before onOptionsItemSelected, which the subclasses answer with true.
    private MenuItem.OnMenuItemClickListener opener(final Class<?> target) {
        return new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(BaseActivity.this, target);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                return true;
            }
        };
    }

    /** Shows a short notice with the item's text and up to two icons (0 = none) before and after it. */
    public void showLevelNotification(final NotificationItem item, final int leftIcon, final int rightIcon) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = runningActivity != null ? runningActivity : GlobalVariable.getInstance();
                Toast toast = Toast.makeText(context, item.getMessage(), Toast.LENGTH_LONG);
                View view = toast.getView();
                TextView text = view == null ? null : (TextView) view.findViewById(android.R.id.message);
                if (text != null) {
                    text.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, rightIcon, 0);
                }
                toast.show();
            }
        });
    }

    /** Shows the broadcast's title and text in a dialog on the running screen, if any. */
    public void showMulticastNotification(final MultiMessage message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = runningActivity;
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(message.getTitle())
                        .setMessage(message.getDesc())
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
    }

    /** Tells the user the map has no zones here and how to create one. */
    public void showNoZonesFound() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = runningActivity != null ? runningActivity : GlobalVariable.getInstance();
                Toast.makeText(context, context.getString(R.string.long_click_on_map), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
