/*
 * Drives EditAlbumActivity under Robolectric on an album made in setUp, then checks the edit_album
 * task that the save button queues and when the screen finishes. Each test opens the screen
 * through openEditAlbum with the album as the "album" extra, acts on its views, calls Device.idle
 * so queued work settles, and reads the task back through onlyTask. The first test keeps the
 * screen open until backendTakesTheTasks deletes be_action_queue/tasks. The second goes through
 * ChangeCoverActivity and hands its result back by hand. The third checks that a save with no
 * change queues nothing.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.ui.ChangeCoverActivity;
import zenrilix.app.com.zenrilix.ui.EditAlbumActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edit an album (album menu -> EditAlbumActivity, cover -> ChangeCoverActivity): the changes go
 * to the backend as one edit_album task, and the screen closes once the backend has taken it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditAlbumTest {

    /**
     * Application context used to build intents and look up menu strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Album under edit, made fresh for each test; every queued task must carry its object_id.
     */
    private Album lake;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with the same signed-up user and the same
        // private album named Lake.
        Device.setUp();
        Accounts.signUp("dana");
        lake = Device.myAlbum("Lake", "PRIVATE");
    }

    /**
     * What ZenrilixUtils.callEditAlbum hands the screen.
     */
    private EditAlbumActivity openEditAlbum() {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // test looks them up; Device.idle then lets the work started on opening settle before the
        // screen is returned.
        EditAlbumActivity activity = Robolectric.buildActivity(EditAlbumActivity.class,
                new Intent(app, EditAlbumActivity.class).putExtra("album", lake)).setup().get();
        Device.idle();
        return activity;
    }

    @Test
    public void newNameAndPrivacyAreQueuedAndTheScreenClosesWhenTheBackendIsDone() {
        EditAlbumActivity activity = openEditAlbum();

        ((EditText) activity.findViewById(R.id.album_name)).setText("Lake house");
        // Switches privacy from the album's PRIVATE to PUBLIC, the second change the task must
        // carry.
        activity.findViewById(R.id.public_button).performClick();
        // Save queues the task at once, but the screen must stay open, as asserted below.
        activity.findViewById(R.id.actionButton).performClick();
        Device.idle();

        Map<String, Object> task = onlyTask("edit_album");
        Map<String, Object> album = (Map<String, Object>) task.get("album");
        // The task names the album by object_id and carries the new values, not the old Lake and
        // PRIVATE.
        assertEquals(lake.object_id, album.get("object_id"));
        assertEquals("Lake house", album.get("album_name"));
        assertEquals("PUBLIC", album.get("privacy_status"));
        // Finishing waits on the backend, not on the write.
        assertFalse(activity.isFinishing());

        // Deleting the queue is the signal the screen treats as the backend having handled the
        // task.
        backendTakesTheTasks();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        // The result hands the edited album, with its new name, back to the caller.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Lake house", ((Album) shadow.getResultIntent().getParcelableExtra("album")).album_name);
    }

    @Test
    public void aNewCoverIsUploadedAndQueuedWithTheAlbum() throws Exception {
        // A single 90x60 photo, so the cover gallery below holds exactly one item.
        Device.takePhoto("Camera", "sunset.jpg", 90, 60, Color.RED, Device.todayAt(18, 0));
        EditAlbumActivity activity = openEditAlbum();

        activity.findViewById(R.id.editCover).performClick();
        Device.idle();
        // chooseInMenu taps the entry in the pop-up that editCover opened. The started intent is
        // only recorded, so the test reads it from the shadow and builds ChangeCoverActivity from
        // it.
        chooseInMenu(app.getString(R.string.menu_change_cover));
        Intent changeCover = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChangeCoverActivity.class.getName(), changeCover.getComponent().getClassName());
        ChangeCoverActivity cover = Robolectric.buildActivity(ChangeCoverActivity.class, changeCover).setup().get();
        Device.idle();
        android.support.v7.widget.RecyclerView grid = cover.findViewById(R.id.galleryGridView);
        // The gallery fills later than the first idle, so the test polls for its one item.
        Device.waitFor("the gallery", () -> grid.getAdapter().getItemCount() == 1);
        Device.tapItem(grid, 0);
        // Tapping the photo starts the upload, and the cover screen finishes only once it is done.
        Device.waitFor("the cover to be uploaded", cover::isFinishing);
        String url = shadowOf(cover).getResultIntent().getStringExtra("cover_photo");
        // The stored file is named after the album's object_id under cover_pics and keeps the
        // photo's width of 90.
        assertTrue(Device.stored(url).getPath().endsWith("/cover_pics/" + lake.object_id + ".jpeg"));
        assertEquals(90, Device.size(Device.stored(url))[0]);

        // Robolectric does not pass results between activities by itself, so the cover screen's
        // result is delivered to the edit screen before saving.
        shadowOf(activity).receiveResult(changeCover, Activity.RESULT_OK, shadowOf(cover).getResultIntent());
        activity.findViewById(R.id.actionButton).performClick();
        Device.idle();

        Map<String, Object> album = (Map<String, Object>) onlyTask("edit_album").get("album");
        assertEquals(url, album.get("cover_photo"));
        // The name was not touched, so the task still carries the current name Lake next to the
        // new cover.
        assertEquals("Lake", album.get("album_name"));
    }

    @Test
    public void withoutChangesSaveJustClosesAndRemovingTheCoverIsAChange() {
        EditAlbumActivity activity = openEditAlbum();
        // A save with nothing changed finishes at once, puts no album in the result and queues no
        // edit_album task.
        activity.findViewById(R.id.actionButton).performClick();
        Device.idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent().getParcelableExtra("album"));
        assertTrue(Db.tasks("edit_album").isEmpty());

        // A second screen on the same album. Removing the cover is the only change here, and it
        // still queues a task.
        activity = openEditAlbum();
        activity.findViewById(R.id.editCover).performClick();
        Device.idle();
        chooseInMenu(app.getString(R.string.menu_remove_cover));
        activity.findViewById(R.id.actionButton).performClick();
        Device.idle();
        Map<String, Object> album = (Map<String, Object>) onlyTask("edit_album").get("album");
        // A removed cover is sent as a placeholder image path, checked only by its name.
        assertTrue(((String) album.get("cover_photo")).contains("placeholder_no_cover"));
    }

    /**
     * Fails unless exactly one task of the type was queued, so none or a duplicate both fail, and
     * returns that task.
     */
    private static Map<String, Object> onlyTask(String type) {
        List<Map<String, Object>> tasks = Db.tasks(type);
        assertEquals(1, tasks.size());
        return tasks.get(0);
    }

    /**
     * The backend removes the tasks it has handled.
     */
    private static void backendTakesTheTasks() {
        // Removes every queued task, not only edit_album ones, then idles so the screen can react
        // to the removal.
        FirebaseDatabase.getInstance().getReference().child("be_action_queue/tasks").removeValue();
        Device.idle();
    }

    /**
     * Taps the item with the given title in the pop-up menu shown.
     */
    private static void chooseInMenu(String title) {
        // Takes the pop-up window shown most recently.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu's list is either found under android.R.id.list or is the content view itself;
        // if it is neither, list stays null and getAdapter throws.
        ListView list = (ListView) popup.getContentView().findViewById(android.R.id.list);
        if (list == null && popup.getContentView() instanceof ListView) {
            list = (ListView) popup.getContentView();
        }
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches on the item's text. Every matching item is clicked, and a title that is not
            // found clicks nothing, so the test fails later.
            if (title.equals(String.valueOf(items.getItem(i)))) {
                list.performItemClick(null, i, items.getItemId(i));
            }
        }
        Device.idle();
    }
}
