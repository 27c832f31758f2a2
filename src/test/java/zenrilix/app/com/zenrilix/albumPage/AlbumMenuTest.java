/*
 * Drives the album menu as a signed-in user reaches it: each test signs up users through Accounts,
 * builds albums with AlbumData, opens the menu through albumMenu, taps one of its rows and checks
 * either what the app wrote to the database or the intent the menu started. Accounts.signUp leaves
 * the last user signed up as the active one, so the order of sign-ups and createAlbum calls
 * decides whose album the menu shows and whether the viewer owns it.
 */
package zenrilix.app.com.zenrilix.albumPage;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.EditAlbumActivity;
import zenrilix.app.com.zenrilix.ui.MenuActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.ReportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.createAlbum;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.settle;
import static zenrilix.app.com.zenrilix.albumPage.PostsBrowserTest.text;

/**
 * The album menu, opened from the album page's more button.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumMenuTest {

    /**
     * Opens the album page and taps its more button; returns the menu it starts.
     */
    static MenuActivity albumMenu(Album album) {
        NewAlbumPageActivity page = AlbumPageTest.openAlbum(album);
        settle();
        // Robolectric does not start the next activity by itself, so the intent the more button
        // started is taken from the page's shadow and built here with a full lifecycle, giving the
        // menu exactly the extras the page put in.
        page.findViewById(R.id.more_button).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        // Lets the menu's own reads come back before the tests look at it, so texts such as Follow
        // album or Unfollow album reflect what is stored.
        settle();
        return menu;
    }

    @Test
    public void followingAnAlbumFromItsPage() throws Exception {
        // eli signs up and owns the album; dana signs up last, so she is the active user opening
        // the menu of someone else's album.
        Accounts.signUp("eli");
        Album album = createAlbum("Trip", "PUBLIC");
        User dana = Accounts.signUp("dana");

        MenuActivity menu = albumMenu(album);
        assertEquals("Follow album", text(menu, R.id.followAlbumText));
        menu.findViewById(R.id.followAlbumLayout).performClick();
        settle();

        // The tap finishes the menu and stores the follower under albums_followers/<album>/<user>,
        // with her user name.
        assertTrue(menu.isFinishing());
        assertEquals("dana", Db.get("albums_followers/" + album.object_id + "/" + dana.object_id + "/user_name"));

        // the next time the menu offers to unfollow, which removes the follower
        menu = albumMenu(album);
        assertEquals("Unfollow album", text(menu, R.id.followAlbumText));
        menu.findViewById(R.id.followAlbumLayout).performClick();
        settle();
        // Unfollowing removes the whole follower node, so the read comes back null.
        assertNull(Db.get("albums_followers/" + album.object_id + "/" + dana.object_id));
    }

    @Test
    public void addingToAndRemovingFromMyProfileQueueTasks() throws Exception {
        Accounts.signUp("eli");
        Album album = createAlbum("Trip", "PUBLIC");
        User dana = Accounts.signUp("dana");

        MenuActivity menu = albumMenu(album);
        assertEquals("Add album to profile", text(menu, R.id.addAlbumText));
        menu.findViewById(R.id.addAlbumLayout).performClick();
        settle();
        // The tap is checked through the queue the backend reads: exactly one add_album_to_profile
        // task, carrying the album and who sent it.
        List<Map<String, Object>> added = Db.tasks("add_album_to_profile");
        assertEquals(1, added.size());
        assertEquals(album.object_id, ((Map<?, ?>) added.get(0).get("album")).get("object_id"));
        assertEquals("dana", ((Map<?, ?>) added.get(0).get("who_sent")).get("user_name"));

        // once the backend has put the album in her albums, the menu removes it
        Db.put("my_albums/" + dana.object_id + "/" + album.object_id + "/updated_at", 1500000000000L);
        menu = albumMenu(album);
        assertEquals("Remove album from profile", text(menu, R.id.addAlbumText));
        menu.findViewById(R.id.addAlbumLayout).performClick();
        settle();
        // Removing also goes through the queue, as one remove_album_from_profile task for the same
        // album.
        assertEquals(1, Db.tasks("remove_album_from_profile").size());
        assertEquals(album.object_id, ((Map<?, ?>) Db.tasks("remove_album_from_profile").get(0).get("album")).get("object_id"));
    }

    @Test
    public void ownerEditsTheAlbumOthersReportIt() throws Exception {
        Accounts.signUp("eli");
        Album elis = createAlbum("Trip", "PUBLIC");
        Accounts.signUp("dana");
        // danas is created after dana signs up, so it is hers, while elis stays eli's and is
        // opened by dana as another user's album.
        Album danas = createAlbum("Home", "PRIVATE");

        MenuActivity own = albumMenu(danas);
        // In the owner's menu edit is shown and report hidden; the edit intent carries the whole
        // album as a Parcelable extra.
        assertEquals(View.VISIBLE, own.findViewById(R.id.editAlbum).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.reportLayout).getVisibility());
        own.findViewById(R.id.editAlbum).performClick();
        Intent edit = shadowOf(own).getNextStartedActivity();
        assertEquals(EditAlbumActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(danas.object_id, ((Album) edit.getParcelableExtra("album")).object_id);

        MenuActivity others = albumMenu(elis);
        // For another user's album edit is hidden, and report starts ReportActivity with only the
        // album's id as a String extra.
        assertEquals(View.GONE, others.findViewById(R.id.editAlbum).getVisibility());
        others.findViewById(R.id.reportLayout).performClick();
        Intent report = shadowOf(others).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(elis.object_id, report.getStringExtra("album"));
    }
}
