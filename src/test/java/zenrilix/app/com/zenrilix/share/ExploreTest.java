/*
 * Runs the explore and search screens under Robolectric with a signed-up account and checks four
 * things: the trending albums read from the database, the users and albums search results answered
 * from a JSON file, the pages those results open, and the suggestions list surviving recreation.
 * Before each test, StandIns is started with the file in the cache dir, and it is stopped after.
 * write() fills the file before any text is typed. Results arrive after posted or delayed work, so
 * each UI step is followed by idling or advancing the main looper, or by polling with
 * StandIns.await. The helpers reach tab pages through SearchMainFragment's child fragments and
 * force a fixed layout so rows have view holders.
 */
package zenrilix.app.com.zenrilix.share;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.Host;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.ExploreActivity;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.NewProfileActivity;
import zenrilix.app.com.zenrilix.ui.fragments.ExploreSuggestionsFragment;
import zenrilix.app.com.zenrilix.ui.fragments.SearchMainFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Explore and search: the search screen opened from the main screen, its suggestions, and the
 * USERS and ALBUMS results that the Algolia stand-in answers from its data file.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /**
     * Search data for the current test, rewritten by write(); its path is set again in each setup.
     */
    private File algoliaData;

    @Before
    public void startStandIns() throws Exception {
        // Tests write this file only after StandIns has started, so each test sets its own
        // results.
        algoliaData = new File(RuntimeEnvironment.getApplication().getCacheDir(), "algolia.json");
        StandIns.start(algoliaData);
    }

    @After
    public void stopStandIns() {
        // Stopping after every test lets the next setup start again from nothing.
        StandIns.stop();
    }

    @Test
    public void searchFromMainScreenListsMatchesAndOpensThem() throws Exception {
        User me = Accounts.signUp("dana");
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("explore_albums/a7").setValue(album("a7", "City lights"));
        // The flag starts as true so the later assertion can show that opening search set it to
        // false.
        db.child("realtime_updates").child(me.object_id).child("explore_albums").setValue(true);
        // Typing "su" matches only "Summer trip" and "sunny", so each tab shows the attribution
        // row plus one match, two rows in all.
        write("{\"albums\": [{\"album_name\": \"Summer trip\", \"object_id\": \"a1\"}, {\"album_name\": \"Winter\", \"object_id\": \"a2\"}],"
                + " \"users\": [{\"user_name\": \"sunny\", \"object_id\": \"u1\", \"profile_pic\": \"\"}, {\"user_name\": \"bob\", \"object_id\": \"u2\", \"profile_pic\": \"\"}]}");
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent starts whatever the manifest marks as the launcher; the cast checks
        // that it is MainActivity.
        MainActivity main = (MainActivity) Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        main.findViewById(R.id.searchLayout).performClick();
        // Idling runs the posted work, including the database write that resets the realtime flag
        // checked next.
        shadowOf(getMainLooper()).idle();

        assertEquals(false, Db.get("realtime_updates/" + me.object_id + "/explore_albums"));
        // Robolectric only records the started intent, so the test builds ExploreActivity from it
        // by hand.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), opened.getComponent().getClassName());
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class, opened).setup().get();
        // Advancing the clock 100 ms lets delayed loading fill the trending list from
        // explore_albums.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView trending = explore.findViewById(R.id.trendings);
        assertEquals("City lights", text(trending, 0, R.id.album_name));

        EditText search = explore.findViewById(R.id.search_widget);
        search.setText("s");
        // Text is set one letter at a time, as typing gives it; the next test covers two letters
        // in one change.
        search.setText("su");
        shadowOf(getMainLooper()).idle();
        // The results fragment is found by its tag; a null here would mean typing never added it.
        final SearchMainFragment results = (SearchMainFragment) explore.getSupportFragmentManager().findFragmentByTag(SearchMainFragment.TAG);
        assertNotNull(results);
        final RecyclerView users = list(results, 0);
        final RecyclerView albums = list(results, 1);
        // The adapters are set only once both answers arrive, so the test polls instead of idling
        // once.
        StandIns.await("search results", () -> users.getAdapter() != null && albums.getAdapter() != null);

        // the first row of each list is the search provider's attribution
        assertEquals(2, users.getAdapter().getItemCount());
        // Row 1 is the only match; "bob" is filtered out by "su".
        assertEquals("sunny", text(users, 1, R.id.user_name));
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("Summer trip", text(albums, 1, R.id.albumName));

        // Tapping a user row starts NewProfileActivity with the whole User parcelled, and its
        // object_id comes from the JSON row u1.
        users.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.search_item).performClick();
        Intent profile = shadowOf(explore).getNextStartedActivity();
        assertEquals(NewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1", ((User) profile.getParcelableExtra("profile_user_id")).object_id);

        // Tapping an album row wraps the album in a Posts for NewAlbumPageActivity, keeping the id
        // a1.
        albums.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bestAlbumRow).performClick();
        Intent albumPage = shadowOf(explore).getNextStartedActivity();
        assertEquals(NewAlbumPageActivity.class.getName(), albumPage.getComponent().getClassName());
        assertEquals("a1", ((Posts) albumPage.getParcelableExtra("post_to_view")).album.object_id);
    }

    @Test
    public void searchWithNoMatchOrFailedIndexShowsEmptyLists() throws Exception {
        Accounts.signUp("dana");
        // the albums index has no match; the users index is missing, so that query fails
        write("{\"albums\": [{\"album_name\": \"Winter\", \"object_id\": \"a2\"}]}");
        // Built directly, without a launching intent, so the main screen is skipped.
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();

        EditText search = explore.findViewById(R.id.search_widget);
        // two letters at once, as a paste gives them
        search.setText("zq");
        shadowOf(getMainLooper()).idle();
        SearchMainFragment results = (SearchMainFragment) explore.getSupportFragmentManager().findFragmentByTag(SearchMainFragment.TAG);
        final View usersEmpty = emptyLayout(results, 0);
        final View albumsEmpty = emptyLayout(results, 1);
        // A failed users query and an empty albums answer must both end on their tab's empty
        // layout.
        StandIns.await("empty results", () -> usersEmpty.getVisibility() == View.VISIBLE && albumsEmpty.getVisibility() == View.VISIBLE);

        assertEquals(explore.getString(R.string.empty_search_users), ((TextView) usersEmpty.findViewById(R.id.emptyScreenText)).getText().toString());
        assertEquals(explore.getString(R.string.empty_search_albums), ((TextView) albumsEmpty.findViewById(R.id.emptyScreenText)).getText().toString());
        // The empty layout and the results list share a parent, and showing the first hides the
        // second.
        assertEquals(View.GONE, ((View) usersEmpty.getParent()).findViewById(R.id.searchResults).getVisibility());
    }

    @Test
    public void turningTheScreenKeepsOneSuggestionsList() throws Exception {
        Accounts.signUp("dana");
        FirebaseDatabase.getInstance().getReference().child("explore_albums/a7").setValue(album("a7", "City lights"));
        ActivityController<ExploreActivity> controller = Robolectric.buildActivity(ExploreActivity.class).setup();
        // The first instance loads its suggestions before the recreate.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        // recreate() works like a screen turn: the fragment manager restores the old fragments, so
        // the activity must not add a second suggestions fragment.
        ExploreActivity explore = controller.recreate().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        int suggestions = 0;
        for (Fragment fragment : explore.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ExploreSuggestionsFragment) suggestions++;
        }
        assertEquals(1, suggestions);
        // The restored fragment still lists the album written before the recreate.
        assertEquals("City lights", text((RecyclerView) explore.findViewById(R.id.trendings), 0, R.id.album_name));
    }

    private void write(String json) throws Exception {
        // Overwrites the whole file in UTF-8, so the last write wins.
        Files.write(algoliaData.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Map written under explore_albums; only object_id and album_name are asserted, and the other
     * fields fill out the record.
     */
    private static Map<String, Object> album(String id, String name) {
        Map<String, Object> album = new HashMap<>();
        album.put("object_id", id);
        album.put("album_name", name);
        album.put("privacy_status", "PUBLIC");
        album.put("created_user_id", "someone");
        album.put("cover_photo", "");
        return album;
    }

    /**
     * The results list of the tab at the position (0 USERS, 1 ALBUMS), once its page is shown.
     */
    private static RecyclerView list(SearchMainFragment results, int tab) {
        // Advancing 50 ms lets the pager attach the tab pages, so getView() is not null. The index
        // assumes getFragments() lists pages in tab order.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        Fragment page = results.getChildFragmentManager().getFragments().get(tab);
        return page.getView().findViewById(R.id.searchResults);
    }

    private static View emptyLayout(SearchMainFragment results, int tab) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return results.getChildFragmentManager().getFragments().get(tab).getView().findViewById(R.id.emptyLayout);
    }

    private static String text(RecyclerView list, int position, int id) {
        // Rows get view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null and the cast line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
