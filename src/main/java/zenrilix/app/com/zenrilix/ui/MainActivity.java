/*
 * Runs the app's main screen: three tabs, where the outer two switch a non-swipeable pager between
 * a my-albums page and an updates page and the middle one starts album creation, plus a left
 * drawer with the user's picture, names and follower counts. onCreate binds views, builds tabs and
 * pager, fills the drawer and registers a local upload broadcast receiver. onResume refreshes the
 * drawer, restores the tab, checks upload state, attaches MainActivityLogic listeners and acts on
 * notification, deep link or shared-image extras, removing them so later resumes skip them. Upload
 * progress, completion and failures all go through one UploadingClass.
 */
package zenrilix.app.com.zenrilix.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;

import org.json.JSONObject;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.MainActivityViewPagerAdapter;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.CustomViewPager;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.database.DbFunctions;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.AppVersion;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.feed.UploadingClass;
import zenrilix.app.com.zenrilix.fireBase.MainActivityLogic;
import zenrilix.app.com.zenrilix.fireBase.NotificationUtils;
import zenrilix.app.com.zenrilix.listeneres.AppVersionListener;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.CounterListener;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumListener;
import zenrilix.app.com.zenrilix.listeneres.GetPostsFromDb;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.listeneres.LongListener;
import zenrilix.app.com.zenrilix.listeneres.MyBroadcastReceiver;
import zenrilix.app.com.zenrilix.listeneres.NotificationsListener;
import zenrilix.app.com.zenrilix.listeneres.SavePostBroadcastListner;
import zenrilix.app.com.zenrilix.listeneres.UploadingListener;
import zenrilix.app.com.zenrilix.ui.fragments.MyAlbumsFragment;
import zenrilix.app.com.zenrilix.ui.fragments.MyStoriesFragment;
import zenrilix.app.com.zenrilix.ui.fragments.UpdatesFragment;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;
import zenrilix.app.com.zenrilix.utils.TutorialUtils;

/*
MainActivity is the main screen of the app after the user logs in.
The main activity is built with 3 tabs: "my albums", "create" and "updates".
It contains a drawer menu which slides from the left.

The drawer menu contains details about the current user (name,picture) , the number of both followers and
following, a menu for editing his profile and a list of main actions: settings , explore albums ,
my stories, upload quick albums and invite menu.

The fragments of each tab:
"my albums" - of the current user
"updates" - of albums that the current user follows (shows them in a feed) as well as private albums
that the current user participates in.

In addition, this activity shows the progress of the posts upload and lets the user retry failed uploads.
 */
public class MainActivity extends ZenrilixActivity implements View.OnClickListener
{

    /**
     * Holds the profile menu; opening it refreshes the menu, and onBackPressed closes it before
     * any tab handling.
     */
    private DrawerLayout drawer_layout;
    private FontableTextView mainName, secondName, numOfFollowers, numOfFollowing;
    private LinearLayout followingLayout, followersLayout;

    /**
     * userProfilePic sits in the drawer and profileMenu in the action bar; both get the user's
     * picture, and a click on profileMenu opens the drawer.
     */
    private CircleImageView userProfilePic, profileMenu;
    /**
     * Request code given to startActivityForResult for EditProfileActivity and matched in
     * onActivityResult to refresh the drawer.
     */
    public static final int EDIT_PROFILE_REQUEST = 483;
    /**
     * Tab indices in the TabLayout. They are not pager indices: the create tab owns no page, so
     * the updates tab at index 2 shows pager item 1.
     */
    public static final int MY_ALBUMS_POSITION = 0;
    public static final int UPDATES_POSITION = 2;
    public static final int CREATE_POSITION = 1;
    public static final int MY_TIMELINE_FEED = 10;
    public static final int TRENDING_FEED = 20;
    public static final int PROFILE_FEED = 30;
    /**
     * Reports "my_albums", "updates" and "explore_albums" change events; its listeners are
     * attached in onResume and removed in onStop.
     */
    private MainActivityLogic mainLogic;
    private CustomViewPager viewPager;
    private MainActivityViewPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Set when onResume honours a "go to tab" extra, so that pass does not force the bar back to
     * currentTabPosition; cleared at the end of onResume.
     */
    private boolean didNavigateToTab = false;
    /**
     * updates_alert is inflated with the third tab in setTab, so it stays null until setTabsItems
     * has run.
     */
    private RelativeLayout alertLayout,updates_alert,notifications_alert;
    private ImageView zenrilixLogo;
    private FontableTextView title;
    private FontableTextView notifications_text;
    private FrameLayout search_alert;
    private RelativeLayout searchLayout;
    private ImageView deleteFailed;
    private FrameLayout uploading_items;
    private boolean isUploading = false;
    private UploadingClass uploadingClass;
    /**
     * True between onResume and onPause.
     */
    boolean isRunning = false;
    private boolean isFirstSession = false;
    /**
     * Written by onTabUnselected, so after the create tab is chosen it still holds the tab that
     * was left; onResume returns to it.
     */
    private int lastTabPosition = 0;
    /**
     * The tab treated as current; saved under "tab_position" in onSaveInstanceState and restored
     * before the next onResume.
     */
    private int currentTabPosition = 0;
    /**
     * Limits the terms pop-up, and the version pop-up it excludes, to one showing per activity
     * instance.
     */
    private boolean didShowTerms = false;
    /**
     * Reset in onResume and set when the terms pop-up opens; while true, onResume skips intent
     * handling.
     */
    private boolean isTermsShowing = false;
    private TutorialUtils tutorial = TutorialUtils.getInstance();
    private boolean didFinishTutorial = false;
    /**
     * Which of the two pages is being timed, starting with my albums; switchFragment flips it only
     * on a real change so duration calls stay paired.
     */
    private boolean  isCurrentlyOnMyAlbums = true;

    /**
     * Facebook callback manager; onActivityResult forwards every result to it.
     */
    private CallbackManager callbackManager;
    /**
     * Registered in listenToBroadcast during onCreate and unregistered in onDestroy.
     */
    private MyBroadcastReceiver myBroadcastReceiver;

    public boolean isFirstSession()
    {
        return isFirstSession;
    }

    public void notFirstSession()
    {
        isFirstSession = false;
    }

    public TutorialUtils getTutorial()
    {
        return tutorial;
    }

    public boolean isDidFinishTutorial()
    {
        return didFinishTutorial;
    }

    public CallbackManager getCallbackManager()
    {
        return callbackManager;
    }

