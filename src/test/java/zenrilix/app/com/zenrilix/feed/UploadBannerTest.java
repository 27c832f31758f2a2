/*
 * Exercises the upload banner on the main screen: posts left in the SQLite saved_posts table make
 * a failed-uploads item, which can be retried or closed, and a success broadcast from
 * UploadPostsService shows a share item. Helpers at the end insert rows straight into saved_posts
 * through BestPostsReaderHelper and count them back. Retry is checked by draining the services the
 * activity started and reading each post they carry, together with the uploads_queue flags in the
 * backend.
 */
package zenrilix.app.com.zenrilix.feed;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.database.BestPostsReaderHelper;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.services.UploadPostsService;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.ShareActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upload banner of the main screen (feed/UploadingClass): the posts an upload left in SQLite
 * saved_posts, retrying or dropping them, and the banner of a finished upload.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadBannerTest {

    @Test
    public void failedUploadsShowBannerAndRetryQueuesThemAgain() {
        User me = Accounts.signUp("dana");
        // The album must exist in the backend for the retried posts to carry its name, which the
        // service check below asserts as Trip.
        MainScreen.album(me, "trip", "Trip", 1000, 1);
        savedPost(me, "post1", "trip");
        savedPost(me, "post2", "trip");

        MainActivity main = MainScreen.start().get();
        View banner = main.findViewById(R.id.uploading_items);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.failed_item).getVisibility());
        // With two saved rows the count is passed as the string 2 into the plural failed text.
        assertEquals(main.getString(R.string.failed_item_text, "2"), ((TextView) banner.findViewById(R.id.failedText)).getText().toString());

        banner.findViewById(R.id.failed_item).performClick();
        final Set<String> uploads = new HashSet<>();
        // Drains every started service on each poll, skipping any not aimed at UploadPostsService;
        // a set is used so a post seen twice still counts once, and polling ends when both ids are
        // in.
        MainScreen.until(() -> {
            Intent service;
            while ((service = shadowOf(main).getNextStartedService()) != null) {
                if (service.getComponent() == null || !service.getComponent().getClassName().equals(UploadPostsService.class.getName())) {
                    continue;
                }
                Posts post = service.getParcelableExtra("post_upload");
                assertEquals("Trip", post.album.album_name);
                uploads.add(post.object_id);
            }
            return uploads.size() == 2;
        });
        assertEquals(new HashSet<>(Arrays.asList("post1", "post2")), uploads);
        // Retrying marks each post true in the user's uploads queue.
        assertEquals(true, Db.get("uploads_queue/" + me.object_id + "/post1"));
        assertEquals(true, Db.get("uploads_queue/" + me.object_id + "/post2"));
        // After retry the banner switches from the failed item to the uploading item, counting the
        // two posts.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.upload_item).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.failed_item).getVisibility());
        assertEquals(main.getString(R.string.uploading_text, 2), ((TextView) banner.findViewById(R.id.uploadingText)).getText().toString());
    }

    @Test
    public void closingFailedBannerDropsSavedPosts() {
        User me = Accounts.signUp("dana");
        // No album is created; closing the banner must drop the row whether or not its album
        // exists.
        savedPost(me, "post1", "trip");

        MainActivity main = MainScreen.start().get();
        View failed = main.findViewById(R.id.failed_item);
        // A single saved row uses the one-item text instead of the counted one.
        assertEquals(main.getString(R.string.failed_item_text_one), ((TextView) failed.findViewById(R.id.failedText)).getText().toString());

        failed.findViewById(R.id.close).performClick();
        // Rows are deleted first, then the failed item hides, so the two waits run in that order.
        MainScreen.until(() -> savedPosts() == 0);
        MainScreen.until(() -> failed.getVisibility() == View.GONE);
    }

    @Test
    public void finishedUploadShowsCompletedBannerThatOpensShare() {
        User me = Accounts.signUp("dana");
        MainActivity main = MainScreen.start().get();
        View share = main.findViewById(R.id.share_item);
        assertEquals(View.GONE, share.getVisibility());

        // what UploadPostsService tells when the last post of an upload is saved
        Posts post = new Posts();
        post.object_id = "post1";
        post.album = new Album("Trip", "trip");
        post.user = me;
        // A status of true with the post under post_id_extra is what makes the share item appear.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(UploadPostsService.BROADCAST_ACTION)
                .putExtra(UploadPostsService.BROADCAST_STATUS, true).putExtra("post_id_extra", post));
        MainScreen.until(() -> share.getVisibility() == View.VISIBLE);

        MainScreen.forgetStarted(main);
        share.performClick();
        Intent shareMenu = MainScreen.started(main, ShareActivity.class);
        // Clicking hides the share item again and passes the post's album to ShareActivity.
        assertEquals(View.GONE, share.getVisibility());
        assertEquals("trip", ((Album) shareMenu.getParcelableExtra("album")).object_id);
    }

    /**
     * A post an upload left behind in SQLite saved_posts, as UploadPostsService keeps it until
     * the upload is done.
     */
    private static void savedPost(User me, String postId, String albumId) {
        // Each call opens and closes its own connection; insertOrThrow makes a failed insert end
        // the test instead of being ignored.
        SQLiteDatabase db = new BestPostsReaderHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("object_id", postId);
        values.put("album_object_id", albumId);
        values.put("pic", "file:///sdcard/DCIM/Camera/" + postId + ".jpg");
        values.put("file_name", postId + ".jpg");
        values.put("original_pic_path", "/sdcard/DCIM/Camera/" + postId + ".jpg");
        // A post that is not the album cover and has no rotation.
        values.put("is_cover", false);
        values.put("orientation", 0);
        values.put("user_object_id", me.object_id);
        values.put("user_name", me.user_name);
        db.insertOrThrow("saved_posts", null, values);
        db.close();
    }

    /**
     * Counts rows in saved_posts; the finally block closes the database even if the count throws.
     */
    private static long savedPosts() {
        SQLiteDatabase db = new BestPostsReaderHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, "saved_posts");
        } finally {
            db.close();
        }
    }
}
