/*
 * Shows one album's posts as a scrolling two-column grid, with the album's title item at index 0,
 * then the post the screen was opened from, then pages of further posts. onCreate seeds the title
 * item, getExtras reads the launching intent, setFeedList builds the list and adapter, and
 * setAlbum starts paging through a new AlbumLogic, whose pages come back through showOtherPosts.
 * The single feedItems list is shared with the adapter, so each change to it is followed by a
 * notify call. Posts that are still uploading arrive through local broadcasts and saved-post
 * queries, are kept in uploadingMap by object id, and are inserted right after the title item.
 */
package zenrilix.app.com.zenrilix.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.HashMap;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.GridAlbumPageAdapter;
import zenrilix.app.com.zenrilix.albumPage.IAlbumView;
import zenrilix.app.com.zenrilix.analytics.ZenrilixAnalytics;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.database.DbFunctions;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.fireBase.AlbumLogic;
import zenrilix.app.com.zenrilix.listeneres.AlbumAdapterInterface;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumListener;
import zenrilix.app.com.zenrilix.listeneres.MyBroadcastReceiver;
import zenrilix.app.com.zenrilix.listeneres.OnUserUpdateListener;
import zenrilix.app.com.zenrilix.listeneres.SavePostBroadcastListner;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;
import zenrilix.app.com.zenrilix.utils.TutorialUtils;

/**
 * Implements IAlbumView so AlbumLogic can deliver pages to showOtherPosts, and
 * AlbumAdapterInterface so the grid adapter can forward taps, share, report and cover actions back
 * to this screen.
 */
