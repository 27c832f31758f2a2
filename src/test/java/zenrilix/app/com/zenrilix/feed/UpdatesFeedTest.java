/*
 * Exercises the Updates tab of the main screen against backend data written under updates/<uid>
 * and today_album, then opens its rows. The first test seeds four updates of different types plus
 * an album of the day, waits until the four rows render, checks their texts, section title and
 * read flag, then clicks rows, a user photo and the daily album and inspects the intents they
 * start. The second test signs up a user with no updates and checks the empty screen and its
 * button to Explore. Both go through MainScreen helpers, so only the intents and texts asserted
 * here are relied on.
 */
package zenrilix.app.com.zenrilix.feed;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.ExploreActivity;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.NewProfileActivity;
import zenrilix.app.com.zenrilix.ui.fragments.UpdatesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The Updates tab (UpdatesFragment -> UpdatesLogic): the updates the backend lists under
 * updates/&lt;uid&gt; for the albums the user follows or is invited to, and the album of the day.
 * A tall screen shows the whole list at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class UpdatesFeedTest {

    @Test
    public void updatesTabListsUpdatesByTypeWithAlbumOfTheDayAndOpensThem() {
        User eli = Accounts.signUp("eli");
        User me = Accounts.signUp("dana");
        long now = System.currentTimeMillis();
        String user = "{'object_id':'" + eli.object_id + "','user_name':'eli'}";
        // The day key is formatted with the pattern dMyyyy, so day and month carry no leading
        // zero; it is built from the same now as the updates so the album of the day matches the
        // run's date.
        MainScreen.write("today_album/" + new SimpleDateFormat("dMyyyy").format(new Date(now)) + "/GLOBAL", album("sunset", "Sunset", eli));
        String updates = "updates/" + me.object_id;
        // Two new posts and a posted_by count of 2 are what make this row read as the plural
        // uploaded_photos text for Trip.
        MainScreen.write(updates + "/u1", "{'type':'added_photos','updated_at':" + (now - 1000) + ",'post':{'album':" + album("trip", "Trip", eli)
                + ",'user':" + user + "},'new_posts':{'p1':'file:///pics/p1.jpeg','p2':'file:///pics/p2.jpeg'},'posted_by':{'" + eli.object_id + "':2}}");
        // a new album's update, of the type the adapter reads for it (the queue task's name)
        MainScreen.write(updates + "/u2", "{'type':'new_album','updated_at':" + (now - 2000) + ",'post':{'album':" + album("party", "Party", eli)
                + ",'user':" + user + "}}");
        // An invited update carries its album at top level rather than under post, and its key is
        // the album id with a suffix.
        MainScreen.write(updates + "/trip2_invited", "{'type':'invited','updated_at':" + (now - 3000) + ",'album':" + album("trip2", "Trip 2", eli)
                + ",'user':" + user + ",'album_id':'trip2'}");
        // Type add_photos, unlike the added_photos row above, gives the singular uploaded_photo
        // text and, further down, a click intent of type 1.
        MainScreen.write(updates + "/u4", "{'type':'add_photos','updated_at':" + (now - 4000) + ",'post':{'album':" + album("zoo", "Zoo", eli)
                + ",'user':" + user + "}}");

        MainActivity main = MainScreen.start().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ((View) tabs.getTabAt(MainActivity.UPDATES_POSITION).view).performClick();
        final View feed = MainScreen.page(main, UpdatesFragment.class);
        // The album of the day has no updateText view, so this waits for exactly the four seeded
        // updates; rows come out newest first since updated_at falls by 1000 ms each.
        MainScreen.until(() -> MainScreen.texts(feed, R.id.updateText).size() == 4);

        // Trimmed so only the album name counts, not whitespace around it in the daily album view.
        assertEquals(Arrays.asList("Sunset"), trimmed(MainScreen.texts(feed, R.id.albumName)));
        assertEquals(Arrays.asList(
                "eli " + main.getString(R.string.uploaded_photos, 2) + " " + main.getString(R.string.to_the_album, "Trip"),
                "eli " + main.getString(R.string.create_update),
                "eli " + main.getString(R.string.invite_update),
                "eli " + main.getString(R.string.uploaded_photo) + " " + main.getString(R.string.to_the_album, "Zoo")),
                MainScreen.texts(feed, R.id.updateText));
        assertEquals(1, MainScreen.texts(feed, R.id.title).size());
        // Showing the tab leaves the realtime updates flag of the user set to false.
        assertEquals(false, Db.get("realtime_updates/" + me.object_id + "/updates"));

        List<View> rows = MainScreen.views(feed, R.id.picsFrameLayout);
        // Cleared here so each started() check below sees what the following click opens.
        MainScreen.forgetStarted(main);
        rows.get(0).performClick();
        Intent photos = MainScreen.started(main, NewAlbumPageActivity.class);
        assertEquals("trip", ((Posts) photos.getParcelableExtra("post_to_view")).album.object_id);
        // The added_photos row opens the album page with type 0 and needs no update id.
        assertEquals(0, photos.getIntExtra("type", -1));
        rows.get(3).performClick();
        Intent addPhotos = MainScreen.started(main, NewAlbumPageActivity.class);
        assertEquals("zoo", ((Posts) addPhotos.getParcelableExtra("post_to_view")).album.object_id);
        assertEquals(1, addPhotos.getIntExtra("type", -1));
        // The add_photos row also passes its update key, u4, and the section title it sits under.
        assertEquals("u4", addPhotos.getStringExtra("object_id_extra"));
        assertEquals(MainScreen.texts(feed, R.id.title).get(0), addPhotos.getStringExtra("section_name_extra"));

        MainScreen.views(feed, R.id.userPhoto).get(0).performClick();
        Intent profile = MainScreen.started(main, NewProfileActivity.class);
        assertEquals(eli.object_id, ((User) profile.getParcelableExtra("profile_user_id")).object_id);
        MainScreen.views(feed, R.id.daily_album_layout).get(0).performClick();
        Intent daily = MainScreen.started(main, NewAlbumPageActivity.class);
        assertEquals("sunset", ((Posts) daily.getParcelableExtra("post_to_view")).album.object_id);
        assertEquals("daily album", daily.getStringExtra("enter_from"));
    }

    @Test
    public void noUpdatesShowsEmptyFeedThatOpensExplore() {
        Accounts.signUp("dana");
        MainActivity main = MainScreen.start().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ((View) tabs.getTabAt(MainActivity.UPDATES_POSITION).view).performClick();
        final View feed = MainScreen.page(main, UpdatesFragment.class);
        MainScreen.until(() -> MainScreen.views(feed, R.id.emptyScreenHeadline).size() == 1);

        assertEquals(main.getString(R.string.empty_feed_headling), MainScreen.texts(feed, R.id.emptyScreenHeadline).get(0));
        assertEquals(0, MainScreen.views(feed, R.id.updateText).size());
        MainScreen.forgetStarted(main);
        MainScreen.views(feed, R.id.actionButton).get(0).performClick();
        assertNotNull(MainScreen.started(main, ExploreActivity.class));
    }

    /**
     * Single-quoted JSON for a public album by creator, with empty cover and caption and fixed
     * timestamps of 1000, reused for every album above.
     */
    private static String album(String id, String name, User creator) {
        return "{'object_id':'" + id + "','album_name':'" + name + "','privacy_status':'PUBLIC','created_user_id':'" + creator.object_id
                + "','created_user':{'object_id':'" + creator.object_id + "','user_name':'" + creator.user_name
                + "'},'cover_photo':'','caption':'','people_joined':1,'created_at':1000,'updated_at':1000}";
    }

    /**
     * Trims in place and returns the same list, so the caller's list is changed too.
     */
    private static List<String> trimmed(List<String> texts) {
        for (int i = 0; i < texts.size(); i++) {
            texts.set(i, texts.get(i).trim());
        }
        return texts;
    }
}
