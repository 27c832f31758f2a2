/*
 * Shows an updates feed in a RecyclerView whose adapter reads the fragment's own feedItems list in
 * place. Every change edits that list and then notifies the adapter. In onViewCreated an
 * UpdatesLogic is created for the first page. Results come back through showUpdates, which
 * replaces the list, and addNewPage, which appends to it. Both move onto the UI thread first.
 * Paging runs from the adapter's nextPage callback, while swipe-to-refresh and the new-posts
 * banner call refreshPage. A separately fetched album of the day is kept pinned at index 0.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.PreCachingLayoutManager;
import zenrilix.app.com.zenrilix.adapters.UpdatesAdapter;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.fireBase.UpdatesLogic;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumListener;
import zenrilix.app.com.zenrilix.listeneres.UpdateAdapterListener;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.updates.IUpdatesView;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * Acts as the IUpdatesView for UpdatesLogic and as the swipe listener, so both data callbacks and
 * user refreshes land on this one instance.
 */
public class UpdatesFragment extends Fragment implements IUpdatesView, SwipeRefreshLayout.OnRefreshListener{
    /**
     * This same instance is given to UpdatesAdapter, so it must be changed in place and followed
     * by notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
    private RecyclerView feedList;
    private LinearLayout showNewPosts;
    private boolean canClick = true;
    /**
     * Set when a swipe refresh starts and cleared in refreshFeed once results arrive, so repeated
     * swipes don't send overlapping refresh requests.
     */
    private boolean isRefreshing = false;
    public static final int CONGRATS_ACTIVITY_REQUEST = 123;
    private PreCachingLayoutManager layoutManager;
    private SwipeRefreshLayout swipe_container;
    /**
     * Stays false until the first page arrives. Until then the adapter's paging requests only stop
     * its spinner.
     */
    private boolean isRefreshedFeed = false;
    private boolean isEmptyFeed = false;
    private boolean isOffline = false;
    private FeedItem dailyAlbum;
    /**
     * Once true, a late daily-album callback won't insert the album a second time. refreshFeed
     * re-adds it from dailyAlbum after each clear.
     */
    private boolean dailyAlbumAdded = false;
    private UpdatesLogic logic;
    MainActivity activity;

    public static final String TAG = "UpdatesFragment";

