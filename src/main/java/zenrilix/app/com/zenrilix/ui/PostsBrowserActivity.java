/*
 * Shows a paged, full-screen browser of feed items with one post per page, and returns a result
 * telling the caller whether a post was deleted and which picture became the album cover. onCreate
 * finds the views, then getExtra reads the launching intent into posts, album and logic, and the
 * PostBrowserAdapter is attached over that same posts list. The list is shared by the adapter, the
 * page listener and the IAlbumView callbacks: showOtherPosts appends later pages and addPrevPosts
 * prepends earlier ones, both on the UI thread and each followed by notifyDataSetChanged. Each
 * page selection rebinds one shared set of detail views to the selected item, and closeActivity
 * reports swipe analytics and finishes with the result intent.
 */
package zenrilix.app.com.zenrilix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.PostBrowserAdapter;
import zenrilix.app.com.zenrilix.albumPage.IAlbumView;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.CustomViewPager;
import zenrilix.app.com.zenrilix.customLayout.FontableSeeMore;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.FollowButton;
import zenrilix.app.com.zenrilix.entities.LikeButton;
import zenrilix.app.com.zenrilix.entities.PostItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.fireBase.AlbumLogic;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class PostsBrowserActivity extends ZenrilixActivity implements View.OnClickListener, IAlbumView {

    private RelativeLayout header;
    private CustomViewPager viewPager;
    /**
     * Backing list for the adapter; a pager position indexes straight into it, so inserts and
     * removals shift the meaning of every later position.
     */
    private ArrayList<FeedItem> posts  = new ArrayList<>();
    /**
     * Pager index to open on, read from the "post_position" extra and defaulting to 0.
     */
    private int startFromPosition = 0;
    private String from = "", postToExclude = "", objectId = "", origin = "";
    /**
     * Set once a deletion is confirmed, then sent back as the "is_deleted" extra.
     */
    private boolean isDeleted = false;
    /**
     * Picture chosen as the new album cover; it is put into the result only when non-empty.
     */
    private String newCoverPhoto = "";
    private ImageView closeItem;
    private boolean isFromAlbumPage = false;
    /**
     * Counts selections of type 0 pages; closeActivity reports it together with the list size.
     */
    private int numOfSwipes = 0;
    private AlbumLogic logic;
    private Album album = null;
    private TextDrawable drawable;
    private RelativeLayout postDetails;
    private FrameLayout frameLayout;
    private RelativeLayout mainLayout;
    /**
     * True while the details panel and header are hidden; showOrHideDetails reads and flips it.
     */
    boolean shouldHide = false;
    private ImageView privacySettings;
    private FontableTextView albumName;
    private ImageView swipeLeft;
    private ImageView swipeRight;
    /**
     * Hides both swipe arrows three seconds after its latest start; each arrow click restarts it,
     * so the arrows stay up while in use.
     */
    private CountDownTimer timer;
    private ImageView more_button;

    /**
     * Builds a square text drawable, one screen width on each side, showing the post_deleted
     * string in the lato font on black.
     */
    private void setErrorDrawable() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "lato.ttf");
        drawable = TextDrawable.builder().beginConfig().useFont(typeface)
                .fontSize(40)
                .width(DeviceUtils.getScreenWidth(this))
                .height(DeviceUtils.getScreenWidth(this))
                .endConfig()
                .buildRect(getResources().getString(R.string.post_deleted), Color.BLACK);
    }

    /**
     * Swipe analytics are sent only when at least one item was loaded; the result is always
     * RESULT_OK and the slide-down transition is applied after finish.
     */
    private void closeActivity() {

        if(posts!=null && posts.size()>0)
            ZenrilixApplication.analytics.swipes(numOfSwipes, posts.size());

        Intent intent = new Intent();
        intent.putExtra("is_deleted", isDeleted);
        // Leaving the extra out when no cover was picked lets the caller tell "no change" apart
        // from a new cover.
        if(!TextUtils.isEmpty(newCoverPhoto))
            intent.putExtra("cover_photo", newCoverPhoto);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_down);
    }

    /**
     * Must run after the album name, privacy icon and arrow views are found, because it writes to
     * them.
     */
    private void getExtra(){

        ArrayList<FeedItem> posts = getIntent().getParcelableArrayListExtra("post_to_view");
        long puid = -1;
        Posts post = null;
        logic = getIntent().getParcelableExtra("logic_extra");

        // With a null or empty list, this.posts stays the empty list set in its declaration.
        if(posts!=null && posts.size()>0) {
            post = posts.get(0).getPost();
            // Only a valid first item supplies puid (its created_at) and the album whose name and
            // privacy icon are shown; otherwise puid stays -1 and album stays null.
            if(NullUtils.checkPosts(post)) {
                ZenrilixUtils.postHasBeenDeleted(this, post);
                puid = post.created_at;
                if(post.album!=null) {
                    album = post.album;
                    if(!TextUtils.isEmpty(album.album_name)) {
                        albumName.setText(album.album_name);
                    }
                    if(album.isAlbumPrivate()){
                        privacySettings.setVisibility(View.VISIBLE);
                    }
                }
            }
            // post now becomes the last item, which is what reInitLogic receives, together with
            // the first item's timestamp.
            post = posts.get(posts.size()-1).getPost();
            // The arrows only make sense with more than one item; for a single item they are
            // hidden right away.
            if(posts.size()>1){
                swipeLeft.setVisibility(View.VISIBLE);
                swipeRight.setVisibility(View.VISIBLE);
            } else{
                swipeLeft.setVisibility(View.GONE);
                swipeRight.setVisibility(View.GONE);
            }
            // Copying into a new list means later adds and removals here leave the list taken from
            // the intent untouched.
            this.posts = new ArrayList<>(posts);
        }

        objectId = getIntent().getStringExtra("object_id_extra");
        startFromPosition = getIntent().getIntExtra("post_position", 0);
        from = getIntent().getStringExtra("enter_from");
        origin = getIntent().getStringExtra("origin");
        isFromAlbumPage = getIntent().getBooleanExtra("from_album_page", false);
        postToExclude = getIntent().getStringExtra("post_to_exclude");
        // Without a passed-in logic a fresh AlbumLogic is built from album and postToExclude; a
        // passed-in one is re-initialised with this activity, the last post, puid and the copied
        // list.
        if(logic==null)
            logic = new AlbumLogic(this, 0, "", album, postToExclude, "", "");
        else
            logic.reInitLogic(this, post, puid, this.posts);

    }

    @Override
    protected void onResume() {
        // Paired with the call in onStop, which passes true.
        ZenrilixApplication.analytics.browsingDuration(false);
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(4);
    }

    @Override
    protected void onStop() {
        ZenrilixApplication.analytics.browsingDuration(true);
        super.onStop();
    }

    private FontableTextView timestamp, post_by;
    private ImageButton like_icon;
    private ImageView shareIcon, commentsIcon;
    private FontableSeeMore caption;
    private CircleImageView userPhoto, likeMsgProfile;
    private FontableTextView num_of_comments, num_of_likes;
    private FontableTextView likeMsgText;
    private RelativeLayout like_msg;
    private FrameLayout follow_button_frame;
    private FontableTextView follow_button_text;
    private FollowButton followButton;
    /**
     * These detail views are shared by all pages; setPostItem rebinds them to whichever item is
     * current.
     */
    private void findPostViews(){
        like_icon = (ImageButton)findViewById(R.id.like_icon);
        userPhoto  = (CircleImageView) findViewById(R.id.userPhoto);
        post_by = (FontableTextView) findViewById(R.id.post_by);
        follow_button_frame = (FrameLayout) findViewById(R.id.follow_button);
        follow_button_text = (FontableTextView) findViewById(R.id.follow_button_text);
        followButton = new FollowButton(follow_button_frame, follow_button_text, false, true);
        commentsIcon = (ImageView)findViewById(R.id.commentsIcon);
        shareIcon = (ImageView)findViewById(R.id.shareIcon);
        num_of_likes = (FontableTextView)findViewById(R.id.num_of_likes);
        num_of_comments = (FontableTextView)findViewById(R.id.num_of_comments);
        caption = (FontableSeeMore)findViewById(R.id.caption);
        timestamp = (FontableTextView)findViewById(R.id.timestamp);
        likeMsgProfile = (CircleImageView)findViewById(R.id.likeMsgProfile);
        likeMsgText = (FontableTextView)findViewById(R.id.likeMsgText);
        like_msg = (RelativeLayout) findViewById(R.id.likeMsgLayout);
    }

    /**
     * Binds the shared detail views to one feed item, reusing the item's own PostItem when it has
     * one so its state persists across selections. Of the listener's callbacks, only deletePost
     * and setCoverPhoto do anything here.
     */
    private void setPostItem(FeedItem feedItem, int position){
        LikeButton likeButton = new LikeButton(num_of_likes, like_icon);
        likeButton.setTransparent(true);
        feedItem.isLikeTransparent = true;
        PostItem postItem;
        postItem = feedItem.postItem == null ? new PostItem() : feedItem.postItem;
        postItem.initPostItem("single page", from, feedItem, this, likeButton, like_icon,
                num_of_likes, null, userPhoto, post_by, timestamp, null, null, null,
                caption, null, more_button, null, null, shareIcon, commentsIcon, likeMsgText,
                likeMsgProfile, like_msg, num_of_comments, null, null, privacySettings, mainLayout,
                new FeedAdapterListener() {
            @Override
            public void nextPage() {

            }

            @Override
            public void goToProfile(User user) {

            }

            @Override
            public void moreDatesWithImages() {

            }

            @Override
            public void onItemClick(FeedItem feedItem) {

            }

            @Override
            public void deletePost(int postPosition) {
                // The index is read from the pager when the dialog opens, not from postPosition,
                // and is captured so the confirm handler acts on that entry.
                final int deletePosition = viewPager.getCurrentItem();
                AlertDialog.Builder builder = new AlertDialog.Builder(PostsBrowserActivity.this, R.style.Theme_AppCompat_Light_Dialog);
                builder.setMessage(getString(R.string.delete_sure))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if(posts.get(deletePosition)!=null){

                                    ZenrilixApplication.analytics.deletePost();
                                    isDeleted = true;
                                    // With more than one item the page is just removed from the
                                    // adapter; deleting the only remaining item closes the screen,
                                    // and the result reports is_deleted true.
                                    if(NullUtils.checkAlbumInPost(posts.get(deletePosition).getPost())){

                                        Posts post = posts.get(deletePosition).getPost();
                                        FirebaseUtils.newDeletePost(post, post.album);
                                        if(posts.size()>1) {
                                            ((PostBrowserAdapter)viewPager.getAdapter()).removeItem(deletePosition);
                                        }
                                        else
                                            closeActivity();
                                    }
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void setCoverPhoto(int position) {
                // The cover comes from the current page and is set only for a valid post with a
                // non-empty pic; it is both queued to Firebase and kept for the result intent.
                int postToSetPosition = viewPager.getCurrentItem();
                Posts postToSet = posts.get(postToSetPosition).getPost();
                if(NullUtils.checkPosts(postToSet) && !TextUtils.isEmpty(postToSet.pic)) {
                    newCoverPhoto = postToSet.pic;
                    FirebaseUtils.changeCoverPhotoQueue(album, newCoverPhoto);
                }
            }

            @Override
            public void deletedCoverPhoto() {

            }

            @Override
            public void reportPost(int postPosition) {
                
            }

            @Override
            public void followUser(User user) {

            }
        });
        // Stored back on the item so that selecting this page again reuses the same PostItem;
        // setPosition comes before setPost, which renders it.
        feedItem.postItem = postItem;
        feedItem.postItem.setPosition(position);
        feedItem.postItem.setPost();
    }

    /**
     * Toggles between showing and hiding the panel and header; for example, with shouldHide false
     * both become INVISIBLE and shouldHide turns true.
     */
    private void showOrHideDetails(){

        if(shouldHide){
            postDetails.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
            shouldHide = false;
        } else {
            postDetails.setVisibility(View.INVISIBLE);
            header.setVisibility(View.INVISIBLE);
            shouldHide = true;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.posts_browser);

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setPagingEnabled(true);
        more_button = (ImageView) findViewById(R.id.more_button);
        swipeLeft = (ImageView) findViewById(R.id.swipeLeft);
        swipeRight = (ImageView) findViewById(R.id.swipeRight);
        // Restarting the timer keeps the arrows visible, and the bounds check keeps the index at 0
        // or above.
        swipeLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.start();
                if(viewPager.getCurrentItem()>0){
                    viewPager.setCurrentItem(viewPager.getCurrentItem()-1, true);
                }
            }
        });
        swipeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.start();
                // Stops at the adapter's last page, count minus one.
                if(viewPager.getCurrentItem()<(viewPager.getAdapter().getCount()-1)){
                    viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
                }
            }
        });
        postDetails = (RelativeLayout) findViewById(R.id.postDetails);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        header = (RelativeLayout) findViewById(R.id.header);
        findPostViews();
        // Three seconds in total with one-second ticks; the ticks do nothing and only onFinish
        // acts.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                swipeRight.setVisibility(View.GONE);
                swipeRight.clearAnimation();
                swipeLeft.setVisibility(View.GONE);
                swipeLeft.clearAnimation();
            }
        };
        // Started at once, so arrows that getExtra leaves visible disappear three seconds after
        // opening if untouched.
        timer.start();
        privacySettings = (ImageView) findViewById(R.id.privacySettings);
        albumName = (FontableTextView) findViewById(R.id.albumName);
        albumName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the album page, this opens the album activity for the current post, with
                // origin defaulting to "single page", and finishes without setting a result.
                // Opened from the album page, it just closes and returns the result instead.
                if(!isFromAlbumPage) {
                    if(TextUtils.isEmpty(origin))
                        origin = "single page";
                    ZenrilixUtils.callAlbumActivity(posts.get(viewPager.getCurrentItem()).getPost(), PostsBrowserActivity.this, 0, origin, "", 0, "", "");
                    finish();
                } else{
                    closeActivity();
                }
            }
        });
        closeItem = (ImageView)findViewById(R.id.closeItem);
        // setErrorDrawable and getExtra come after every view lookup, because getExtra writes to
        // albumName, privacySettings and the arrows.
        setErrorDrawable();
        getExtra();
        closeItem.setOnClickListener(this);

        // Type 0 pages count a swipe and rebind the details. Any other type sets shouldHide to
        // false before toggling, which always ends with the details and header hidden.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int postPosition) {
                // type 0 is a regular post page
                if(posts.get(postPosition).getType()==0) {
                    numOfSwipes = numOfSwipes + 1;
                    setPostItem(posts.get(postPosition), postPosition);
                    Log.d("album_info", "post id " + posts.get(postPosition).getPost().object_id);
                } else{
                    shouldHide = false;
                    showOrHideDetails();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // nextPage appends a placeholder and asks logic for the next page; the result arrives
        // through showOtherPosts, which removes the placeholder. In onItemClick, a null item
        // toggles the details and a type 22 item starts joining the album.
        viewPager.setAdapter(new PostBrowserAdapter(posts, this, new FeedAdapterListener() {
            @Override
            public void nextPage() {
                // type 2 is the load-more placeholder
                posts.add(new FeedItem(2));
                logic.queryNextPage();
                viewPager.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void goToProfile(User user) {

            }

            @Override
            public void moreDatesWithImages() {

            }

            @Override
            public void onItemClick(final FeedItem feedItem) {
                if(feedItem==null)
                    showOrHideDetails();
                else if(feedItem.getType() == 22) {
                    ZenrilixUtils.joinAlbum("", false, album, PostsBrowserActivity.this, "single page", null, origin, null);
                }
            }

            @Override
            public void deletePost(int postPosition) {
                
            }

            @Override
            public void followUser(User user) {

            }

            @Override
            public void deletedCoverPhoto() {

            }

            @Override
            public void setCoverPhoto(int position) {

            }

            @Override
            public void reportPost(int position) {

            }
        }, more_button, album));
        ((PostBrowserAdapter)viewPager.getAdapter()).setOrigin(origin);
        // The starting item is bound directly rather than through onPageSelected, so setPostItem
        // runs for it even when startFromPosition is 0.
        viewPager.setCurrentItem(startFromPosition);
        setPostItem(posts.get(startFromPosition), startFromPosition);
        // More pages can be requested only when entered from "album page"; from anywhere else the
        // adapter is told up front that none exist.
        if(!from.equals("album page"))
            ((PostBrowserAdapter)viewPager.getAdapter()).noMorePages();

    }

    @Override
    public void onBackPressed() {
        // closeActivity sets the result and finishes before the default back handling runs.
        closeActivity();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // The arrow cases here step the pager the same way as the arrows' own listeners, but do
        // not restart the timer.
        switch (v.getId()){
            case R.id.frameLayout:
                showOrHideDetails();
                break;

            case R.id.closeItem:
                closeActivity();
                break;

            case R.id.swipeLeft:
                if(viewPager.getCurrentItem()>0){
                    viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
                }
                break;

            case R.id.swipeRight:
                if(viewPager.getCurrentItem()<(viewPager.getAdapter().getCount()-1)){
                    viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                }
                break;
        }
    }

    /**
     * Only the last item is checked, because nextPage appends the placeholder at the end.
     */
    private void removeLoadMore(){
        if(posts.get(posts.size()-1).getType() == 2)
            ((PostBrowserAdapter)viewPager.getAdapter()).removeItem(posts.size()-1);
    }

    /**
     * Runs its work on the UI thread because the list and adapter are touched there. Worked case:
     * with [A, B, placeholder] and a final page [C, D], the list becomes [A, B, C, D, end item],
     * and the adapter is marked as having no more pages.
     */
    @Override
    public void showOtherPosts(final ArrayList<FeedItem> listOfPosts, final boolean isFinalPage, boolean flag) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                removeLoadMore();
                if(listOfPosts!=null && listOfPosts.size()>0) {
                    // Items are prefetched before being appended, so their pages have content
                    // loading by the time they are shown.
                    ZenrilixUtils.preFetchFeedItems(PostsBrowserActivity.this, listOfPosts);
                    posts.addAll(listOfPosts);
                    if (viewPager != null  && viewPager.getAdapter()!=null) {
                        if(isFinalPage) {
                            ((PostBrowserAdapter) viewPager.getAdapter()).noMorePages();
                            // type 22 is the end-of-album item
                            posts.add(new FeedItem(22));
                        }
                        viewPager.getAdapter().notifyDataSetChanged();
                        ((PostBrowserAdapter) viewPager.getAdapter()).stopLoading();
                    }
                }
                else{
                    // An empty page that is not final only drops the placeholder; an empty final
                    // page still adds the end item.
                    if(isFinalPage) {
                        ((PostBrowserAdapter) viewPager.getAdapter()).noMorePages();
                        posts.add(new FeedItem(22));
                        viewPager.getAdapter().notifyDataSetChanged();
                        ((PostBrowserAdapter) viewPager.getAdapter()).stopLoading();
                    }
                }
            }
        });
    }

    /**
     * Prepends earlier items and shifts the current index by their count, so the same post stays
     * on screen; for example, showing index 0 when three items arrive moves the pager to 3 without
     * animation.
     */
    @Override
    public void addPrevPosts(final ArrayList<FeedItem> listOfPosts) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(listOfPosts!=null && listOfPosts.size()>0) {
                    posts.addAll(0, listOfPosts);
                    if (viewPager != null && viewPager.getAdapter() != null) {
                        int currentItem = viewPager.getCurrentItem();
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.setCurrentItem(currentItem + listOfPosts.size(), false);
                    }
                }
            }
        });
    }

}