    /**
     * Acts on a tab index. For my albums and updates it moves the pager and retitles the action
     * bar; when the section really changes, the section left gets its duration call with true and
     * the one entered with false, the same pairing as onStop (true) and onResume (false). The
     * create index moves no page and opens album creation instead.
     */
    public void switchFragment(int position)
    {
        switch (position)
        {
            case MY_ALBUMS_POSITION:
                viewPager.setCurrentItem(0);
                if(!isCurrentlyOnMyAlbums)
                {
                    ZenrilixApplication.analytics.updatesDuration(true);
                    ZenrilixApplication.analytics.myAlbumsDuration(false);
                    isCurrentlyOnMyAlbums = true;
                }
                setActionBar();
                break;
            case CREATE_POSITION:
                ZenrilixUtils.createNewAlbum(this,"action bar",null);
                break;
            case UPDATES_POSITION:
                if(isCurrentlyOnMyAlbums)
                {
                    isCurrentlyOnMyAlbums = false;
                    ZenrilixApplication.analytics.myAlbumsDuration(true);
                    ZenrilixApplication.analytics.updatesDuration(false);
                }
                // Entering updates clears its badge, which the "updates" event sets while another
                // tab is selected.
                updates_alert.setVisibility(View.INVISIBLE);
                // Pager item 1 is the updates page; tab index 2 also counts the create tab in
                // between.
                viewPager.setCurrentItem(1);
                setActionBar();
                break;
        }
    }

    // Method that customizes the view of the tab

