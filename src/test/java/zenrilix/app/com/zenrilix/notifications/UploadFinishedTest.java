/*
 * Runs a real photo upload end to end under Robolectric. The test writes a JPEG to external
 * storage and hands its URI to ZenrilixUtils.uploadPostsFromUriList. runUploads then replays each
 * UploadPostsService start the app queued, draining each service's worker looper so its result
 * broadcast reaches MainActivity. With the screen stopped, a successful upload posts notification
 * 111, whose tap opens the album page. With the screen in front and one photo missing, no
 * notification is posted and the failed banner is shown. setUp grants the permissions, signs up
 * and builds the main screen each test works on.
 */
package zenrilix.app.com.zenrilix.notifications;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.services.UploadPostsService;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Upload finished: UploadPostsService broadcasts each result; MainActivity's
 * MyBroadcastReceiver posts the upload-completed notification (id 111) when the app is in the
 * background, and shows the completed or the failed banner by the saved_posts count.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadFinishedTest {

    private Application app;
    /**
     * The screen whose receiver reacts to upload results, rebuilt by setUp for every test.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before the screen starts, so no check on these permissions fails while the
        // photos are read and uploaded.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Accounts.signUp("dana");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Db.settle();
    }

    /**
     * Writes a 60 by 40 solid blue JPEG at quality 90 under DCIM/Camera and returns its file URI;
     * mkdirs is harmless when the folder already exists.
     */
    private static Uri photo(String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        // With the class in NATIVE graphics mode, compress writes real JPEG bytes for the service
        // to read.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Runs, as Android does, the upload services the app started (other services started by the
     * libraries are left): each handles its intent on its worker thread, then the main thread
     * completes what it started.
     */
    private void runUploads() {
        Intent next;
        int id = 0;
        // getNextStartedService removes each intent it returns, so the loop also picks up services
        // queued while earlier ones ran and ends once the queue is empty.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            // Intents with no component or for another class are taken off the queue without
            // running.
            if (next.getComponent() == null || !next.getComponent().getClassName().equals(UploadPostsService.class.getName())) {
                continue;
            }
            ServiceController<UploadPostsService> service = Robolectric.buildService(UploadPostsService.class, next).create();
            // Each start gets the next start id, 1 for the first.
            service.startCommand(0, ++id);
            // The intent is handled on the looper held in the service's mServiceLooper field, read
            // by reflection; startCommand only queues it, and idling that looper runs it.
            shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
            Db.settle();
            // Destroyed once its intent is handled, as Android does after the work ends.
            service.destroy();
        }
        Db.settle();
    }

    /**
     * The user adds photos to the album (the album list does this with shared photos).
     */
    private void upload(Uri... photos) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Uri photo : photos) {
            uris.add(photo);
        }
        // The album is built with name Trip and id A1, the id the notification's intent is later
        // checked for; main.get() is the context the upload starts from.
        ZenrilixUtils.uploadPostsFromUriList(uris, new Album("Trip", "A1"), main.get());
        Db.settle();
    }

    @Test
    public void uploadFinishingInTheBackgroundNotifiesAndTheNotificationOpensTheAlbum() throws Exception {
        // The upload is queued while the screen is still resumed; only the run happens after it
        // stops.
        upload(photo("beach.jpg"));
        // the user leaves the app while the photo uploads
        main.pause().stop();

        runUploads();

        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(111);
        assertNotNull(done);
        assertEquals(app.getString(R.string.upload_completed_notification), done.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent inside the PendingIntent, so the tap target is checked
        // without firing it.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(NewAlbumPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("A1", open.getStringExtra("object_id_extra"));
        assertEquals("A1", ((Posts) open.getParcelableExtra("post_to_view")).album.object_id);
        assertTrue(open.getBooleanExtra("from_notification", false));
        // Besides the notification, the screen's completed banner is set visible.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.share_item).getVisibility());
    }

    @Test
    public void aPhotoLeftInSavedPostsShowsTheFailedBannerAndNoNotificationInTheForeground() throws Exception {
        // The first URI names a file that is never written, so its upload fails and one photo is
        // left in saved_posts while beach.jpg goes through; that one leftover selects the failed
        // banner and its one-item text.
        upload(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/deleted.jpg")), photo("beach.jpg"));

        runUploads();

        // The screen stays resumed here, and no upload-completed notification is posted.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(111));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.failed_item).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.share_item).getVisibility());
        assertEquals(app.getString(R.string.failed_item_text_one), ((TextView) main.get().findViewById(R.id.failedText)).getText().toString());
    }
}
