/*
 * Shows an album's posts in a two-column grid so the user can pick photos and save them as a new
 * story. onCreate binds the views, builds the grid and adapter over the shared feedItems list, and
 * asks AlbumLogic for the first page. showOtherPosts takes each loaded page: it strips the
 * trailing loading and blank placeholders, appends the posts and refreshes the adapter, while
 * nextPage re-adds the loading placeholder before asking for more. Tapping the done title saves
 * the adapter's selected map through FirebaseUtils and, once a story id comes back, opens the
 * share screen after a short pause. Item clicks rewrite the caption from the selection count.
 */
package zenrilix.app.com.zenrilix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.AlbumSelectionAdapter;
import zenrilix.app.com.zenrilix.albumPage.IAlbumView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.fireBase.AlbumLogic;
import zenrilix.app.com.zenrilix.listeneres.AlbumAdapterInterface;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class AlbumSelectionActivity extends ZenrilixActivity implements IAlbumView, View.OnClickListener, AlbumAdapterInterface {

    /**
     * Grid column count; the span lookup's full-width value of 2 matches it, so a full-width item
     * fills exactly one row.
     */
    public static final int NUM_OF_PICS_IN_A_ROW = 2;
    private RecyclerView feedList;
    private GridLayoutManager layoutManager;
    private AlbumLogic logic;
    AlbumSelectionAdapter gridAdapter;
    private Album album;
    private FontableTextView galleryText;
    private Toolbar toolbar;
    private String TAG = AlbumSelectionActivity.class.getSimpleName();

    /**
     * Backing list handed to the adapter and read by the span lookup; the placeholder helpers only
     * look at its last element, so placeholders must stay at the end.
     */
    private ArrayList<FeedItem> feedItems = new ArrayList<>();
    private ImageView closeAlbum;
    private FontableTextView doneTitle;

    /**
     * overridePendingTransition is called right after finish so the screen leaves with a
     * slide-down animation instead of the default one.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_down);
    }

    /**
     * The span lookup reads item types from feedItems by position, so it must stay in step with
     * what the adapter shows; the loading placeholder is added before the adapter is set so the
     * first draw shows a loading row while the first page is queried.
     */
    private void setFeedList(boolean firstLoad) {

        layoutManager = new GridLayoutManager(this, NUM_OF_PICS_IN_A_ROW);
        feedList.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Full-width item types span the whole row
                if (feedItems.get(position).getType() == 4
                        || feedItems.get(position).getType() == 2
                        || feedItems.get(position).getType() == 14
                        || feedItems.get(position).getType() == 15
                        || feedItems.get(position).getType() == 11) {
                    // Returning the full column count makes the item take a whole row; for
                    // example, a type 11 header at position 3 takes both cells, and the next photo
                    // starts a new row.
                    return 2;
                } else if (feedItems.get(position).getType() == 0) {
                    return 1;
                }
                return 1;
            }
        });

        addLoadMore();
        gridAdapter = new AlbumSelectionAdapter(this, feedItems, 0, TAG, 10, true, this, "");
        gridAdapter.setAlbum(album);

        feedList.setAdapter(gridAdapter);

        // Tapping the toolbar scrolls the grid back to the first item.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedList.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Appends a type 2 loading placeholder, which the span lookup draws full width; removeLoadMore
     * only removes it while it is still the last item.
     */
    private void addLoadMore(){
        FeedItem loadMore = new FeedItem(2);
        feedItems.add(loadMore);
    }

    /**
     * Only the last element is checked; on an empty list, or when the last item has another type,
     * nothing is removed.
     */
    private void removeLoadMore(){
        if (feedItems.size() > 0 && feedItems.get(feedItems.size() -1).getType() == 2){
            feedItems.remove(feedItems.size() -1);
        }
    }

    /**
     * A type 5 item is a blank single cell, used to fill out a half-empty row.
     */
    private void addBlankPost(){
        FeedItem loadMore = new FeedItem(5);
        feedItems.add(loadMore);
    }

    private void removeBlankPost(){
        if (feedItems.size() > 0 && feedItems.get(feedItems.size() -1).getType() == 5){
            feedItems.remove(feedItems.size() -1);
        }
    }

    @Override
    public void showOtherPosts(final ArrayList<FeedItem> albumsPosts, final boolean isFinalPage, final boolean addMiniSectionHeader) {

        // The list is changed and the adapter notified on the main thread, which RecyclerView
        // requires whatever thread the page arrived on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Placeholders are stripped before the new posts are appended so they don't end up
                // in the middle of the grid.
                removeLoadMore();
                removeBlankPost();

                /**Success loading a new page!*/
                if (albumsPosts != null) {
                    // The header is only added when the page has posts, so an empty page adds
                    // nothing.
                    if (addMiniSectionHeader && albumsPosts.size() > 0) {
                        final FeedItem miniSectionHeader = new FeedItem(11);
                        miniSectionHeader.setSectionName("Rest of the album");
                        // Parity of the cleaned list tells whether the last row is full. For
                        // example, with 5 items the last row holds one cell, so a blank item is
                        // put first to complete it, and the full-width header then starts a new
                        // row; with 4 items the header goes straight in. The caller's list is
                        // changed in place.
                        if (feedItems.size() % 2 == 0) {
                            albumsPosts.add(0, miniSectionHeader);
                        } else {
                            FeedItem blankItem = new FeedItem(5);
                            albumsPosts.add(0, blankItem);
                            albumsPosts.add(1, miniSectionHeader);
                        }
                    }
                    if (albumsPosts.size() > 0) {
                        feedItems.addAll(albumsPosts);
                    }
                    // On success, loading is always stopped, and the adapter is also told there
                    // are no more pages when this was the final one.
                    if (isFinalPage) {
                        ((AlbumSelectionAdapter) feedList.getAdapter()).noMorePages();
                    }
                    ((AlbumSelectionAdapter) feedList.getAdapter()).stopLoading();
                }
                /**Error loading a new page!*/
                else {
                    // A null list means the load failed; unless it was the final page, loading
                    // stops so the next page can be requested again.
                    if (!isFinalPage) {
                        ((AlbumSelectionAdapter) feedList.getAdapter()).stopLoading();
                    }
                    else {
                        ((AlbumSelectionAdapter) feedList.getAdapter()).noMorePages();
                        /**check if really nothing is here*/
                        if (feedItems.size() == 0) {
                            // Type 15 is a full-width "no posts" item; it is added only when a
                            // failed final load leaves the list completely empty.
                            FeedItem noPost = new FeedItem(15);
                            feedItems.add(noPost);
                        }
                    }
                }
                // One full refresh covers both the removed placeholders and the added items, since
                // the list is edited directly.
                feedList.getAdapter().notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Paired with browsingDuration(false) in onResume, so the flag flips each time the screen
        // is hidden or shown.
        ZenrilixApplication.analytics.browsingDuration(true);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_selection_layout);
        feedList =  findViewById(R.id.feedList);
        galleryText = findViewById(R.id.galleryText);
        toolbar = findViewById(R.id.toolbar);
        doneTitle =  findViewById(R.id.doneTitle);
        doneTitle.setOnClickListener(this);
        closeAlbum =  findViewById(R.id.closeAlbum);
        closeAlbum.setOnClickListener(this);

        // getParcelableExtra returns null if the "album" extra is missing; the same album goes to
        // the adapter, the logic and the save call.
        album = getIntent().getParcelableExtra("album");

        // The adapter must be set before the first query, because showOtherPosts casts
        // feedList.getAdapter() and would fail if it were still unset.
        setFeedList(true);
        logic = new AlbumLogic(this, 0, "", album, "", "", "");
        logic.queryNextPage();

        // The tutorial overlay is shown only when the preference asks for it; its button clears
        // the flag and slides it out.
        if(PreferencesUtils.needToShowSelectionScreenTutorial(this)) {
            final LinearLayout tutorial = findViewById(R.id.tutorial);
            tutorial.setVisibility(View.VISIBLE);
            LinearLayout actionButton =  findViewById(R.id.actionButton);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesUtils.savePreferences("need_to_show_selection_tut", false);
                    Animation animation = AnimationUtils.loadAnimation(AlbumSelectionActivity.this, R.anim.slide_out);
                    animation.setDuration(300);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The view is hidden only at the end of the 300 ms slide-out, so it
                            // doesn't vanish before the animation plays.
                            tutorial.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    tutorial.startAnimation(animation);
                }
            });
        }
    }

    /**
     * Shows the saving overlay and saves the adapter's selected posts with the album. A non-empty
     * story id logs analytics with the selection count, swaps the progress bar for a tick, and
     * opens the share screen after 500 ms. A null or empty id swaps the progress bar for a retry
     * icon, and the overlay stays visible.
     */
    private void setSavingCallback(){
        final RelativeLayout rl =  findViewById(R.id.savingStory);
        rl.setVisibility(View.VISIBLE);
        final ProgressBar loadingDialog =  findViewById(R.id.loadingDialog);

        FirebaseUtils.saveNewStory(album, gridAdapter.getSelectedMap(), new GetStringListener() {
            @Override
            public void done(final String storyId) {
                if (!TextUtils.isEmpty(storyId)) {
                    ZenrilixApplication.analytics.createdStory(album, gridAdapter.getSelectedMap().size(), storyId);
                    loadingDialog.setVisibility(View.GONE);
                    final ImageView iv = findViewById(R.id.tickIcon);
                    iv.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    // The 500 ms delay leaves the tick on screen before the share screen opens and
                    // this activity finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ZenrilixUtils.callShareStoryActivity(AlbumSelectionActivity.this, album, storyId);
                            finish();
                        }
                    },500);
                }
                else {
                    ImageView iv =  findViewById(R.id.retryIcon);
                    iv.setVisibility(View.VISIBLE);
                    loadingDialog.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // closeActivity runs after the default back handling so the slide-down transition is used.
        closeActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        ZenrilixApplication.analytics.browsingDuration(false);
        ZenrilixUtils.hideKeyboard(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.closeAlbum: {
                closeActivity();
                break;
            }
            case R.id.doneTitle: {
                /**Save the selected objects to the story*/
                if(gridAdapter.getSelectedMap().size() > 0) {
                    setSavingCallback();
                }
                else {
                    Toast.makeText(this, "Select at least one photo", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void nextPage() {
        // The loading placeholder is appended before querying; showOtherPosts removes it when the
        // page or an error arrives.
        addLoadMore();
        logic.queryNextPage();
    }

    @Override
    public void onItemClick(int pos) {
        // The caption follows the selection size: 0 gives the default caption, 1 the single-photo
        // text, and 2 or more the plural text formatted with the count, e.g. 3.
        if (((AlbumSelectionAdapter)feedList.getAdapter()).getSelectedMap().size() > 1) {
            galleryText.setText(getResources().getString(R.string.story_more_photos, ((AlbumSelectionAdapter)feedList.getAdapter()).getSelectedMap().size()));
        }
        else if (((AlbumSelectionAdapter)feedList.getAdapter()).getSelectedMap().size() > 0) {
            galleryText.setText(getResources().getString(R.string.story_one_photo));
        }
        else {
            galleryText.setText(getResources().getString(R.string.stories_creator_caption_text));
        }
    }

    @Override
    public void shareAlbum(Album album) {
        ZenrilixUtils.showShareMenu(this, album, "album page", false);

    }

    @Override
    public void removeCoverPhoto() {

    }

    @Override
    public void editAlbum() {

    }

    @Override
    public void showAlbumMenu(Album album) {
        // Every listener callback here is empty, so menu actions that report back through it
        // change nothing on this screen.
        ZenrilixUtils.showAlbumMenu(this, album, "album page", new FeedAdapterListener() {
            @Override
            public void deletePost(int postId) {

            }

            @Override
            public void setCoverPhoto(int postId) {

            }

            @Override
            public void deletedCoverPhoto() {

            }

            @Override
            public void nextPage() {

            }

            @Override
            public void reportPost(int postId) {

            }

            @Override
            public void onItemClick(FeedItem feedItem) {

            }

            @Override
            public void goToProfile(User user) {

            }

            @Override
            public void moreDatesWithImages() {

            }

            @Override
            public void followUser(User user) {

            }
        });
    }

    @Override
    public void closeAlbum() {
        closeActivity();
    }

    /**
     * Reported the current album that was selected
     */
    @Override
    public void reportAlbum(Album album) {
        // Only the album id is passed, in the third argument; the post id and the middle argument
        // are left empty.
        ZenrilixUtils.openReport(this, "", "", album.object_id);
    }

    @Override
    public void reportPost(Posts posts) {
        // Reports a post by passing its id in the first argument, with the other two left empty.
        ZenrilixUtils.openReport(this, posts.object_id, "", "");
    }

    @Override
    public void addPrevPosts(ArrayList<FeedItem> albumsPosts) {
    }

    @Override
    public void deleteItem(int objectId) {
    }
}