public class NewAlbumPageActivity extends ZenrilixActivity implements IAlbumView,View.OnClickListener
        ,AlbumAdapterInterface{

    /**
     * Also passed to GridAlbumPageAdapter as its tag argument.
     */
    private String TAG = NewAlbumPageActivity.class.getSimpleName() ;

    private RecyclerView feedList ;
    private FloatingActionButton addActionButton;
    /**
     * The same list instance backs gridAdapter, so every add, remove or clear here needs a
     * matching notify call on the adapter before the grid reflects it.
     */
    private ArrayList<FeedItem> feedItems = new ArrayList<>() ;

    /**
     * albumId is copied from the launching post's album in getExtras and passed to the posts
     * browser. postId is handed to AlbumLogic.
     */
    private String albumId = "", postId = "" ;
    private GridLayoutManager layoutManager;

    private String origin = "", category = "" ;
    GridAlbumPageAdapter gridAdapter ;

    private FontableTextView albumName ;

    /**
     * Holds the album that most methods read through originalPost.album, so those methods need
     * getExtras or getInfoForDeepLink to have set it first.
     */
    Posts originalPost ;

    /**
     * Created only in getMoreAlbums(false), so nextPage, showOtherPosts and getMoreAlbums(true)
     * need setAlbum to have run before them.
     */
    private AlbumLogic logic ;
    private boolean isGridView = true ;
    /**
     * Blocks a second tap from opening another posts browser. onItemClick clears it and onResume
     * sets it again.
     */
    private boolean canClick = true ;

    private MyBroadcastReceiver uploadStateReceiver;

    private User userToNotify = null ;
    private User creatorOfAlbum = new User("gpKCbZcDsg", "Zenrilix", "https://storage.example/profile_pics/gpKCbZcDsg.png") ;
    /**
     * When set, onCreate skips setAlbum, and getInfoForDeepLink calls setAlbum(true) once the
     * album has been fetched.
     */
    private boolean isDeepLink = false ;
    private ImageView closeAlbum ;
    private String from = "" ;
    private String updateSection = "" ;
    private String updateSectionName = "" ;
    private ImageView shareIcon,more_button ;

    private Toolbar toolbar;
    /**
     * Read from the "type" extra. Values 1 and 2 label the original post with its uploader's name,
     * and the value is also passed to AlbumLogic.
     */
    private int albumPageType = 0 ;
    private String objectIdToQueryFrom = "" ;
    private boolean isJustCreated = false ;
    /**
     * Maps a post's object_id to the FeedItem shown for it. Duplicate upload events then update
     * the existing cell instead of adding another one.
     */
    private HashMap<String, Object> uploadingMap = new HashMap<>() ;
    /**
     * getExtras may set this from "bg_color", but onCreate then replaces it with colorPrimary
     * before setFeedList and the toolbar use it.
     */
    int backgroundColor = 0 ;

    /**
     * Request code whose result may carry "is_deleted" and a new album or cover photo.
     * onActivityResult handles it.
     */
    public static final int SINGLE_POST_REQUEST = 743 ;
    /**
     * The layout manager has two columns, so a span of 2 makes an item fill a whole row.
     */
    public static final int NUM_OF_PICS_IN_A_ROW = 2 ;

    /**
     * Only changes the flag that the span lookup reads. Unlike changeGrid, it does not reinstall
     * the adapter.
     */
    public void setIsGrid(boolean isGrid){
        this.isGridView = isGrid ;

    }

    /**
     * Loads the album named by a deep link and wraps it in a new Posts, because the rest of the
     * screen reads the album through originalPost. If checkAlbum rejects the result, nothing
     * further happens and the page stays without an album.
     */
    private void getInfoForDeepLink(final String userId, String albumId, final boolean justNotify){
        if(!TextUtils.isEmpty(albumId)){
            FirebaseUtils.getAlbumInfo(albumId, new GetAlbumListener() {
                @Override
                public void done(Album album, User user) {
                    if(NullUtils.checkAlbum(album)){
                        final Album mAlbum = album ;
                        originalPost = new Posts() ;
                        originalPost.album = mAlbum ;

                        // With a user id, a user with that id is built and their name is fetched
                        // before setAlbum runs, so setAlbum(true) can record the invite for them.
                        if(!TextUtils.isEmpty(userId)){
                            userToNotify = new User() ;
                            userToNotify.object_id = userId;
                            FirebaseUtils.updateUsernameAndProfile(userId, new OnUserUpdateListener() {
                                @Override
                                public void done(String username, String profilePic, String postPic) {
                                    if(!TextUtils.isEmpty(username)){
                                        userToNotify.user_name = username ;
                                        // Index 0 is the title item that onCreate added, so the
                                        // invited user is shown in the header.
                                        feedItems.get(0).setInvitedUser(userToNotify);
                                    }
                                    // Runs even when no name came back. setAlbum then decides
                                    // through checkIfUserAlright whether the invite is recorded.
                                    setAlbum(true);
                                }
                            });

                        }else{
                            setAlbum(true);
                        }


                    }
                }
            });
        }
    }

    /**
     * Pairs finish with a slide-down exit animation. The close button, the back key and closeAlbum
     * all route through here.
     */
    private void closeActivity(){
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_down);
    }

    /**
     * With false, a fresh AlbumLogic is built from the current album, page type and section extras
     * and its first page is requested. With true, the existing logic is reset and queried from the
     * start, which needs an earlier false call to have created it.
     */
    private void getMoreAlbums(boolean fetchNext){

        if(fetchNext){
            logic.resetQuery();
            logic.queryNextPage();
        }else{
            logic = new AlbumLogic(this, albumPageType,objectIdToQueryFrom, originalPost.album, postId, updateSection, updateSectionName);
            logic.queryNextPage();
        }
    }

    /**
     * Builds the event from the tapped item: isOwnPost is true only when the post's user id equals
     * the signed-in user's uid. An album name left empty falls back to "". position must be a
     * valid index in feedItems.
     */
    private void sendClickAnalytics(int position){
        String saveToStoryOrigin = position + "/"+feedItems.size() ;
        FeedItem feedItem = feedItems.get(position) ;
        Posts posts = feedItem.getPost() ;

        String albumId = "", albumName = "", postId = "" ;
        boolean isOwnPost = false ;
        if(posts!= null){
            if(posts.user != null){
                if(!TextUtils.isEmpty(posts.user.object_id)
                        && posts.user.object_id.equals(ZenrilixApplication.currentUser.getUid())){
                    isOwnPost = true ;
                }
            }

            if(posts.album != null){
                if(!TextUtils.isEmpty(posts.album.object_id)){
                    albumId = posts.album.object_id ;
                }
                if(!TextUtils.isEmpty(posts.album.album_name)){
                    albumName = posts.album.album_name ;
                }
            }

            if(!TextUtils.isEmpty(posts.object_id)){
                postId = posts.object_id ;
            }
        }

        ZenrilixApplication.analytics.enterSinglePage("album page", isOwnPost, albumName, origin) ;
    }

    /**
     * Reinstalls gridAdapter only when switching to grid. Because the span lookup reads
     * isGridView, type-0 posts then take one column instead of a full row.
     */
    public void changeGrid(boolean isGrid){
        isGridView = isGrid ;
        if(isGridView){
            feedList.setAdapter(gridAdapter);
        }
    }

    /**
     * Builds the initial list in the order title (from onCreate), original post, blank item,
     * load-more item, then attaches the adapter.
     */
    private void setFeedList(boolean canLoadMore) {
        layoutManager = new GridLayoutManager(this, 2);

        feedList.setLayoutManager(layoutManager);

        feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The toolbar fades in over 400 ms once the first visible position moves past 0,
                // which means the title item has scrolled away. It hides again when item 0 is back
                // at the top. The visibility checks stop the animation from replaying on every
                // scroll event.
                if(layoutManager.findFirstVisibleItemPosition() > 0 && toolbar.getVisibility() == View.GONE ){
                    toolbar.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).duration(400).playOn(toolbar);
                }
                else if(layoutManager.findFirstVisibleItemPosition() == 0 && toolbar.getVisibility() == View.VISIBLE){
                    toolbar.setVisibility(View.GONE);
                }

            }
        });

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title (14), load-more (2), footer (4), empty-album (15) and section header (11)
                // items span both columns. Posts (0) take one column in grid mode and two
                // otherwise, and every other type takes one. For example, [title, post, blank,
                // loader] lays out as title alone, post beside blank, then loader alone.
                if(feedItems.get(position).getType() == 4
                        || feedItems.get(position).getType() == 2
                        || feedItems.get(position).getType() == 14
                        || feedItems.get(position).getType() == 15
                        || feedItems.get(position).getType() == 11) {

                    return NUM_OF_PICS_IN_A_ROW;

                }else if(feedItems.get(position).getType() == 0){
                    if(isGridView){
                        return 1;
                    }
                    return 2 ;
                }
                else {
                    return 1;
                }
            }
        });

        // The original post becomes item 1 with type 0, only if checkPosts accepts it. The blank
        // item that follows fills the second column beside it in grid mode.
        if(NullUtils.checkPosts(originalPost)){
            FeedItem item = new FeedItem(originalPost, 0) ;
            if(albumPageType == 2
                    || albumPageType == 1){
                // Uses originalPost.user.user_name, so it relies on checkPosts having accepted a
                // post that has a user.
                item.setPicLable(originalPost.user.user_name);
            }
            feedItems.add(item);
            addBlankPost();

        }

        addLoadMore() ;

        // Receives feedItems itself rather than a copy, together with the colour and the
        // just-created flag read from the intent.
        gridAdapter = new GridAlbumPageAdapter(this, feedItems, backgroundColor, TAG, 10,
                true, this, origin);
        gridAdapter.setJustCreated(isJustCreated);
        feedList.setAdapter(gridAdapter);

        // Tapping the toolbar scrolls the grid back to the title item, which also hides the
        // toolbar through the scroll listener above.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedList.smoothScrollToPosition(0);
            }
        });

    }


    /**
     * Only RESULT_OK results are handled. Request code 678 only updates the cover, while
     * SINGLE_POST_REQUEST may first rebuild the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 678:
                    setNewCoverPhoto(data);
                    break;

                case SINGLE_POST_REQUEST:
                    // After a deletion the list is cut back to a fresh title item and AlbumLogic
                    // is reset and queried again, so the pages reload without the removed post.
                    boolean deleted = data.getBooleanExtra("is_deleted", false) ;
                    if(deleted){
                        feedItems.clear();

                        FeedItem titleItem = new FeedItem(14);
                        titleItem.setAlbum(originalPost.album);
                        feedItems.add(titleItem);


                        feedList.getAdapter().notifyDataSetChanged();
                        getMoreAlbums(true);

                    }
                    // Runs after the deletion branch too, so a cover change returned with a
                    // deletion is still applied to the rebuilt title item.
                    setNewCoverPhoto(data);
                    break ;
            }
        }
    }

    /**
     * The two extras are checked separately: a full "album" replaces originalPost.album, while
     * "cover_photo" replaces only the picture. Either one updates item 0 and refreshes that one
     * cell.
     */
    private void setNewCoverPhoto(Intent data){
        Album album = data.getParcelableExtra("album") ;
        if(NullUtils.checkAlbum(album)){
            originalPost.album = album ;
            feedItems.get(0).setAlbum(originalPost.album);
            feedList.getAdapter().notifyItemChanged(0);
        }
        // The posts browser and ChangeCoverActivity return only the new picture, as "cover_photo".
        String coverPhoto = data.getStringExtra("cover_photo") ;
        if(!TextUtils.isEmpty(coverPhoto)){
            originalPost.album.cover_photo = coverPhoto ;
            feedItems.get(0).setAlbum(originalPost.album);
            feedList.getAdapter().notifyItemChanged(0);
        }
    }

    /**
     * Runs in onCreate after the title item is added but before any view is bound, so it can only
     * store values. The album refresh callback below writes to feedItems.get(0), which exists
     * because the title item was added first.
     */
    private void getExtras(){
        Intent intent = getIntent() ;
        if(intent != null && intent.getParcelableExtra("post_to_view") != null){
            originalPost = intent.getParcelableExtra("post_to_view");
            if(originalPost != null){

                if(originalPost.object_id != null){
                    postId = originalPost.object_id ;
                }

                if(originalPost.album != null ){
                    if(originalPost.album.object_id != null ) {
                        albumId = originalPost.album.object_id;
                        originalPost.album.updateAlbum(new BooleanListener() {
                            @Override
                            public void done(boolean result) {
                                if(result){
                                    // If updateAlbum reports a change, the refreshed album is
                                    // copied onto the title item. No notify call follows here.
                                    feedItems.get(0).setAlbum(originalPost.album);
                                }
                            }
                        });
                    }

                }
            }

            backgroundColor = intent.getIntExtra("bg_color", 0);
        }


        // These reads sit outside the null check on the intent. The page type and query id feed
        // AlbumLogic.
        albumPageType = intent.getIntExtra("type", 0) ;
        objectIdToQueryFrom = intent.getStringExtra("object_id_extra") ;


        category = intent.getStringExtra("category extra");
        origin = intent.getStringExtra("origin");

        from = intent.getStringExtra("enter_from") ;
        boolean justNotify = false ;

        // Reads the same "object_id_extra" key as objectIdToQueryFrom, so the section id and the
        // query id hold the same value.
        updateSection = intent.getStringExtra("object_id_extra") ;
        updateSectionName = intent.getStringExtra("section_name_extra") ;




        // For an invite deep link the album id comes from "post_id_extra" and falls back to
        // "album". justNotify is true only when "post_id_extra" was present. Any other
        // "enter_from" value leaves the normal path to onCreate.
        if(from.equals("invite to album dl")){
            isDeepLink = true ;
            String albumId = intent.getStringExtra("post_id_extra") ;
            if(TextUtils.isEmpty(albumId)){
                albumId = intent.getStringExtra("album") ;
            }else{
                justNotify = true ;
            }
            getInfoForDeepLink(intent.getStringExtra("user_id"), albumId , justNotify);
        }
        else if(from.equals("create album")){
            // Passed to the adapter and turns the share origin into "after create".
            isJustCreated = true ;
        }
    }

    /**
     * The load-more item (type 2) is always appended at the end, and removeLoadMore drops it only
     * while it is still the last item.
     */
    private void addLoadMore(){

        FeedItem loader = new FeedItem(2) ;
        feedItems.add(loader);
    }

    private void removeLoadMore(){
        if(feedItems.size()> 0){
            if(feedItems.get(feedItems.size()-1).getType() == 2){
                feedItems.remove(feedItems.size()-1);
            }
        }
    }

    private void addBlankPost(){
        FeedItem blank = new FeedItem(5);
        feedItems.add(blank);
    }

    /**
     * Removes the type-5 blank only when it is last. showOtherPosts removes the loader first so
     * that a trailing blank becomes last and can be removed too.
     */
    private void removeBlankPost(){
        if(feedItems.size()> 0){
            if(feedItems.get(feedItems.size()-1).getType() == 5){
                feedItems.remove(feedItems.size()-1);
            }
        }
    }

    /**
     * Appends a type-4 footer only when more than four items exist. Its count is the list size
     * minus one, so 6 items give 5.
     */
    private void addFooter(){

        if(feedItems.size() > 4){
            FeedItem album = new FeedItem(4) ;
            album.setPeopleJoined(feedItems.size()-1);
            album.setAlbum(originalPost.album);
            feedItems.add(album);
        }
    }

    /**
     * Shows the loader before querying. showOtherPosts removes it again when the page arrives.
     */
    @Override
    public void nextPage() {
        addLoadMore() ;
        logic.queryNextPage();
    }


    @Override
    public void addPrevPosts(final ArrayList<FeedItem> defragmentedPosts) {

    }


    /**
     * Posts all list changes to the UI thread, then finishes with one full notifyDataSetChanged,
     * so the earlier inserts need no notify calls of their own.
     */
    @Override
    public void showOtherPosts(final ArrayList<FeedItem> postsByUser, final boolean noMorePages, final boolean isNewSection) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                removeLoadMore();
                removeBlankPost();

                if( postsByUser != null){

                    // A new section gets a "Rest of the album" header. With an even list size it
                    // goes first in the batch. With an odd size a blank cell comes first, so 5
                    // current items give [blank, header, posts...].
                    if(isNewSection && postsByUser.size() > 0){
                        FeedItem item  =  new FeedItem(11);
                        item.setSectionName("Rest of the album");
                        if(feedItems.size()%2 == 0){
                            postsByUser.add(0, item);
                        }else{
                            FeedItem item2 = new FeedItem(5) ;
                            postsByUser.add(0, item2);
                            postsByUser.add(1, item);
                        }
                    }

                    // Only a non-empty batch triggers the button animation. The story tutorial is
                    // shown when the batch has more than 15 posts, the screen did not come from an
                    // invite deep link, and the preferences allow it.
                    if(postsByUser.size() > 0){
                        YoYo.with(Techniques.Tada)
                                .duration(1000)
                                .playOn(addActionButton);
                        feedItems.addAll(postsByUser) ;
                        if(postsByUser.size() > 15 && !from.equals("invite to album dl")){
                            if(PreferencesUtils.shouldShowStoryTutorial()){
                                TutorialUtils.getInstance().showStoryCreatorTutorialInAlbumPage(addActionButton, Gravity.TOP, NewAlbumPageActivity.this);
                            }
                        }
                    }

                    if(noMorePages){
                        ((GridAlbumPageAdapter)feedList.getAdapter()).noMorePages() ;
                    }

                    ((GridAlbumPageAdapter)feedList.getAdapter()).stopLoading();
                }else{

                    // A null batch with more pages left triggers another query straight away. With
                    // no pages left and at most the title item remaining, a type-15 item is shown
                    // for an empty album.
                    if(!noMorePages){
                        logic.queryNextPage();
                    }else{
                        ((GridAlbumPageAdapter)feedList.getAdapter()).noMorePages() ;

                        if(feedItems.size() < 2){
                            FeedItem noPost = new FeedItem(15) ;
                            feedItems.add(noPost) ;
                        }
                    }
                }

                feedList.getAdapter().notifyDataSetChanged();

            }
        });
    }

    @Override
    protected void onDestroy() {

        // The receiver exists only if dealWithUploadingPosts ran, so the check avoids
        // unregistering a receiver that was never registered.
        if(uploadStateReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadStateReceiver);

        super.onDestroy();
    }


    @Override
    protected void onStop() {
        // Pairs with browsingDuration(false) in onResume: true on stop, false on resume.
        ZenrilixApplication.analytics.browsingDuration(true);
        super.onStop();
    }

    /**
     * The order matters: the title item goes in first because getExtras and its callbacks use
     * index 0, getExtras must run before setFeedList reads originalPost and albumPageType, and
     * setFeedList must run before setAlbum casts the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_album_layout);
        FeedItem titleItem =new FeedItem(14) ;
        feedItems.add(titleItem);
        getExtras() ;
        feedList = (RecyclerView) findViewById(R.id.feedList) ;
        addActionButton = (FloatingActionButton) findViewById(R.id.addActionButton) ;
        addActionButton.setOnClickListener(this);

        closeAlbum = (ImageView) findViewById(R.id.closeAlbum) ;
        closeAlbum.setOnClickListener(this);

        shareIcon = (ImageView) findViewById(R.id.shareIcon) ;
        more_button = (ImageView) findViewById(R.id.more_button) ;

        shareIcon.setOnClickListener(this);
        more_button.setOnClickListener(this);

        albumName = (FontableTextView) findViewById(R.id.albumName) ;

        toolbar = (Toolbar) findViewById(R.id.toolbar) ;
        // Replaces any colour read from the intent, so the toolbar, button and adapter all use
        // colorPrimary.
        backgroundColor = ContextCompat.getColor(this, R.color.colorPrimary) ;

        setFeedList(true);
        // Deep-link pages have no album yet. getInfoForDeepLink calls setAlbum(true) once its
        // fetch returns.
        if(!isDeepLink){
            setAlbum(false);

        }

        toolbar.setBackgroundColor(backgroundColor);
        addActionButton.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    /**
     * Removes the empty-album item (type 15) at index 1 first, so uploads do not sit after it.
     * Each valid post is then inserted at index 1, directly under the title, so the newest appears
     * first.
     */
    private void addUploadingPostToList(final ArrayList<Posts> posts, final boolean justCompleted){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if(feedItems.size() > 1) {
                    if (feedItems.get(1).getType() == 15) {
                        feedItems.remove(1);
                        feedList.getAdapter().notifyItemRemoved(1);
                        feedList.getAdapter().notifyDataSetChanged();
                    }
                }

                for(int j = 0; j<posts.size(); j++){
                    if ( NullUtils.checkPosts(posts.get(j))) {
                        // A post not yet tracked becomes a type-20 cell, with status 0 while the
                        // current user still reports it uploading and 1 otherwise. Tracking it in
                        // uploadingMap stops repeat broadcasts from adding it twice.
                        if(!uploadingMap.containsKey(posts.get(j).object_id) && !justCompleted){
                            posts.get(j).album = originalPost.album;
                            FeedItem feedItem = new FeedItem(posts.get(j), 20);
                            if(ZenrilixApplication.currentUser.isPostUploading(posts.get(j).object_id)){
                                feedItem.setStatus(0);
                            }else{
                                feedItem.setStatus(1);
                            }

                            feedItems.add(1, feedItem);
                            uploadingMap.put(posts.get(j).object_id, feedItem);
                            feedList.getAdapter().notifyItemInserted(1);
                            feedList.getAdapter().notifyItemChanged(1, feedItems.size() - 1);
                        }else if(justCompleted){
                            posts.get(j).album = originalPost.album;
                            FeedItem feedItem = new FeedItem(posts.get(j), 0);
                            feedItem.setJustFinishedUploading(true);
                            feedItems.add(1, feedItem);
                            uploadingMap.put(posts.get(j).object_id, feedItem);
                            feedList.getAdapter().notifyItemInserted(1);
                            feedList.getAdapter().notifyItemChanged(1, feedItems.size() - 1);

                        }
                    }
                }
            }
        });
    }

    /**
     * A post that is already tracked is turned into a normal post in place (type 0, new data,
     * finished flag). Otherwise it is inserted through addUploadingPostToList as completed.
     */
    private void getPostFromServer(Posts posts){
        if(NullUtils.checkPosts(posts)) {
            FeedItem feedItem = (FeedItem) uploadingMap.get(posts.object_id);
            if(feedItem != null){
                feedItem.setPost(posts);
                feedItem.setJustFinishedUploading(true);
                feedItem.setType(0);
                feedList.getAdapter().notifyDataSetChanged();
            }else{
                ArrayList<Posts> list = new ArrayList<>() ;
                list.add(posts);
                addUploadingPostToList(list, true);
            }

        }
    }

    /**
     * Listens for local broadcasts with the upload service's action: an uploading event adds or
     * keeps a placeholder, a finished event swaps in the final post, and a status change marks a
     * tracked item with status 1.
     */
    private void listenToBroadcast(){
        // create the intentFilter
        IntentFilter intentFilter = new IntentFilter(
                "zenrilix.app.com.zenrilix.services.UploadPostsService");
        uploadStateReceiver = new MyBroadcastReceiver(new SavePostBroadcastListner() {
            @Override
            public void done(boolean isFinished, Posts post, boolean isUploading, boolean isStatusChanged) {
                if(isUploading){
                    //show as uploading post
                    ArrayList<Posts> posts = new ArrayList<>() ;
                    posts.add(post) ;
                    addUploadingPostToList(posts, false);
                }else if(isFinished){
                    //get post from server
                    getPostFromServer(post);
                }else{
                    if(isStatusChanged){
                        // Only posts already shown are updated. A status change for an unknown id
                        // is ignored.
                        if(uploadingMap.containsKey(post.object_id)){
                            ((FeedItem) uploadingMap.get(post.object_id)).setStatus(1);
                            feedList.getAdapter().notifyDataSetChanged();

                        }
                    }
                }
            }
        });

        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(uploadStateReceiver, intentFilter);
    }

    /**
     * Registers the broadcast receiver, then loads the posts saved locally for this album's
     * object_id. Saved posts go through addUploadingPostToList with justCompleted false, so ones
     * the receiver already added are skipped through uploadingMap.
     */
    private void dealWithUploadingPosts(){

        listenToBroadcast();

        DbFunctions functions = new DbFunctions(this, DbFunctions.GET_SAVED_POSTS) ;
        functions.setObjectIdToUpdate(originalPost.album.object_id);

        functions.setCallback(new DbFunctions.dbFunctionListener() {
            @Override
            public void gotPosts(ArrayList<FeedItem> posts) {

            }

            @Override
            public void getCount(long count) {

            }

            @Override
            public void gotSavedPosts(ArrayList<Posts> savedPosts) {
                if(savedPosts != null && savedPosts.size() > 0){
                    addUploadingPostToList(savedPosts, false);
                }
            }

            @Override
            public void doneWithInit() {

            }
        });

        functions.execute();



    }

    /**
     * Does nothing unless checkAlbumInPost accepts originalPost. Otherwise it clears timeline
     * updates for the album, pushes the album to the adapter, the toolbar title and the title
     * item, and starts paging with a new AlbumLogic.
     */
    private void setAlbum(boolean fromDeepLink){
        if(NullUtils.checkAlbumInPost(originalPost)){
            FirebaseUtils.clearTimelineUpdates(originalPost.album.object_id);
            ((GridAlbumPageAdapter)feedList.getAdapter()).setAlbum(originalPost.album);

            albumName.setText(originalPost.album.album_name);

            feedItems.get(0).setAlbum(originalPost.album);
            Log.d("album_info", "Album id: "+originalPost.album.object_id) ;
            getMoreAlbums(false);

            // For a deep link, the invite is recorded only when checkIfUserAlright accepts
            // userToNotify. addOrRemoveAlbum(album, true) and the adapter's deep-link mode are
            // applied either way.
            if(fromDeepLink ){
                if(NullUtils.checkIfUserAlright(userToNotify)){
                    FirebaseUtils.addInvitedToUpdates(originalPost.album, userToNotify);


                    FirebaseUtils.checkIfFollowBeforeFollowing(userToNotify);

                    FirebaseUtils.insertInviteToAlbumInvites(originalPost.album, userToNotify);
                }


                FirebaseUtils.addOrRemoveAlbum(originalPost.album, true);
                ((GridAlbumPageAdapter)feedList.getAdapter()).setDeepLink();

            }
            feedList.getAdapter().notifyItemChanged(0);
            // Upload placeholders are loaded only when the application-wide flag is set. Otherwise
            // no receiver is registered and onDestroy skips unregistering.
            if(ZenrilixApplication.showUploadOnAlbumPage){
                dealWithUploadingPosts() ;
            }

            // Reports "PUBLIC" unless the album has a non-empty privacy_status.
            String accessType = "PUBLIC";
            if(!TextUtils.isEmpty(originalPost.album.privacy_status)){
                accessType = originalPost.album.privacy_status ;
            }
            ZenrilixApplication.analytics.enterAlbumPage(from, accessType, category, originalPost.album.album_name, originalPost.album.object_id);
        }//end main if

    }

    @Override
    public void onResume() {
        super.onResume();
        ZenrilixApplication.analytics.browsingDuration(false);
        ZenrilixUtils.hideKeyboard(this);
        // Re-enables item taps once the user returns from the posts browser.
        canClick = true ;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.closeAlbum :
                closeActivity();
                break;

            case R.id.addActionButton :
                boolean fromDeepLink = false ;
                if(isDeepLink){
                    fromDeepLink = true ;
                }
                // Opens album selection for the current album. This needs originalPost.album to be
                // set.
                ZenrilixUtils.callAlbumSelection(this, originalPost.album);
                break;

            case R.id.more_button :

                ZenrilixUtils.showAlbumMenu(this, originalPost.album, "album page", new FeedAdapterListener(){

                    @Override
                    public void onItemClick(FeedItem item) {

                    }

                    @Override
                    public void setCoverPhoto(int position) {

                    }

                    @Override
                    public void followUser(User user) {

                    }

                    @Override
                    public void deletePost(int position) {

                    }

                    @Override
                    public void reportPost(int position) {

                    }

                    @Override
                    public void goToProfile(User user) {

                    }

                    @Override
                    public void nextPage() {

                    }

                    @Override
                    public void deletedCoverPhoto() {

                    }

                    @Override
                    public void moreDatesWithImages() {

                    }
                });
                break;

            case R.id.shareIcon:
                ZenrilixUtils.showShareMenu(this, originalPost.album, "top bar", false);
                break;
        }
    }

    /**
     * Collects the type-0 posts among the tapped position and the next 19 items, stopping at the
     * end of the list. With [title, post, blank, loader] and a tap at 1, only that one post is
     * sent.
     */
    @Override
    public void onItemClick(int position) {

        if(canClick){
            canClick = false ;
            ArrayList<FeedItem> postToShow = new ArrayList<>() ;
            for(int i = 0; i<20; i++){

                if(feedItems.size() > position+i){

                    if(feedItems.get(position+i).getType() == 0){
                        postToShow.add(feedItems.get(position+i)) ;
                    }


                }else{
                    break ;
                }

            }
            // An empty origin falls back to the "enter_from" value, so the browser still gets a
            // source label.
            if(!TextUtils.isEmpty(from) && TextUtils.isEmpty(origin)){
                origin = from ;
            }

            // Passes the paging AlbumLogic and the album id along with the collected posts,
            // starting the browser at index 0 of postToShow.
            ZenrilixUtils.callPostsBrowser(logic, this, postToShow, origin, 0, albumId, "", "album page", true);


        }

    }

    @Override
    public void deleteItem(int position) {

    }

    @Override
    public void shareAlbum(Album album) {
        // Uses "after create" as the share origin when the page was opened from album creation,
        // and "album page" otherwise.
        ZenrilixUtils.showShareMenu(this, album, isJustCreated ? "after create" : "album page", false);
    }

    @Override
    public void showAlbumMenu(Album album) {
        // The menu gets a listener whose callbacks all do nothing here.
        ZenrilixUtils.showAlbumMenu(this, album, "album page", new FeedAdapterListener() {
            @Override
            public void onItemClick(FeedItem item) {

            }

            @Override
            public void setCoverPhoto(int position) {

            }

            @Override
            public void followUser(User user) {

            }

            @Override
            public void deletePost(int position) {

            }

            @Override
            public void reportPost(int position) {

            }

            @Override
            public void goToProfile(User user) {

            }

            @Override
            public void nextPage() {

            }

            @Override
            public void deletedCoverPhoto() {

            }

            @Override
            public void moreDatesWithImages() {

            }
        });
    }

    @Override
    public void closeAlbum() {
        closeActivity();
    }

    @Override
    public void reportAlbum(Album album) {
        // Reports the album by putting its id in the third argument and leaving the post id and
        // the middle argument empty.
        ZenrilixUtils.openReport(this, "", "", album.object_id);
    }

    @Override
    public void reportPost(Posts post) {
        // Reports a single post by its id in the first argument.
        ZenrilixUtils.openReport(this, post.object_id, "", "");
    }

    @Override
    public void editAlbum() {
        // Logs the edit with the album's name and id, then opens the cover changer for
        // originalPost.album.
        ZenrilixApplication.analytics.editCoverPhoto(originalPost.album.album_name, originalPost.album.object_id) ;
        ZenrilixUtils.callChangeCover(originalPost.album, this);
    }

    @Override
    public void removeCoverPhoto() {
        // Updates the title item's cover locally and refreshes cell 0 first, then queues the same
        // placeholder image as the album's cover on the server.
        ZenrilixAnalytics.getInstance().removeCoverPhoto(originalPost.album.album_name, originalPost.album.object_id) ;
        final String privateImage = "https://storage.example/covers/placeholder_no_cover_6.png";
        feedItems.get(0).getAlbum().cover_photo = privateImage;
        feedList.getAdapter().notifyItemChanged(0);

        FirebaseUtils.changeCoverPhotoQueue(originalPost.album, privateImage);

    }

}
