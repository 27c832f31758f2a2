/*
 * Wraps one row of a feed list: `type` picks one of the int kinds below, and the matching payload
 * (post, album, album update, story update or greeting) is kept alongside it. For post rows it
 * also drives the like, comment-count and follow widgets. The caller hands in views through
 * `setContext`, `setLikeButton`, `setComments` and `setFollowButton`. `UserInteractionLogic` is
 * created with this item as its `PostInteractionListener` and reports results back through
 * `setAmountOflikes`, `isUserLiked` and `isUserFollows`. The last known like count and liked flag
 * are cached here, so a row that is bound again can repaint without another fetch.
 */
package zenrilix.app.com.zenrilix.entities;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.fireBase.NotificationUtils;
import zenrilix.app.com.zenrilix.fireBase.UserInteractionLogic;
import zenrilix.app.com.zenrilix.listeneres.LongListener;
import zenrilix.app.com.zenrilix.listeneres.PostInteractionListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class FeedItem implements PostInteractionListener, Parcelable {
    /**
     * Values for the separate `status` field, not row kinds.
     */
    public static final int UPLOAD_STATUS = 0;
    public static final int FAILED_STATUS = 1;
    /**
     * Row kinds stored in `type`, chosen by the constructor or by `setType`.
     */
    public static final int FEED_POST_TYPE = 0;
    public static final int DAILY_ALBUM_TYPE = 1;
    public static final int LOAD_MORE_TYPE = 2;
    public static final int BEST_POST = 3;
    public static final int ALBUM_FOOTER = 4;
    public static final int EMPTY_POST = 5;
    public static final int GREETINGS = 6;
    public static final int HORIZANTAL = 7;
    public static final int HORIZANTAL_HEADER = 8;
    public static final int WELCOME_ITEM = 9;
    public static final int EMPTY_FEED = 10;
    public static final int FEED_SECTION = 11;
    public static final int LIVE_ALBUMS = 12;
    public static final int ALBUM_ITEM = 13;
    public static final int ALBUM_HEADER = 14;
    public static final int EMPTY_SCREEN = 15;
    public static final int FEED_WELCOME_ITEM = 16;
    public static final int TRENDING_WELCOME_ITEM = 17;
    public static final int MY_ALBUMS_EMPTY = 18;
    public static final int CREATE_CALL_FOR_ACTION = 19;
    public static final int UPLOADING_POST_TYPE = 20;
    public static final int STORY_TYPE = 20;
    public static final int EMPTY_STORY_TYPE = 21;
    public static final int END_OF_ALBUM = 22;
    public static final int QUICK_UPLOADS_ITEM = 23;
    public static final int FEEDBACK_ITEM = 24;
    public static final int UPLOADING_ITEM = 25;

    /**
     * Rebuilds items through the `Parcel` constructor, so only `type` and `post` come back.
     */
    public static final Parcelable.Creator<FeedItem> CREATOR
            = new Parcelable.Creator<FeedItem>() {
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };
    public boolean isAnimated = false;
    private String sectionName = "";
    /**
     * Needed for every string lookup and click action below; it stays null until `setContext`, and
     * `dealWithCommentsText` draws nothing while it is null.
     */
    private Context context;
    /**
     * Set by `setLikeButton`; `initLikeButton`, `doLike` and the like callbacks call it without a
     * null check, so it must be attached first.
     */
    private LikeButton likeButton;
    private FontableTextView comments;
    private int status;
    private User invitedByUser;
    private boolean justFinishedUploading = false;

    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    private boolean isEmpty = false;
    /**
     * Marks that `initLikeButton` has already registered the like listeners.
     */
    private boolean isLikeInit = false;
    private long peopleJoined = -1;
    private String picLable = "";
    private UserInteractionLogic logic;

    public Posts getPost() {
        return post;
    }

    public void setPost(Posts post) {
        this.post = post;
    }

    public AlbumUpdate getAlbumUpdate() {
        return albumUpdate;
    }

    public Album getAlbum() {
        return album;
    }

    private String from = "";

    public boolean isLikeTransparent = false;
    private boolean isUserLiked = false;
    /**
     * -1 means no count has arrived yet; `initLikeButton` keeps registering listeners until it
     * changes.
     */
    long numOfLikes = -1;
    private long numOfComments = 0;

    private int uploadingStatusType = 0;
    private FollowButton followButton;

    public int getType() {
        return type;
    }

    private int type;
    private Posts post;
    public PostItem postItem;
    private Album album;
    private AlbumUpdate albumUpdate;

    public Greetings getGreeting() {
        return greeting;
    }

    private Greetings greeting;
    private StoryUpdate storyUpdate;

    public boolean getIsUserLiked() {
        return isUserLiked;
    }

    public long getNumOfLikes() {
        return numOfLikes;
    }

    public long getPeopleJoined() {
        return peopleJoined;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getPicLable() {
        return picLable;
    }

    public User getInvitedUser() {
        return invitedByUser;
    }

    public void setInvitedUser(User invitedUser) {
        this.invitedByUser = invitedUser;
    }

    public void setPeopleJoined(long peopleJoined) {
        this.peopleJoined = peopleJoined;
    }

    public boolean isJustFinishedUploading() {
        return justFinishedUploading;
    }

    public void setJustFinishedUploading(boolean justFinishedUploading) {
        this.justFinishedUploading = justFinishedUploading;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public StoryUpdate getStoryUpdate() {
        return storyUpdate;
    }

    public void setStoryUpdate(StoryUpdate storyUpdate) {
        this.storyUpdate = storyUpdate;
    }

    /**
     * Creates `logic` with this item as its listener. Together with the `Parcel` constructor, this
     * is the only constructor that does, so like and follow actions need an item built one of
     * these two ways.
     */
    public FeedItem(Posts posts, int type) {
        this.post = posts;
        this.logic = new UserInteractionLogic(this);
        this.type = type;
    }

    /**
     * Stores the view, then asks Firebase for the post's comment count. When the count arrives, it
     * is written to both this item and the post before the text is drawn. Nothing is fetched when
     * `NullUtils.checkPosts` rejects the post.
     */
    public void setComments(FontableTextView comments, final boolean shortText) {
        this.comments = comments;
        if (NullUtils.checkPosts(post)) {
            FirebaseUtils.getCommentsCounter(post.object_id, new LongListener() {
                @Override
                public void done(long amount) {
                    numOfComments = amount;
                    post.numOfComments = amount;
                    dealWithCommentsText(shortText);
                }
            });
        }
    }

    /**
     * Draws the comment link. With `shortText`, a count of 3 gives `more_comments` formatted with
     * 3 and a count of 1 gives `one_comment`; otherwise `show_comments` is formatted with the
     * post's count. A count of 0 hides the view. The click handler casts `context` to `Activity`,
     * so it must be one.
     */
    private void dealWithCommentsText(boolean shortText) {
        if (comments != null && NullUtils.checkContext(context)) {
            if (numOfComments > 0) {
                // The separator on the like row is shown only when there are comments.
                if (likeButton != null && likeButton.seperator != null) {
                    likeButton.seperator.setVisibility(View.VISIBLE);
                }
                comments.setVisibility(View.VISIBLE);
                if (shortText) {
                    if (numOfComments > 1) {
                        comments.setText(context.getResources().getString(R.string.more_comments, numOfComments));
                    } else {
                        comments.setText(context.getResources().getString(R.string.one_comment));
                    }
                } else {
                    comments.setText(context.getResources().getString(R.string.show_comments, post.numOfComments));
                }
                comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZenrilixApplication.analytics.openComments(from, false);
                        ZenrilixUtils.callComments((Activity) context, post, post.user.object_id, false, from);
                    }
                });
            } else {
                comments.setVisibility(View.GONE);
            }
        }
    }

    public int getUploadingStatusType() {
        return uploadingStatusType;
    }

    public void setUploadingStatusType(int uploadingStatusType) {
        this.uploadingStatusType = uploadingStatusType;
    }

    /**
     * Album rows are always `DAILY_ALBUM_TYPE` and get no `logic`.
     */
    public FeedItem(Album album) {
        this.album = album;
        this.type = DAILY_ALBUM_TYPE;
    }

    /**
     * Copies `post` from the update, and `album` from that post when `NullUtils.checkAlbum`
     * accepts it, so row code can read them directly.
     */
    public FeedItem(AlbumUpdate update) {
        this.albumUpdate = update;
        this.type = ALBUM_ITEM;
        if (update.post != null) {
            this.post = update.post;
        }
        if (update.post != null && NullUtils.checkAlbum(update.post.album)) {
            this.album = update.post.album;
        }
    }

    /**
     * Unlike the one-argument form, this validates the post with `NullUtils.checkPosts` and never
     * copies the album.
     */
    public FeedItem(AlbumUpdate update, int type) {
        this.albumUpdate = update;
        this.type = type;
        if (NullUtils.checkPosts(update.post)) {
            this.post = update.post;
        }

    }

    public FeedItem(StoryUpdate storyUpdate) {
        this.storyUpdate = storyUpdate;
        this.type = STORY_TYPE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLikeButton(LikeButton likeButton) {
        this.likeButton = likeButton;
    }

    public void setAlbumUpdate(AlbumUpdate albumUpdate) {
        this.albumUpdate = albumUpdate;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setPicLable(String picLable) {
        this.picLable = picLable;
    }

    /**
     * The first call, or any call while `numOfLikes` is still -1, registers the liked-state and
     * count listeners for the current user and this post; their answers arrive through
     * `isUserLiked` and `setAmountOflikes`. Later calls, such as when the row is bound again,
     * repaint from the cached count and flag.
     */
    public void initLikeButton() {

        if (!isLikeInit || numOfLikes <= -1) {


            logic.setIsLikeListener(ZenrilixUser.getInstance().getUid(), post.object_id);
            logic.setNumOfLikes(post.object_id);
            isLikeInit = true;
        } else {
            likeButton.setAmountOfLikes(numOfLikes);
            likeButton.isUserLiked(isUserLiked, context, isLikeTransparent);
        }
    }

    /**
     * Hides the button first, so it stays hidden on the current user's own content. For other
     * users, it repaints from the button's cached follow state if that has already loaded;
     * otherwise `initButton` starts the lookup.
     */
    public void setFollowButton(FollowButton followButton, User userToFollow) {
        this.followButton = followButton;
        this.followButton.showButton(false);
        if (userToFollow.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
            this.followButton.showButton(false);
        } else {
            if (this.followButton.getInit()) {
                this.followButton.changeButton(this.followButton.getIsUserFollows(), context);
            } else {

                this.followButton.initButton(userToFollow, context);
            }
        }

    }

    /**
     * Toggles from the button's current state, updating the local cache and the button before the
     * backend write. Example: a liked post with 5 likes becomes unliked with 4. The count is
     * decremented, the button's new count goes to `logic.doLike`, the like notification is removed
     * and the user's likes stat drops by 1. The reverse path notifies the post owner and adds 1.
     */
    public void doLike() {
        if (likeButton.isLike()) {
            isUserLiked = false;
            numOfLikes = numOfLikes - 1;
            likeButton.changeNumOfLikes(false);
            likeButton.setLike(false, context);
            logic.doLike(ZenrilixUser.getInstance().getUid(), post.object_id, NullUtils.getAlbumIdIfExists(post), false, likeButton.getNumOfLikes());
            NotificationUtils.removeLikeNotificationFromTable(ZenrilixApplication.currentUser.getCurrentUser(), post);

            ZenrilixApplication.analytics.incUserValue("likes", -1);

        } else {
            isUserLiked = true;
            numOfLikes = numOfLikes + 1;
            likeButton.changeNumOfLikes(true);
            likeButton.setLike(true, context);

            logic.doLike(ZenrilixUser.getInstance().getUid(), post.object_id, NullUtils.getAlbumIdIfExists(post), true, likeButton.getNumOfLikes());
            NotificationUtils.sendLikeNotification(post.user, ZenrilixApplication.currentUser.getCurrentUser(), post);
            ZenrilixApplication.analytics.incUserValue("likes", 1);
        }
    }

    /**
     * Flips the follow state optimistically: the backend call and the repaint happen together,
     * without waiting for a result.
     */
    public void onFollowerClick(User userToFollow) {
        if (followButton.getIsUserFollows()) {
            logic.removeFollower(userToFollow);
            followButton.changeButton(false, context);
        } else {
            logic.addFollower(userToFollow);
            followButton.changeButton(true, context);

        }

    }

    /**
     * These constructors set only `type`, if anything, and leave `logic`, `post` and every payload
     * null.
     */
    public FeedItem() {
    }


    public FeedItem(int type) {
        this.type = type;

    }

    /**
     * Callback from `logic` with the fetched like count. Once it is above -1 and the listeners are
     * registered, `initLikeButton` repaints from cache instead of registering again.
     */
    @Override
    public void setAmountOflikes(long numOfLikes) {
        this.numOfLikes = numOfLikes;
        likeButton.setAmountOfLikes(numOfLikes);
    }

    @Override
    public void isUserLiked(boolean isUserLiked) {
        this.isUserLiked = isUserLiked;
        likeButton.isUserLiked(isUserLiked, context, isLikeTransparent);
    }

    /**
     * The follow button is shown only while the user is not yet followed.
     */
    @Override
    public void isUserFollows(boolean isFollows) {
        if (isFollows) {
            followButton.setIsUserFollows(true);
            followButton.showButton(false);
        } else {
            followButton.setIsUserFollows(false);
            followButton.showButton(true);
        }


    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Writes only `type` and `post`; the order must match the `Parcel` constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(post, flags);
    }

    /**
     * Reads in the same order `writeToParcel` wrote, and rebuilds `logic`; every other field comes
     * back at its default.
     */
    public FeedItem(Parcel in) {
        this.type = in.readInt();
        this.post = in.readParcelable(Posts.class.getClassLoader());
        this.logic = new UserInteractionLogic(this);
    }
}
