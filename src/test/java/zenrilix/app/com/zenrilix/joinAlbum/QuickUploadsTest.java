/*
 * Checks ZenrilixAlbumsHelper opened from the drawer. setUp makes four photos and writes one of
 * them to the uploads list through PreferencesUtils.writeToAllUploads. The grid then holds three
 * items: position 1 shows the uploaded mark and is not selected, and position 2 comes selected, so
 * the button shows its one-photo text. The first test picks a listed album. The second has no
 * albums and names a new private one in a dialog, where an empty name makes nothing. Both tests
 * check that one upload becomes one post.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.ZenrilixAlbumsHelper;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick uploads (drawer -> ZenrilixAlbumsHelper): today's camera photos not uploaded yet come
 * chosen, and they upload into an album the user picks, or into a new private album the user
 * names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickUploadsTest {

    /**
     * Application context used to build intents, look up strings and write the uploads list.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Signed-up user, who must own the album made from the dialog.
     */
    private User me;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        me = Accounts.signUp("dana");
        // Two photos taken today in Camera, one the day before and one in Screenshots; only
        // uploaded.jpg is written to the uploads list below.
        Device.takePhoto("Camera", "new.jpg", 50, 40, Color.RED, Device.todayAt(9, 0));
        File uploaded = Device.takePhoto("Camera", "uploaded.jpg", 48, 48, Color.BLUE, Device.todayAt(9, 5));
        // One day earlier: 24 * 3600 * 1000 = 86,400,000 ms before 9:00 today.
        Device.takePhoto("Camera", "yesterday.jpg", 48, 48, Color.GRAY, Device.todayAt(9, 0) - 24 * 3600 * 1000L);
        Device.takePhoto("Screenshots", "screen.jpg", 48, 48, Color.GRAY, Device.todayAt(9, 10));
        PreferencesUtils.writeToAllUploads(new ArrayList<>(Arrays.asList(uploaded.getAbsolutePath())), app);
    }

    /**
     * What ZenrilixUtils.callZenrilixHelper hands the screen from the drawer.
     */
    private ZenrilixAlbumsHelper openQuickUploads() {
        // The "from" extra set to "menu" is what the drawer passes.
        ZenrilixAlbumsHelper helper = Robolectric.buildActivity(ZenrilixAlbumsHelper.class,
                new Intent(app, ZenrilixAlbumsHelper.class).putExtra("from", "menu")).setup().get();
        Device.idle();
        return helper;
    }

    @Test
    public void todaysNewPhotosUploadIntoTheChosenAlbum() throws Exception {
        Album lake = Device.myAlbum("Lake", "PUBLIC");
        Device.listInMyAlbums(lake);
        ZenrilixAlbumsHelper helper = openQuickUploads();

        RecyclerView photos = helper.findViewById(R.id.helperGridView);
        // Three items, with the marks checked at positions 1 and 2.
        assertEquals(3, photos.getAdapter().getItemCount());
        assertFalse(Device.shown(photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selected_mark)));
        assertTrue(Device.shown(photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.alreadyUploaded)));
        assertTrue(Device.shown(photos.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.selected_mark)));
        assertEquals(app.getString(R.string.save_one_photo_button_text), ((TextView) helper.findViewById(R.id.buttonText)).getText().toString());

        // With an album listed, the action button shows the album list.
        helper.findViewById(R.id.actionButton).performClick();
        Device.idle();
        RecyclerView albums = helper.findViewById(R.id.albumsList);
        assertTrue(Device.shown(albums));
        // Lake is the row at position 1.
        View row = albums.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Lake", ((TextView) row.findViewById(R.id.album_name)).getText().toString());
        row.performClick();
        Device.idle();

        Intent main = shadowOf(helper).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // One upload, for the one selected photo.
        assertEquals(1, Device.runUploads().size());
        Map<String, Object> posts = Device.children("posts_for_albums/" + lake.object_id);
        assertEquals(1, posts.size());
        int[] size = Device.size(Device.stored((String) ((Map<String, Object>) posts.values().iterator().next()).get("pic")));
        // A width of 50 matches new.jpg, the photo that was not uploaded before.
        assertEquals(50, size[0]);
    }

    @Test
    public void withoutAlbumsTheNamedNewPrivateAlbumGetsThePhotos() throws Exception {
        ZenrilixAlbumsHelper helper = openQuickUploads();

        helper.findViewById(R.id.actionButton).performClick();
        Device.idle();
        // An empty name creates no album, so the test taps the button again.
        nameInDialog("");
        assertTrue(Device.children("albums").isEmpty());

        helper.findViewById(R.id.actionButton).performClick();
        Device.idle();
        nameInDialog("Weekend");

        Map<String, Object> albums = Device.children("albums");
        assertEquals(1, albums.size());
        String albumId = albums.keySet().iterator().next();
        Map<String, Object> album = (Map<String, Object>) albums.get(albumId);
        assertEquals("Weekend", album.get("album_name"));
        // The album made from the dialog is private and owned by the signed-up user.
        assertEquals("PRIVATE", album.get("privacy_status"));
        assertEquals(me.object_id, album.get("created_user_id"));
        assertEquals(1, Device.runUploads().size());
        assertEquals(1, Device.children("posts_for_albums/" + albumId).size());
    }

    /**
     * Types the name into the dialog shown and taps its save button.
     */
    private static void nameInDialog(String name) {
        // Takes the most recent dialog; the cast expects a support AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The text field is found by walking the dialog's views rather than by an id.
        findEditText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    /**
     * Depth-first search that tries children in index order and returns the first EditText at or
     * under view, or null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
