/*
 * Simulates images shared from another app. share builds MainActivity with the send intent, goes
 * through every activity it started to find the one for AlbumsListActivity, and builds that. The
 * first test picks the album listed at position 1 and checks that the list closes, MainActivity
 * starts, and one post keeps the image's 70x50 size. The second test has no albums: it taps the
 * only row and follows into UploadProcessActivity to name a new album. It then checks that both
 * images become posts there.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.ui.AlbumsListActivity;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Images shared in from another app (ACTION_SEND / ACTION_SEND_MULTIPLE image/* to MainActivity
 * -> AlbumsListActivity): they upload into the album the user picks, or into a new album.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareInTest {

    /**
     * Application context used to target MainActivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.setUp();
        Accounts.signUp("dana");
    }

    /**
     * Android hands the shared images to MainActivity (its intent filters); returns the albums
     * list it opens.
     */
    private AlbumsListActivity share(Intent intent) {
        // setClass keeps the action, type and stream extra while sending the intent to
        // MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup().get();
        Device.idle();
        Intent next;
        Intent albumsList = null;
        // Drains every started intent and keeps the last one aimed at AlbumsListActivity; intents
        // without a component are skipped.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(AlbumsListActivity.class.getName())) {
                albumsList = next;
            }
        }
        // Fails if MainActivity started no albums list.
        assertNotNull(albumsList);
        AlbumsListActivity activity = Robolectric.buildActivity(AlbumsListActivity.class, albumsList).setup().get();
        Device.idle();
        return activity;
    }

    @Test
    public void sharedImageUploadsIntoThePickedAlbum() throws Exception {
        Album lake = Device.myAlbum("Lake", "PUBLIC");
        Device.listInMyAlbums(lake);
        // The photo is shared as a content URI.
        Uri image = Device.contentUri(Device.takePhoto("Download", "shared.jpg", 70, 50, Color.CYAN, Device.todayAt(8, 0)));

        AlbumsListActivity albums = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
        RecyclerView list = albums.findViewById(R.id.albumsList);
        // Two rows once the albums load, with Lake at position 1.
        Device.waitFor("my albums", () -> list.getAdapter().getItemCount() == 2);
        Device.idle();
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Lake", ((TextView) row.findViewById(R.id.album_name)).getText().toString());
        row.performClick();
        Device.idle();

        // Picking an album closes the list and starts MainActivity.
        assertTrue(albums.isFinishing());
        Intent main = shadowOf(albums).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, Device.runUploads().size());
        Map<String, Object> posts = Device.children("posts_for_albums/" + lake.object_id);
        assertEquals(1, posts.size());
        int[] size = Device.size(Device.stored((String) ((Map<String, Object>) posts.values().iterator().next()).get("pic")));
        // The stored picture keeps the shared image's size, 70 wide and 50 high.
        assertEquals("70x50", size[0] + "x" + size[1]);
    }

    @Test
    public void sharedImagesMakeANewAlbum() throws Exception {
        // Two images shared together, as an ArrayList of URIs under EXTRA_STREAM.
        ArrayList<Uri> images = new ArrayList<>(Arrays.asList(
                Device.contentUri(Device.takePhoto("Download", "one.jpg", 40, 40, Color.RED, Device.todayAt(8, 0))),
                Device.contentUri(Device.takePhoto("Download", "two.jpg", 40, 40, Color.BLUE, Device.todayAt(8, 1)))));

        AlbumsListActivity albums = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images));
        RecyclerView list = albums.findViewById(R.id.albumsList);
        // With no albums the list holds one row, tapped below to make a new album.
        Device.waitFor("the albums list", () -> list.getAdapter().getItemCount() == 1);
        Device.idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.idle();

        Intent create = shadowOf(albums).getNextStartedActivity();
        assertEquals(UploadProcessActivity.class.getName(), create.getComponent().getClassName());
        UploadProcessActivity activity = Robolectric.buildActivity(UploadProcessActivity.class, create).setup().get();
        Device.idle();
        Device.nameAlbum(activity, "From my phone");
        CropImageView photo = Device.editor(activity).getView().findViewById(R.id.filterPhoto);
        // The editor is ready once the crop view has a crop rectangle.
        Device.waitFor("the shared photo", () -> photo.getCropRect() != null);
        Device.doneEditing(activity);
        // Waits three more seconds after editing ends, before the saved album is read.
        Device.idle(Duration.ofSeconds(3));

        Map<String, Object> saved = Device.children("albums");
        assertEquals(1, saved.size());
        String albumId = saved.keySet().iterator().next();
        assertEquals("From my phone", ((Map<String, Object>) saved.get(albumId)).get("album_name"));
        // Both shared images upload and become posts in the new album.
        assertEquals(2, Device.runUploads().size());
        assertEquals(2, Device.children("posts_for_albums/" + albumId).size());
    }
}
