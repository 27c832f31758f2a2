/*
 * Shows the user's album feed in a RecyclerView whose rows all come from one feedItems list, which
 * is handed to an AlbumsFeedAdapter and changed in place before each notify call. onCreateView
 * reads the feed type, and onViewCreated installs the adapter through setFeedList and starts a
 * gallery query. For type 10 it may also show offline posts from MainActivity, and on a background
 * thread it builds a MyAlbumsConnector that receives this fragment as its IMyAlbumsView. The view
 * callbacks showFeed, addNewPage and refreshDailyAlbum push results into refreshFeed, which
 * rebuilds the list in a fixed order: gallery item, daily album, albums, then an end item on the
 * last page. Pull-to-refresh and paging both go back through the connector, while flags such as
 * isRefreshing, isRefreshedFeed, dailyAlbumAdded and quickUploadsAdded keep special items from
 * being inserted twice.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.Date;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.AlbumsFeedAdapter;
import zenrilix.app.com.zenrilix.adapters.PreCachingLayoutManager;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.feed.IMyAlbumsView;
import zenrilix.app.com.zenrilix.feed.MyAlbumsConnector;
import zenrilix.app.com.zenrilix.joinAlbum.GalleryClass;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.listeneres.GalleryListener;
import zenrilix.app.com.zenrilix.listeneres.GetPostsFromDb;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * Implements the IMyAlbumsView callbacks for the connector and the SwipeRefreshLayout listener for
 * pull-to-refresh.
 */
