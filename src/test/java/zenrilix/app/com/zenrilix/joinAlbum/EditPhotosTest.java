/*
 * Runs the new-album flow of UploadProcessActivity from gallery to upload: picking photos across
 * folder filters, using the editor's crop, rotate, caption, cover and delete controls, then saving
 * and running the uploads. The first test crops the second photo by touch through dragLeftEdge and
 * turns it right. It then checks that the stored picture has the crop's sides swapped and that a
 * change_album_cover_photo task points at that post's pic. The second test makes the second photo
 * the cover, deletes the first, and checks that the one remaining post is the cover.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The gallery and the edit screen of a new album: photos chosen from two folders, the second one
 * cropped, turned, captioned and made the cover; what the user did reaches the uploaded picture
 * and the album's cover.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotosTest {

    /**
     * Application context used for string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts from the same signed-up user, with no albums made yet.
        Device.setUp();
        Accounts.signUp("dana");
    }

    @Test
    public void cropRotationAndCaptionReachTheUploadAndTheCoverIsQueued() throws Exception {
        // Two photos in different folders, 64x48 and 80x40, an hour apart.
        Device.takePhoto("Camera", "beach.jpg", 64, 48, Color.BLUE, Device.todayAt(10, 0));
        Device.takePhoto("Screenshots", "map.jpg", 80, 40, Color.GREEN, Device.todayAt(11, 0));
        UploadProcessActivity activity = Device.openCreateAlbum();
        Device.nameAlbum(activity, "Bay");

        RecyclerView grid = Device.galleryGrid(activity);
        // Each list shows one item more than it has photos: 3 for two photos here, and 2 for the
        // one Screenshots photo below.
        Device.waitFor("the gallery", () -> grid.getAdapter().getItemCount() == 3);
        chooseFolder(activity, "Screenshots");
        Device.waitFor("the folder's photos", () -> grid.getAdapter().getItemCount() == 2);
        Device.tapItem(grid, 1);
        chooseFolder(activity, "All Pictures");
        Device.waitFor("all photos", () -> grid.getAdapter().getItemCount() == 3);
        // The pick made in Screenshots survives the switch back to All Pictures, so this tap makes
        // two picks.
        Device.tapItem(grid, 2);
        TextView selected = Device.gallery(activity).getView().findViewById(R.id.remainingPhotos);
        // Two picks out of a limit of 20, formatted by the selected_images_text string.
        assertEquals(app.getString(R.string.selected_images_text, 2, 20), selected.getText().toString());
        // doneTitle leaves the gallery for the editor.
        Device.gallery(activity).getView().findViewById(R.id.doneTitle).performClick();
        Device.idle();

        View editor = Device.editor(activity).getView();
        CropImageView photo = editor.findViewById(R.id.filterPhoto);
        ViewGroup strip = editor.findViewById(R.id.selectedImages);
        // The editor is ready once the crop view has a crop rectangle for the first photo.
        Device.waitFor("the first photo", () -> photo.getCropRect() != null);
        // Kept so the test can tell when the view moves to a different bitmap.
        Bitmap first = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        strip.getChildAt(1).performClick();
        Device.waitFor("the second photo", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap() != first);
        // Moves the crop's left edge in by a quarter of the window's width, so the crop becomes
        // narrower than the whole image, as the next line checks.
        dragLeftEdge(photo, 0.25f);
        // Read before the rotation, so its width and height are those of the unturned image.
        Rect crop = photo.getCropRect();
        assertTrue(crop.width() < photo.getWholeImageRect().width());
        // One quarter turn right, so the upload should take the crop's height as its width and the
        // crop's width as its height.
        editor.findViewById(R.id.rotateRight).performClick();
        ((EditText) editor.findViewById(R.id.photoCaption)).setText("The second one");
        // Makes the photo on screen, the edited one, the album's cover.
        editor.findViewById(R.id.coverButton).performClick();
        editor.findViewById(R.id.doneTitle).performClick();
        Device.waitFor("the album to be saved", () -> !Device.children("albums").isEmpty());
        // Waits three more seconds after the album appears, then runs the uploads so the posts
        // exist.
        Device.idle(Duration.ofSeconds(3));
        Device.runUploads();

        String albumId = Device.children("albums").keySet().iterator().next();
        Map<String, Object> edited = null;
        // Finds the edited post by its caption. If none matches, edited stays null and the lookup
        // below throws.
        for (Object post : Device.children("posts_for_albums/" + albumId).values()) {
            if ("The second one".equals(((Map<String, Object>) post).get("caption"))) {
                edited = (Map<String, Object>) post;
            }
        }
        int[] size = Device.size(Device.stored((String) edited.get("pic")));
        // size[0] is the width, so for example a crop 45 wide and 40 high must be stored as 40x45;
        // comparing one string shows both sides when it fails.
        assertEquals(crop.height() + "x" + crop.width(), size[0] + "x" + size[1]);
        List<Map<String, Object>> cover = Db.tasks("change_album_cover_photo");
        assertEquals(1, cover.size());
        // The cover task names the edited post's picture and the new album.
        assertEquals(edited.get("pic"), cover.get(0).get("new_cover_photo"));
        assertEquals(albumId, ((Map<String, Object>) cover.get(0).get("album")).get("object_id"));
    }

    @Test
    public void removingAPhotoBeforeTheCoverKeepsTheCover() throws Exception {
        // Two Camera photos of different sizes, so their bitmaps differ.
        Device.takePhoto("Camera", "beach.jpg", 64, 48, Color.BLUE, Device.todayAt(10, 0));
        Device.takePhoto("Camera", "dunes.jpg", 80, 40, Color.GREEN, Device.todayAt(11, 0));
        UploadProcessActivity activity = Device.openCreateAlbum();
        Device.nameAlbum(activity, "Bay");
        Device.choosePhotos(activity, 3, 1, 2);

        View editor = Device.editor(activity).getView();
        CropImageView photo = editor.findViewById(R.id.filterPhoto);
        ViewGroup strip = editor.findViewById(R.id.selectedImages);
        Bitmap first = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        strip.getChildAt(1).performClick();
        Device.waitFor("the second photo", () -> ((BitmapDrawable) photo.getDrawable()).getBitmap() != first);
        Bitmap second = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The second photo becomes the cover before the first one is deleted.
        editor.findViewById(R.id.coverButton).performClick();
        strip.getChildAt(0).performClick();
        Device.waitFor("the first photo again", () -> ((BitmapDrawable) photo.getDrawable()).getBitmap() != second);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Deletes the first photo, which comes before the cover in the strip; the view then shows
        // a different bitmap.
        editor.findViewById(R.id.deleteIcon).performClick();
        Device.waitFor("the cover photo", () -> ((BitmapDrawable) photo.getDrawable()).getBitmap() != shown);
        editor.findViewById(R.id.doneTitle).performClick();
        Device.waitFor("the album to be saved", () -> !Device.children("albums").isEmpty());
        Device.idle(Duration.ofSeconds(3));
        Device.runUploads();

        String albumId = Device.children("albums").keySet().iterator().next();
        Map<String, Object> posts = Device.children("posts_for_albums/" + albumId);
        // Only the cover photo is left and uploaded, and the cover task names its picture: the
        // cover stayed with the same photo after the strip shrank.
        assertEquals(1, posts.size());
        List<Map<String, Object>> cover = Db.tasks("change_album_cover_photo");
        assertEquals(1, cover.size());
        assertEquals(((Map<String, Object>) posts.values().iterator().next()).get("pic"), cover.get(0).get("new_cover_photo"));
    }

    /**
     * Picks a folder in the gallery's folder list.
     */
    private static void chooseFolder(UploadProcessActivity activity, String folder) {
        // Folder picker of the gallery fragment.
        Spinner folders = Device.gallery(activity).getView().findViewById(R.id.gallerySource);
        // Waits for more than two entries, enough for All Pictures and both folder names.
        Device.waitFor("the folder list", () -> folders.getAdapter() != null && folders.getAdapter().getCount() > 2);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            // Compares the name with each entry; a name that is not found selects nothing, and the
            // caller's wait then fails.
            if (folder.equals(folders.getAdapter().getItem(i))) {
                folders.setSelection(i);
            }
        }
        Device.idle();
    }

    /**
     * Drags the crop window's left edge to the right by the given part of its width.
     */
    private static void dragLeftEdge(CropImageView photo, float part) {
        // The crop rectangle is in image pixels; mapping it through the image matrix gives the
        // view coordinates that touch events use.
        RectF window = new RectF(photo.getCropRect());
        photo.getImageMatrix().mapRect(window);
        // One pixel inside the left edge at mid height, so the touch starts on that edge.
        float x = window.left + 1;
        float y = window.centerY();
        // For example, a window 200 px wide with part 0.25 moves the edge 50 px to the right.
        float to = x + window.width() * part;
        long down = SystemClock.uptimeMillis();
        // Down, two moves (halfway, then the end) and up, 50 ms apart with the same down time,
        // make one drag gesture.
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (x + to) / 2, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, to, y, 0));
        Device.idle();
    }
}
