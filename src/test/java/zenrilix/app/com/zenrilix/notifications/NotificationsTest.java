/*
 * Fills notifications/<uid> in the database helper and checks what NotificationsActivity does with
 * it: how many rows it shows and in what order, the sender names, the screen each row type opens,
 * the screens a push's extras open directly, and the empty screen. The row helper scrolls to a
 * position and lets time pass so the RecyclerView binds it. The tap helper clicks a row and takes
 * the intent it started, so assertions read the started screens one by one.
 */
package zenrilix.app.com.zenrilix.notifications;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.Host;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.CommentsActivity;
import zenrilix.app.com.zenrilix.ui.FeaturedPostActivity;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.MessageActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.NewProfileActivity;
import zenrilix.app.com.zenrilix.ui.NotificationsActivity;
import zenrilix.app.com.zenrilix.ui.PostsBrowserActivity;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrilix.app.com.zenrilix.Db.map;

/**
 * Notifications list: the bell of the main screen opens NotificationsActivity, which reads
 * notifications/<uid> through NotificationsConnector and NotificationsLogic.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The sender as a notification stores it: the id comes from the user, but the name is passed
     * separately so that a stale name can be stored.
     */
    private static Map<String, Object> whoSent(User user, String name) {
        return map("object_id", user.object_id, "user_name", name, "profile_pic", "");
    }

    private static Map<String, Object> post(String id) {
        return map("object_id", id, "pic", "https://pics.example/" + id + ".jpeg", "thumbnail", "",
                "image_ratio", 1.0, "caption", "", "created_at", 1500000000000L);
    }

    private static Map<String, Object> album() {
        return map("object_id", "A1", "album_name", "Trip");
    }

    @Test
    public void bellShowsLastSixtyNotificationsNewestFirstWithFreshSenderNames() throws Exception {
        User eli = Accounts.signUp("eli");
        User me = Accounts.signUp("dana");
        Application app = RuntimeEnvironment.getApplication();
        // With a user signed up, the app's launcher intent must land on MainActivity, whose bell
        // is tapped next.
        Activity main = Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(main instanceof MainActivity);
        // 62 follows from eli, stored under the name he had then
        for (int i = 1; i <= 62; i++) {
            // created_at grows by one second per index, so n62 is the newest at 1600000062000 and
            // n1 is the oldest.
            Db.put("notifications/" + me.object_id + "/n" + i,
                    map("type", "follow", "who_sent", whoSent(eli, "old_name"), "created_at", 1600000000000L + i * 1000L));
        }
        // A non-zero unread count, which opening the list must reset.
        PreferencesUtils.saveNumOfNotifications(5);

        main.findViewById(R.id.alertLayout).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), opened.getComponent().getClassName());
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class, opened).setup().get();
        // Letting 100 ms pass gives the list time to load and lay out.
        Db.passTime(Duration.ofMillis(100));

        RecyclerView rows = list.findViewById(R.id.notifList);
        // Only the 60 newest of the 62 are shown, n62 down to n3, so position 59 is n3.
        assertEquals(60, rows.getAdapter().getItemCount());
        // scrolled down to the oldest shown: n3, with the sender's name of now
        TextView oldest = row(rows, 59).findViewById(R.id.notificationTxt);
        // The sender's name is the current one, eli, not the old_name stored with the
        // notification.
        assertTrue(oldest.getText().toString(), oldest.getText().toString().startsWith("eli "));
        assertEquals(DateUtils.getRelativeTimeSpanString(1600000000000L + 3 * 1000L).toString(),
                ((TextView) row(rows, 59).findViewById(R.id.notificationTimeStampDesc)).getText().toString());
        assertEquals(0, PreferencesUtils.getNumberOfNotifications());
        // The last-seen date becomes the newest created_at, n62's 1600000062000.
        assertEquals(1600000000000L + 62 * 1000L, PreferencesUtils.getLastNotificationsDate());
    }

    @Test
    public void tappingANotificationOpensTheScreenOfItsType() {
        User eli = Accounts.signUp("eli");
        User me = Accounts.signUp("dana");
        String path = "notifications/" + me.object_id + "/";
        // created_at runs from 5 down to 1, which puts the rows in the order comment, follow,
        // best_post, message, like at positions 0 to 4.
        Db.put(path + "c", map("type", "comment", "who_sent", whoSent(eli, "eli"), "created_at", 5L, "post", post("P1"), "album", album(),
                "comment", map("object_id", "C1", "text", "nice")));
        Db.put(path + "f", map("type", "follow", "who_sent", whoSent(eli, "eli"), "created_at", 4L));
        Db.put(path + "b", map("type", "best_post", "who_sent", whoSent(eli, "eli"), "created_at", 3L, "post", post("P2"), "album", album()));
        Db.put(path + "m", map("type", "message", "who_sent", whoSent(eli, "eli"), "created_at", 2L, "message", "Hello from us", "pic", ""));
        Db.put(path + "l", map("type", "like", "who_sent", whoSent(eli, "eli"), "created_at", 1L, "post", post("P3"), "album", album()));

        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class, new Intent()).setup().get();
        Db.passTime(Duration.ofMillis(100));
        RecyclerView rows = list.findViewById(R.id.notifList);

        assertEquals(CommentsActivity.class.getName(), tap(list, rows, 0).getComponent().getClassName());
        Intent profile = tap(list, rows, 1);
        assertEquals(NewProfileActivity.class.getName(), profile.getComponent().getClassName());
        // A follow row opens the sender's profile, with the User parcel under profile_user_id.
        assertEquals(eli.object_id, ((User) profile.getParcelableExtra("profile_user_id")).object_id);
        Intent featured = tap(list, rows, 2);
        assertEquals(FeaturedPostActivity.class.getName(), featured.getComponent().getClassName());
        assertEquals("Trip", featured.getStringExtra("album"));
        // A best_post row passes on the album name and the post's pic, the extras
        // FeaturedPostActivity reads.
        assertEquals("https://pics.example/P2.jpeg", featured.getStringExtra("pic"));
        Intent message = tap(list, rows, 3);
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("Hello from us", message.getStringExtra("message_extra"));
        assertEquals(PostsBrowserActivity.class.getName(), tap(list, rows, 4).getComponent().getClassName());
    }

    @Test
    public void aRecycledFollowRowFollowsItsOwnSender() {
        User eli = Accounts.signUp("eli");
        User fay = Accounts.signUp("fay");
        User me = Accounts.signUp("dana");
        // eli's row, created at 2, is position 0, and fay's, created at 1, is position 1.
        Db.put("notifications/" + me.object_id + "/e", map("type", "follow", "who_sent", whoSent(eli, "eli"), "created_at", 2L));
        Db.put("notifications/" + me.object_id + "/f", map("type", "follow", "who_sent", whoSent(fay, "fay"), "created_at", 1L));
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class, new Intent()).setup().get();
        Db.passTime(Duration.ofMillis(100));
        RecyclerView.Adapter adapter = ((RecyclerView) list.findViewById(R.id.notifList)).getAdapter();

        // one holder shows eli's row, then is bound again to fay's
        RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) list.findViewById(R.id.notifList), adapter.getItemViewType(0));
        // The same holder is bound to eli's row and then rebound to fay's, with time passed after
        // each bind so that both rows' loads finish before the click.
        adapter.bindViewHolder(holder, 0);
        Db.passTime(Duration.ofMillis(100));
        adapter.bindViewHolder(holder, 1);
        Db.passTime(Duration.ofMillis(100));
        holder.itemView.findViewById(R.id.follow_button).performClick();
        Db.settle();

        // The follow from the rebound row must go to fay only; nothing may appear under eli's
        // followers.
        assertNotNull(Db.get("followers/" + fay.object_id + "/" + me.object_id));
        assertNull(Db.get("followers/" + eli.object_id));
    }

    /**
     * The row at the position, scrolled into view.
     */
    private static View row(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list is scrolled and given time first.
        rows.scrollToPosition(position);
        Db.passTime(Duration.ofMillis(100));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent tap(NotificationsActivity list, RecyclerView rows, int position) {
        // Each call takes one intent off the started-activities queue, so taps are checked one at
        // a time.
        row(rows, position).findViewById(R.id.notificationRowRL).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTappedLikePushOpensTheAlbumPageAndThePost() {
        User eli = Accounts.signUp("eli");
        Accounts.signUp("dana");
        // the push's data, handed on by MainActivity (ZenrilixUtils.callNotificationsWithBundle)
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class);
        // The push carries the type as plain text and the post, album and sender as JSON strings.
        push.putExtra("type", "like");
        push.putExtra("post", "{\"object_id\":\"P3\",\"pic\":\"https://pics.example/P3.jpeg\",\"thumbnail\":\"\"}");
        push.putExtra("album", "{\"object_id\":\"A1\",\"album_name\":\"Trip\"}");
        push.putExtra("who_sent", "{\"object_id\":\"" + eli.object_id + "\",\"user_name\":\"eli\"}");

        // Creating the activity with these extras starts the screens at once, with no tap on a
        // row.
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class, push).setup().get();

        // the album page, and the post over it
        Intent post = shadowOf(list).getNextStartedActivity();
        // The post browser's intent is taken first and the album page's second.
        Intent album = shadowOf(list).getNextStartedActivity();
        assertEquals(NewAlbumPageActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("A1", ((Posts) album.getParcelableExtra("post_to_view")).album.object_id);
        assertEquals(PostsBrowserActivity.class.getName(), post.getComponent().getClassName());
        // The post arrives as a serialized list of FeedItem holding only P3.
        assertEquals("P3", ((ArrayList<FeedItem>) post.getSerializableExtra("post_to_view")).get(0).getPost().object_id);
    }

    @Test
    public void noNotificationsShowsTheEmptyScreen() {
        Accounts.signUp("dana");
        // A stored unread count of 3 must fall to 0 even when there is nothing to show.
        PreferencesUtils.saveNumOfNotifications(3);

        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class, new Intent()).setup().get();
        Db.settle();

        // With no rows, the list is hidden and the empty-screen headline is shown.
        assertEquals(View.GONE, list.findViewById(R.id.notifList).getVisibility());
        assertEquals(list.getString(R.string.empty_notifications_title),
                ((TextView) list.findViewById(R.id.emptyScreenHeadline)).getText().toString());
        assertEquals(0, PreferencesUtils.getNumberOfNotifications());
    }
}
