package zenrilix.app.com.zenrilix.albumPage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.ui.AlbumSelectionActivity;
import zenrilix.app.com.zenrilix.ui.FragmentHolderActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.ShareStoryActivity;
import zenrilix.app.com.zenrilix.ui.fragments.MyStoriesFragment;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.createAlbum;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.settle;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.texts;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.uploadPost;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.waitFor;
import static zenrilix.app.com.zenrilix.albumPage.PostsBrowserTest.albumPage;
import static zenrilix.app.com.zenrilix.albumPage.PostsBrowserTest.text;

/**
 * Making a story from an album's photos (the album page's add button), and the list of
 * my stories (the drawer's My Stories).
 */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

    /**
     * Taps the album page's add button and opens the story creator it starts, once its grid has
     * loaded.
     */
    static AlbumSelectionActivity storyCreator(NewAlbumPageActivity page, final int photos) throws Exception {
        // The page only queues the creator's intent. getNextStartedActivity removes it from the
        // shadow's queue, so the creator is built here by hand.
        page.findViewById(R.id.addActionButton).performClick();
        AlbumSelectionActivity creator = Robolectric.buildActivity(AlbumSelectionActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        final RecyclerView grid = (RecyclerView) creator.findViewById(R.id.feedList);
        // If the count never matches, waitFor gives up after about five seconds without failing.
        // The creator is still returned, and a later step fails instead.
        waitFor(() -> grid.getAdapter().getItemCount() == photos);
        return creator;
    }

    /**
     * findViewHolderForAdapterPosition is null for a cell that is not laid out, so this only taps
     * cells that are on screen.
     */
    static void tap(AlbumSelectionActivity creator, int position) {
        RecyclerView grid = (RecyclerView) creator.findViewById(R.id.feedList);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail).performClick();
    }

    @Test
    public void storyOfChosenPhotosIsSavedAndShared() throws Exception {
        User dana = Accounts.signUp("dana");
        Album album = createAlbum("Trip", "PUBLIC");
        Posts first = uploadPost(album, "first");
        Posts second = uploadPost(album, "second");
        uploadPost(album, "third");

        // Three uploaded posts give a grid of three photos. The assertions below expect positions
        // 1 and 2 to hold the second and first posts, so the third post sits at position 0.
        AlbumSelectionActivity creator = storyCreator(albumPage(album, 4), 3);
        tap(creator, 1);
        assertEquals("1 photo selected", text(creator, R.id.galleryText));
        tap(creator, 2);
        assertEquals("2 photos selected", text(creator, R.id.galleryText));
        creator.findViewById(R.id.doneTitle).performClick();
        settle();

        // the story holds the two chosen posts, and it is in my stories
        Map<?, ?> stories = (Map<?, ?>) Db.get("stories/" + album.object_id);
        // stories/<album id> holds one child per story, keyed by a generated id, so after one save
        // there is exactly one key.
        assertEquals(1, stories.size());
        String story = (String) stories.keySet().iterator().next();
        Map<?, ?> posts = (Map<?, ?>) stories.get(story);
        assertEquals(2, posts.size());
        assertEquals("first", ((Map<?, ?>) posts.get(first.object_id)).get("caption"));
        assertEquals("second", ((Map<?, ?>) posts.get(second.object_id)).get("caption"));
        // The my_stories copy is keyed by the creator's user id and then the same story id, with
        // the album and creator embedded.
        assertEquals("Trip", Db.get("my_stories/" + dana.object_id + "/" + story + "/album/album_name"));
        assertEquals("dana", Db.get("my_stories/" + dana.object_id + "/" + story + "/creator/user_name"));
        // The stored creation time reads back as a Long, as a numeric value does from this
        // database.
        assertTrue(Db.get("my_stories/" + dana.object_id + "/" + story + "/created_at") instanceof Long);

        // then the share screen for that story; its link goes out through the chooser
        assertTrue(creator.isFinishing());
        // Saving finishes the creator and queues the share screen for the new story.
        Intent ready = shadowOf(creator).getNextStartedActivity();
        assertEquals(ShareStoryActivity.class.getName(), ready.getComponent().getClassName());
        ShareStoryActivity share = Robolectric.buildActivity(ShareStoryActivity.class, ready).setup().get();
        share.findViewById(R.id.otherShare).performClick();
        // The share button wraps its send intent in a chooser, and the text travels as EXTRA_TEXT
        // of the inner intent stored under EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The link is built from the story id and the album id.
        String link = "https://photoalbums.example/story?story_id=" + story + "&album_id=" + album.object_id;
        assertEquals("Check out this cool story\n" + link,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aStoryNeedsAtLeastOnePhoto() throws Exception {
        Accounts.signUp("dana");
        Album album = createAlbum("Trip", "PUBLIC");
        uploadPost(album, "first");

        // The single post gives a grid of one photo.
        AlbumSelectionActivity creator = storyCreator(albumPage(album, 2), 1);
        // choosing a photo and un-choosing it again leaves none
        tap(creator, 0);
        tap(creator, 0);
        assertEquals("Choose photos for your story", text(creator, R.id.galleryText));
        creator.findViewById(R.id.doneTitle).performClick();
        settle();

        // Nothing may be written or started: a null stories node means no story was saved for any
        // album.
        assertEquals("Select at least one photo", ShadowToast.getTextOfLatestToast());
        assertNull(Db.get("stories"));
        assertNull(shadowOf(creator).getNextStartedActivity());
    }

    @Test
    public void myStoriesListsMyStoriesAndOpensTheirLinks() throws Exception {
        Accounts.signUp("dana");
        Album album = createAlbum("Trip", "PUBLIC");
        Posts post = uploadPost(album, "first");
        // a story as the story creator saves it
        HashMap<String, Object> chosen = new HashMap<>();
        chosen.put(post.object_id, post);
        // A one-element array lets the anonymous listener hand back the story id, since local
        // variables it captures must be effectively final.
        final String[] story = {""};
        // The story is saved straight through FirebaseUtils, skipping the creator screen.
        FirebaseUtils.saveNewStory(album, chosen, new GetStringListener() {
            @Override
            public void done(String storyId) {
                story[0] = storyId;
            }
        });
        settle();

        // A bare Activity plays the drawer: callFragmentHolder only needs a context to start
        // FragmentHolderActivity with the fragment's tag.
        Activity drawer = Robolectric.buildActivity(Activity.class).setup().get();
        ZenrilixUtils.callFragmentHolder(drawer, MyStoriesFragment.TAG);
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class,
                shadowOf(drawer).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) holder.findViewById(R.id.feedList);
        waitFor(() -> texts(list).contains("Trip"));

        // rows scrolls to every row in turn and records "?" for a row that is still not laid out,
        // so the row count is checked even for off-screen rows.
        List<String> rows = AlbumData.rows(list);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.toString(), rows.get(0).startsWith("Trip"));
        // Tapping a story's cover starts an ACTION_VIEW intent carrying the same link that the
        // share screen sends.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.coverPhoto).performClick();
        Intent open = shadowOf(holder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://photoalbums.example/story?story_id=" + story[0] + "&album_id=" + album.object_id,
                open.getDataString());
    }
}
