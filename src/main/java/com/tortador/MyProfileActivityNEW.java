/*
 * Shows the signed-in user's own profile. On create and again on every resume it requests the
 * profile for the stored user id, and each response fills the name, the level, the action bar
 * title and a two-tab pager. The profile photo is fetched by a static method through static fields
 * (context, image view, user id), so it can run without an instance once onCreate has set them. A
 * static flag makes each photo load skip the reload that the next profile response would trigger.
 * Tabs and pager are kept in sync by a listener in each direction.
 */
package com.tortador;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortador.adapter.ProfilePagerAdapter;
import com.tortador.connection.ApiCallback;
import com.tortador.model.User;
import com.tortador.utils.ActivityCallback;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Activity to show own user profile.
 */
public class MyProfileActivityNEW extends BaseActivity {
    /**
     * Static so the static loadProfileImage can reach it; it holds the view of the most recently
     * initialised instance.
     */
    private static ImageView circleView;
    /**
     * Set in onCreate and used as Picasso's context and to fetch the placeholder drawable.
     */
    static Context appContext;

    private DataManager session;
    TextView usernameText;
    TextView levelText;
    private ImageButton detailsButton;
    private Button stylersButton;
    ProgressDialog progressDialog;
    ViewPager viewPager;
    TabLayout tabLayout;
    ProfilePagerAdapter pagerAdapter;

    private ImageButton chatButton;
    TextView onlineText;
    TextView offlineText;
    /**
     * True right after a photo load has started. The next profile response then skips reloading
     * and clears it, so the following response reloads again. Trace: initViews leaves it true,
     * onResume sets it false, and the first response then reloads the photo.
     */
    static boolean profileRefreshPending;

    /**
     * Used to build the photo URL; read again from preferences in initViews and onResume.
     */
    static String currentUserId;

    private ProgressBar imageProgress;

    private ImageView profileImage;

    /**
     * Handles results from the user-call.
     */
    final ApiCallback connectionCallback = new ApiCallback() {
        @Override
        public void onProgress() {
            // The dialog stays up while the request runs and is dismissed before the response is
            // parsed.
            progressDialog.show();
        }

        @Override
        public void onResult(String data) {
            progressDialog.dismiss();
            handleUserResponse(data);
        }
    };

    /**
     * Registered with the base activity in onCreate and onResume; each refresh rebuilds the
     * options menu.
     */
    final ActivityCallback activityCallback = new ActivityCallback() {
        @Override
        public void onRefresh() {
            refreshOptionsMenu();
        }
    };

    /**
     * Handles results from user-call and loads data to views.
     *
     * @param response Response as string
     */
    final void handleUserResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                // Skips the reload if a photo load was just started, and clears the flag so the
                // next response reloads.
                if(!profileRefreshPending)
                {
                    loadProfileImage();
                }
                else
                {
                    profileRefreshPending=false;
                }

                // Any exception thrown from here on is printed and the remaining steps are
                // skipped, so the name can be updated while the pager is not rebuilt.
                User user = JsonParser.parseUser(response);
                session.setCurrentUser(user);

                usernameText.setText(user.getDname());
                levelText.setText(getString(R.string.level) + " " + user.getLvl());

                // Runs on every response and builds a new adapter each time.
                setupViewPager();

                getSupportActionBar().setTitle(user.getDname());

                preferences.setUserUsername(user.getDname());


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so it depends on an instance having set appContext, circleView and currentUserId
     * first. With both the memory and the network cache off, a changed photo behind an unchanged
     * URL is still fetched. It also sets profileRefreshPending, which affects how the next
     * response is handled.
     */
    public static void loadProfileImage()
    {
        profileRefreshPending=true;
        try {
            String imageUrl = StringUtils.getImageUrl(currentUserId);
            Picasso.with(appContext).load(imageUrl)
                    .resize(200, 200)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(appContext.getResources().getDrawable(R.drawable.person))
                    .into(circleView);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshOptionsMenu() {
        // Causes the options menu to be recreated.
        invalidateOptionsMenu();
    }

    /**
     * Binds events to elements.
     */
    private void setupListeners() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab to pager only; pager to tab is wired in setupViewPager.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }});





        // Tapping the round photo opens FotoUploaderActivity.
        circleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent myIntent = new Intent(MyProfileActivityNEW.this, FotoUploaderActivity.class);
                MyProfileActivityNEW.this.startActivity(myIntent);
            }
        });

        stylersButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openUserProfile();

            }
        });


    }

    private void setupViewPager()
    {
        // The page count comes from the tab count, so initViews must add both tabs before the
        // first response arrives.
        pagerAdapter = new ProfilePagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(pagerAdapter);
        // Without this, every response would add one more tab-sync listener.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        pagerAdapter.refreshFragments();

    }

    /**
     * Loads elements from view.
     */
    public void initViews() {
        // Cleared before loadProfileImage, which sets it again.
        profileRefreshPending=false;
        currentUserId=GlobalVariable.preferences.getUserId();
        refreshOptionsMenu();

        profileImage = (ImageView) findViewById(R.id.ivProfileImage);
        circleView = (ImageView) findViewById(R.id.circleView);
        imageProgress = (ProgressBar) findViewById(R.id.pbLoadingForImage);
        detailsButton = (ImageButton) findViewById(R.id.btnChangDetails);
        stylersButton = (Button) findViewById(R.id.stylersBtn);
        chatButton = (ImageButton) findViewById(R.id.btnChat);
        onlineText = (TextView) findViewById(R.id.isOnline);
        offlineText = (TextView) findViewById(R.id.isOffline);
        usernameText = (TextView) findViewById(R.id.usernameTxt);
        levelText = (TextView) findViewById(R.id.myProfLvlTxt);

        // Needs circleView and currentUserId, both assigned above.
        loadProfileImage();

        viewPager = (ViewPager) findViewById(R.id.pager);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.info)));

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.fotos)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    /**
     * Opens profile of current user.
     */
    public void openUserProfile() {
        // Writes the own id into the shared selected user before opening UserProfileActivity.
        GlobalVariable.dataManagement.getSelectedUser().setUid(GlobalVariable.preferences.getUserId());
        Intent myIntent = new Intent(MyProfileActivityNEW.this, UserProfileActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this screen; it brings PeopleActivity to the front, reusing an
        // existing instance in the task if there is one.
        Intent myIntent = new Intent(MyProfileActivityNEW.this, PeopleActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_new);
        setRunningActivityClbck(activityCallback);

        session = GlobalVariable.dataManagement;
        progressDialog = getProgess(this);
        // Must be set before initViews, whose loadProfileImage uses it.
        appContext=this;


        initViews();
        setupListeners();

        // Aktualisieren
        conn.getUserProfile(connectionCallback, GlobalVariable.preferences.getUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRunningActivityClbck(activityCallback);
        currentUserId=GlobalVariable.preferences.getUserId();
        // Cleared so the response to the request below reloads the photo. A fresh start therefore
        // sends two requests, one from onCreate and one from here.
        profileRefreshPending=false;
        refreshOptionsMenu();
        conn.getUserProfile(connectionCallback, GlobalVariable.preferences.getUserId());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen rewinds to the first tab. The adapter is null until a response has
        // been handled.
        viewPager.setCurrentItem(0);
        if(pagerAdapter!=null)
        {
            pagerAdapter.refreshFragments();
        }
    }
}
