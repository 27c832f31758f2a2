/*
 * Opens the app from a link. openApp starts SplashActivity with the link as ACTION_VIEW data,
 * waits until it finishes and returns the screen it started, which the tests then launch to see
 * where the user ends up. A signed-in user reaches the album page or the inviter's profile, and
 * for an album link the invite, the follow and an add_album_to_profile task are recorded. A user
 * with no account is sent to LoginActivity's welcome flow and, after signing up, has the referrer
 * and signup method in their record. seedInviterAndAlbum writes the user u9 and album a1 the links
 * name.
 */
package zenrilix.app.com.zenrilix.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.Host;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.LoginActivity;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.NewProfileActivity;
import zenrilix.app.com.zenrilix.ui.ShareActivity;
import zenrilix.app.com.zenrilix.ui.SplashActivity;
import zenrilix.app.com.zenrilix.ui.fragments.SignupLoginFragment;
import zenrilix.app.com.zenrilix.ui.fragments.WelcomeFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * Deep links: the app opened with a link (SplashActivity with the link as intent data, the
 * Branch stand-in answering the session) routes a signed-in user to the album or the profile it
 * names, and a new user to the welcome screen that signs them up as invited.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * The link names album a1 and inviter u9; the tests check that these reach the album page and
     * the stored invite.
     */
    private static final String SHARE_LINK = "https://photoalbums.example/share?album_id=a1&user_id=u9&sn=wa";

    @Before
    public void startStandIns() throws Exception {
        // Started fresh before every test with a null argument and stopped in the After method, so
        // nothing carries from one test to the next.
        StandIns.start(null);
    }

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    @Test
    public void shareLinkOpensTheAlbumAndRecordsTheInvite() throws Exception {
        // The inviter and album are seeded before sign-up, so they already exist when the link is
        // handled.
        seedInviterAndAlbum();
        User me = Accounts.signUp("ben");

        Intent feed = openApp(SHARE_LINK);
        assertEquals(MainActivity.class.getName(), feed.getComponent().getClassName());
        // The splash screen passes the full link on to MainActivity as deep_link_extra.
        assertEquals(SHARE_LINK, feed.getStringExtra("deep_link_extra"));
        Activity showing = Host.launch(feed);

        assertTrue(showing instanceof NewAlbumPageActivity);
        assertEquals("a1", showing.getIntent().getStringExtra("album"));
        assertEquals("u9", showing.getIntent().getStringExtra("user_id"));
        // The invite is recorded as an update under the user, keyed by the album id plus _invited
        // and typed invited.
        Map<?, ?> invited = (Map<?, ?>) recorded("updates/" + me.object_id + "/a1_invited");
        assertEquals("invited", invited.get("type"));
        // The inviter's name, ann, matches the seeded users/u9 record.
        assertEquals("ann", Db.get("albums_invites/" + me.object_id + "/a1/inviting_users/u9"));
        assertNotNull(Db.get("following/" + me.object_id + "/u9"));
        // Exactly one add_album_to_profile task is queued, and it names album a1.
        List<Map<String, Object>> added = Db.tasks("add_album_to_profile");
        assertEquals(1, added.size());
        assertEquals("a1", ((Map<?, ?>) added.get(0).get("album")).get("object_id"));
    }

    @Test
    public void inviteLinkOpensTheInvitersProfile() throws Exception {
        seedInviterAndAlbum();
        Accounts.signUp("ben");

        Activity showing = Host.launch(openApp("https://photoalbums.example/invite?object_id=u9"));

        assertTrue(showing instanceof NewProfileActivity);
        // The profile screen gets the inviter as a User parcel whose id is the link's object_id.
        assertEquals("u9", ((User) showing.getIntent().getParcelableExtra("profile_user_id")).object_id);
    }

    @Test
    public void newUserSignsUpFromTheInviteAndLandsOnTheAlbum() throws Exception {
        seedInviterAndAlbum();

        // No one is signed in, so the splash screen routes to LoginActivity rather than
        // MainActivity.
        Intent login = openApp(SHARE_LINK);
        LoginActivity welcome = (LoginActivity) Host.start(login);
        assertNotNull(welcome.getSupportFragmentManager().findFragmentByTag(WelcomeFragment.TAG));
        // onBoardingType is private and read by reflection; the link must have set it to the
        // share-album type.
        assertEquals(WelcomeFragment.SHARE_ALBUM_TYPE, (int) getField(welcome, "onBoardingType"));

        welcome.findViewById(R.id.signupBtn).performClick();
        // Idling the main looper lets the fragment transaction commit before the form is looked
        // up.
        shadowOf(getMainLooper()).idle();
        SignupLoginFragment form = (SignupLoginFragment) welcome.getSupportFragmentManager().findFragmentByTag(SignupLoginFragment.TAG);
        ((EditText) form.getView().findViewById(R.id.emailInput)).setText("cleo@example.com");
        ((EditText) form.getView().findViewById(R.id.userInput)).setText("cleo");
        ((EditText) form.getView().findViewById(R.id.passwordInput)).setText(Accounts.PASSWORD);
        form.getView().findViewById(R.id.doneButton).performClick();
        shadowOf(getMainLooper()).idle();

        // The id of the account the form just created.
        String uid = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> user = (Map<?, ?>) Db.get("users/" + uid);
        // referred_user_id is the user_id from the link, and signup_method records that the user
        // came from an album invite.
        assertEquals("u9", user.get("referred_user_id"));
        assertEquals("invite to album dl", user.get("signup_method"));
        // The welcome screen's next started activity is where the new user lands.
        Activity showing = Host.launch(shadowOf(welcome).getNextStartedActivity());
        assertTrue(showing instanceof NewAlbumPageActivity);
        assertEquals("a1", showing.getIntent().getStringExtra("album"));
    }

    @Test
    public void branchShortLinkFromAShareOpensTheSharedAlbum() throws Exception {
        User ann = Accounts.signUp("ann");
        // The album is written straight through the database API with ann as its creator, so the
        // share screen has a real album to link to.
        FirebaseDatabase.getInstance().getReference().child("albums/a1").setValue(album(ann.object_id, "ann"));
        // ShareAlbumTest's helpers open the share screen on public album a1 as from the album
        // page.
        ActivityController<ShareActivity> share = ShareAlbumTest.open(new Album("Summer trip", ann.object_id, "a1", 2, "", "", "PUBLIC"), "album page");
        ShareAlbumTest.tile(share.get(), R.id.smsShare).performClick();
        String text = ShareAlbumTest.awaitStarted(share.get()).getStringExtra("sms_body");
        // The short link is taken from the short-link host to the end of the SMS text, so it must
        // be the last thing in the message.
        String shortLink = text.substring(text.indexOf(ShareAlbumTest.SHORT_LINK_HOST));
        // the app is left, so the next open starts a new Branch session
        share.pause().stop().destroy();
        User ben = Accounts.signUp("ben");

        Intent feed = openApp(shortLink);

        // The resolved link names ann as the inviter and sms as sn, matching the tile that was
        // tapped.
        assertEquals("https://photoalbums.example/share?album_id=a1&user_id=" + ann.object_id + "&sn=sms", feed.getStringExtra("deep_link_extra"));
        Activity showing = Host.launch(feed);
        assertTrue(showing instanceof NewAlbumPageActivity);
        assertEquals("ann", recorded("albums_invites/" + ben.object_id + "/a1/inviting_users/" + ann.object_id));
    }

    /**
     * Opens the app with the link as Android does for a link its manifest claims, and returns the
     * screen the splash screen routes to once the Branch session has answered.
     */
    private static Intent openApp(String link) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is aimed straight at SplashActivity instead of being resolved through the
        // manifest.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, SplashActivity.class);
        final Activity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        // Waits on isFinishing rather than a fixed delay, because routing waits for an answer that
        // arrives asynchronously.
        StandIns.await("the splash screen to route", splash::isFinishing);
        // The first activity the app started since the last drain; null if the splash screen
        // started none.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The value at path once the album page has recorded the invite: the inviter's name is read on
     * a thread of its own (FirebaseUtils.updateUsernameAndProfile) before the page records it.
     */
    private static Object recorded(final String path) throws InterruptedException {
        // Polls until the path holds a value, then reads it again for the caller.
        StandIns.await(path, () -> Db.get(path) != null);
        return Db.get(path);
    }

    /**
     * The inviter's user and album, as they are on the server when someone else opens the link.
     */
    private static void seedInviterAndAlbum() {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> inviter = new HashMap<>();
        inviter.put("object_id", "u9");
        inviter.put("user_name", "ann");
        inviter.put("profile_pic", "");
        db.child("users/u9").setValue(inviter);
        db.child("albums/a1").setValue(album("u9", "ann"));
    }

    /**
     * Every caller gets the same album, a1 named Summer trip, public, with one member; only the
     * creator's id and name change.
     */
    private static Map<String, Object> album(String creatorId, String creatorName) {
        Map<String, Object> creator = new HashMap<>();
        creator.put("object_id", creatorId);
        creator.put("user_name", creatorName);
        Map<String, Object> album = new HashMap<>();
        album.put("object_id", "a1");
        album.put("album_name", "Summer trip");
        album.put("privacy_status", "PUBLIC");
        album.put("created_user_id", creatorId);
        album.put("created_user", creator);
        album.put("cover_photo", "");
        album.put("caption", "");
        album.put("people_joined", 1);
        return album;
    }
}