public class MyAlbumsFragment extends Fragment implements IMyAlbumsView, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "MyAlbumsFragment";
    /**
     * Compared against the request code in onActivityResult.
     */
    public static final int CONGRATS_ACTIVITY_REQUEST = 123;
    /**
     * Set in onCreate only when the host is a MainActivity; onResume casts the host without that
     * check if this is still null.
     */
    MainActivity activity;
    private RecyclerView feedList;
    /**
     * Passed to the adapter in setFeedList, so every add or remove here is followed by a notify
     * call for the rows to change on screen.
     */
    private ArrayList<FeedItem> feedItems = new ArrayList<>();
    /**
     * Cleared after an album activity is opened from onItemClick and restored in onResume, so a
     * second tap cannot open another one in between.
     */
    private boolean canClick = true;
    private SwipeRefreshLayout swipe_container;
    /**
     * Set by onRefresh and cleared by refreshFeed once the new feed is applied, which also stops
     * the spinner.
     */
    private boolean isRefreshing = false;
    /**
     * Set the first time showFeed runs; nextPage only pages while it is true, and offline posts
     * are ignored once it is true.
     */
    private boolean isRefreshedFeed = false;
    private boolean isEmptyFeed = false;
    private boolean isFirstPostAdded = false;
    /**
     * True while offline posts from the database are on screen; showFeed reads it to choose
     * between rebuilding at once and showing the new-posts banner, then resets it.
     */
    private boolean isOffline = false;
    private LinearLayout showNewPosts;
    int firstVisiblePosition = 0;
    /**
     * Read from the arguments in onCreateView; stays 0 when the fragment has no arguments, so the
     * type-10 paths are skipped.
     */
    private int feedType;
    private boolean noMorePages = false;
    private FeedItem dailyAlbum;
    private int dailyAlbumColor;
    private boolean dailyAlbumAdded = false;
    /**
     * Stops addGalleryItemIfNotExists from inserting a second type-23 item; it is reset whenever
     * that item is removed or the list is cleared.
     */
    private boolean quickUploadsAdded = false;
    private GalleryClass gallery;
    private boolean didSendAnalyticsAboutQuickUploadItem = false;
    /**
     * Shared with the adapter and filled page by page by the gallery listener; page 1 empties it
     * first.
     */
    private ArrayList<PhotoItem> unsavedPhotosList = new ArrayList<>();
    /**
     * Replaced on every setFeedList call; showFeed reads the first visible position from the
     * current one.
     */
    private PreCachingLayoutManager layoutManager;
    /**
     * Stays null until the background thread in onViewCreated finds a valid current user;
     * onRefresh checks for null and only stops the spinner.
     */
    private MyAlbumsConnector connector;

    /**
     * Inserts a single type-23 item at the head when gallery photos exist. If the list is empty it
     * is appended, and if the head is not already type 23 it goes to index 0. If the head is
     * already type 23, only the flag is set.
     */
    private void addGalleryItemIfNotExists() {
        if (!quickUploadsAdded && unsavedPhotosList.size() > 0) {
            quickUploadsAdded = true;
            if (feedItems.size() > 0 && feedItems.get(0).getType() != 23) {
                FeedItem feedItem = new FeedItem(23);
                feedItems.add(0, feedItem);
            } else if (feedItems.size() == 0) {
                FeedItem feedItem = new FeedItem(23);
                feedItems.add(feedItem);
            }
        }
    }

    /**
     * Rebuilds the list for a first page (nextPage false) and appends for a later page. For
     * example, with photos present, a daily album set and a last first page of three albums, the
     * result is [type 23, daily album, a, b, c, type 24]. It touches the adapter and swipe view,
     * so callers run it on the UI thread.
     */
    private void refreshFeed(ArrayList<FeedItem> newFeed, boolean nextPage, boolean lastPage) {
        // Drops the type-2 placeholder that nextPage appended, so it does not stay between the old
        // items and the new page.
        removeLoadMoreView();
        if (!nextPage) {
            feedItems.clear();
            // Reset before the clear-and-rebuild so addGalleryItemIfNotExists inserts the gallery
            // item again at the head.
            quickUploadsAdded = false;
            addGalleryItemIfNotExists();
            if (dailyAlbum != null) {
                dailyAlbumAdded = true;
                feedItems.add(dailyAlbum);
            }
        }
        feedItems.addAll(newFeed);

        if (lastPage) {
            // An empty first page that is also the last gets a type-18 item marked empty. Any
            // other last page gets a type-24 item, for example a final next page of two albums
            // becomes [..., x, y, type 24].
            if (newFeed.isEmpty() && !nextPage) {
                FeedItem item = new FeedItem(18);
                feedItems.add(item);
                item.setIsEmpty(true);
            } else {
                FeedItem item = new FeedItem(24);
                feedItems.add(item);
            }
        }
        feedList.getAdapter().notifyDataSetChanged();
        // Ends the spinner that onRefresh started; a feed that arrives without a pull leaves the
        // swipe view untouched.
        if (isRefreshing) {
            swipe_container.setRefreshing(false);
            isRefreshing = false;
        }
    }

    private boolean isNewPostsExists(ArrayList<FeedItem> newFeed) {
        if (newFeed != null && newFeed.size() > 0 && feedItems != null && feedItems.size() > 0) {
            FeedItem firstFeedItem = newFeed.get(0);
            Date firstItemDate = new Date(firstFeedItem.getAlbumUpdate().updated_at);
        }
        return false;
    }

    /**
     * Entry point for a fresh first page from the connector. isRefreshedFeed is set before the
     * detach check, so paging is enabled even when the result is then dropped. All work is posted
     * to the UI thread.
     */
    @Override
    public void showFeed(final ArrayList<FeedItem> albumsList, final boolean isLastPage) {
        isRefreshedFeed = true;
        if (isDetached() || getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLastPage) {
                    ((AlbumsFeedAdapter) feedList.getAdapter()).noMorePages();
                    noMorePages = true;
                }
                // This block already runs on the UI thread, where runOnUiThread executes the
                // runnable at once, so the list is rebuilt here before the checks below. Later
                // rebuilds with the same list clear it first, so they produce the same contents.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshFeed(albumsList, false, isLastPage);
                        }
                    });
                }
                // Only the type-10 feed with at least one album is stored for offline start-up.
                if (feedType == 10 && albumsList != null && albumsList.size() > 0 && getActivity() != null) {
                    ((MainActivity) getActivity()).saveOfflinePosts(albumsList);
                }
                // While offline posts are on screen and the user has scrolled away from the top,
                // the new feed is held behind the showNewPosts banner. At the top it is applied
                // directly.
                if (isOffline && feedType == 10) {
                    if (isNewPostsExists(albumsList) && layoutManager.findFirstVisibleItemPosition() > 0) {
                        YoYo.with(Techniques.BounceInUp).duration(200).withListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).playOn(showNewPosts);
                        showNewPosts.setVisibility(View.VISIBLE);
                        // The tap captures this response's albumsList and isLastPage, rebuilds
                        // from them, jumps to the top and hides the banner again.
                        showNewPosts.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (getActivity() != null) {
                                    isOffline = true;
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshFeed(albumsList, false, isLastPage);
                                            }
                                        });
                                    }
                                    feedList.scrollToPosition(0);
                                    isOffline = false;
                                    showNewPosts.setVisibility(View.GONE);
                                    showNewPosts.clearAnimation();
                                }
                            }
                        });
                    } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshFeed(albumsList, false, isLastPage);
                                }
                            });
                        }
                    }

                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshFeed(albumsList, false, isLastPage);
                            }
                        });
                    }
                }
                // Reset so later showFeed calls take the direct rebuild path.
                isOffline = false;
            }
        });
    }


    /**
     * Puts a single post at index 0, ahead of any gallery or daily-album item, and scrolls to it.
     * Nothing happens before the view exists, and an exception from the notify call is caught so
     * the scroll still runs.
     */
    public void addNewPost(final Posts newUpdate) {
        if (getActivity() == null || feedList == null) return;

        FeedItem item = new FeedItem(newUpdate, 0);
        feedItems.add(0, item);
        isEmptyFeed = false;
        try {
            feedList.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {

        }
        feedList.scrollToPosition(0);

    }

    /**
     * Handles a later page on the UI thread. A non-empty page is appended by refreshFeed in
     * next-page mode and the adapter's loading state is stopped. A null or empty page only removes
     * the placeholder and marks the feed as having no more pages.
     */
    @Override
    public void addNewPage(final ArrayList<FeedItem> newItems, final boolean isLast) {
        final Activity currentActivity = getActivity();
        if (currentActivity == null) return;
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newItems != null && newItems.size() > 0) {
                    if (isLast) {
                        ((AlbumsFeedAdapter) feedList.getAdapter()).noMorePages();
                        noMorePages = true;
                    }
                    if (getActivity() != null) {
                        refreshFeed(newItems, true, isLast);
                    }
                    ((AlbumsFeedAdapter) feedList.getAdapter()).stopLoading();
                } else {
                    removeLoadMoreView();
                    feedList.getAdapter().notifyDataSetChanged();
                    noMorePages = true;
                    ((AlbumsFeedAdapter) feedList.getAdapter()).noMorePages();
                }
            }
        });

    }

    /**
     * Stores the daily album as a new FeedItem wrapping only its album. The first call inserts it
     * at index 0, ahead of a gallery item if there is one. Later calls only replace the field that
     * the next first-page rebuild in refreshFeed uses.
     */
    @Override
    public void refreshDailyAlbum(FeedItem feedItem) {
        if (isDetached() || getActivity() == null || feedItem == null || feedItem.getAlbum() == null)
            return;
        dailyAlbum = new FeedItem(feedItem.getAlbum());
        if (NullUtils.checkAlbum(feedItem.getAlbum())) {
            // ZenrilixUtils.dailyAlbumId is shared state. It is updated only when
            // NullUtils.checkAlbum passes; otherwise the previous value stays.
            ZenrilixUtils.dailyAlbumId = feedItem.getAlbum().object_id;
        }
        if (!dailyAlbumAdded) {
            feedItems.add(0, dailyAlbum);
            dailyAlbumAdded = true;
            feedList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * The arguments are read in onCreateView under "feed_type_extra".
     */
    public static MyAlbumsFragment newInstance(Bundle extras) {
        MyAlbumsFragment frag = new MyAlbumsFragment();
        frag.setArguments(extras);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Caches the host early; onResume fills it later if the host was not available here.
        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
            activity = (MainActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Starts a new gallery query from page 1, which makes the listener clear the old photos. It
     * needs onViewCreated to have created gallery and does nothing without gallery permission.
     */
    public void refreshGalleryItems() {
        if (getActivity() == null || !ZenrilixUtils.hasGalleryPermissions(getActivity()))
            return;
        gallery.queryGalleryImages("Camera", true);
    }

    /**
     * Removes the gallery item only when it is at index 0; the photo list and the adapter's
     * gallery list are emptied either way.
     */
    private void clearGalleryItems() {
        unsavedPhotosList.clear();
        ((AlbumsFeedAdapter) feedList.getAdapter()).clearGalleryList();
        quickUploadsAdded = false;
        if (!(feedItems == null || feedItems.size() < 1) && feedItems.get(0).getType() == 23) {
            feedItems.remove(0);
            feedList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The views are looked up before setFeedList because its UI-thread runnable uses feedList. A
     * daily album kept from an earlier view is put back only if it passes NullUtils.checkAlbum.
     * setFeedList(false) installs the adapter at once, and setFeedList(true) later replaces it and
     * appends the loading placeholder.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedList = (RecyclerView) view.findViewById(R.id.feedList);
        swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(this);
        showNewPosts = (LinearLayout) view.findViewById(R.id.showNewPosts);
        dailyAlbumColor = ZenrilixUtils.getRandomColor(getContext(), "");
        if (dailyAlbum != null && NullUtils.checkAlbum(dailyAlbum.getAlbum()) && !dailyAlbumAdded) {
            feedItems.add(dailyAlbum);
            dailyAlbumAdded = true;
        }
        setFeedList(false);
        if (getActivity() != null) {
            // Receives gallery pages. For example, page 1 with five photos clears the old photos,
            // adds five and inserts the type-23 item. A later empty last page tells the adapter
            // there are no more dates. If no photos remain, the head type-23 item is dropped.
            gallery = new GalleryClass(new GalleryListener() {
                @Override
                public void nextPage(ArrayList<PhotoItem> photoList, int page, boolean lastPage) {
                    if (page == 1) {
                        clearGalleryItems();
                    }
                    ((AlbumsFeedAdapter) feedList.getAdapter()).doneLoadingGallery();
                    if (photoList != null && photoList.size() > 0) {
                        // Sent once per fragment instance, with the size of the first non-empty
                        // page.
                        if (!didSendAnalyticsAboutQuickUploadItem) {
                            didSendAnalyticsAboutQuickUploadItem = true;
                            ZenrilixApplication.analytics.showQuickUploadItem(photoList.size());
                        }
                        unsavedPhotosList.addAll(photoList);
                    } else if (lastPage) {
                        ((AlbumsFeedAdapter) feedList.getAdapter()).noMoreDates();
                    }
                    if (unsavedPhotosList.size() > 0) {
                        addGalleryItemIfNotExists();
                    } else if (feedItems.size() > 0 && feedItems.get(0).getType() == 23) {
                        quickUploadsAdded = false;
                        feedItems.remove(0);
                    }
                    feedList.getAdapter().notifyDataSetChanged();
                }
            }, getActivity(), 200, true, 1);


            // For type 10, cached posts are shown only if the live feed has not arrived yet, so
            // stale data never replaces a newer showFeed. With no cached posts, it falls back to
            // an empty list with the loading placeholder.
            if (feedType == 10) {
                ((MainActivity) getActivity()).getOfflineFeed(new GetPostsFromDb() {
                    @Override
                    public void getPosts(final ArrayList<FeedItem> posts) {

                        if (posts.size() > 0 && !isRefreshedFeed) {
                            isOffline = true;
                            feedItems.addAll(posts);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshFeed(posts, false, false);
                                    }
                                });
                            }
                        } else {
                            setFeedList(true);
                        }

                    }
                });
            } else {
                setFeedList(true);
            }
            // The connector is created once, on a background thread, and only for a current user
            // that passes NullUtils.checkIfUserAlright. It then requests the feed for that user's
            // uid.
            if (connector == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && ZenrilixApplication.currentUser != null && NullUtils.checkIfUserAlright(ZenrilixApplication.currentUser.getCurrentUser())) {
                            connector = new MyAlbumsConnector(MyAlbumsFragment.this);
                            connector.getUserFeed(ZenrilixApplication.currentUser.getUid());
                        }
                    }
                }).start();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Uses 10 when the key is missing from a non-null arguments bundle.
            feedType = getArguments().getInt("feed_type_extra", 10);
        }
        return inflater.inflate(R.layout.feed_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing before the view exists or while the adapter has no rows.
     */
    public void goUp() {
        if (feedList == null || feedList.getAdapter().getItemCount() <= 0) return;
        feedList.scrollToPosition(0);
    }


    /**
     * Reports the deletion through ZenrilixApplication.analytics.deletePost(); that call is made
     * even when post is null.
     */
    private void sendDeleteAnalytics(Posts post) {

        if (post != null) {
            if (!TextUtils.isEmpty(post.object_id)) {
                String postId = post.object_id;
            }
            if (post.album != null) {
                if (!TextUtils.isEmpty(post.album.object_id)) {
                    String albumId = post.album.object_id;
                }
                if (!TextUtils.isEmpty(post.album.album_name)) {
                    String albumName = post.album.album_name;
                }
            }
            if (post.user != null) {
                if (!TextUtils.isEmpty(post.user.object_id)) {
                    String userId = post.user.object_id;
                }
            }
        }

        ZenrilixApplication.analytics.deletePost();
    }


    /**
     * Appends the type-2 placeholder at the end without notifying; callers either notify later or
     * rely on the next refresh.
     */
    private void addLoadMoreView() {
        FeedItem feedItem = new FeedItem(2);
        feedItems.add(feedItem);
    }

    /**
     * Removes only a trailing type-2 item, so calling it when no placeholder is present leaves the
     * list unchanged.
     */
    private void removeLoadMoreView() {
        if (feedItems.size() > 0) {
            if ((feedItems.size() - 1 > -1) && feedItems.get(feedItems.size() - 1).getType() == 2) {
                feedItems.remove(feedItems.size() - 1);
            }
        }

    }

    /**
     * Each call builds a new layout manager and adapter over the same feedItems and
     * unsavedPhotosList. It lays out one extra screen height off-screen and keeps up to 20 item
     * views cached.
     */
    private void setFeedList(final boolean shouldShowLoadMore) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutManager = new PreCachingLayoutManager(getActivity());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
                    feedList.setLayoutManager(layoutManager);
                    feedList.setHasFixedSize(true);
                    feedList.setItemViewCacheSize(20);
                    feedList.setDrawingCacheEnabled(true);
                    feedList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    AlbumsFeedAdapter adapter = new AlbumsFeedAdapter(getActivity(), unsavedPhotosList, "my albums", feedType, TAG, feedItems, 10, dailyAlbumColor, new FeedAdapterListener() {
                        @Override
                        public void reportPost(int position) {
                            if (feedType == 10) {
                                ZenrilixUtils.openReport(getContext(), feedItems.get(position).getPost().object_id, "", "");
                            } else {
                                ZenrilixUtils.openReport(getContext(), "", "", feedItems.get(position).getAlbum().object_id);
                            }
                        }

                        @Override
                        public void followUser(User user) {

                        }

                        @Override
                        public void setCoverPhoto(int position) {

                        }

                        @Override
                        public void deletedCoverPhoto() {

                        }

                        @Override
                        public void goToProfile(User u) {

                        }

                        // Asks for confirmation. The position captured when the dialog opened is
                        // used on "yes" to remove the row, then analytics are sent and
                        // FirebaseUtils.deletePost runs with the post and its album.
                        @Override
                        public void deletePost(final int position) {
                            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog);
                            builder.setMessage(getContext().getString(R.string.delete_sure))
                                    .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            Posts postToDelete = feedItems.get(position).getPost();
                                            if (postToDelete != null) {
                                                if (postToDelete.object_id != null) {
                                                    String postId = postToDelete.object_id;
                                                }
                                                if (postToDelete.album != null) {
                                                    if (postToDelete.album.object_id != null) {
                                                        String albumId = postToDelete.album.object_id;
                                                    }
                                                }
                                            }
                                            feedItems.remove(position);
                                            feedList.getAdapter().notifyItemRemoved(position);
                                            feedList.getAdapter().notifyItemRangeChanged(0, feedItems.size() - 1);
                                            sendDeleteAnalytics(postToDelete);

                                            FirebaseUtils.deletePost(postToDelete, postToDelete.album);
                                        }
                                    })
                                    .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            // Create the alert dialog
                            android.support.v7.app.AlertDialog dialog = builder.create();
                            dialog.show();


                        }

                        @Override
                        public void nextPage() {
                            // Pages only after the first live feed has arrived. The placeholder is
                            // appended first, so the page that arrives in addNewPage removes it
                            // through refreshFeed.
                            if (isRefreshedFeed) {
                                addLoadMoreView();
                                connector.getNextPage();
                            } else {
                                if (feedList.getAdapter() != null)
                                    ((AlbumsFeedAdapter) feedList.getAdapter()).stopLoading();
                            }
                        }

                        @Override
                        public void moreDatesWithImages() {
                            gallery.queryGalleryImages("", false);
                        }

                        @Override
                        public void onItemClick(FeedItem feedItem) {
                            if (!canClick) return;
                            // Types 16 and 17 scroll to the second row when one exists.
                            if (feedItem.getType() == 16 || feedItem.getType() == 17) {
                                if (feedItems.size() > 1) {
                                    feedList.smoothScrollToPosition(1);

                                }
                            } else if (feedItem.getType() == 13) {
                                Posts post = new Posts();
                                post.album = feedItem.getAlbumUpdate().post.album;
                                if (NullUtils.checkAlbumInPost(post)) {
                                    if (feedItem.getAlbumUpdate() != null && feedItem.getAlbumUpdate().new_posts != null) {
                                        // Clearing new_posts before opening the album lets the
                                        // adapter redraw the row without its new-post list.
                                        feedItem.getAlbumUpdate().new_posts.clear();
                                        feedList.getAdapter().notifyDataSetChanged();
                                    }
                                    String postIds = "";
                                    if (feedItem.getAlbumUpdate() != null && !TextUtils.isEmpty(feedItem.getAlbumUpdate().text)) {
                                        postIds = feedItem.getAlbumUpdate().text;
                                    }
                                    // The album update's text, when non-empty, is forwarded as
                                    // postIds; clicks stay disabled until onResume.
                                    ZenrilixUtils.callAlbumActivity(post, getActivity(), 0, "my albums", "", 0, "", postIds);
                                    canClick = false;
                                }
                            }
                        }
                    });
                    feedList.setAdapter(adapter);
                    // The placeholder is appended after the adapter is set and is not notified
                    // here.
                    if (shouldShowLoadMore)
                        addLoadMoreView();

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && activity == null) {
            activity = (MainActivity) getActivity();
        }
        // Re-enables clicks on both the fragment and the adapter once the user returns from an
        // opened album.
        canClick = true;
        if (feedList != null && feedList.getAdapter() != null)
            ((AlbumsFeedAdapter) feedList.getAdapter()).canClick = true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to CONGRATS_ACTIVITY_REQUEST is inspected; a null or empty
        // "post_upload" array is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CONGRATS_ACTIVITY_REQUEST) {
                boolean[] postArray = data.getBooleanArrayExtra("post_upload");
                if (postArray != null && postArray.length > 0) {
                    boolean postUploaded = postArray[0];
                }
            }
        }
    }

    /**
     * Ignores pulls while a refresh is pending. Without a connector it only stops the spinner.
     * Otherwise it hides the new-posts banner and asks the connector for a fresh feed, which
     * refreshFeed later applies.
     */
    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            if (connector == null) {
                swipe_container.setRefreshing(false);
                return;
            }
            clearShowNewPosts();
            connector.refreshFeed();
            isRefreshing = true;
        }
    }

    /**
     * Starts a refresh and, when isForYou is true, jumps to the top at once without waiting for
     * the new feed.
     */
    public void refreshNewUpdates(boolean isForYou) {
        onRefresh();
        if (isForYou) {
            feedList.scrollToPosition(0);
        }
    }

    /**
     * Hides the banner and stops its bounce animation.
     */
    private void clearShowNewPosts() {
        showNewPosts.setVisibility(View.GONE);
        showNewPosts.clearAnimation();
    }
}
