/*
 * Robolectric tests of the profile screen: what a visitor and the owner see, following and
 * unfollowing from its action button, and the followers and following lists its counters open.
 * Most tests reach olive's profile the way a user does, through openOlivesProfile. That helper
 * opens her post with LikesTest.openPost, taps her name, and passes the started intent to open(),
 * which checks the target and builds the activity. Database state is seeded first. Each tap is
 * followed by Db.settle() before the asserts read stored paths, queued tasks, pushes or on-screen
 * text. One test opens an album share link for the user's own album and checks that no self-follow
 * is written.
 */
package zenrilix.app.com.zenrilix.social;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.EditProfileActivity;
import zenrilix.app.com.zenrilix.ui.FollowersAndFollowingActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.NewProfileActivity;
import zenrilix.app.com.zenrilix.ui.PostsBrowserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrilix.app.com.zenrilix.Db.map;

/**
 * View a profile (ZenrilixUtils.callProfile -> NewProfileActivity -> NewProfileFragment ->
 * NewProfileLogic), follow / unfollow from its action button, and the followers and
 * following lists its counters open (FollowersAndFollowingActivity -> FollowersLogic).
 * Following oneself is ignored (an own share link opened by its maker).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Checks the route before building, so a tap that starts the wrong screen fails here and not
     * at a later view lookup.
     */
    private static NewProfileActivity open(Intent intent) {
        assertEquals(NewProfileActivity.class.getName(), intent.getComponent().getClassName());
        NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class, intent).setup().get();
        Db.settle();
        return profile;
    }

    /**
     * Reads the text of the TextView with the given id; the id must name a TextView, or the cast
     * fails.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> albumsShown(Activity profile) {
        // Screen.rowTexts scrolls to each adapter position, so it returns every album, including
        // rows below the visible area.
        return Screen.rowTexts((RecyclerView) profile.findViewById(R.id.createdListView), R.id.album_name);
    }

    /**
     * olive's profile, opened as a user opens it: by tapping her name on her post.
     */
    private static NewProfileActivity openOlivesProfile(User olive) {
        // Creates album A1 with a post by olive, so there is a post whose author name can be
        // tapped.
        String postId = Backend.albumWithPost(olive, "A1", "");
        PostsBrowserActivity browser = LikesTest.openPost(Db.get("posts/" + postId, Posts.class));
        browser.findViewById(R.id.post_by).performClick();
        return open(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anotherUsersProfileShowsPublicAlbumsAndFollowsThenUnfollows() {
        User olive = Accounts.signUp("olive");
        User me = Accounts.signUp("dana");
        // Seeds counters that differ from the stored data (3 followers but no followers entries),
        // so the header figures can only come from this counters node.
        Db.put("user_counters/" + olive.object_id, map("followers", 3L, "following", 1L, "my_albums", 2L));
        Db.put("public_user_profile/" + olive.object_id + "/all_albums", map(
                "A1", Backend.albumUpdate(olive, "A1", "Trip", 1500000000000L),
                "A2", Backend.albumUpdate(olive, "A2", "Beach", 1500000001000L)));
        // A3 is stored only under user_profile and not under public_user_profile, so a visitor
        // must not see it.
        Db.put("user_profile/" + olive.object_id + "/all_albums/A3", Backend.albumUpdate(olive, "A3", "Private", 1500000002000L));

        NewProfileActivity profile = openOlivesProfile(olive);

        assertEquals("olive", text(profile, R.id.mainName));
        assertEquals("3", text(profile, R.id.numOfFollowers));
        assertEquals("1", text(profile, R.id.numOfFollowing));
        assertEquals("2", text(profile, R.id.numOfAlbums));
        // Only the two public albums appear, Beach before Trip; the private A3 is absent.
        assertEquals(Arrays.asList("Beach", "Trip"), albumsShown(profile));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.actionButton).getVisibility());
        assertEquals("Follow", text(profile, R.id.buttonText));

        profile.findViewById(R.id.actionButton).performClick();
        Db.settle();

        // Each side of the follow is a record with name, picture and an invites_count of 0.
        assertEquals(map("user_name", "dana", "profile_pic", "", "invites_count", 0L),
                Db.get("followers/" + olive.object_id + "/" + me.object_id));
        assertEquals(map("user_name", "olive", "profile_pic", "", "invites_count", 0L),
                Db.get("following/" + me.object_id + "/" + olive.object_id));
        // The follow notification is keyed by the follower's id plus _follow under the followed
        // user.
        Map<String, Object> notification = (Map<String, Object>) Db.get("notifications/" + olive.object_id + "/" + me.object_id + "_follow");
        assertEquals("follow", notification.get("type"));
        assertEquals(olive.object_id, Backend.pushes("follow").get(0).get("user_id"));
        // Following also queues an add_new_follower task that names who follows (following_user)
        // and whom (follows).
        Map<String, Object> task = Db.tasks("add_new_follower").get(0);
        assertEquals(me.object_id, task.get("following_user"));
        assertEquals(olive.object_id, task.get("follows"));
        assertEquals("Following", text(profile, R.id.buttonText));

        profile.findViewById(R.id.actionButton).performClick();
        Db.settle();

        // Olive had only this one follower, so unfollowing removes her whole followers node,
        // dana's following node and the notification.
        assertNull(Db.get("followers/" + olive.object_id));
        assertNull(Db.get("following/" + me.object_id));
        assertNull(Db.get("notifications/" + olive.object_id));
        task = Db.tasks("remove_follower").get(0);
        assertEquals(me.object_id, task.get("following_user"));
        assertEquals(olive.object_id, task.get("follows"));
        assertEquals("Follow", text(profile, R.id.buttonText));
    }

    @Test
    public void openingMyOwnShareLinkDoesNotMakeMeFollowMyself() {
        User me = Accounts.signUp("dana");
        Backend.albumWithPost(me, "A1", "");
        // the extras FirebaseUtils.handleDeepLink gives for /share?album_id=A1&user_id=<me>
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAlbumPageActivity.class);
        // These extras are the ones the album share deep link hands to the album page: the album
        // id, the link maker's id and the enter_from tag.
        intent.putExtra("album", "A1");
        intent.putExtra("user_id", me.object_id);
        intent.putExtra("enter_from", "invite to album dl");

        // Only setting up the activity matters here; everything under test happens while it
        // starts, so the activity is not kept.
        Robolectric.buildActivity(NewAlbumPageActivity.class, intent).setup();
        Db.settle();

        // the link was followed through (the album goes to my profile)...
        assertEquals(1, Db.tasks("add_album_to_profile").size());
        // ...but following myself was ignored
        assertNull(Db.get("followers/" + me.object_id));
        assertNull(Db.get("following/" + me.object_id));
        // No follow task is queued and no notification is written, so following oneself leaves no
        // trace anywhere.
        assertTrue(Db.tasks("add_new_follower").isEmpty());
        assertNull(Db.get("notifications/" + me.object_id));
    }

    @Test
    public void ownProfileShowsAllMyAlbumsAndItsButtonEditsTheProfile() {
        User me = Accounts.signUp("dana");
        // The owner stores both albums under user_profile, and only A1 under public_user_profile.
        Db.put("user_profile/" + me.object_id + "/all_albums", map(
                "A1", Backend.albumUpdate(me, "A1", "Trip", 1500000000000L),
                "A3", Backend.albumUpdate(me, "A3", "Private", 1500000002000L)));
        Db.put("public_user_profile/" + me.object_id + "/all_albums/A1", Backend.albumUpdate(me, "A1", "Trip", 1500000000000L));
        // as a tap on my name in the comments opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewProfileActivity.class);
        // The User object itself is passed as the profile to show, the way a tap on a name in the
        // comments passes it.
        intent.putExtra("profile_user_id", me);
        intent.putExtra("search text", "");
        intent.putExtra("enter_from", "comments");

        NewProfileActivity profile = open(intent);

        assertEquals("dana", text(profile, R.id.mainName));
        // The owner sees private A3 as well as public A1, unlike the visitor list in the first
        // test.
        assertEquals(Arrays.asList("Private", "Trip"), albumsShown(profile));
        assertEquals("0", text(profile, R.id.numOfFollowers));
        // On one's own profile the action button reads edit and opens EditProfileActivity instead
        // of following.
        assertEquals(profile.getString(R.string.edit), text(profile, R.id.buttonText));
        profile.findViewById(R.id.actionButton).performClick();
        assertEquals(EditProfileActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertNull(Db.get("following/" + me.object_id));
    }

    @Test
    public void followersCounterListsTheFollowersTwentyAtATime() {
        User olive = Accounts.signUp("olive");
        Accounts.signUp("dana");
        Map<String, Object> followers = map();
        // Keys u10 to u34 give 25 followers with two-digit suffixes, so string order and numeric
        // order agree: fan10 comes first and fan34 last.
        for (int i = 10; i < 35; i++) {
            followers.put("u" + i, map("user_name", "fan" + i, "profile_pic", "", "invites_count", 0L));
        }
        Db.put("followers/" + olive.object_id, followers);
        NewProfileActivity profile = openOlivesProfile(olive);

        profile.findViewById(R.id.followersLayout).performClick();
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(FollowersAndFollowingActivity.class.getName(), opened.getComponent().getClassName());
        FollowersAndFollowingActivity list = Robolectric.buildActivity(FollowersAndFollowingActivity.class, opened).setup().get();
        Db.settle();

        assertEquals(list.getString(R.string.followers_headline), text(list, R.id.title));
        RecyclerView users = list.findViewById(R.id.usersList);
        // the first page of 20, and the next one asked for as the rows ahead are laid out
        List<String> names = Screen.rowTexts(users, R.id.user_name);
        // 25 is the first page of 20 plus a second page of the remaining 5.
        assertEquals(25, names.size());
        assertEquals("fan10", names.get(0));
        assertEquals("fan34", names.get(24));
        // The viewer, dana, follows none of these users, so their buttons offer Follow.
        assertEquals("Follow", Screen.rowTexts(users, R.id.follow_button_text).get(0));
    }

    @Test
    public void followingCounterOfSomeoneWhoFollowsNobodyShowsTheEmptyScreen() {
        User olive = Accounts.signUp("olive");
        Accounts.signUp("dana");
        NewProfileActivity profile = openOlivesProfile(olive);

        profile.findViewById(R.id.followingLayout).performClick();
        FollowersAndFollowingActivity list = Robolectric.buildActivity(FollowersAndFollowingActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        Db.settle();

        assertEquals(list.getString(R.string.following_headline), text(list, R.id.title));
        // With nobody followed, the list is hidden and the empty layout is shown in its place.
        assertEquals(View.GONE, list.findViewById(R.id.usersList).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyLayout).getVisibility());
        // The headline is filled with "Olive", capitalised, although the account was signed up as
        // "olive".
        assertEquals(list.getString(R.string.his_following_headline, "Olive"), text(list, R.id.emptyScreenHeadline));
        // The loading indicator may be gone or invisible; the test only requires that it is not
        // visible.
        assertTrue(list.findViewById(R.id.loadingDialog).getVisibility() != View.VISIBLE);
    }
}
