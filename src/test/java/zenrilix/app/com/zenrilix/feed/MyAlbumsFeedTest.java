package zenrilix.app.com.zenrilix.feed;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;
import zenrilix.app.com.zenrilix.ui.fragments.MyAlbumsFragment;

import static org.junit.Assert.assertEquals;

/**
 * The My Albums tab (MyAlbumsFragment -> MyAlbumsConnector -> MyAlbumsLogic): the user's albums
 * as the backend lists them under my_albums/&lt;uid&gt;, its SQLite cache, refresh and empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAlbumsFeedTest {

    @Test
    public void listsMyAlbumsNewestFirstCachesThemAndOpensAlbum() {
        User me = Accounts.signUp("dana");
        MainScreen.album(me, "trip", "Trip", 1000, 1);
        MainScreen.album(me, "beach", "Beach", 2000, 3);
        MainScreen.write("my_albums/" + me.object_id + "/beach/text", "beach_post");

        MainActivity main = MainScreen.start().get();
        final View feed = MainScreen.page(main, MyAlbumsFragment.class);
        MainScreen.until(() -> MainScreen.texts(feed, R.id.album_name).size() == 2);

        assertEquals(Arrays.asList("Beach", "Trip"), MainScreen.texts(feed, R.id.album_name));
        String info = main.getString(R.string.creator_text, main.getString(R.string.you_lable)) + " | " + main.getString(R.string.just_photos, 3);
        MainScreen.until(() -> MainScreen.texts(feed, R.id.albumInfo).contains(info));
        assertEquals(false, Db.get("realtime_updates/" + me.object_id + "/my_albums"));
        MainScreen.until(() -> cachedAlbums().size() == 2);
        assertEquals(Arrays.asList("Beach", "Trip"), cachedAlbums());

        MainScreen.forgetStarted(main);
        MainScreen.views(feed, R.id.album_name).get(0).performClick();
        Intent album = MainScreen.started(main, NewAlbumPageActivity.class);
        assertEquals("beach", ((Posts) album.getParcelableExtra("post_to_view")).album.object_id);
        assertEquals("my albums", album.getStringExtra("enter_from"));
        assertEquals("beach_post", album.getStringExtra("section_name_extra"));
    }

    @Test
    public void pullToRefreshAndBackendFlagBringNewAlbums() {
        User me = Accounts.signUp("dana");
        MainScreen.album(me, "trip", "Trip", 1000, 1);
        MainActivity main = MainScreen.start().get();
        final View feed = MainScreen.page(main, MyAlbumsFragment.class);
        MainScreen.until(() -> MainScreen.texts(feed, R.id.album_name).size() == 1);

        MainScreen.album(me, "party", "Party", 3000, 2);
        MainScreen.pullDown(main, feed.findViewById(R.id.swipe_container));
        MainScreen.until(() -> MainScreen.texts(feed, R.id.album_name).size() == 2);
        assertEquals(Arrays.asList("Party", "Trip"), MainScreen.texts(feed, R.id.album_name));

        MainScreen.album(me, "zoo", "Zoo", 4000, 2);
        MainScreen.write("realtime_updates/" + me.object_id + "/my_albums", true);
        MainScreen.until(() -> MainScreen.texts(feed, R.id.album_name).size() == 3);
        assertEquals(Arrays.asList("Zoo", "Party", "Trip"), MainScreen.texts(feed, R.id.album_name));
    }

    @Test
    public void scrollingDownLoadsTheNextPageOfTwenty() {
        User me = Accounts.signUp("dana");
        for (int i = 1; i <= 25; i++) {
            MainScreen.album(me, "album" + i, "Album " + i, 1000 + i, 1);
        }
        MainActivity main = MainScreen.start().get();
        final View feed = MainScreen.page(main, MyAlbumsFragment.class);
        final RecyclerView list = feed.findViewById(R.id.feedList);
        MainScreen.until(() -> MainScreen.texts(feed, R.id.album_name).contains("Album 25"));

        final Set<String> seen = new LinkedHashSet<>();
        MainScreen.until(() -> {
            list.scrollBy(0, list.getHeight() / 2);
            seen.addAll(MainScreen.texts(feed, R.id.album_name));
            return seen.contains("Album 1");
        });
        List<String> expected = new ArrayList<>();
        for (int i = 25; i >= 1; i--) {
            expected.add("Album " + i);
        }
        assertEquals(expected, new ArrayList<>(seen));
        // the 25 albums, each once, and the end-of-feed row
        assertEquals(26, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyMyAlbumsShowsExampleThatStartsCreateAlbum() {
        Accounts.signUp("dana");
        MainActivity main = MainScreen.start().get();
        final View feed = MainScreen.page(main, MyAlbumsFragment.class);
        MainScreen.until(() -> MainScreen.views(feed, R.id.switcher).size() == 1);
        assertEquals(0, MainScreen.views(feed, R.id.album_name).size());

        MainScreen.forgetStarted(main);
        MainScreen.views(feed, R.id.switcher).get(0).performClick();
        Intent create = MainScreen.started(main, UploadProcessActivity.class);
        assertEquals(true, create.getBooleanExtra("is_create_album", false));
        assertEquals("example_albums", create.getStringExtra("enter_from"));
    }

    /**
     * The album names of the cached My Albums feed (SQLite zenrilix_offline), in stored order.
     */
    private static List<String> cachedAlbums() {
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("ZenrilixAlbums.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT album_name FROM zenrilix_offline ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return names;
    }
}
