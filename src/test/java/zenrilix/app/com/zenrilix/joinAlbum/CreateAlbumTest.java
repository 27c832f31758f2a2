/*
 * Drives album creation in UploadProcessActivity through the Device helpers: real JPEGs are placed
 * in the media provider, the name form, gallery and edit screen are tapped through, and the
 * backend, task queue and started activities are read back. One test follows a full creation and
 * then runs the started upload services to check the stored photo sizes. The others check the
 * form's refusals: a blank name, no photo chosen, too many photos, and denied storage access.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.ShareActivity;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Create an album (Create tab -> UploadProcessActivity): name it, choose photos in the gallery,
 * pass the edit screen; the album is saved, announced to the backend, and its photos upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateAlbumTest {

    /**
     * The Robolectric application, used to read expected strings and to change granted
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private User me;

    /**
     * Runs before each test; Device.setUp grants storage access, installs the media provider and
     * makes AsyncTasks run at once, before the user signs up.
     */
    @Before
    public void setUp() {
        Device.setUp();
        me = Accounts.signUp("dana");
    }

    @Test
    public void createAlbumSavesItAndUploadsItsPhotos() throws Exception {
        // Two photos of different sizes, one minute apart, so each uploaded file can be matched
        // back to its source by its dimensions.
        Device.takePhoto("Camera", "beach.jpg", 64, 48, Color.BLUE, Device.todayAt(10, 0));
        Device.takePhoto("Camera", "dunes.jpg", 40, 30, Color.YELLOW, Device.todayAt(10, 1));
        UploadProcessActivity activity = Device.openCreateAlbum();

        Device.nameAlbum(activity, "  Summer trip ");
        // The grid shows three items for the two photos, so positions 1 and 2 are the photos
        // chosen.
        Device.choosePhotos(activity, 3, 1, 2);
        Device.doneEditing(activity);
        // Three seconds of main-thread time let the album save and the follow-up tasks finish
        // before reading the backend.
        Device.idle(Duration.ofSeconds(3));

        Map<String, Object> albums = Device.children("albums");
        assertEquals(1, albums.size());
        String albumId = albums.keySet().iterator().next();
        Map<String, Object> album = (Map<String, Object>) albums.get(albumId);
        // The name is stored trimmed, so the surrounding spaces typed above are gone; privacy
        // defaults to PRIVATE.
        assertEquals("Summer trip", album.get("album_name"));
        assertEquals("PRIVATE", album.get("privacy_status"));
        assertEquals(me.object_id, album.get("created_user_id"));
        assertTrue(album.get("created_at") instanceof Long);
        List<Map<String, Object>> announced = Db.tasks("new_album");
        assertEquals(1, announced.size());
        assertEquals(albumId, ((Map<String, Object>) announced.get(0).get("album")).get("object_id"));
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Exactly one upload service per chosen photo was started; running them stores the files
        // and writes the posts.
        assertEquals(2, Device.runUploads().size());
        Map<String, Object> posts = Device.children("posts_for_albums/" + albumId);
        assertEquals(2, posts.size());
        List<String> uploadedSizes = new ArrayList<>();
        for (Object post : posts.values()) {
            // Each post's pic is a storage download URL; decoding its bounds gives the stored
            // size, e.g. 64x48 for the beach photo, showing the upload kept the original
            // dimensions.
            int[] size = Device.size(Device.stored((String) ((Map<String, Object>) post).get("pic")));
            uploadedSizes.add(size[0] + "x" + size[1]);
        }
        assertTrue(uploadedSizes.containsAll(Arrays.asList("64x48", "40x30")));
        // the first photo of the edit screen is the album's cover
        assertEquals(1, Db.tasks("change_album_cover_photo").size());
    }

    @Test
    public void albumNeedsANameAtLeastOnePhotoAndAtMostTheLimit() throws Exception {
        // A limit of 2 is set so a third tap can show the limit message.
        ZenrilixApplication.maxPhotos = 2;
        for (int i = 0; i < 3; i++) {
            Device.takePhoto("Camera", "photo" + i + ".jpg", 32, 32, Color.GREEN, Device.todayAt(9, i));
        }
        UploadProcessActivity activity = Device.openCreateAlbum();

        // A name of only spaces counts as none: the hint turns into the missing-name text and the
        // gallery never opens.
        Device.nameAlbum(activity, "   ");
        EditText name = Device.albumForm(activity).getView().findViewById(R.id.albumNameEditText);
        assertEquals(app.getString(R.string.album_name_missing), name.getHint().toString());
        assertNull(Device.gallery(activity));

        Device.nameAlbum(activity, "Picnic");
        RecyclerView grid = Device.galleryGrid(activity);
        // Four grid items for the three photos taken.
        Device.waitFor("the gallery", () -> grid.getAdapter().getItemCount() == 4);
        // Done with nothing chosen shows a toast and does not reach the edit screen.
        Device.gallery(activity).getView().findViewById(R.id.doneTitle).performClick();
        Device.idle();
        assertEquals(app.getString(R.string.choose_image_error), ShadowToast.getTextOfLatestToast());
        assertNull(Device.editor(activity));

        Device.tapItem(grid, 1);
        Device.tapItem(grid, 2);
        // The third tap goes over the limit of 2, so it is refused with a snackbar and the counter
        // stays at 2 of 2.
        Device.tapItem(grid, 3);
        TextView snackbar = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.max_photos, 2), snackbar.getText().toString());
        TextView selected = Device.gallery(activity).getView().findViewById(R.id.remainingPhotos);
        assertEquals(app.getString(R.string.selected_images_text, 2, 2), selected.getText().toString());
        assertTrue(Device.children("albums").isEmpty());
    }

    @Test
    public void refusedGalleryAccessClosesTheScreen() {
        // Storage access is denied before the screen opens, so naming the album requests it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UploadProcessActivity activity = Device.openCreateAlbum();

        Device.nameAlbum(activity, "Picnic");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The result is delivered by hand since Robolectric does not answer the request itself; a
        // denial finishes the screen with no album saved.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        assertTrue(Device.children("albums").isEmpty());
    }
}
