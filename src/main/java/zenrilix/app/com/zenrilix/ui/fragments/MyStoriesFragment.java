package zenrilix.app.com.zenrilix.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.PreCachingLayoutManager;
import zenrilix.app.com.zenrilix.adapters.UpdatesAdapter;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.fireBase.UpdatesLogic;
import zenrilix.app.com.zenrilix.listeneres.UpdateAdapterListener;
import zenrilix.app.com.zenrilix.updates.IUpdatesView;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * Fragment to view my updates page content
 */
public class MyStoriesFragment extends Fragment implements IUpdatesView,SwipeRefreshLayout.OnRefreshListener{
    public static final String TAG =  MyStoriesFragment.class.getSimpleName();
    private RecyclerView feedList;
    private SwipeRefreshLayout swipe_container;
    private ArrayList<FeedItem> feedItems = new ArrayList<>();
    private CallbackManager callbackManager;
    private PreCachingLayoutManager layoutManager;
    private UpdatesLogic logic;
    private boolean canClick = true;
    private boolean isRefreshing = false;
    private boolean isRefreshedFeed = false;

    /**
     * Refresh the content of the page
     * @param updates updates to show
     * @param addMoreToFeed boolean to indicate if to add or to refresh the feed
     */
    private void refreshFeed(ArrayList<FeedItem> updates, boolean addMoreToFeed){

        // When the feed is replaced rather than appended to, the list is cleared first. An empty
        // result then gets a single placeholder item (type 21), so the list shows the no-updates
        // view instead of going blank.
        if(!addMoreToFeed){
            feedItems.clear();
            if(updates.isEmpty()){ //show no updates view
                FeedItem item = new FeedItem(21);
                feedItems.add(item);
            }
        }
        feedItems.addAll(updates);
        // The adapter was built over this same feedItems list in setFeedList, so it must be
        // notified after every change made here.
        feedList.getAdapter().notifyDataSetChanged();

        // Only a refresh started by onRefresh stops the swipe spinner. Resetting isRefreshing lets
        // the next pull start a new refresh.
        if(isRefreshing){
            swipe_container.setRefreshing(false);
            isRefreshing = false;
        }
    }

