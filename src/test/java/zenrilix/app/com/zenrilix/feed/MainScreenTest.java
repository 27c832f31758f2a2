package zenrilix.app.com.zenrilix.feed;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.EditProfileActivity;
import zenrilix.app.com.zenrilix.ui.ExploreActivity;
import zenrilix.app.com.zenrilix.ui.FollowersAndFollowingActivity;
import zenrilix.app.com.zenrilix.ui.FragmentHolderActivity;
import zenrilix.app.com.zenrilix.ui.InviteFriendsActivity;
import zenrilix.app.com.zenrilix.ui.LoginActivity;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.NewTermsPopUp;
import zenrilix.app.com.zenrilix.ui.NotificationsActivity;
import zenrilix.app.com.zenrilix.ui.SettingsActivity;
import zenrilix.app.com.zenrilix.ui.UpdateVersionPopUp;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;
import zenrilix.app.com.zenrilix.ui.ZenrilixAlbumsHelper;
import zenrilix.app.com.zenrilix.ui.fragments.MyStoriesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen (MainActivity): its start checks, tabs, action bar, drawer and back key, and
 * the popups it opens on start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startChecksSetLimitClearQueueAndRaiseBadges() {
        User me = Accounts.signUp("dana");
        String uid = me.object_id;
        // left by an earlier session, and by the backend since
        MainScreen.write("uploads_queue/" + uid + "/post1", true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("last_notification_date", "1000").commit();
        MainScreen.write("notifications/" + uid + "/n1", "{'type':'like','created_at':500}");
        MainScreen.write("notifications/" + uid + "/n2", "{'type':'like','created_at':2000}");
        MainScreen.write("notifications/" + uid + "/n3", "{'type':'comment','created_at':3000}");
        MainScreen.write("realtime_updates/" + uid, "{'updates':true,'explore_albums':true,'my_albums':false}");
        ZenrilixApplication.maxPhotos = 0;

        MainActivity main = MainScreen.start().get();

        assertEquals(20, ZenrilixApplication.maxPhotos);
        assertNull(Db.get("uploads_queue/" + uid));
        assertEquals(View.VISIBLE, main.findViewById(R.id.notifications_alert).getVisibility());
        assertEquals("2", ((TextView) main.findViewById(R.id.notifications_text)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_alert).getVisibility());
        View updatesTab = ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).getCustomView();
        assertEquals(View.VISIBLE, updatesTab.findViewById(R.id.updates_alert).getVisibility());
    }

    @Test
    public void withoutSignedInUserGoesToLogin() {
        MainActivity main = MainScreen.start().get();

        assertNotNull(MainScreen.started(main, LoginActivity.class));
    }

    @Test
    public void tabsOpenCreateFlowAndUpdatesAndActionBarOpensSearchAndNotifications() {
        User me = Accounts.signUp("dana");
        MainScreen.write("realtime_updates/" + me.object_id + "/explore_albums", true);
        ActivityController<MainActivity> controller = MainScreen.start();
        MainActivity main = controller.get();
        MainScreen.forgetStarted(main);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ViewPager pager = main.findViewById(R.id.viewPager);
        TextView title = main.findViewById(R.id.title);
        assertEquals(main.getString(R.string.my_albums_headline), title.getText().toString());

        ((View) tabs.getTabAt(MainActivity.CREATE_POSITION).view).performClick();
        MainScreen.settle();
        Intent create = MainScreen.started(main, UploadProcessActivity.class);
        assertTrue(create.getBooleanExtra("is_create_album", false));
        assertEquals("action bar", create.getStringExtra("enter_from"));
        controller.pause().stop().restart().start().resume();
        MainScreen.settle();
        assertEquals(MainActivity.MY_ALBUMS_POSITION, tabs.getSelectedTabPosition());

        ((View) tabs.getTabAt(MainActivity.UPDATES_POSITION).view).performClick();
        MainScreen.settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.updates_headline), title.getText().toString());

        MainScreen.forgetStarted(main);
        main.findViewById(R.id.searchLayout).performClick();
        assertNotNull(MainScreen.started(main, ExploreActivity.class));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.search_alert).getVisibility());
        assertEquals(false, Db.get("realtime_updates/" + me.object_id + "/explore_albums"));

        main.findViewById(R.id.alertLayout).performClick();
        assertNotNull(MainScreen.started(main, NotificationsActivity.class));
    }

    @Test
    public void drawerShowsUserAndCountsAndOpensItsRows() {
        User me = Accounts.signUp("dana");
        MainScreen.write("user_counters/" + me.object_id, "{'followers':3,'following':5,'my_albums':1}");
        MainActivity main = MainScreen.start().get();

        main.findViewById(R.id.profileMenu).performClick();
        MainScreen.settle();
        assertEquals("3", ((TextView) main.findViewById(R.id.numOfFollowers)).getText().toString());
        assertEquals("5", ((TextView) main.findViewById(R.id.numOfFollowing)).getText().toString());
        assertEquals("Dana", ((TextView) main.findViewById(R.id.mainName)).getText().toString().trim());

        Intent followers = openFromDrawer(main, R.id.followersLayout, FollowersAndFollowingActivity.class);
        assertEquals("followers", followers.getStringExtra("is_followers"));
        assertEquals(me.object_id, followers.getStringExtra("user_id"));
        assertEquals("following", openFromDrawer(main, R.id.followingLayout, FollowersAndFollowingActivity.class).getStringExtra("is_followers"));
        openFromDrawer(main, R.id.actionButton, EditProfileActivity.class);
        openFromDrawer(main, R.id.settingsLayout, SettingsActivity.class);
        openFromDrawer(main, R.id.exploreLayout, ExploreActivity.class);
        assertEquals(MyStoriesFragment.TAG, openFromDrawer(main, R.id.myStoriesLayout, FragmentHolderActivity.class).getStringExtra("fragment_extra"));
        assertEquals("menu", openFromDrawer(main, R.id.quickUploadsLayout, ZenrilixAlbumsHelper.class).getStringExtra("from"));
        openFromDrawer(main, R.id.inviteLayout, InviteFriendsActivity.class);
    }

    @Test
    public void backClosesDrawerThenGoesToMyAlbumsThenLeaves() {
        Accounts.signUp("dana");
        MainActivity main = MainScreen.start().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        TabLayout tabs = main.findViewById(R.id.tabLayout);

        main.findViewById(R.id.profileMenu).performClick();
        MainScreen.frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        main.onBackPressed();
        MainScreen.frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(main.isFinishing());

        ((View) tabs.getTabAt(MainActivity.UPDATES_POSITION).view).performClick();
        main.onBackPressed();
        MainScreen.settle();
        assertEquals(MainActivity.MY_ALBUMS_POSITION, tabs.getSelectedTabPosition());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerAppVersionOpensUpdatePopUpOncePerVersion() {
        Accounts.signUp("dana");
        MainScreen.write("app_versions/android", "{'version_num':64,'message_text':'This version'}");
        assertNull(MainScreen.started(MainScreen.start().get(), UpdateVersionPopUp.class));
        MainScreen.write("app_versions/android", "{'version_num':70,'message_text':'Version 70 is here'}");

        MainActivity main = MainScreen.start().get();
        Intent popUp = MainScreen.started(main, UpdateVersionPopUp.class);
        UpdateVersionPopUp shown = Robolectric.buildActivity(UpdateVersionPopUp.class, popUp).setup().get();
        assertEquals("Version 70 is here", ((TextView) shown.findViewById(R.id.versionText)).getText().toString());
        shown.findViewById(R.id.updateButton).performClick();
        Intent store = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + shown.getPackageName(), store.getDataString());
        assertTrue(shown.isFinishing());

        MainActivity again = MainScreen.start().get();
        assertNull(MainScreen.started(again, UpdateVersionPopUp.class));
        // opened without a version, it closes
        assertTrue(Robolectric.buildActivity(UpdateVersionPopUp.class).setup().get().isFinishing());
    }

    @Test
    public void newerTermsOpenTermsPopUpAndAcceptingStoresVersion() {
        User me = Accounts.signUp("dana");
        MainScreen.write("app_versions/terms_of_use/version_num", 2);
        MainScreen.write("app_versions/android", "{'version_num':70,'message_text':'Version 70 is here'}");

        List<Intent> opened = MainScreen.allStarted(MainScreen.start().get());
        Intent popUp = MainScreen.find(opened, NewTermsPopUp.class);
        assertEquals(2, popUp.getLongExtra("version_num", -1));
        assertNull(MainScreen.find(opened, UpdateVersionPopUp.class));
        NewTermsPopUp terms = Robolectric.buildActivity(NewTermsPopUp.class, popUp).setup().get();
        terms.findViewById(R.id.acceptButton).performClick();
        MainScreen.settle();
        assertTrue(terms.isFinishing());
        assertEquals(2L, Db.get("users/" + me.object_id + "/terms_version"));

        MainActivity again = MainScreen.start().get();
        assertNull(MainScreen.started(again, NewTermsPopUp.class));
    }

    /**
     * Clicks a row of the drawer and returns the intent it started for the given activity.
     */
    private static Intent openFromDrawer(MainActivity main, int viewId, Class<?> activity) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        MainScreen.forgetStarted(main);
        drawer.getChildAt(1).findViewById(viewId).performClick();
        MainScreen.settle();
        Intent next = MainScreen.started(main, activity);
        assertNotNull(activity.getSimpleName() + " not opened", next);
        return next;
    }
}