    @Override
    public void showUpdates(final ArrayList<FeedItem> feedItems, final boolean isLastPage) {
        // Set before the attachment check, so paging is enabled even if the view can't be updated
        // this time.
        isRefreshedFeed = true;
        if(!isDetached() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The placeholder row must be gone before new items go in, or it would sit
                    // between the old and new rows.
                    removeLoadMoreView();

                    if (isLastPage) {
                        ((UpdatesAdapter) feedList.getAdapter()).noMorePages();
                    }

                    if (getActivity() != null) {
                        // Already on the UI thread, so this runs at once and refreshFeed finishes
                        // before stopLoading.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshFeed(feedItems, false);
                            }
                        });
                    }

                    ((UpdatesAdapter) feedList.getAdapter()).stopLoading();
                }
            });

        }
    }

    @Override
    public void addNewPage(final ArrayList<FeedItem> feedItems, final boolean isLastPage) {

        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    removeLoadMoreView();
                    // Notifies after removing the placeholder so the adapter drops that row even
                    // if the page turns out empty.
                    feedList.getAdapter().notifyDataSetChanged();
                    ((UpdatesAdapter) feedList.getAdapter()).stopLoading();

                    if (isLastPage) {
                        ((UpdatesAdapter) feedList.getAdapter()).noMorePages();
                    }

                    // An empty page adds nothing, though the placeholder is already removed and
                    // noMorePages may have been set.
                    if (feedItems != null && feedItems.size() > 0) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshFeed(feedItems, true);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * With noLoader false the list is rebuilt. Example: 5 incoming items with a daily album give
     * [album, 5 items], and an empty feed gives [album, FeedItem(10)]. With noLoader true the
     * items are appended after the existing rows.
     */
    private void refreshFeed(ArrayList<FeedItem> feed, boolean noLoader) {
        if (!noLoader) {
            feedItems.clear();
            if (dailyAlbum != null) {
                //Daily Album
                addDailyAlbum();
            }
            if (feed.isEmpty()) {
                FeedItem emptyFeedItem = new FeedItem(10);
                feedItems.add(emptyFeedItem);
            }
        }
        feedItems.addAll(feed);
        feedList.getAdapter().notifyDataSetChanged();

        // Ends the swipe spinner only when the refresh came from onRefresh.
        if (isRefreshing) {
            swipe_container.setRefreshing(false);
            isRefreshing = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Arguments go through setArguments so they survive the fragment being recreated.
     */
    public static UpdatesFragment newInstance(Bundle bundle) {
        UpdatesFragment fragment = new UpdatesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            // Keeps the host only when it is a MainActivity. onResume fills it later if it was
            // missing here.
            activity = (MainActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedList = (RecyclerView)view.findViewById(R.id.feedList);
        showNewPosts = (LinearLayout)view.findViewById(R.id.showNewPosts);
        swipe_container = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        // Pull-down gestures now reach onRefresh.
        swipe_container.setOnRefreshListener(this);

        this.logic = new UpdatesLogic(this);

        // Both calls run at once on the UI thread, each building a fresh layout manager and
        // adapter over the same list. Only the second call appends the load-more row shown while
        // the first page loads.
        setFeedList(false);

        if(getActivity() != null) {
            setFeedList(true);

            // The first page comes back through showUpdates, not as a return value.
            this.logic.getUpdates();

        }

        // Get album of the day, then refresh
        FirebaseUtils.getDailyAlbum(new GetAlbumListener() {
            @Override
            public void done(Album album, User user) {
                // Inserts only when checkAlbum accepts the album and no daily album has been added
                // yet.
                if (NullUtils.checkAlbum(album) && !dailyAlbumAdded) {
                    dailyAlbum = new FeedItem(album);
                    addDailyAlbum();
                    feedList.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Puts the album at index 0, shifting every other row down by one. Callers must notify the
     * adapter afterwards.
     */
    private void addDailyAlbum() {
        dailyAlbumAdded = true;
        FeedItem item = new FeedItem(11);
        item.setSectionName("Album of the day");
        feedItems.add(0, dailyAlbum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.updates_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Appends a type-2 row as the last item. removeLoadMoreView looks for that type.
     */
    private void addLoadMoreView() {
        feedItems.add(new FeedItem(2));
    }

    private void removeLoadMoreView() {
        // Removes only a trailing type-2 row, so calling it with no placeholder or an empty list
        // changes nothing.
        if (feedItems.size() > 0 && feedItems.size() - 1 > -1) {
            if (feedItems.get(feedItems.size() - 1).getType() == 2) {
                feedItems.remove(feedItems.size() - 1);
            }
        }
    }

    /**
     * Any adapter or layout manager set before is replaced. Without an attached activity nothing
     * is built.
     */
    private void setFeedList(final boolean addLoadMoreView) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutManager = new PreCachingLayoutManager(getActivity());
                    layoutManager.setOrientation(PreCachingLayoutManager.VERTICAL);
                    // Passes the screen height as extra layout space.
                    layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
                    feedList.setLayoutManager(layoutManager);
                    feedList.setHasFixedSize(true);
                    feedList.setItemViewCacheSize(20);
                    feedList.setDrawingCacheEnabled(true);
                    feedList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                    UpdatesAdapter adapter = new UpdatesAdapter(getActivity(), feedItems, 10, new UpdateAdapterListener() {
                        @Override
                        public void nextPage() {
                            // Puts the placeholder at the end first so it shows while logic
                            // fetches the next page.
                            if (isRefreshedFeed) {
                                addLoadMoreView();
                                logic.getNextPage();
                            } else {
                                if (feedList.getAdapter() != null) {
                                    ((UpdatesAdapter) feedList.getAdapter()).stopLoading();
                                }
                            }
                        }

                        @Override
                        public void onItemClick(Album album, FeedItem item) {
                            // Wraps the tapped album in a Posts with empty text fields so it can
                            // go to the album screen.
                            Posts post = new Posts("","","","",album,null,0L);
                            boolean updates = false;
                            String key = "";
                            String sectionName = "";
                            // getAlbumUpdate must be non-null here. For an "add_photos" update the
                            // key and section name are passed with flag 1, and any other type
                            // sends flag 0 and empty strings.
                            if(item.getAlbumUpdate().type.equals("add_photos")) {
                                updates = true;
                                key = item.getAlbumUpdate().updateKey;
                                sectionName = item.getAlbumUpdate().sectionName;
                            }
                            ZenrilixUtils.callAlbumActivity(post, getActivity(), ZenrilixUtils.getRandomColor(getActivity(), album.object_id), "updates", "", updates ? 1 : 0, key, sectionName);
                        }
                    });

                    feedList.setAdapter(adapter);
                    // Added after setAdapter without a notify. The adapter picks the row up when
                    // it first lays out.
                    if(addLoadMoreView) {
                        addLoadMoreView();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recovers the host reference if onCreate ran before an activity was available.
        if (getActivity() != null && activity == null) {
            activity = (MainActivity) getActivity();
        }
        canClick = true;
        if (feedList != null) {
            if (feedList.getAdapter() != null) {
                ((UpdatesAdapter) feedList.getAdapter()).canClick = true;
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            // Hides the new-posts banner, since the refresh will show those posts.
            clearNewPosts();
            logic.refreshPage(true);
            isRefreshing = true;
        }
    }

    /**
     * Needs setFeedList to have run, because layoutManager is dereferenced. When the user has
     * scrolled past the first row, the feed is not moved. A bouncing banner appears instead, and
     * tapping it scrolls to the top and refreshes. At the top, the refresh happens at once.
     */
    public void refreshNewUpdates() {
        if (layoutManager.findFirstVisibleItemPosition() > 0) {
            YoYo.with(Techniques.BounceInUp)
                    .duration(200)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }
                    })
                    .playOn(showNewPosts);
            showNewPosts.setVisibility(View.VISIBLE);
            showNewPosts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity() != null) {
                        feedList.scrollToPosition(0);
                        onRefresh();
                    }
                }
            });
        } else {
            onRefresh();
        }
    }

    /**
     * Stops any running bounce so the banner doesn't animate while hidden.
     */
    private void clearNewPosts() {
        showNewPosts.setVisibility(View.GONE);
        showNewPosts.clearAnimation();
    }
}
