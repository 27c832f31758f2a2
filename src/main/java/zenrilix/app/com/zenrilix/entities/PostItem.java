/*
 * Binds one feed post to the views of a list row and wires their click handlers. initPostItem
 * stores the views and the FeedItem, hands the like button to the FeedItem and, when the post has
 * an album, shows the share icon and asks the album to refresh. setPost runs from that refresh
 * only when it reports success; it fills the author, picture and post info and then calls
 * setClicks. Every view may be passed as null and is then skipped, so one class serves several row
 * layouts. Click handlers read the post, context and from fields at click time, not when they are
 * set.
 */
package zenrilix.app.com.zenrilix.entities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableSeeMore;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumInfoStringAndProfile;
import zenrilix.app.com.zenrilix.listeneres.OnUserUpdateListener;
import zenrilix.app.com.zenrilix.ui.LikesActivity;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class PostItem {

    /**
     * Codes passed to iconClick; in iconClick only ICON_CLICK_LIKE reaches analytics, the other
     * codes only gather ids.
     */
    public static final int ICON_CLICK_SHARE = 0;
    public static final int ICON_CLICK_LIKE = 1;
    public static final int ICON_CLICK_UNLIKE = 2;
    public static final int ICON_CLICK_PHOTO = 3;
    public static final int ICON_CLICK_REPORT = 4;
    public static final int ICON_CLICK_SHARE_MY_POST = 5;

    private Posts post;
    private FeedItem feedItem;
    private Context context;
    private FeedAdapterListener callback;

    private LikeButton likeButton;
    private ImageButton likeIcon;
    private FontableTextView numOfLikes;
    /**
     * Screen tag passed on to analytics, profile, menu, join and comments calls; the value "single
     * page" makes the like button transparent.
     */
    private String from;
    private String origin;
    /**
     * Row index handed to the feed menu; it stays 0 until setPosition is called.
     */
    private int position;

    private FontableTextView albumName;
    private CircleImageView userPhoto;
    private FontableTextView postBy;
    private FontableTextView timestamp;
    private SimpleDraweeView gifPic;
    private ProgressBar gifLoader;
    private ImageView itemPic;
    private FontableSeeMore caption;
    private RelativeLayout feedItemInfo;
    private ImageView menu;
    private FontableTextView creatBy;
    private LinearLayout joinButton;
    private ImageView shareIcon;
    private ImageView commentsIcon;
    private ImageView privacySettings;
    private FontableTextView likeMsgText;
    private CircleImageView likeMsgProfile;
    private RelativeLayout likeMsgLayout;
    private FontableTextView commentsText;

    private FollowButton followButton;
    private FrameLayout follow_button_frame;
    private RelativeLayout mainLayout;

    /**
     * Must run before setPost or setClicks, since both read only the fields stored here. Views may
     * be null and are skipped later, but from must be non-null because it is compared with equals.
     */
    public void initPostItem(String from, String origin, FeedItem feedItem, final Context context, LikeButton likeButton, ImageButton likeIcon,
                             final FontableTextView numOfLikes, FontableTextView albumName, CircleImageView userPhoto,
                             FontableTextView postBy, FontableTextView timestamp, SimpleDraweeView gifPic, ProgressBar gifLoader,
                             ImageView itemPic, FontableSeeMore caption, RelativeLayout feedItemInfo, ImageView menu, FontableTextView creatBy,
                             LinearLayout joinButton, final ImageView shareIcon, ImageView commentsIcon, FontableTextView likeMsgText,
                             CircleImageView likeMsgProfile, RelativeLayout likeMsgLayout, FontableTextView commentsText, FrameLayout follow_button_frame, FollowButton followButton, ImageView privacySettings
            , final RelativeLayout mainLayout, FeedAdapterListener callback) {


        this.from = from;
        this.origin = origin;
        this.feedItem = feedItem;
        // The FeedItem gets the same screen tag and context as this row so its own like and
        // comment logic uses them.
        this.feedItem.setFrom(from);
        this.post = feedItem.getPost();
        this.context = context;
        this.callback = callback;
        // A null mainLayout keeps the earlier value. The share listener reads the kept field,
        // and the Snackbar needs a non-null view.
        if (mainLayout != null){
            this.mainLayout = mainLayout;
        }
        this.feedItem.setContext(context);
        // likeIcon and numOfLikes are stored only inside this block, so with no like button they
        // keep whatever they held before and setClicks wires them only if they are non-null.
        if (likeButton != null) {
            this.likeButton = likeButton;
            this.likeButton.setContext(context);
            this.likeIcon = likeIcon;
            this.numOfLikes = numOfLikes;

            if (from.equals("single page")) {
                this.likeButton.setTransparent(true);
            }

            this.feedItem.setLikeButton(this.likeButton);
            // setLikeButton must come first, because initLikeButton works on the button the
            // FeedItem holds.
            this.feedItem.initLikeButton();
        }

        this.privacySettings = privacySettings;
        this.albumName = albumName;
        this.userPhoto = userPhoto;
        this.postBy = postBy;
        this.timestamp = timestamp;
        this.gifPic = gifPic;
        this.gifLoader = gifLoader;
        this.itemPic = itemPic;
        this.caption = caption;
        this.feedItemInfo = feedItemInfo;
        this.menu = menu;
        this.creatBy = creatBy;
        this.joinButton = joinButton;

        this.shareIcon = shareIcon;
        this.commentsIcon = commentsIcon;
        this.likeMsgText = likeMsgText;
        this.likeMsgProfile = likeMsgProfile;
        this.likeMsgLayout = likeMsgLayout;
        this.commentsText = commentsText;

        // The frame is stored only together with the button, because setUser attaches its follow
        // listener to follow_button_frame without a null check whenever followButton is set.
        if (followButton != null){
            this.follow_button_frame = follow_button_frame;
            this.followButton = followButton;
        }

        // Sharing and the album refresh need an album; without one the share icon is hidden and
        // setPost is not started from here.
        if (NullUtils.checkAlbumInPost(post)) {

            if (shareIcon != null) {

                shareIcon.setVisibility(View.VISIBLE);
                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logs the share, shows the Snackbar on the kept mainLayout, then shares
                        // post.pic; the cast requires context to be an Activity.
                        ZenrilixApplication.analytics.sharePicture(post.album.object_id, post.album.album_name);
                        Snackbar.make(PostItem.this.mainLayout, "Sharing your image", Snackbar.LENGTH_SHORT).show();
                        BitmapUtils.shareImage((Activity) context, post.pic, PostItem.this.mainLayout);
                    }
                });
            }

            // The refresh is asynchronous; the row is filled only when done(true) arrives, so on
            // done(false) this call leaves the row's views unchanged.
            post.album.updateAlbum(new BooleanListener() {
                @Override
                public void done(boolean isDone) {

                    if (isDone) {

                        setPost();
                    }
                }
            });

        } else {
            if (shareIcon != null) {
                shareIcon.setVisibility(View.GONE);
            }
        }
    }


    public void setPosition(int position){

        this.position = position;

    }

    /**
     * Null-tolerant visibility setter, used for views that a row layout may leave out.
     */
    public void changeVisibilityToItem(int visibility, View item) {

        if (item != null){
            item.setVisibility(visibility);
        }
    }

    /**
     * Does nothing unless both image views exist and post.pic is non-empty. gifLoader is used
     * without a null check, so it must be given whenever gifPic is.
     */
    private void setPicture() {

        if (gifPic != null && itemPic != null){
            if (post.pic != null && !post.pic.isEmpty()) {

                // Still images hide the GIF view and its spinner and load straight into itemPic.
                if (!ZenrilixUtils.isGif(post.pic)) {

                    changeVisibilityToItem(View.GONE, gifPic);
                    gifLoader.setVisibility(View.GONE);
                    changeVisibilityToItem(View.VISIBLE, itemPic);

                    BitmapUtils.setPicFromUrl(context, itemPic, post.pic, null, "", -1,null);

                } else {
                    // For a GIF both views stay visible and the spinner runs; the thumbnail, or ""
                    // when there is none, is passed as the preview while Fresco loads the
                    // animation.
                    changeVisibilityToItem(View.VISIBLE, itemPic);
                    changeVisibilityToItem(View.VISIBLE, gifPic);
                    gifLoader.setVisibility(View.VISIBLE);

                    String prevPic = "";

                    if (!TextUtils.isEmpty(post.thumbnail))
                        prevPic = post.thumbnail;

                    BitmapUtils.loadGifWithFresco(null, post.pic, context, gifPic, gifLoader, itemPic, prevPic);

                }
            }
        }

    }

    /**
     * Reads post.album without a check, so it needs a post that has an album, as initPostItem
     * ensures before setPost runs.
     */
    private void setPostInfo() {

        if (albumName != null){
            // Upper-casing after the per-word capitalising and trimming last gives an all-caps
            // name with no outer spaces, e.g. "summer trip " becomes "SUMMER TRIP".
            albumName.setText(FontUtils.capatilizeFirstLetterOfEachWord(post.album.album_name).toUpperCase().trim());
            changeVisibilityToItem(View.VISIBLE, albumName);
        }

        if (timestamp != null) {
            // A created_at of 0 or less means no time has been stored locally yet (Posts.toMap
            // then sends a server timestamp), so "just now" is shown; otherwise a relative span
            // such as "5 minutes ago" is shown.
            if (post.created_at > 0) {
                changeVisibilityToItem(View.VISIBLE, timestamp);
                timestamp.setText(DateUtils.getRelativeTimeSpanString(post.created_at));
            } else {
                changeVisibilityToItem(View.VISIBLE, timestamp);
                timestamp.setText("just now");
            }
        }

        if (privacySettings != null){

            // The lock icon shows only when the post has an album, the album has a non-empty
            // privacy status and isAlbumPrivate is true; every other case hides it.
            if (NullUtils.checkAlbumInPost(post) && !TextUtils.isEmpty(post.album.privacy_status)){

                if (post.album.isAlbumPrivate()){
                    privacySettings.setVisibility(View.VISIBLE);
                } else {
                    privacySettings.setVisibility(View.GONE);
                }

            } else {
                privacySettings.setVisibility(View.GONE);
            }
        }

        if (caption != null) {

            if (post.caption != null && !post.caption.isEmpty()) {
                caption.setVisibility(View.VISIBLE);
                // Passes the author's name with the caption, so post.user must be non-null
                // whenever the caption is non-empty.
                caption.setOriginalText(post.caption.trim(), post.user.user_name);
                caption.setMovementMethod(ScrollingMovementMethod.getInstance());
            } else {
                caption.setVisibility(View.GONE);
            }
        }

        if (creatBy != null){
            // INVISIBLE keeps the line's space while the album info loads; the callback fills the
            // text and shows it.
            creatBy.setVisibility(View.INVISIBLE);
            FirebaseUtils.getAlbumInfoString(context, post.album.object_id, new GetAlbumInfoStringAndProfile() {
                @Override
                public void done(String albumName, User admin) {
                    creatBy.setText(albumName);
                    creatBy.setVisibility(View.VISIBLE);

                }
            });
        }

        if (joinButton != null){
            changeVisibilityToItem(View.VISIBLE, joinButton);
        }

        if (commentsText != null){

            // The FeedItem fills the comment counter view.
            feedItem.setComments(commentsText,true);
        }
    }

    /**
     * May run twice for one post: once with the cached user, and again after the fresh name and
     * picture arrive.
     */
    private void setUser(User user) {

        if (postBy != null){
            postBy.setText(user.user_name);
        }

        if (userPhoto != null) {
            // The placeholder is set first and stays until setProfilePic loads the author's
            // picture.
            userPhoto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.user_place_holder));
            BitmapUtils.setProfilePic(context,userPhoto,user.profile_pic,true);
        }

        if (followButton != null){
            // The follow button starts hidden; for the signed-in user's own posts it stays hidden,
            // and for other authors initButton sets it up for that user.
            followButton.showButton(false);

            if (user.object_id.equals(ZenrilixApplication.currentUser.getUid())){
                followButton.showButton(false);
            } else {
                followButton.initButton(user, context);
            }

            follow_button_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the negated current follow state, i.e. the action the click is about to
                    // take, before onFollowerClick toggles it.
                    ZenrilixApplication.analytics.follow(followButton.getUser().object_id, from, !followButton.getIsUserFollows());
                    followButton.onFollowerClick();
                }
            });
        }
    }

    /**
     * Author first, then picture, then text info, then click handlers; the handlers read the
     * fields set in initPostItem.
     */
    public void setPost() {

        // When checkIfUserAlright fails, the author views are left as they were, but the picture,
        // info and clicks are still set.
        if (NullUtils.checkIfUserAlright(post.user)){

            final User user = post.user;

            // A user not yet refreshed is shown at once from cached data, then re-rendered once
            // the username and profile picture are fetched.
            if (!user.isUpdated){

                setUser(user);

                FirebaseUtils.updateUsernameAndProfile(user.object_id, new OnUserUpdateListener() {
                    @Override
                    public void done(String username, String profile, String userId) {
                        user.setUserAfterUpdate(profile,username,userId);
                        setUser(user);
                    }
                });

            } else {
                setUser(user);
            }
        }

        setPicture();

        setPostInfo();

        setClicks();
    }

    /**
     * Each call replaces the listeners on the same views, so calling it again for a reused row
     * does not stack handlers.
     */
    public void setClicks() {

        if (likeIcon != null && likeButton != null){
            likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    YoYo.with(Techniques.ZoomIn).duration(200).playOn(likeIcon);

                    // The like state is read before feedItem.doLike() runs, so a post already
                    // liked logs an unlike and a post not liked logs a like and may show the like
                    // message.
                    if (likeButton.isLike()) {
                        iconClick(ICON_CLICK_UNLIKE, -1);
                    } else {

                        if (likeMsgLayout != null){
                            showLikeMessage();
                        }

                        iconClick(ICON_CLICK_LIKE, -1);
                    }

                    feedItem.doLike();
                }
            });
        }

        if (numOfLikes != null){
            numOfLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the likes list for this post; the post id travels in the
                    // "post_id_extra" extra.
                    Intent intent = new Intent(context, LikesActivity.class);
                    intent.putExtra("post_id_extra", post.object_id);
                    context.startActivity(intent);
                }
            });
        }

        if (userPhoto != null){
            userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (post.user != null) {

                        ZenrilixUtils.callProfile((Activity) context, post.user, from, "");

                    }
                }
            });
        }

        if (postBy != null){

            postBy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (post.user != null) {

                        ZenrilixUtils.callProfile((Activity) context, post.user, from, "");

                    }
                }
            });
        }

        if (albumName != null){

            albumName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Album name, photo and info area open the item through the adapter callback
                    // only when the post has a picture.
                    if ((post.pic != null && !post.pic.isEmpty())) {
                        callback.onItemClick(feedItem);
                    }

                }
            });
        }

        if (gifPic != null){
            gifPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // iconClick has no case for ICON_CLICK_PHOTO, so this call only gathers ids
                    // and logs nothing.
                    iconClick(ICON_CLICK_PHOTO, -1);

                    if ((post.pic != null && !post.pic.isEmpty())) {
                        callback.onItemClick(feedItem);
                    }
                }
            });
        }

        if (itemPic != null) {
            itemPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    iconClick(ICON_CLICK_PHOTO, -1);

                    if ((post.pic != null && !post.pic.isEmpty())) {
                        callback.onItemClick(feedItem);
                    }
                }
            });
        }

        if (feedItemInfo != null){
            feedItemInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if ((post.pic != null && !post.pic.isEmpty())) {
                        callback.onItemClick(feedItem);
                    }
                }
            });
        }

        if (menu != null){

            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu gets the row position set by setPosition together with the post and
                    // callback.
                    ZenrilixUtils.showMenuFeed(context, false, post, position, callback, from);
                }
            });
        }

        if (joinButton != null){

            // Adds the colour change shown while the join button is pressed.
            ZenrilixUtils.changeButtonColorsOnClick(joinButton);
            joinButton.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Joins the post's album on behalf of the post author's id, passing from as
                    // both screen tags.
                    ZenrilixUtils.joinAlbum(post.user.object_id, false, post.album, context, from, null, from, null);
                }
            }));
        }

        if (commentsIcon != null){

            commentsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZenrilixApplication.analytics.openComments(from, true);
                    // Logs the comments opening, then opens comments for this post; post.user must
                    // be non-null here.
                    ZenrilixUtils.callComments((Activity) context, post, post.user.object_id, true, from);
                }
            });
        }
    }

    /**
     * Missing post, album or user parts leave their ids as empty strings, so analytics never gets
     * null ids. The time argument is not read.
     */
    private void iconClick(int whichIcon, long time) {

        String album_id = "";
        String album_name = "";
        String post_id = "";
        String authorId = "";

        if (post != null) {

            if (!TextUtils.isEmpty(post.object_id)) {
                post_id = post.object_id;
            }

            if (post.album != null) {
                if (!TextUtils.isEmpty(post.album.object_id)) {
                    album_id = post.album.object_id;
                }
                if (!TextUtils.isEmpty(post.album.album_name)) {
                    album_name = post.album.album_name;
                }
            }

            if (post.user != null && !TextUtils.isEmpty(post.user.object_id)) {
                authorId = post.user.object_id;
            }

        }

        switch (whichIcon) {
            case ICON_CLICK_SHARE:

                break;
            case ICON_CLICK_LIKE:

                ZenrilixApplication.analytics.like(album_name,album_id,post_id, from, true);

                break;
        }

    }

    /**
     * Shows the user's like message with their picture, pulses it for 600 ms, then after a 3000 ms
     * delay slides it out over 400 ms; onAnimationEnd sets GONE so the banner stops taking space,
     * about 3.4 s after it appears.
     */
    private void setLikeMessage(User user){

        likeMsgText.setText(user.like_message);
        BitmapUtils.setProfilePic(context, likeMsgProfile, user.profile_pic, true);

        likeMsgLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.Pulse).duration(600).playOn(likeMsgLayout);

        YoYo.with(Techniques.SlideOutRight).duration(400).delay(3000).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeMsgLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(likeMsgLayout);

    }

    /**
     * When the author is the signed-in user, the current user object is used instead of the copy
     * inside the post. Nothing is shown when there is no user or its like_message is empty.
     */
    private void showLikeMessage(){

        User user = null;

        if (post.user != null){
            user = post.user;
        }

        if (user != null && !TextUtils.isEmpty(user.object_id)){

            if (user.object_id.equals(ZenrilixApplication.currentUser.getUid())){
                user = ZenrilixApplication.currentUser.getCurrentUser();
            }
        }

        if (user != null && !TextUtils.isEmpty(user.like_message)){
            setLikeMessage(user);
        }
    }
}
