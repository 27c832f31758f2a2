/*
 * Adds a photo to an existing public album through UploadProcessActivity opened for that album. It
 * then checks the return to MainActivity with the album, the single upload and the post's owner.
 * It also checks that a second visit marks the uploaded photo in the gallery. Only the photo at
 * position 2 is chosen, and the second visit expects the mark there and not at position 1.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Add photos to an existing album (album page button -> UploadProcessActivity with the album):
 * the chosen photo uploads into that album, and the gallery marks it as already in the album the
 * next time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinAlbumTest {

    /**
     * Signed-up user; the uploaded post must name this user's object_id.
     */
    private User me;

    @Before
    public void setUp() {
        Device.setUp();
        me = Accounts.signUp("dana");
    }

    @Test
    public void addPhotosUploadsThemIntoTheAlbumAndMarksThem() throws Exception {
        Album lake = Device.myAlbum("Lake", "PUBLIC");
        Device.takePhoto("Camera", "new.jpg", 48, 48, Color.RED, Device.todayAt(10, 1));
        // A minute older than new.jpg, so the two photos hold fixed places in the gallery.
        Device.takePhoto("Camera", "old.jpg", 48, 48, Color.GRAY, Device.todayAt(10, 0));

        UploadProcessActivity activity = Device.openAddPhotos(lake);
        Device.choosePhotos(activity, 3, 2);
        Device.doneEditing(activity);

        // After editing, the screen starts MainActivity carrying the same album.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(lake.object_id, ((Album) main.getParcelableExtra("album")).object_id);
        // Exactly one upload runs, for the one chosen photo.
        assertEquals(1, Device.runUploads().size());
        Map<String, Object> posts = Device.children("posts_for_albums/" + lake.object_id);
        assertEquals(1, posts.size());
        Map<String, Object> post = (Map<String, Object>) posts.values().iterator().next();
        assertEquals(me.object_id, ((Map<String, Object>) post.get("user")).get("object_id"));

        activity = Device.openAddPhotos(lake);
        RecyclerView grid = Device.galleryGrid(activity);
        Device.waitFor("the gallery", () -> grid.getAdapter().getItemCount() == 3);
        // On the second visit only the photo chosen before shows the already-uploaded mark.
        assertFalse(Device.shown(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.alreadyUploaded)));
        assertTrue(Device.shown(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.alreadyUploaded)));
    }
}