    /**
     * Interface method - responsible for showing refreshing updates
     * @param updates - updates to show
     * @param lastPage get a last page or not
     */
    @Override
    public void showUpdates(final ArrayList<FeedItem> updates,final boolean lastPage) {
        // This is set before the activity check, so nextPage may request further pages once any
        // first page has arrived, even one that could not be shown.
        isRefreshedFeed = true;
        if(!isDetached() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The trailing loading item is dropped before the feed is rebuilt, so it never
                    // stays in the list.
                    removeLoadMoreView();
                    if (lastPage) {
                        ((UpdatesAdapter) feedList.getAdapter()).noMorePages();
                    }

                    // This already runs on the UI thread, so runOnUiThread executes refreshFeed at
                    // once, before stopLoading below.
                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshFeed(updates, false); //refresh the feed
                            }
                        });
                    }
                    ((UpdatesAdapter) feedList.getAdapter()).stopLoading(); //stop loading
                }
            });
        }
    }

    /**
     * Interface method - responsible for adding new items to feed
     * @param newItems new items to add
     * @param lastPage is last page
     */
    @Override
    public void addNewPage(final ArrayList<FeedItem> newItems, final boolean lastPage) {
        // The loading item is always removed, but items are appended only for a non-null,
        // non-empty page. An empty page leaves the feed as it was.
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeLoadMoreView();
                    feedList.getAdapter().notifyDataSetChanged();
                    ((UpdatesAdapter) feedList.getAdapter()).stopLoading(); //stop loading
                    if(lastPage){//in case of last page , show that there are not more pages
                        ((UpdatesAdapter) feedList.getAdapter()).noMorePages();
                    }
                    if(newItems != null && newItems.size() > 0 && getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshFeed(newItems, true);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * create the fragment and put the parameters in the bundle given
     * @return new my stories fragment instance
     */
    public static MyStoriesFragment newInstance(Bundle bundle) {
        MyStoriesFragment fragment = new MyStoriesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callbackManager = CallbackManager.Factory.create();

        feedList = (RecyclerView) view.findViewById(R.id.feedList); //get the feed updates items
        swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container); //swipe to refresh container
        swipe_container.setOnRefreshListener(this);//add refresh listener
        logic = new UpdatesLogic(this); //business logic for my stories

        // Both calls run at once because onViewCreated is on the UI thread. With an activity
        // attached, the second call replaces the adapter built by the first and appends the
        // loading item. showUpdates removes that item when the stories arrive.
        setFeedList(false);
        if(getActivity() != null){
            setFeedList(true);
            logic.getStories(); //get the updates
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.updates_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Responsible for adding the loading view
     */
    private void addLoadMoreView(){
       // Type 2 is the value removeLoadMoreView looks for, so the two must stay in step.
       FeedItem feedItem = new FeedItem(2);
       feedItems.add(feedItem);
    }

    /**
     * Responsible for removing the loading view
     */
    private void removeLoadMoreView(){
        // Only the last item is checked, so at most one loading item is removed per call, and only
        // from the tail.
        if(feedItems.size() > 0){
            if(feedItems.size()-1 > -1 && feedItems.get(feedItems.size()-1).getType() == 2){
                feedItems.remove(feedItems.size()-1);
            }
        }
    }

    /**
     * Responsible for showing the updates list[deliver which item is our feed item ,album , and so on]
     * @param needLoader flag to display the loader or not
     */
    private void setFeedList(final boolean needLoader) {

        if(getActivity() != null) { //context can be null
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutManager = new PreCachingLayoutManager(getActivity()); //create the layout manager
                    layoutManager.setOrientation(LinearLayoutCompat.VERTICAL);
                    layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
                    feedList.setLayoutManager(layoutManager);
                    feedList.setHasFixedSize(true);
                    feedList.setItemViewCacheSize(20);
                    feedList.setDrawingCacheEnabled(true);
                    feedList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    UpdatesAdapter updatesAdapter = new UpdatesAdapter(getActivity(), feedItems, 10, new UpdateAdapterListener() {
                        /**
                         * Responsible for getting the next page of albums
                         */
                        @Override
                        public void nextPage() {
                            // Until showUpdates has delivered a first page, no further page is
                            // requested; the adapter's loading state is simply stopped.
                            if(isRefreshedFeed){
                                addLoadMoreView(); //add the loading view
                                logic.getStoriesNextPage();//get next page of the feed
                            }else{
                                if(feedList.getAdapter() != null){
                                    ((UpdatesAdapter) feedList.getAdapter()).stopLoading(); //stop loading
                                }
                            }
                        }

                        /**
                         * Responsible for handling the album item click
                         * @param album album to show
                         */
                        @Override
                        public void onItemClick(Album album, FeedItem feedItem) {
                            Posts post = new Posts("","","","",album,null,0L);
                            String sectionName = "",updateType = "";
                            int isUpdate = 0;
                            // Only "add_photos" updates open the album as an update with its key
                            // and section name. Every other type passes 0 and empty strings.
                            if(feedItem.getAlbumUpdate().type.equals("add_photos")){
                                isUpdate = 1;
                                updateType = feedItem.getAlbumUpdate().updateKey;
                                sectionName = feedItem.getAlbumUpdate().sectionName;
                            }//check if update
                            ZenrilixUtils.callAlbumActivity(post,getActivity(), ZenrilixUtils.getRandomColor(getActivity(), album.object_id), "updates","",isUpdate,updateType,sectionName); //activates album page
                        }
                    });

                    updatesAdapter.setCallbackManager(callbackManager);
                    feedList.setAdapter(updatesAdapter);
                    if(needLoader){
                        addLoadMoreView();
                    }
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clicks are re-enabled on both the fragment and the adapter each time the fragment comes
        // back to the front.
        canClick = true;
        if(feedList != null){
            if(feedList.getAdapter() != null){
                ((UpdatesAdapter) feedList.getAdapter()).canClick = true;
            }
        }
    }

    /**
     * Function that refreshed the updates list
     */
    @Override
    public void onRefresh() {
        // Extra pulls while a refresh is pending are ignored. The flag is cleared in refreshFeed
        // once the new feed is shown.
        if(!isRefreshing){
            logic.refreshPage(false);
            isRefreshing = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the callback manager that onViewCreated hands to the adapter.
        callbackManager.onActivityResult(requestCode,resultCode,data);
    }
}