    private void setTab(int position)
    {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        View itemView = null;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The create tab gets a fixed 170dp through DeviceUtils.dpToPx and the two side tabs split
        // the rest of the screen width; on a 1080px screen where dpToPx gives 510, each side tab
        // is (1080 - 510) / 2 = 285px wide.
        int width = displayMetrics.widthPixels;
        int createWidth = DeviceUtils.dpToPx(170,this);
        int tab_width = (width - createWidth) / 2;
        switch(position)
        {
            case 0 :
                // Both side tabs inflate the same updates_tab_item layout and differ only by the
                // selector drawn behind itemIcon.
                itemView = LayoutInflater.from(this).inflate(R.layout.updates_tab_item,null);
                RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(tab_width, ViewGroup.LayoutParams.MATCH_PARENT);
                itemView.setLayoutParams(l);
                View itemIcon = itemView.findViewById(R.id.itemIcon);
                itemIcon.setBackground(ContextCompat.getDrawable(this,R.drawable.feed_icon_selector));
                tab.setTag(position);
                tab.setCustomView(itemView);
                break;

            case 1 :
                itemView = LayoutInflater.from(this).inflate(R.layout.tab_item_create,null);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(createWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                itemView.setLayoutParams(linearParams);
                tab.setTag(position);
                tab.setCustomView(itemView);
                break;

            case 2 :
                itemView = LayoutInflater.from(this).inflate(R.layout.updates_tab_item,null);
                // Only the updates tab keeps its copy of updates_alert, the badge toggled by
                // switchFragment and by the "updates" event.
                updates_alert = (RelativeLayout) itemView.findViewById(R.id.updates_alert);
                FrameLayout.LayoutParams f = new FrameLayout.LayoutParams(tab_width, ViewGroup.LayoutParams.MATCH_PARENT);
                itemView.setLayoutParams(f);
                View itemIcon2 = itemView.findViewById(R.id.itemIcon);
                itemIcon2.setBackground(ContextCompat.getDrawable(this,R.drawable.updates_selector));
                tab.setTag(position);
                tab.setCustomView(itemView);
                break;
        }
    }

    /**
     * populateTabs must have added the three tabs first, because setTab reads them with getTabAt
     * and dereferences the result.
     */
    private void setTabsItems()
    {
        setTab(MY_ALBUMS_POSITION);
        setTab(CREATE_POSITION);
        setTab(UPDATES_POSITION);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // The new index is stored before switching, because setActionBar reads
                // currentTabPosition to title the page.
                currentTabPosition = tab.getPosition();
                switchFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                // Kept so onResume can leave the create tab for the tab that was showing before
                // it.
                lastTabPosition = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    /**
     * Positions with no tab, such as -1 or 3, are ignored because getTabAt returns null for them;
     * a real tab is selected through the TabLayout so the selection listener runs switchFragment.
     */
    public void goTo(int position)
    {
        if (tabLayout != null && tabLayout.getTabAt(position) != null)
        {
            currentTabPosition = position;
            tabLayout.getTabAt(position).select();
        }
    }

    /**
     * Titles the action bar from currentTabPosition and hides the logo; the create index matches
     * no case and leaves the bar unchanged.
     */
    private void setActionBar()
    {
        switch (currentTabPosition)
        {
            case MainActivity.MY_ALBUMS_POSITION:

                zenrilixLogo.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                title.setText(getResources().getString(R.string.my_albums_headline));
                break;
            case MainActivity.UPDATES_POSITION:

                title.setText(getResources().getString(R.string.updates_headline));
                title.setVisibility(View.VISIBLE);
                zenrilixLogo.setVisibility(View.GONE);
                break;
        }
    }

    private void setTabsFrame()
    {
        setTabsItems();
        pagerAdapter = new MainActivityViewPagerAdapter(getSupportFragmentManager(),false);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps the pages on both sides of the current one alive, so both fragments
        // stay in the fragment manager where getFragment looks for them.
        viewPager.setOffscreenPageLimit(2);
        // TabLayout selects the first added tab by itself, so selecting it again only fires
        // onTabReselected, which does nothing; switchFragment is called directly so page and title
        // match.
        tabLayout.getTabAt(currentTabPosition).select();
        switchFragment(currentTabPosition);
    }

    /**
     * Hands the items to a DbFunctions task for SAVE_OFFLINE_FEED and returns without waiting; no
     * callback is set, so completion is not reported.
     */
    public void saveOfflinePosts(ArrayList<FeedItem> offlinePost)
    {
        DbFunctions dbFunctions = new DbFunctions(ZenrilixApplication.currentUser.getApplicationContext(), DbFunctions.SAVE_OFFLINE_FEED);
        dbFunctions.setOfflinePostsToWrite(offlinePost);
        dbFunctions.execute();
    }

    /**
     * Reads the offline feed through DbFunctions and reports it to callback; only gotPosts and
     * getCount answer, and a null callback is allowed.
     */
    public void getOfflineFeed(final GetPostsFromDb callback)
    {
        DbFunctions dbFunctions = new DbFunctions(ZenrilixApplication.currentUser.getApplicationContext(), DbFunctions.GET_OFFLINE_FEED);
        dbFunctions.setCallback(new DbFunctions.dbFunctionListener()
        {
            @Override
            public void doneWithInit()
            {

            }

            @Override
            public void gotSavedPosts(ArrayList<Posts> posts)
            {

            }

            @Override
            public void gotPosts(ArrayList<FeedItem> posts)
            {
                if(callback != null)
                {
                    callback.getPosts(posts);
                }
            }

            @Override
            public void getCount(long count)
            {
                // When the task answers with a count instead of posts, callback still hears back,
                // with an empty list.
                if(callback != null)
                {
                    callback.getPosts(new ArrayList<FeedItem>());
                }
            }
        });
        dbFunctions.setType(7);
        dbFunctions.execute();
    }

    /**
     * Posts its work to the UI thread, so background callbacks such as the notification count
     * query can call it. Any number below 1 hides the badge; 5 shows "5".
     */
    public void showNotificationsNumber(final long number)
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if(number < 1)
                    {
                        notifications_alert.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        notifications_text.setText(String.valueOf(number));
                        notifications_alert.setVisibility(View.VISIBLE);
                    }
                }
                catch(Exception e){}
            }
        });
    }

    /**
     * Opens NewTermsPopUp with the version under "version_num" and marks the terms as showing,
     * which blocks intent handling in onResume.
     */
    private void showTermsOfUsePopUp(long num)
    {
        ZenrilixApplication.analytics.popupTerms();
        isTermsShowing = true;
        Intent intent = new Intent(this,NewTermsPopUp.class);
        intent.putExtra("version_num",num);
        startActivity(intent);
    }

    /**
     * Used while uploads run, both from listenToUploads with a null post and from the broadcast
     * receiver while posts remain.
     */
    private void showUploadingLayout(Posts post)
    {
        uploadingClass.showLayout(0,post,0);
    }

    /**
     * Shows upload progress and asks the my albums fragment, when present, to goUp.
     */
    private void listenToUploads()
    {
        showUploadingLayout(null);
        if(getFragment(MainActivity.MY_ALBUMS_POSITION) != null)
        {
            ((MyAlbumsFragment)getFragment(MainActivity.MY_ALBUMS_POSITION)).goUp();
        }
    }

    /**
     * Clears isUploading, puts the upload layout in state 2 for posts and refreshes my albums with
     * a DB update.
     */
    private void uploadCompleted(Posts posts)
    {
        isUploading = false;
        uploadingClass.showLayout(2,posts,0);
        refreshProfile(true);
    }

    private void checkIfAlbumIsInIntentAndCallAlbumPage(Intent intent)
    {
        // Checks if a quick album has uploaded and calls the album page if necessary
        if (intent != null)
        {
            // An album counts only when NullUtils.checkAlbum accepts it; then the upload layout
            // gets state 3 and the album's object_id is kept, and an empty id skips the album
            // page.
            String albumObjectId = "";
            Album album = null;
            if (intent != null)
            {
                album = intent.getParcelableExtra("album");
            }

            if (NullUtils.checkAlbum(album))
            {
                albumObjectId = album.object_id;
                uploadingClass.showLayout(3, null, 0);
            }

            if (!TextUtils.isEmpty(albumObjectId))
            {
                // The album page opens, and the extra is removed, only when
                // ZenrilixApplication.showUploadOnAlbumPage is set; otherwise the album stays on
                // the intent.
                if (ZenrilixApplication.showUploadOnAlbumPage)
                {
                    Posts post = new Posts();
                    post.album = album;
                    ZenrilixUtils.callAlbumActivity(post, this, 0, "upload done", "", 0, "", "");
                    intent.removeExtra("album");
                }
            }
        }
    }
    /**
     * Runs when the intent carries need_to_show_selection_tut as true. The first tutorial is
     * anchored to profileMenu; once it is done, need_my_stories_tut is stored as false and the
     * drawer is opened so the second tutorial can anchor to the myStoriesLayout row inside it.
     */
    private void checkStoryTut(Intent intent)
    {
        if(intent != null  && intent.getBooleanExtra("need_to_show_selection_tut", false))

        {
            tutorial.showStoryTutorial(profileMenu, Gravity.BOTTOM, this, new BooleanListener()
            {
                @Override
                public void done(boolean finished)
                {
                    PreferencesUtils.savePreferences("need_my_stories_tut",false);
                    drawer_layout.openDrawer(Gravity.LEFT);
                    LinearLayout myStoriesTutLayout = (LinearLayout) findViewById(R.id.myStoriesLayout);
                    tutorial.showMyStoryTutorial(myStoriesTutLayout, Gravity.BOTTOM, MainActivity.this);
                }
            });
        }
    }


    /**
     * While the user object reports an upload, progress is shown; otherwise the DB count is
     * checked for failures with showCompletedIfNot false, so a finished upload is not announced
     * again here. The intent's album is handled in both cases.
     */
    private void checkIfDoneWithUpload(Intent intent)
    {
        // Checks if the posts upload has finished or is still running.
        if (ZenrilixApplication.currentUser.isUploading())
        {
            listenToUploads();
        }
        else
        {
            checkIfPostsFailed(false, null);
            isUploading = false;
        }

        checkIfAlbumIsInIntentAndCallAlbumPage(intent);
    }

    /**
     * State 1 carries the number of failed posts; the retry in that layout calls reUploadPosts
     * through the listener set in setViews.
     */
    private void showFailedUploads(int count)
    {
        uploadingClass.showLayout(1, null, count);
    }

    /**
     * Counts stored rows with DbFunctions.OPERATION_COUNT and decides on the UI thread. Rows left
     * while the user has no posts in upload mean failure: a count of 3 with 0 in upload shows
     * three failed posts. Any other result shows completion for posts only when showCompletedIfNot
     * is true.
     */
    private void checkIfPostsFailed(final boolean showCompletedIfNot, final Posts posts)
    {
        // Checks if a posts uploaded failed by comparing the count in the DB with the count that the current user
        // allocated for upload

        DbFunctions dbFunctions = new DbFunctions(ZenrilixApplication.currentUser.getApplicationContext(), DbFunctions.OPERATION_COUNT);
        dbFunctions.setCallback(new DbFunctions.dbFunctionListener()
        {
            @Override
            public void doneWithInit()
            {

            }

            @Override
            public void gotSavedPosts(ArrayList<Posts> posts)
            {

            }

            @Override
            public void gotPosts(ArrayList<FeedItem> posts)
            {

            }

            @Override
            public void getCount(final long count)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (count > 0 && ZenrilixApplication.currentUser.getCountOfPostsDuringUpload() == 0)
                        {
                            showFailedUploads((int) count);
                            // If the whole uploading_items process failed
                        }
                        else
                        {
                            if (showCompletedIfNot)
                            {
                                uploadCompleted(posts);
                            }
                        }
                    }
                });
            }
        });
        dbFunctions.execute();
    }

    /**
     * Reads the saved posts on a new thread, because DbFunctions is started from inside it and its
     * callback then loops over all posts.
     */
    private void reUploadPosts()
    {
        // The action in retry uploading_items

        ZenrilixApplication.analytics.retryUpload();
        Thread savePosts = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                DbFunctions dbFunctions = new DbFunctions(ZenrilixApplication.currentUser.getApplicationContext(), DbFunctions.GET_SAVED_POSTS);
                dbFunctions.setCallback(new DbFunctions.dbFunctionListener()
                {
                    @Override
                    public void doneWithInit()
                    {

                    }

                    @Override
                    public void gotSavedPosts(ArrayList<Posts> posts)
                    {
                        // Each post accepted by NullUtils.checkPosts is queued with
                        // FirebaseUtils.addPostToUploads; only those with a non-empty album id are
                        // also added to the user's list and saved again, after their album loads.
                        if (posts != null && posts.size() > 0)
                        {
                            for (int i = 0; i < posts.size(); i++)
                            {
                                final Posts post = posts.get(i);
                                if (NullUtils.checkPosts(post))
                                {
                                    FirebaseUtils.addPostToUploads(post);
                                    if (!TextUtils.isEmpty(post.album.object_id))
                                    {
                                        ZenrilixApplication.currentUser.addPostsToList(post.object_id, post.album.object_id);
                                        FirebaseUtils.getAlbumById(post.album.object_id, new GetAlbumListener()
                                        {
                                            @Override
                                            public void done(Album album, User user)
                                            {
                                                if (NullUtils.checkAlbum(album))
                                                {
                                                    // The loaded album replaces the stored one before
                                                    // saving; a post with an empty picture path is not
                                                    // saved again.
                                                    post.album = album;
                                                    if (!TextUtils.isEmpty(post.pic))
                                                    {
                                                        Uri uri = Uri.parse(post.pic);
                                                        // The picture path serves as both URIs of the
                                                        // PhotoItem, and the stored orientation and crop
                                                        // rectangle are reapplied.
                                                        PhotoItem photoItem = new PhotoItem(uri, uri, 0);
                                                        photoItem.setRotateDagrees(post.orientation);
                                                        photoItem.setCropRect(post.rect);
                                                        ZenrilixUtils.callSavePostThread(post, photoItem, false, MainActivity.this);
                                                    }
                                                }
                                            }
                                        });

                                    }

                                }
                            }

                            // Progress is shown once the loop has started the album lookups,
                            // without waiting for their answers; a null or empty list shows
                            // nothing.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    listenToUploads();
                                }
                            });
                        }
                    }

                    @Override
                    public void gotPosts(ArrayList<FeedItem> posts)
                    {

                    }

                    @Override
                    public void getCount(long count)
                    {

                    }

                });
                dbFunctions.execute();

            }
        });
        savePosts.start();
        // Gets the posts that failed from the DB and saves them again so they can be reuploaded
        // using the regular uploading_items method of the app.
    }

    /**
     * A single shared image is wrapped in a one-item list, and both share actions open
     * AlbumsListActivity with "uri_extra" and feed type 0. EXTRA_STREAM is removed so a later
     * resume, which re-reads the activity intent, does not open the list again. Returns false in
     * every path.
     */
    private boolean checkImageIntent(Intent intent)
    {
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null)
        {
            if (type.startsWith("image/"))
            {
                Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null)
                {
                    ArrayList<Uri> uriArray = new ArrayList<>();
                    uriArray.add(uri);
                    Intent intent2 = new Intent(this, AlbumsListActivity.class);
                    intent2.putExtra("feed_type_extra", 0);
                    intent2.putExtra("uri_extra", uriArray);
                    startActivity(intent2);
                    intent.removeExtra(Intent.EXTRA_STREAM);
                }
            }

        }
        else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null)
        {
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            // For several images the stream is removed before the list is checked, so even an
            // empty share is consumed.
            intent.removeExtra(Intent.EXTRA_STREAM);
            if (imageUris != null && imageUris.size() > 0)
            {
                Intent intent2 = new Intent(this, AlbumsListActivity.class);
                intent2.putExtra("feed_type_extra", 0);
                intent2.putExtra("uri_extra", imageUris);
                startActivity(intent2);
            }
        }

        return false;
    }

    /**
     * Drops "bundle_extra" from the given intent and from the activity intent, because onResume
     * re-reads the activity intent and would handle the same notification again.
     */
    private void removeExtra(Intent intent)
    {
        if (intent != null && intent.getBundleExtra("bundle_extra") != null)
        {
            intent.removeExtra("bundle_extra");
        }

        if (getIntent() != null && getIntent().getBundleExtra("bundle_extra") != null)
        {
            getIntent().removeExtra("bundle_extra");
        }
    }

    /**
     * Called with null from onResume, which then reads the activity intent, and with the new
     * intent from onNewIntent. Shared images are always checked; then a notification bundle wins
     * over a deep link, and only when neither is present is the gallery helper or permission
     * prompt handled.
     */
    private void openPopUpsOrHandleNotifications(Intent intent)
    {
        Bundle bundle = null;
        // If the app was called from a notification

        if (intent != null)
        {
            bundle = intent.getBundleExtra("bundle_extra");
        }
        else
        {
            // In this branch intent becomes the activity intent for the rest of the method.
            intent = getIntent();
            bundle = intent.getBundleExtra("bundle_extra");
        }
        checkImageIntent(intent);

        if (bundle != null)
        {
           dealWithNotifications(bundle,intent);
        }
        else
        {
            // Handles a deep link url passed in the intent
            String url = "";
            if (intent != null)
            {
                url = intent.getStringExtra("deep_link_extra");
            }
            else if(getIntent() != null)
            {
                url = getIntent().getStringExtra("deep_link_extra");
            }

            if (!TextUtils.isEmpty(url))
            {
                FirebaseUtils.handleDeepLink(this,url);
                // The deep link is removed only from the activity intent, whether stored as a
                // string or as a bundle.
                if(getIntent() != null && getIntent().getStringExtra("deep_link_extra") != null){
                    getIntent().removeExtra("deep_link_extra");
                }
                if(getIntent() != null && getIntent().getBundleExtra("deep_link_extra") != null)
                {
                    getIntent().removeExtra("deep_link_extra");
                }
            }
            else
            {

                // With gallery permission the helper task starts at once; without it, and when the
                // stored preference allows, Android M and newer ask for WRITE_EXTERNAL_STORAGE
                // with request code 321, answered in onRequestPermissionsResult.
                if (ZenrilixUtils.hasGalleryPermissions(this))
                {
                    ZenrilixUtils.createWorkerTaskForHelper();
                }
                else if (PreferencesUtils.shouldShowGalleryPermissionOnStart())
                {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permissions, 321);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a notification "action" to one step: "album" opens the album page, "share" opens the
     * share menu, "html" opens the url and "create" starts album creation; other values do
     * nothing. The album comes as a JSON string under "album", and any parse failure is caught and
     * dropped.
     */
    private void dealWithNotificationAction(String action , Bundle bundle)
    {
        if(action.equals("album"))
        {
            try
            {
                JSONObject params = new JSONObject(bundle.getString("album"));
                if(params != null)
                {
                    Album album = NotificationUtils.getAlbumFromNotification(params);
                    if (NullUtils.checkAlbum(album))
                    {
                        Posts post = new Posts();
                        post.album = album;
                        ZenrilixUtils.callAlbumActivity(post, this, 0, "notifications", "",0, "", "");
                    }
                }

            }
            catch (Exception e)
            {

            }
        }
        else if(action.equals("share"))
        {
            try
            {
                JSONObject params = new JSONObject(bundle.getString("album"));
                if(params != null)
                {
                    Album album = NotificationUtils.getAlbumFromNotification(params);
                    ZenrilixUtils.showShareMenu(this, album, "notification",false);
                }

            }
            catch (Exception e)
            {

            }
        }
        else if(action.equals("html"))
        {
            String url = bundle.getString("url");
            if(!TextUtils.isEmpty(url))
            {
                ZenrilixUtils.callUrl(this,url);
            }
        }
        else if(action.equals("create"))
        {
            ZenrilixUtils.createNewAlbum(this,"notification",null);
        }
    }
    /**
     * Does nothing without a non-empty "type", and an "action" value wins over the type.
     * daily_album, new_posts, invites and joined_album open the carried album, new_posts also
     * refreshing my albums; html opens the url, explore opens search, retention opens
     * NotificationPopUp, other is ignored, and any other type opens the notifications page with
     * the whole bundle.
     */
    private void dealWithNotifications(Bundle bundle,Intent intent)
    {
        if (!TextUtils.isEmpty(bundle.getString("type")))
        {
            String type = bundle.getString("type");


            if(!TextUtils.isEmpty(bundle.getString("action")))
            {
                String action = bundle.getString("action");
                dealWithNotificationAction(action,bundle);
                removeExtra(intent);
            }
            else if(type.equals("daily_album") || type.equals("new_posts") || type.equals("invites") || type.equals("joined_album"))
            {
                try
                {
                    if(type.equals("new_posts"))
                    {
                        refreshProfile(true);
                    }
                    // A missing album string skips the album page, but the extra is still removed
                    // below.
                    if(!TextUtils.isEmpty(bundle.getString("album")))
                    {
                        JSONObject params = new JSONObject(bundle.getString("album"));
                        if(params != null)
                        {
                            Album album = NotificationUtils.getAlbumFromNotification(params);
                            if (NullUtils.checkAlbum(album))
                            {
                                Posts post = new Posts();
                                post.album = album;
                                ZenrilixUtils.callAlbumActivity(post, this, 0, "notifications", "",0, "", "");
                            }
                        }
                    }
                }
                catch (Exception e)
                {

                }

                removeExtra(intent);
            }
            else if(type.equals("html"))
            {
                String url = bundle.getString("url");
                if(!TextUtils.isEmpty(url))
                {
                    ZenrilixUtils.callUrl(this,url);
                    // The extra is removed only when a url was present.
                    removeExtra(intent);
                }
            }
            else if(type.equals("explore")) // Calls explore
            {
                ZenrilixApplication.analytics.enterSearch("notifications");
                ZenrilixUtils.callSearch(this);
                removeExtra(intent);
            }
            else if(type.equals("retention"))
            {
                String message = bundle.getString("text");
                String headline = bundle.getString("headline");
                String object_id = bundle.getString("object_id");
                int type_retention = 0;
                // retention_type comes as a decimal string and is parsed into the int passed as
                // "type" and to analytics.
                type_retention = Integer.valueOf(bundle.getString("retention_type"));
                Intent popIntent = new Intent(this, NotificationPopUp.class);
                popIntent.putExtra("text", message);
                popIntent.putExtra("object_id",object_id);
                popIntent.putExtra("headline",headline);
                popIntent.putExtra("type",type_retention);
                ZenrilixApplication.analytics.openRetentionNotification(type_retention);
                startActivity(popIntent);
                removeExtra(intent);
            }
            else if(type.equals("other"))
            {

            }
            else
            {
                // Calls the notifications page
                ZenrilixUtils.callNotificationsWithBundle(this, bundle);
            }
        }
    }
    /**
     * Assumes setMenu has bound the drawer views. Reloads both profile pictures and the names,
     * then fills the two counters when FirebaseUtils answers; albumCount is not shown.
     */
    private void refreshMenu()
    {
        ZenrilixUtils.setProfilePicForUser(ZenrilixApplication.currentUser.getCurrentUser(), userProfilePic, this,true);
        ZenrilixUtils.setProfilePicForUser(ZenrilixApplication.currentUser.getCurrentUser(), profileMenu, this,true);
        setUserNameInMenu();
        // Gets the user's following and followers number from the server
        FirebaseUtils.getUserCounters(ZenrilixApplication.currentUser.getUid(), new CounterListener()
        {
            @Override
            public void done(long followers, long following, long albumCount)
            {
                MainActivity.this.numOfFollowers.setText(String.valueOf(followers));
                MainActivity.this.numOfFollowing.setText(String.valueOf(following));
            }
        });
    }
    /**
     * Binds the drawer rows to onClick, the edit button to EditProfileActivity for a result, and
     * the counter rows to the user lists.
     */
    private void setMenu()
    {
        userProfilePic = (CircleImageView) findViewById(R.id.userProfilePic);
        ZenrilixUtils.setProfilePicForUser(ZenrilixApplication.currentUser.getCurrentUser(), userProfilePic, this,true);
        ((LinearLayout) findViewById(R.id.settingsLayout)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.exploreLayout)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.myStoriesLayout)).setOnClickListener(this);

        ((LinearLayout) findViewById(R.id.quickUploadsLayout)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.inviteLayout)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.actionButton)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(MainActivity.this, EditProfileActivity.class);
                // onActivityResult refreshes the drawer when this returns RESULT_OK.
                startActivityForResult(i, EDIT_PROFILE_REQUEST);
            }
        });
        numOfFollowers = (FontableTextView) findViewById(R.id.numOfFollowers);
        numOfFollowing = (FontableTextView) findViewById(R.id.numOfFollowing);
        FirebaseUtils.getUserCounters(ZenrilixApplication.currentUser.getUid(), new CounterListener()
        {
            @Override
            public void done(long followers, long following, long albumCount)
            {
                MainActivity.this.numOfFollowers.setText(String.valueOf(followers));
                MainActivity.this.numOfFollowing.setText(String.valueOf(following));
            }
        });
        followingLayout = (LinearLayout) findViewById(R.id.followingLayout);

        followingLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ZenrilixUtils.callUserListActivity(MainActivity.this, ZenrilixApplication.currentUser.getCurrentUser(), "following");
            }
        });
        followersLayout = (LinearLayout) findViewById(R.id.followersLayout);

        followersLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ZenrilixUtils.callUserListActivity(MainActivity.this, ZenrilixApplication.currentUser.getCurrentUser(), "followers");

            }
        });
        // Sets the elements in the menu
        mainName = (FontableTextView) findViewById(R.id.mainName);
        secondName = (FontableTextView) findViewById(R.id.secondName);
        setUserNameInMenu();

    }

    private void setUserNameInMenu()
    {
        User currentUser = ZenrilixApplication.currentUser.getCurrentUser();
        if(NullUtils.checkIfUserAlright(currentUser))
        {
            if (TextUtils.isEmpty(currentUser.full_name) || currentUser.full_name.equals(currentUser.user_name))
            {
                mainName.setText(FontUtils.capatilizeFirstLetterOfEachWord(currentUser.user_name));
                secondName.setVisibility(View.GONE);
            }
            else
            {
                secondName.setVisibility(View.VISIBLE);
                mainName.setText(FontUtils.capatilizeFirstLetterOfEachWord(currentUser.full_name));
                secondName.setText("@" + currentUser.user_name);
            }
        }
    }
    // Refresh while in the background
    private void refreshProfile(boolean shouldUpdateDB)
    {
        // Does nothing when no MyAlbumsFragment is in the fragment manager; shouldUpdateDB is
        // passed straight to it.
        if(getFragment(MY_ALBUMS_POSITION) != null)
        {
            ((MyAlbumsFragment)getFragment(MY_ALBUMS_POSITION)).refreshNewUpdates(shouldUpdateDB);
        }
    }

    private void refreshUpdates()
    {
        // Does nothing when no UpdatesFragment is in the fragment manager.
        if(getFragment(UPDATES_POSITION) != null)
        {
            ((UpdatesFragment)getFragment(UPDATES_POSITION)).refreshNewUpdates();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // The new intent is handled directly; getIntent() still returns the old one because
        // setIntent is not called, so onResume works on the old extras.
        super.onNewIntent(intent);
        checkIfAlbumIsInIntentAndCallAlbumPage(intent);
        checkStoryTut(intent);
        openPopUpsOrHandleNotifications(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        isRunning = true;
        // Refreshes the menu
        refreshMenu();
        // Selects the correct tab
        if(getIntent().getIntExtra("go to tab",-1) > -1)
        {
            // A "go to tab" extra of 0 or more selects that tab once; the extra is removed so
            // later resumes ignore it.
            goTo(getIntent().getIntExtra("go to tab",-1));
            getIntent().removeExtra("go to tab");
            didNavigateToTab = true;
        }
        checkIfDoneWithUpload(getIntent());
        checkStoryTut(getIntent());
        isTermsShowing = false;
        ZenrilixUtils.hideKeyboard(this);
        // Returns from create - selects the last known tab to go to
        if(tabLayout != null && tabLayout.getSelectedTabPosition() == CREATE_POSITION)
        {
            // Choosing the create tab opens album creation and leaves that tab selected; on return
            // the tab left before it is selected again.
            tabLayout.getTabAt(lastTabPosition).select();
        }
        else if(!didNavigateToTab)
        {
            // Otherwise the bar is brought back to currentTabPosition, which may have been
            // restored from saved state.
            if(tabLayout.getSelectedTabPosition() != currentTabPosition)
            {
                tabLayout.getTabAt(currentTabPosition).select();
                switchFragment(currentTabPosition);
            }
        }
        ZenrilixUtils.clearUploadCompletedNotification(this);
        didNavigateToTab = false;



        // Only a user accepted by NullUtils.checkIfUserAlright gets listeners, the notification
        // count and pop-ups; anyone else is sent to the login screen.
        if(ZenrilixApplication.currentUser != null && NullUtils.checkIfUserAlright(ZenrilixApplication.currentUser.getCurrentUser()))
        {
            mainLogic.addListeners();
            updateNotificationsNumber();
            FirebaseUtils.getLastTermUpdate(new LongListener()
            {
                @Override
                public void done(long version_num)
                {
                    // A version of -1 or below means no terms pop-up; then the new version check
                    // runs unless terms were already shown in this instance.
                    if(version_num > -1)
                    {
                        if (!didShowTerms)
                        {
                            showTermsOfUsePopUp(version_num);
                            didShowTerms = true;
                        }
                    }
                    else
                    {
                        if(!didShowTerms)
                        FirebaseUtils.shouldShowNewVersionPopup(new AppVersionListener()
                        {
                            @Override
                            public void done(AppVersion appVersion)
                            {
                                ZenrilixUtils.showUpdateVersion(MainActivity.this, appVersion);
                            }
                        });
                    }
                }
            });
            if(!isTermsShowing)
            {
                openPopUpsOrHandleNotifications(null);
            }
            // Shows popups over the activity if necessary
        }
        else
        {
            ZenrilixUtils.callLoginActivity(this,false,"");
        }

        // Restarts timing for the page on screen, pairing with the true call made in onStop.
        if(isCurrentlyOnMyAlbums)
            ZenrilixApplication.analytics.myAlbumsDuration(false);
        else
            ZenrilixApplication.analytics.updatesDuration(false);

        if(getFragment(MY_ALBUMS_POSITION) != null)
        {
            ((MyAlbumsFragment)getFragment(MainActivity.MY_ALBUMS_POSITION)).refreshGalleryItems();
        }
    }

    /**
     * fetch(0) asks for a zero-second cache expiration, so any cached values count as expired, and
     * activateFetched makes the fetched values current before max_photos is read.
     */
    private void getMaxPhotos()
    {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        firebaseRemoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                firebaseRemoteConfig.activateFetched();
                // Only a positive max_photos replaces the current limit. A zero or negative value
                // leaves ZenrilixApplication.maxPhotos unchanged.
                if(firebaseRemoteConfig.getLong("max_photos") > 0)
                {
                    ZenrilixApplication.maxPhotos = firebaseRemoteConfig.getLong("max_photos");
                }
            }
        });
    }

    /**
     * Anchors the create tutorial to the create tab's custom view, so setTab must have run;
     * skipped once the tutorial is finished or when shouldShowCreate is false.
     */
    private void showCreateAlbumTutorial()
    {
        if(!PreferencesUtils.didFinishTutorial())
        {
            if(tutorial.shouldShowCreate())
            {
                tutorial.showCreateTutorial(tabLayout.getTabAt(1).getCustomView(), Gravity.TOP, this, new BooleanListener()
                {
                    @Override
                    public void done(boolean finished)
                    {

                    }
                });
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onRestoreInstanceState.
        outState.putInt("tab_position",currentTabPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has built the tabs; onResume then selects this tab if another one is
        // selected.
        currentTabPosition = savedInstanceState.getInt("tab_position");

    }

    /**
     * Must run before populateTabs, setTabsFrame and setMenu, because it binds tabLayout,
     * viewPager and the drawer they use. It also reads the first-session flag and creates
     * MainActivityLogic.
     */
    private void setViews()
    {
        // Set views uploading
        deleteFailed = (ImageView) findViewById(R.id.deleteFailed);

        uploading_items = (FrameLayout) findViewById(R.id.uploading_items);
        uploadingClass = new UploadingClass(uploading_items, this, new UploadingListener()
        {
            @Override
            public void retryUploads()
            {
                reUploadPosts();
            }
        });
        isFirstSession = PreferencesUtils.isFirstSession(this);

        // Set views the menu
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Each opening reloads pictures, names and counters.
        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {

            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                refreshMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {

            }

            @Override
            public void onDrawerStateChanged(int newState)
            {

            }
        });
        // Set views the actionBar
        alertLayout = (RelativeLayout) findViewById(R.id.alertLayout);
        alertLayout.setOnClickListener(this);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(this);
        search_alert = (FrameLayout) findViewById(R.id.search_alert);
        // viewPager
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        // Swiping is off, so the page changes only through switchFragment.
        viewPager.setPagingEnabled(false);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        title = (FontableTextView) findViewById(R.id.title);
        profileMenu = (CircleImageView) findViewById(R.id.profileMenu);
        profileMenu.setOnClickListener(this);
        notifications_alert = (RelativeLayout) findViewById(R.id.notifications_alert);
        notifications_text = (FontableTextView) findViewById(R.id.notifications_text);
        zenrilixLogo = (ImageView) findViewById(R.id.zenrilixLogo);
        // "my_albums" refreshes my albums without a DB update; "updates" shows the updates badge
        // unless that tab is selected, then refreshes updates; "explore_albums" shows the search
        // badge, cleared when search opens. The second listener ignores its timestamp.
        mainLogic = new MainActivityLogic(new GetStringListener()
        {
            @Override
            public void done(String action)
            {
                // When the "albums" or "updates" data are changed , the matching alerts are shown.
                if (action.equals("my_albums"))
                {
                    refreshProfile(false);

                }
                else if(action.equals("updates"))
                {
                    if(tabLayout.getSelectedTabPosition() != UPDATES_POSITION)
                    {
                        updates_alert.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        updates_alert.setVisibility(View.INVISIBLE);
                    }
                    refreshUpdates();
                }
                else if(action.equals("explore_albums"))
                {
                    search_alert.setVisibility(View.VISIBLE);
                }
            }
        }, new LongListener()
        {
            @Override
            public void done(long timeStamp)
            {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Stores this activity on the current user; onDestroy clears it.
        ZenrilixApplication.currentUser.setMainActivity(this);

        getMaxPhotos();
        FirebaseUtils.cleanUserUploadsQueue();
        Log.d("user_info" , "logged in as : " + ZenrilixApplication.currentUser.getUid());
        callbackManager = CallbackManager.Factory.create();

        // Read once here; isDidFinishTutorial reports this value for the rest of the instance.
        if(PreferencesUtils.didFinishTutorial())
        {
            didFinishTutorial = true;
        }

        setViews();

        ZenrilixUtils.setProfilePicForUser(ZenrilixApplication.currentUser.getCurrentUser(), profileMenu, this,true);
        // setViews must come first for tabLayout, and populateTabs before setTabsFrame, whose
        // setTab reads the tabs.
        populateTabs();
        setTabsFrame();
        setMenu();
        listenToBroadcast();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // Matches the gallery permission request in openPopUpsOrHandleNotifications. A grant
            // starts the helper task and reloads my albums' gallery items; a denial or an empty
            // result is logged with "first launch".
            case 321:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    ZenrilixUtils.createWorkerTaskForHelper();
                    if (getFragment(MY_ALBUMS_POSITION) != null)
                    {
                        ((MyAlbumsFragment) getFragment(MY_ALBUMS_POSITION)).refreshGalleryItems();
                    }

                }
                else
                {
                    ZenrilixApplication.analytics.galleryPermission("first launch");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                break;
        }

    }

    private void listenToBroadcast()
    {
        // LocalBroadcastManager delivers only broadcasts sent inside this app with this action.
        final IntentFilter intentFilter = new IntentFilter("zenrilix.app.com.zenrilix.services.UploadPostsService");
        myBroadcastReceiver = new MyBroadcastReceiver(new SavePostBroadcastListner()
        {

            @Override
            public void done(boolean success, Posts post,boolean shouldUpdateCount , boolean isSharePost)
            {

                // A success with no posts left in the upload ends the batch: a notification is
                // posted when the app is not running, failures are checked with completion shown
                // otherwise, and my albums reloads its gallery items. While posts remain, progress
                // is shown for this post. A failure with none left does nothing here.
                if (success && ZenrilixApplication.currentUser.getCountOfPostsDuringUpload() == 0)
                {
                    if(!ZenrilixApplication.appRunning)
                    {
                        NotificationUtils.createANotificationAboutUploadCompleted(ZenrilixApplication.currentUser.getApplicationContext(), post.album);
                    }
                    checkIfPostsFailed(true, post);
                    if (getFragment(MainActivity.MY_ALBUMS_POSITION) != null)
                    {
                        ((MyAlbumsFragment) getFragment(MY_ALBUMS_POSITION)).refreshGalleryItems();
                    }
                }
                else if (ZenrilixApplication.currentUser.getCountOfPostsDuringUpload() > 0)
                {
                   showUploadingLayout(post);
                }

            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, intentFilter);
    }



    /**
     * Tabs are added in the order my albums, create, updates, which makes their indices match
     * MY_ALBUMS_POSITION, CREATE_POSITION and UPDATES_POSITION.
     */
    private void populateTabs()
    {
        //Create tabs
        TabLayout.Tab myAlbums = tabLayout.newTab();
        TabLayout.Tab create = tabLayout.newTab();
        TabLayout.Tab updates = tabLayout.newTab();
        tabLayout.addTab(myAlbums);
        tabLayout.addTab(create);
        tabLayout.addTab(updates);
    }

    private Fragment getFragment(int type)
    {
        // Fragments are found by class, not by index. The size check only requires the manager to
        // hold at least one fragment.
        if(getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0)
        {
            // Returns the first fragment of the matching class; CREATE_POSITION or any other type
            // matches no case and yields null.
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++)
            {
                switch (type)
                {
                    case MY_ALBUMS_POSITION:
                        if(getSupportFragmentManager().getFragments().get(i) instanceof MyAlbumsFragment )
                            return getSupportFragmentManager().getFragments().get(i);
                        break;
                    case UPDATES_POSITION:
                        if(getSupportFragmentManager().getFragments().get(i) instanceof UpdatesFragment )
                            return getSupportFragmentManager().getFragments().get(i);
                        break;

                }
            }
        }
        return null;
    }

    public void updateNotificationsNumber()
    {
        long lastDate = PreferencesUtils.getLastNotificationsDate();
        // A stored date of -1 skips the query and leaves the badge as it is; otherwise the count
        // of notifications since that date is shown.
        if (lastDate != -1)
        {
            FirebaseUtils.getNewNotificationAmount(new NotificationsListener()
            {
                @Override
                public void amountOfNewNotifications(long amount)
                {
                    MainActivity.this.showNotificationsNumber(amount);
                }
            }, lastDate, this);
        }
    }

    @Override
    public void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        // Sends pending analytics when the user leaves the screen on their own, such as by
        // pressing home.
        ZenrilixApplication.analytics.flushAnalytics();
    }

    @Override
    protected void onDestroy()
    {
        // The user's activity reference is cleared and the receiver unregistered before the base
        // class tears down.
        ZenrilixApplication.currentUser.setMainActivity(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        isRunning = false;
        super.onPause();
    }
    @Override
    public void onBackPressed()
    {
        // Back closes the drawer first, then returns to my albums from another tab, and only from
        // my albums leaves the activity.
        if(drawer_layout.isDrawerOpen(Gravity.LEFT))
        {
            drawer_layout.closeDrawer(Gravity.LEFT);
        }
        else
        {
            if (tabLayout.getSelectedTabPosition() != MY_ALBUMS_POSITION)
            {
                tabLayout.getTabAt(MY_ALBUMS_POSITION).select();
            }
            else
            {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Listeners detached here are attached again in onResume; the true duration call ends
        // timing of the page on screen.
        mainLogic.removeListeners();
        if(isCurrentlyOnMyAlbums)
        {
            ZenrilixApplication.analytics.myAlbumsDuration(true);
        }
        else
        {
            ZenrilixApplication.analytics.updatesDuration(true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        // Only RESULT_OK results are acted on in this switch.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case EDIT_PROFILE_REQUEST:
                    refreshMenu();
                    break;
                case 743:
                    data.getBooleanExtra("is_deleted", false);
                    break;
                default:

                    break;
            }
        }
        // The Facebook callback manager receives every result, whatever its request or result
        // code.
        callbackManager.onActivityResult(requestCode, resultCode, data);



    }
    @Override
    public void onClick(View v)
    {
        // Handles the action bar and drawer views registered in setViews and setMenu; drawer
        // entries close the drawer after starting their screen.
        switch (v.getId())
        {
            case R.id.alertLayout:
                // Opening notifications clears the badge by showing 0.
                showNotificationsNumber(0);
                ZenrilixApplication.analytics.enterNotifications();
                ZenrilixUtils.callNotifications(this);
                break;
            case R.id.searchLayout:
                search_alert.setVisibility(View.INVISIBLE);
                // Opening search clears the explore badge and turns off its real-time flag, so the
                // "explore_albums" event can show it again later.
                FirebaseUtils.setRealTimeUpdatesToFalse("explore_albums");
                ZenrilixApplication.analytics.enterSearch("action bar");
                ZenrilixUtils.callSearch(this);
                break;
            case R.id.profileMenu:
                drawer_layout.openDrawer(Gravity.LEFT);
                break;
            case R.id.settingsLayout:
                ZenrilixUtils.callSettingsActivity(this);
                drawer_layout.closeDrawer(Gravity.LEFT);

                break;
            case R.id.quickUploadsLayout:
                ZenrilixUtils.callZenrilixHelper(this,0,"menu");
                drawer_layout.closeDrawer(Gravity.LEFT);

                break;
            case R.id.exploreLayout:
                search_alert.setVisibility(View.INVISIBLE);
                FirebaseUtils.setRealTimeUpdatesToFalse("explore_albums");
                ZenrilixApplication.analytics.enterSearch("menu");
                ZenrilixUtils.callSearch(this);
                drawer_layout.closeDrawer(Gravity.LEFT);

                break;
            case R.id.inviteLayout:
                ZenrilixUtils.showInviteMenu(this,"menu");
                drawer_layout.closeDrawer(Gravity.LEFT);

                break;
            case R.id.myStoriesLayout:
                ZenrilixApplication.analytics.enterMyStories();
                ZenrilixUtils.callFragmentHolder(this, MyStoriesFragment.TAG);
                drawer_layout.closeDrawer(Gravity.LEFT);
                break;

        }
    }

}
