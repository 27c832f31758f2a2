/*
 * Tests the album share screen and the Zenrilix friends screen. open() starts ShareActivity with
 * album and enter_from extras, tile() lays out the list and returns a tile from its first row, and
 * awaitStarted polls until the screen starts an activity once the short link has come. The message
 * text depends on the case: someone else's album, the creator's own album, or the enter_from value
 * "upload completed". Friend tests seed users and users_connections in Firebase, then check the
 * row order by rank, the reason text, hidden invite buttons for album members, and the
 * invite_to_album task written on done. SHORT_LINK_HOST is shared with InviteFriendsTest.
 */
package zenrilix.app.com.zenrilix.share;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.entities.UserToInvite;
import zenrilix.app.com.zenrilix.ui.ShareActivity;
import zenrilix.app.com.zenrilix.ui.ZenrilixFriendsActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share an album: the share screen's tiles build the album's share link, have the Branch
 * stand-in shorten it, and hand the text for the case with the short link to the share intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAlbumTest {

    /**
     * Prefix that every short link from StandIns starts with; InviteFriendsTest imports it.
     */
    static final String SHORT_LINK_HOST = "https://photoalbums.example/l/";

    @Before
    public void startStandIns() throws Exception {
        // Sharing needs no search data, so no file is given.
        StandIns.start(null);
    }

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    @Test
    public void whatsappSendsTheShortLinkWithTheRegularText() throws Exception {
        Accounts.signUp("ann");
        // The creator differs from the signed-up user, so the regular text is used.
        Album album = new Album("Summer trip", "someone-else", "a1", 2, "", "", "PUBLIC");
        Activity share = open(album, "top bar").get();

        View whatsapp = tile(share, R.id.whatsappShare);
        whatsapp.performClick();
        // The loader shows at once, before the short link arrives, so this is checked right after
        // the click.
        assertEquals(View.VISIBLE, whatsapp.findViewById(R.id.loader).getVisibility());
        Intent sent = awaitStarted(share);

        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the failure message, so a wrong prefix shows the whole string.
        assertTrue(text, text.startsWith("Join this album on Zenrilix and add your photos: " + SHORT_LINK_HOST));
    }

    @Test
    public void textFollowsTheCase() throws Exception {
        User me = Accounts.signUp("ann");

        // the creator's own album, by SMS
        Activity mine = open(new Album("Summer trip", me.object_id, "a1", 2, "", "", "PUBLIC"), "album page").get();
        tile(mine, R.id.smsShare).performClick();
        Intent sms = awaitStarted(mine);
        // This MIME type marks the intent for the SMS app.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").startsWith("I made an album on Zenrilix. Join it and add your photos: " + SHORT_LINK_HOST));

        // an album whose upload just completed, by the system's share chooser
        Activity updated = open(new Album("Winter", "someone-else", "a2", 2, "", "", "PUBLIC"), "upload completed").get();
        // The more tile wraps the send intent in a system chooser, and the text is read from its
        // EXTRA_INTENT.
        tile(updated, R.id.moreShare).performClick();
        Intent chooser = awaitStarted(updated);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "New photos were added to the album \"Winter\" on Zenrilix. See them and add yours: " + SHORT_LINK_HOST));
    }

    /**
     * Invite Zenrilix friends: the share screen's Zenrilix tile opens the friends list of the
     * user's connections by rank; members of the album can't be invited; done queues the invites.
     */
    @Test
    public void zenrilixFriendsAreListedByRankAndInvited() throws Exception {
        User me = Accounts.signUp("ann");
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        // Ranks 5, 9 and 1 are expected to list as cat (9), ben (5), dan (1): highest rank first.
        connect(db, me, "u1", "ben", 5, "following");
        connect(db, me, "u2", "cat", 9, "friends");
        connect(db, me, "u3", "dan", 1, "follower");
        // The connection "ghost" has no users record, so it is dropped and the list has 3 rows,
        // not 4.
        db.child("users_connections").child(me.object_id).child("ghost").setValue(connection(7, "friends"));
        // Makes dan a member of a1, which changes his reason text and hides his invite button.
        db.child("users_in_albums/a1/u3").setValue(true);
        Album album = new Album("Summer trip", me.object_id, "a1", 2, "", "", "PUBLIC");
        Activity share = open(album, "top bar").get();

        tile(share, R.id.zenrilixShare).performClick();
        Intent opened = shadowOf(share).getNextStartedActivity();
        assertEquals(ZenrilixFriendsActivity.class.getName(), opened.getComponent().getClassName());
        Activity friends = Robolectric.buildActivity(ZenrilixFriendsActivity.class, opened).setup().get();
        // Idling lets the connection and user reads finish before the list is laid out.
        shadowOf(getMainLooper()).idle();

        RecyclerView list = laidOut(friends);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("cat", rowText(list, 0, R.id.user_name));
        // The reason follows the connection type ("friends" or "following"); membership in the
        // album takes its place for dan.
        assertEquals("Your friend on Zenrilix", rowText(list, 0, R.id.reasonText));
        assertEquals("ben", rowText(list, 1, R.id.user_name));
        assertEquals("You follow ben", rowText(list, 1, R.id.reasonText));
        assertEquals("dan is already in this album", rowText(list, 2, R.id.reasonText));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.inviteButton).getVisibility());

        // Only ben is invited, so exactly one task is expected.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.inviteButton).performClick();
        shadowOf(getMainLooper()).idle();
        friends.findViewById(R.id.doneTitle).performClick();
        shadowOf(getMainLooper()).idle();

        // Done closes the screen after queueing the invites.
        assertTrue(friends.isFinishing());
        List<Map<String, Object>> invites = Db.tasks("invite_to_album");
        assertEquals(1, invites.size());
        // Each task nests the invited user, the sender and the album as maps with their object_id.
        assertEquals("u1", ((Map<?, ?>) invites.get(0).get("user")).get("object_id"));
        assertEquals(me.object_id, ((Map<?, ?>) invites.get(0).get("who_sent")).get("object_id"));
        assertEquals("a1", ((Map<?, ?>) invites.get(0).get("album")).get("object_id"));
    }

    @Test
    public void noConnectionsShowsTheEmptyInvite() throws Exception {
        Accounts.signUp("ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZenrilixFriendsActivity.class);
        intent.putExtra("album", new Album("Summer trip", "someone-else", "a1", 2, "", "", "PUBLIC"));
        Activity friends = Robolectric.buildActivity(ZenrilixFriendsActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        RecyclerView list = laidOut(friends);
        // With no connections the adapter still holds a single row, of the empty type.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(UserToInvite.EMPTY_TYPE, list.getAdapter().getItemViewType(0));
    }

    @Test
    public void friendsScreenTakesTheAlbumOfAPostAndClosesWithoutAnAlbum() throws Exception {
        User me = Accounts.signUp("ann");
        connect(FirebaseDatabase.getInstance().getReference(), me, "u1", "ben", 5, "following");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZenrilixFriendsActivity.class);
        // Here the album comes from the post's album, not from an "album" extra.
        intent.putExtra("post_upload", new Posts("", "p1", "", "", new Album("Summer trip", me.object_id, "a1", 2, "", "", "PUBLIC"), me, 1L));
        Activity friends = Robolectric.buildActivity(ZenrilixFriendsActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        RecyclerView list = laidOut(friends);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.inviteButton).performClick();
        friends.findViewById(R.id.doneTitle).performClick();
        shadowOf(getMainLooper()).idle();
        // The queued task carries a1, taken from the post.
        assertEquals("a1", ((Map<?, ?>) Db.tasks("invite_to_album").get(0).get("album")).get("object_id"));

        // Android goes on from a create that finishes straight to destroy
        Activity empty = Robolectric.buildActivity(ZenrilixFriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZenrilixFriendsActivity.class)).create().get();
        // Neither an album nor a post extra is given, so the screen finishes during create.
        assertTrue(empty.isFinishing());
    }

    /**
     * Writes the user's record and the connection from the signed-up user to it; both are needed
     * for a row to show.
     */
    private static void connect(DatabaseReference db, User me, String id, String name, long rank, String type) {
        Map<String, Object> user = new HashMap<>();
        user.put("object_id", id);
        user.put("user_name", name);
        db.child("users").child(id).setValue(user);
        db.child("users_connections").child(me.object_id).child(id).setValue(connection(rank, type));
    }

    private static Map<String, Object> connection(long rank, String type) {
        Map<String, Object> connection = new HashMap<>();
        connection.put("rank", rank);
        connection.put("type", type);
        return connection;
    }

    /**
     * Lays out at 1080x1920 so rows get view holders, then idles so binding posted by layout runs.
     */
    private static RecyclerView laidOut(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.usersList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(getMainLooper()).idle();
        return list;
    }

    /**
     * Expects the list already laid out by laidOut or tile.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Opens the share screen with the extras ZenrilixUtils.showShareMenu gives it.
     */
    static ActivityController<ShareActivity> open(Album album, String enterFrom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("album", album);
        intent.putExtra("add listener", false);
        intent.putExtra("enter_from", enterFrom);
        // setup() runs the lifecycle through resume, and idling lets the work posted on start
        // finish.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /**
     * The share tile of the list's first row.
     */
    static View tile(Activity share, int id) {
        // Every share tile is looked up in row 0 of the share list.
        return laidOut(share).findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /**
     * Waits for the activity the screen starts once the short link has come, and returns its intent.
     */
    static Intent awaitStarted(final Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda keep the intent it pops on each poll.
        final Intent[] started = new Intent[1];
        StandIns.await("a started activity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Nothing else may have been started, so one tap gives one activity.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        return started[0];
    }
}
