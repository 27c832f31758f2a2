/*
 * Drives one chosen photo from the add-photos screen through the upload, then checks each place
 * the upload leaves a trace: the per-user upload queue, the local saved-posts table, the stored
 * picture and thumbnail files, the post rows, the backend task queue and the main screen's
 * banners. The success test shows that the queue entry's key is the post id used in every later
 * path. The failure test deletes the source photo after queueing and before uploads run. It then
 * puts a photo back under the same name and retries from the failed banner.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The upload of a chosen photo (ZenrilixUtils.callSavePostThread -> UploadPostsService ->
 * SavePost -> FirebaseUtils.newSavePost), with the main screen's upload banner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {

    /**
     * Set by setUp before each test; JUnit makes a new instance per test, so no value carries over
     * between tests.
     */
    private User me;
    private Album album;

    @Before
    public void setUp() {
        // Device.setUp runs before the sign-up and the album, so both of them land on the freshly
        // prepared device.
        Device.setUp();
        me = Accounts.signUp("dana");
        album = Device.myAlbum("Lake", "PUBLIC");
    }

    @Test
    public void uploadStoresBothPicturesAndSavesThePostInOneWrite() throws Exception {
        Device.takePhoto("Camera", "boat.jpg", 1600, 900, Color.BLUE, Device.todayAt(10, 0));
        ActivityController<MainActivity> main = Device.mainScreen();
        UploadProcessActivity activity = Device.openAddPhotos(album);
        Device.choosePhotos(activity, 2, 1);
        Device.doneEditing(activity);

        // Before any upload runs, the photo is queued under the user and also kept in the local
        // saved-posts table; the single queue key is taken as the post id.
        Map<String, Object> queued = Device.children("uploads_queue/" + me.object_id);
        assertEquals(1, queued.size());
        String postId = queued.keySet().iterator().next();
        assertEquals(Collections.singletonList(postId), Device.savedPostsInDb());

        Device.runUploads();
        // Running the uploads is followed by a one-second idle, so main-thread work posted by the
        // upload finishes before the checks.
        Device.idle(Duration.ofSeconds(1));

        Map<String, Object> post = Device.value("posts/" + postId);
        File picture = Device.stored((String) post.get("pic"));
        File thumbnail = Device.stored((String) post.get("thumbnail"));
        assertTrue(picture.getPath().endsWith("/posts_pics/" + postId + ".jpeg"));
        assertTrue(thumbnail.getPath().endsWith("/posts_pics/" + postId + "_thumbnail.jpeg"));
        // The expected sizes keep the 1600x900 photo's 16:9 shape: at width 1280 the height is
        // 720, and at width 300 it is 168.75, which the test expects as 169.
        assertEquals("1280x720", sizeOf(picture));
        assertEquals("300x169", sizeOf(thumbnail));
        // The album's copy must equal the post row field for field, not just share its id.
        assertEquals(post, Device.value("posts_for_albums/" + album.object_id + "/" + postId));
        Map<String, Object> task = Device.value("be_action_queue/tasks/" + postId);
        assertEquals("new_post", task.get("type"));
        assertEquals(postId, ((Map<String, Object>) task.get("post")).get("object_id"));
        // On success the queue entry is removed, the local saved-post row is removed and the share
        // banner shows.
        assertNull(Device.value("uploads_queue/" + me.object_id));
        assertTrue(Device.savedPostsInDb().isEmpty());
        assertTrue(Device.shown(main.get().findViewById(R.id.share_item)));
    }

    @Test
    public void failedUploadLeavesTheFailedBannerAndRetryUploadsIt() throws Exception {
        File photo = Device.takePhoto("Camera", "boat.jpg", 64, 64, Color.BLUE, Device.todayAt(10, 0));
        ActivityController<MainActivity> main = Device.mainScreen();
        UploadProcessActivity activity = Device.openAddPhotos(album);
        Device.choosePhotos(activity, 2, 1);
        Device.doneEditing(activity);
        // The assertTrue makes sure the delete really happened; if it had not, the run would take
        // the success path and the failure checks below would not hold.
        assertTrue(photo.delete());

        Device.runUploads();
        // The main screen is paused and resumed before its banners are read.
        main.pause().resume();
        Device.idle(Duration.ofSeconds(1));

        // A failure writes no post and clears the queue entry, but it keeps the one local
        // saved-post row, and the failed banner shows the one-item text.
        assertTrue(Device.children("posts").isEmpty());
        assertNull(Device.value("uploads_queue/" + me.object_id));
        assertEquals(1, Device.savedPostsInDb().size());
        TextView failed = main.get().findViewById(R.id.failedText);
        assertTrue(Device.shown(failed));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failed_item_text_one), failed.getText().toString());

        // The photo is taken again under the same name so that the retry can read it. The test
        // then waits for an upload to start instead of assuming the click starts it at once.
        Device.takePhoto("Camera", "boat.jpg", 64, 64, Color.BLUE, Device.todayAt(10, 0));
        main.get().findViewById(R.id.failed_item).performClick();
        Device.waitFor("the upload to start again", () -> Device.startedUploads() > 0);
        Device.runUploads();
        Device.idle(Duration.ofSeconds(1));

        // After the retry there is exactly one post under the album, the local row is gone and the
        // failed banner is hidden.
        assertEquals(1, Device.children("posts_for_albums/" + album.object_id).size());
        assertTrue(Device.savedPostsInDb().isEmpty());
        assertFalse(Device.shown(failed));
    }

    /**
     * Formats the first two entries of Device.size as "WxH" so that one string comparison checks
     * both dimensions.
     */
    private static String sizeOf(File image) throws Exception {
        int[] size = Device.size(image);
        return size[0] + "x" + size[1];
    }
}
