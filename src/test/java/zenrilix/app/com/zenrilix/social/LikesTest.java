/*
 * Robolectric tests of liking and unliking a post, and of the likers list, driven through the real
 * screens. openPost builds the post browser the way a notification opens it, and later tests reuse
 * it to reach a post. Each test seeds database paths with Db.put, taps a view, and calls
 * Db.settle() before it asserts on stored paths, notifications, pushes and on-screen text. A
 * second tap on the like icon undoes the first, so the tests check state after each tap in turn.
 */
package zenrilix.app.com.zenrilix.social;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.LikesActivity;
import zenrilix.app.com.zenrilix.ui.PostsBrowserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static zenrilix.app.com.zenrilix.Db.map;

/**
 * Like / unlike: the like icon of a post in the post browser (opened as a notification opens
 * it) -> FeedItem.doLike -> UserInteractionLogic.doLike and NotificationUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class LikesTest {

    /**
     * The post browser on one post, with the extras NotificationsAdapter gives it.
     */
    static PostsBrowserActivity openPost(Posts post) {
        // The browser receives a list of feed items; here it has exactly one, so position 0 below
        // can only point at this post.
        ArrayList<FeedItem> feed = new ArrayList<>();
        feed.add(new FeedItem(post, 0));
        // These keys and values must match what the browser reads; a missing or renamed extra
        // changes how the activity sets itself up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostsBrowserActivity.class);
        intent.putExtra("post_to_view", feed);
        intent.putExtra("origin", "notifications");
        intent.putExtra("post_position", 0);
        // Empty strings mean no object id and no post to exclude.
        intent.putExtra("object_id_extra", "");
        intent.putExtra("post_to_exclude", "");
        intent.putExtra("enter_from", "notifications");
        intent.putExtra("from_album_page", false);
        // setup() takes the activity through create, start and resume; the settle afterwards lets
        // the loads it starts finish before callers read views.
        PostsBrowserActivity browser = Robolectric.buildActivity(PostsBrowserActivity.class, intent).setup().get();
        Db.settle();
        return browser;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void likeThenUnlikeAnotherUsersPost() {
        // Two accounts are created, and the second signed up, dana, is the one who taps; the post
        // belongs to olive, so a like notifies someone else.
        User olive = Accounts.signUp("olive");
        User me = Accounts.signUp("dana");
        String postId = Backend.albumWithPost(olive, "A1", "");
        // Seeds the owner's thank-you text, which the pop-up must show after the like.
        Db.put("users/" + olive.object_id + "/like_message", "Thank you!");
        PostsBrowserActivity browser = openPost(Db.get("posts/" + postId, Posts.class));
        TextView count = browser.findViewById(R.id.num_of_likes);
        // With no likes stored the counter is hidden rather than showing zero.
        assertEquals(View.GONE, count.getVisibility());

        browser.findViewById(R.id.like_icon).performClick();
        Db.settle();

        // olive's thank-you pops over her photo
        assertEquals(View.VISIBLE, browser.findViewById(R.id.likeMsgLayout).getVisibility());
        assertEquals("Thank you!", ((TextView) browser.findViewById(R.id.likeMsgText)).getText().toString());
        // The count is written in two places, the likes node and the post's entry under album A1,
        // and both must read 1.
        assertEquals(1L, Db.get("likes/" + postId + "/num_of_likes"));
        assertEquals(1L, Db.get("posts_for_albums/A1/" + postId + "/num_of_likes"));
        assertEquals("dana", Db.get("likes/" + postId + "/users/" + me.object_id + "/user_name"));
        // The notification sits under the owner and is keyed by liker id, post id and the suffix
        // _like, so the unlike can find and delete the same entry.
        Map<String, Object> notification = (Map<String, Object>) Db.get("notifications/" + olive.object_id + "/" + me.object_id + "_" + postId + "_like");
        assertEquals("like", notification.get("type"));
        assertEquals(me.object_id, ((Map<String, Object>) notification.get("who_sent")).get("object_id"));
        // Exactly one push of type like goes out, addressed to the post's owner.
        List<Map<String, Object>> pushes = Backend.pushes("like");
        assertEquals(1, pushes.size());
        assertEquals(olive.object_id, pushes.get(0).get("user_id"));
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1 like", count.getText().toString());

        // The same icon toggles: this second tap removes dana's like.
        browser.findViewById(R.id.like_icon).performClick();
        Db.settle();

        // With the only like gone the whole likes node for the post is removed, not left with a
        // zero count.
        assertNull(Db.get("likes/" + postId));
        assertNull(Db.get("notifications/" + olive.object_id + "/" + me.object_id + "_" + postId + "_like"));
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void albumCountFollowsTheLikesOfAPostOthersLiked() {
        User olive = Accounts.signUp("olive");
        User eli = Accounts.signUp("eli");
        Accounts.signUp("dana");
        // Seeds a like by eli in the shape the app's like transaction writes, so the counts start
        // from 1 and dana's tap works on existing data.
        String postId = Backend.albumWithPost(olive, "A1", "");
        // eli liked it before, as the app's like transaction writes it
        Db.put("likes/" + postId, map("num_of_likes", 1L, "users", map(eli.object_id, map("user_name", "eli", "profile_pic", ""))));
        PostsBrowserActivity browser = openPost(Db.get("posts/" + postId, Posts.class));
        TextView count = browser.findViewById(R.id.num_of_likes);
        // One like reads in the singular, "1 like"; after the tap the label switches to the plural
        // "2 likes".
        assertEquals("1 like", count.getText().toString());

        browser.findViewById(R.id.like_icon).performClick();
        Db.settle();
        assertEquals(2L, Db.get("likes/" + postId + "/num_of_likes"));
        assertEquals(2L, Db.get("posts_for_albums/A1/" + postId + "/num_of_likes"));
        assertEquals("2 likes", count.getText().toString());

        browser.findViewById(R.id.like_icon).performClick();
        Db.settle();
        // Unliking takes the count from 2 back to 1 and removes only dana's entry; eli's entry is
        // left as it was.
        assertEquals(1L, Db.get("likes/" + postId + "/num_of_likes"));
        assertEquals("eli", Db.get("likes/" + postId + "/users/" + eli.object_id + "/user_name"));
        assertEquals(1L, Db.get("posts_for_albums/A1/" + postId + "/num_of_likes"));
        assertEquals("1 like", count.getText().toString());
    }

    @Test
    public void likesCountOpensTheLikersWithFollowButtons() {
        User olive = Accounts.signUp("olive");
        User eli = Accounts.signUp("eli");
        User me = Accounts.signUp("dana");
        String postId = Backend.albumWithPost(olive, "A1", "");
        // Both eli and dana are stored as likers, so the list must show a row for the viewer too.
        Db.put("likes/" + postId, map("num_of_likes", 2L, "users", map(
                eli.object_id, map("user_name", "eli", "profile_pic", ""),
                me.object_id, map("user_name", "dana", "profile_pic", ""))));
        PostsBrowserActivity browser = openPost(Db.get("posts/" + postId, Posts.class));

        // Tapping the counter starts LikesActivity; Robolectric records the intent, and the test
        // builds the activity from it by hand.
        browser.findViewById(R.id.num_of_likes).performClick();
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals(LikesActivity.class.getName(), opened.getComponent().getClassName());
        LikesActivity likers = Robolectric.buildActivity(LikesActivity.class, opened).setup().get();
        Db.settle();
        RecyclerView list = likers.findViewById(R.id.usersList);

        assertEquals(View.GONE, likers.findViewById(R.id.loadingDialog).getVisibility());
        assertEquals(2, list.getChildCount());
        // Rows are looked up by the name they show, so the test does not depend on the order the
        // list uses.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.user_name)).getText().toString(), row);
        }
        View eliRow = rows.get("eli");
        assertEquals(View.VISIBLE, eliRow.findViewById(R.id.follow_button).getVisibility());
        assertEquals("Follow", ((TextView) eliRow.findViewById(R.id.follow_button_text)).getText().toString());
        // The viewer's own row hides its follow button.
        assertEquals(View.GONE, rows.get("dana").findViewById(R.id.follow_button).getVisibility());

        eliRow.findViewById(R.id.follow_button).performClick();
        Db.settle();
        // One follow tap writes both sides: dana under eli's followers and eli under dana's
        // following.
        assertEquals("dana", Db.get("followers/" + eli.object_id + "/" + me.object_id + "/user_name"));
        assertEquals("eli", Db.get("following/" + me.object_id + "/" + eli.object_id + "/user_name"));
        assertEquals("Following", ((TextView) eliRow.findViewById(R.id.follow_button_text)).getText().toString());
    }
}
