/*
 * Robolectric tests for the album page, launched through the same ZenrilixUtils.callAlbumActivity
 * path the feeds use: openAlbum starts the page from a plain Activity, takes the intent that
 * activity recorded, and builds NewAlbumPageActivity from it. Each test first sets up state with
 * Accounts.signUp, AlbumData.createAlbum and uploadPost, and direct Db.put writes. It then polls
 * with waitFor until the grid adapter reaches the expected item count, and only then asserts. In
 * every test here, grid position 0 is the title row, so the tiles start at position 1 and the item
 * count is one more than the number of posts shown. The assertions cover the order of tiles,
 * paging, the empty-album join offer, the update sections, and Db side effects such as clearing
 * new-post markers.
 */
package zenrilix.app.com.zenrilix.albumPage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.PostsBrowserActivity;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.createAlbum;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.texts;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.uploadPost;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.waitFor;

/**
 * The album page, opened as My Albums opens it (ZenrilixUtils.callAlbumActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPageTest {

    /**
     * Opens the album page for the album the way the My Albums feed does.
     */
    static NewAlbumPageActivity openAlbum(Album album) {
        // The plain Activity only gives callAlbumActivity a context to start from; its shadow
        // records the intent it starts, which is read back two lines below.
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        Posts post = new Posts();
        post.album = album;
        // The arguments are the ones the My Albums feed passes: the "my albums" source, with zeros
        // and empty strings for the rest. The update test below passes 1, a section key and a
        // heading in those places instead.
        ZenrilixUtils.callAlbumActivity(post, feed, 0, "my albums", "", 0, "", "");
        Intent intent = AlbumData.delivered(shadowOf(feed).getNextStartedActivity());
        // setup() runs create, start and resume, so the page begins loading its grid as soon as it
        // is built.
        return Robolectric.buildActivity(NewAlbumPageActivity.class, intent).setup().get();
    }

    @Test
    public void albumPageShowsPostsNewestFirstWithParticipantsAndClearsNewPosts() throws Exception {
        final User eli = Accounts.signUp("eli");
        User dana = Accounts.signUp("dana");
        Album album = createAlbum("Trip", "PUBLIC");
        uploadPost(album, "first");
        // second is uploaded after first, so it is the newest post and must be the first tile.
        Posts second = uploadPost(album, "second");
        // what the backend writes for the album's members and for dana's My Albums row
        Db.put("users_in_albums/" + album.object_id + "/" + dana.object_id, true);
        Db.put("users_in_albums/" + album.object_id + "/" + eli.object_id, true);
        // This row uses the same fields as a My Albums entry. posted_by and new_posts are the
        // markers that opening the page must delete; type is the field that must survive.
        Map<String, Object> row = new HashMap<>();
        row.put("type", "added_photos");
        row.put("updated_at", 1500000000000L);
        row.put("album", album.AlbumDictionaryToMap());
        row.put("posted_by", Collections.singletonMap(eli.object_id, 1500000000000L));
        row.put("new_posts", Collections.singletonMap(second.object_id, second.object_id));
        Db.put("my_albums/" + dana.object_id + "/" + album.object_id, row);

        final NewAlbumPageActivity page = openAlbum(album);
        final RecyclerView grid = (RecyclerView) page.findViewById(R.id.feedList);
        // The item count can reach 3 before the participant names are bound, so the wait also
        // requires eli's name among the visible texts. Otherwise the header assertions below could
        // run too early.
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && texts(grid).contains("eli"));

        // title row and two tiles; the header shows the album and its participants
        assertEquals(3, grid.getAdapter().getItemCount());
        List<String> shown = texts(grid);
        assertTrue(shown.toString(), shown.contains("Trip"));
        assertTrue(shown.toString(), shown.contains("eli"));
        // the participants list is as high as its cells, so the names under the pictures show
        RecyclerView participants = (RecyclerView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.participantsList);
        // The last laid-out participant cell is checked. Its name view must have a nonzero height
        // and end within the cell's height, so a list that clips its cells fails here.
        View cell = participants.getChildAt(participants.getChildCount() - 1);
        View name = cell.findViewById(R.id.user_name);
        assertTrue(name.getHeight() > 0 && name.getBottom() <= cell.getHeight());
        // opening cleared the album's new-post markers, the row itself stays
        assertNull(Db.get("my_albums/" + dana.object_id + "/" + album.object_id + "/posted_by"));
        assertNull(Db.get("my_albums/" + dana.object_id + "/" + album.object_id + "/new_posts"));
        assertEquals("added_photos", Db.get("my_albums/" + dana.object_id + "/" + album.object_id + "/type"));

        // the first tile is the newest post; tapping it opens the posts browser from there
        AlbumData.cell(grid, 1).findViewById(R.id.thumbnail).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(PostsBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The browser receives the whole album, not only the tapped post: 2 items, starting at
        // second.
        ArrayList<FeedItem> posts = browser.getParcelableArrayListExtra("post_to_view");
        assertEquals(2, posts.size());
        assertEquals(second.object_id, posts.get(0).getPost().object_id);
    }

    @Test
    public void gridPagesTwentyPostsAtATime() throws Exception {
        Accounts.signUp("dana");
        Album album = createAlbum("Trip", "PUBLIC");
        // The oldest post is uploaded first and 20 more follow, making 21 posts, one more than a
        // page holds.
        Posts oldest = uploadPost(album, "");
        for (int i = 0; i < 20; i++) {
            uploadPost(album, "");
        }

        NewAlbumPageActivity page = openAlbum(album);
        final RecyclerView grid = (RecyclerView) page.findViewById(R.id.feedList);
        // 21 items are the title row plus one page of 20 posts. The oldest post is not loaded yet.
        waitFor(() -> grid.getAdapter().getItemCount() == 21);
        // the title row and the newest 20 posts
        assertEquals(21, grid.getAdapter().getItemCount());

        // scrolling down loads the next page: the oldest post comes last
        for (int i = 1; i <= 20; i++) {
            // The grid scrolls one position at a time and idles the main looper for 20 ms after
            // each step. This lets the page see the scroll reach the end and load the next page.
            grid.scrollToPosition(i);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // 22 items are the title row plus all 21 posts.
        waitFor(() -> grid.getAdapter().getItemCount() == 22);
        assertEquals(22, grid.getAdapter().getItemCount());
        // Scrolling to position 21 first gives it a bound view holder; without that,
        // findViewHolderForAdapterPosition can return null and the click below would fail.
        grid.scrollToPosition(21);
        AlbumData.settle();
        grid.findViewHolderForAdapterPosition(21).itemView.findViewById(R.id.thumbnail).performClick();
        ArrayList<FeedItem> posts = shadowOf(page).getNextStartedActivity().getParcelableArrayListExtra("post_to_view");
        // The browser starts at the tapped tile, so its first post must be the oldest one.
        assertEquals(oldest.object_id, posts.get(0).getPost().object_id);
    }

    @Test
    public void emptyAlbumOffersToJoinIt() throws Exception {
        Accounts.signUp("eli");
        // The album is created while eli is the latest sign-up. dana signs up afterwards, so she
        // opens an empty album she has not joined.
        Album album = createAlbum("Empty", "PUBLIC");
        Accounts.signUp("dana");

        NewAlbumPageActivity page = openAlbum(album);
        final RecyclerView grid = (RecyclerView) page.findViewById(R.id.feedList);
        // 2 items are the title row plus the single empty-state cell.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        View empty = AlbumData.cell(grid, 1);
        assertTrue(texts(empty).toString(), texts(empty).containsAll(Arrays.asList("No photos here yet", "Join and add photos")));
        empty.findViewById(R.id.actionButton).performClick();
        Intent join = shadowOf(page).getNextStartedActivity();
        assertEquals(UploadProcessActivity.class.getName(), join.getComponent().getClassName());
        // The default value is true, so this assertion fails if the extra is missing, not only if
        // it is true.
        assertEquals(false, join.getBooleanExtra("is_create_album", true));
        assertEquals(album.object_id, ((Album) join.getParcelableExtra("album")).object_id);
    }

    @Test
    public void updateOpensItsNewPostsFirstThenTheRestOfTheAlbum() throws Exception {
        final User eli = Accounts.signUp("eli");
        Album album = createAlbum("Trip", "PUBLIC");
        Posts eliPost = uploadPost(album, "from eli");
        User dana = Accounts.signUp("dana");
        Posts danaPost = uploadPost(album, "from dana");
        // the backend's update for dana: eli's new post in its own section of her timeline
        String key = album.object_id + "_update";
        // eli's stored post is copied from posts_for_albums into dana's timeline section under its
        // own id.
        Db.put("timelines_by_albums/" + dana.object_id + "/" + key + "/posts/" + eliPost.object_id,
                Db.get("posts_for_albums/" + album.object_id + "/" + eliPost.object_id));

        Activity updates = Robolectric.buildActivity(Activity.class).setup().get();
        Posts post = new Posts("", "", "", "", album, null, 0L);
        // Opened as from the updates feed: the source is "updates", followed by 1, the section key
        // and the heading "Today" that the section must show.
        ZenrilixUtils.callAlbumActivity(post, updates, 0, "updates", "", 1, key, "Today");
        NewAlbumPageActivity page = Robolectric.buildActivity(NewAlbumPageActivity.class,
                shadowOf(updates).getNextStartedActivity()).setup().get();
        final RecyclerView grid = (RecyclerView) page.findViewById(R.id.feedList);
        waitFor(() -> texts(grid).contains("Rest of the album"));

        // title, the update's section with eli's post, a blank cell, then the rest of the album
        List<String> rows = AlbumData.rows(grid);
        // The six rows are the title, the "Today" heading, eli's post, a blank cell, the "Rest of
        // the album" heading, and dana's post.
        assertEquals(rows.toString(), 6, rows.size());
        assertEquals("Today", rows.get(1));
        assertTrue(rows.toString(), rows.get(2).startsWith("eli"));
        assertEquals("Rest of the album", rows.get(4));
        assertTrue(rows.toString(), rows.get(5).startsWith("dana"));
        // The seen flag is written under the album id, not under the update key.
        assertEquals(true, Db.get("timelines_by_albums/" + dana.object_id + "/" + album.object_id + "/seen"));
    }
}
