/*
 * Tests the posts browser that opens when a tile on the album page is tapped. albumPage opens the
 * page through AlbumPageTest.openAlbum and waits for a row count, and tapTile clicks a thumbnail
 * and builds PostsBrowserActivity from the started intent; both are shared with PostMenuTest. The
 * tests cover showing, liking, listing likers, commenting and swiping. They also cover deleting
 * through the menu, the deleted result reloading the album page, and the notice for a post that
 * was removed after the grid loaded.
 */
package zenrilix.app.com.zenrilix.albumPage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.PostBrowserAdapter;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.CommentsActivity;
import zenrilix.app.com.zenrilix.ui.LikesActivity;
import zenrilix.app.com.zenrilix.ui.MenuActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.PostsBrowserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.createAlbum;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.settle;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.uploadPost;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.waitFor;

/**
 * The posts browser, opened from a tile of the album page.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsBrowserTest {

    /**
     * The album page of the album, once its grid has loaded.
     */
    static NewAlbumPageActivity albumPage(Album album, final int rows) throws Exception {
        // Callers count the title row in rows, so an album with n posts is waited for with n + 1.
        NewAlbumPageActivity page = AlbumPageTest.openAlbum(album);
        final RecyclerView grid = (RecyclerView) page.findViewById(R.id.feedList);
        waitFor(() -> grid.getAdapter().getItemCount() == rows);
        return page;
    }

    /**
     * Taps the tile at the position of the album page and opens the posts browser it starts.
     */
    static PostsBrowserActivity tapTile(NewAlbumPageActivity page, int position) {
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.feedList);
        AlbumData.cell(grid, position).findViewById(R.id.thumbnail).performClick();
        Intent intent = AlbumData.delivered(shadowOf(page).getNextStartedActivity());
        // The browser is built from the page's own intent, so it receives the album and the start
        // position the page chose.
        PostsBrowserActivity browser = Robolectric.buildActivity(PostsBrowserActivity.class, intent).setup().get();
        settle();
        return browser;
    }

    /**
     * Reads a TextView's text by id; an id that is missing or not a TextView fails the test with
     * an exception.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void browseSwipeLikeAndOpenLikersAndComments() throws Exception {
        User dana = Accounts.signUp("dana");
        Album album = createAlbum("Trip", "PUBLIC");
        uploadPost(album, "first");
        Posts second = uploadPost(album, "second");

        // Tile 1 is the newest post, second, so the browser opens on it.
        PostsBrowserActivity browser = tapTile(albumPage(album, 3), 1);

        assertEquals("Trip", text(browser, R.id.albumName));
        assertEquals("dana", text(browser, R.id.post_by));
        assertEquals("second", text(browser, R.id.caption));

        browser.findViewById(R.id.like_icon).performClick();
        settle();
        // The counter must be stored as a Long; an Integer 1 would not equal 1L.
        assertEquals(1L, Db.get("likes/" + second.object_id + "/num_of_likes"));
        assertEquals("dana", Db.get("likes/" + second.object_id + "/users/" + dana.object_id + "/user_name"));
        // startsWith accepts any label after the count, such as a word for likes.
        assertTrue(text(browser, R.id.num_of_likes), text(browser, R.id.num_of_likes).startsWith("1"));

        browser.findViewById(R.id.num_of_likes).performClick();
        Intent likers = shadowOf(browser).getNextStartedActivity();
        assertEquals(LikesActivity.class.getName(), likers.getComponent().getClassName());
        // The likers screen receives the post id as a String under post_id_extra.
        assertEquals(second.object_id, likers.getStringExtra("post_id_extra"));

        browser.findViewById(R.id.commentsIcon).performClick();
        Intent comments = shadowOf(browser).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen uses the same extra name but receives the whole Posts parcelable.
        assertEquals(second.object_id, ((Posts) comments.getParcelableExtra("post_id_extra")).object_id);

        browser.findViewById(R.id.swipeRight).performClick();
        settle();
        // swipeRight moves from item 0 to item 1, the older post first.
        assertEquals(1, ((ViewPager) browser.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("first", text(browser, R.id.caption));
    }

    @Test
    public void deletingAPostQueuesItsDeleteAndTheAlbumPageReloads() throws Exception {
        Accounts.signUp("dana");
        Album album = createAlbum("Trip", "PUBLIC");
        Posts first = uploadPost(album, "first");
        Posts second = uploadPost(album, "second");
        NewAlbumPageActivity page = albumPage(album, 3);
        PostsBrowserActivity browser = tapTile(page, 1);

        // the post's menu, then delete and confirm
        browser.findViewById(R.id.more_button).performClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        // The delete asks for confirmation before anything is written; the positive button
        // confirms it.
        menu.findViewById(R.id.deleteLayout).performClick();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this?", ((TextView) sure.findViewById(android.R.id.message)).getText().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertNull(Db.get("posts_for_albums/" + album.object_id + "/" + second.object_id));
        boolean queued = false;
        // All queued backend tasks are scanned. queued keeps the result from the last delete_post
        // task seen, which must name second.
        for (Object task : ((Map<?, ?>) Db.get("be_action_queue/tasks")).values()) {
            Map<?, ?> fields = (Map<?, ?>) task;
            if ("delete_post".equals(fields.get("type"))) {
                queued = second.object_id.equals(((Map<?, ?>) fields.get("post")).get("object_id"));
            }
        }
        assertTrue(queued);
        // the browser goes on with the other post (then the album's end page)
        ViewPager pager = (ViewPager) browser.findViewById(R.id.viewPager);
        // Only first is left as item 0. The count of 2 is that post plus the album's end page.
        assertEquals(first.object_id, ((PostBrowserAdapter) pager.getAdapter()).getItem(0).getPost().object_id);
        assertEquals(2, pager.getAdapter().getCount());

        // closing tells the album page, which reloads its grid without the deleted post
        browser.findViewById(R.id.closeItem).performClick();
        assertTrue(browser.isFinishing());
        Intent result = shadowOf(browser).getResultIntent();
        // The default is false, so the flag must really be set in the result.
        assertTrue(result.getBooleanExtra("is_deleted", false));
        shadowOf(page).receiveResult(browser.getIntent(), Activity.RESULT_OK, result);
        final RecyclerView grid = (RecyclerView) page.findViewById(R.id.feedList);
        // 2 items are the title row plus first.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void aPostDeletedMeanwhileShowsNoticeAndCloses() throws Exception {
        Accounts.signUp("dana");
        Album album = createAlbum("Trip", "PUBLIC");
        Posts post = uploadPost(album, "first");
        NewAlbumPageActivity page = albumPage(album, 2);
        // the post is deleted (by its album's owner elsewhere) after the grid loaded
        Db.put("posts/" + post.object_id, null);
        Db.put("posts_for_albums/" + album.object_id + "/" + post.object_id, null);

        PostsBrowserActivity browser = tapTile(page, 1);

        // The browser finds the post gone when it opens and shows this notice at once.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        assertEquals("This photo is no longer available", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // Confirming the notice finishes the browser; settle lets the finish take effect before
        // the check.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(browser.isFinishing());
    }
}
