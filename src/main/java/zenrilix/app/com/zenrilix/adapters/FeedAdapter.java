/*
 * Adapter for a feed RecyclerView that holds several kinds of rows. Each FeedItem's type picks a
 * layout and holder in onCreateViewHolder, and onBindViewHolder passes each holder class to its
 * own bind method. Post cards wire like, share, comment, profile and album taps, and fill some
 * parts from asynchronous Firebase lookups. Several of those lookups compare a view tag before
 * writing, so a result that arrives after the holder was rebound to another post is dropped.
 * Paging works through the callback: one nextPage request is made when binding reaches
 * nextPageLimit rows from the end, and no further request is made until stopLoading is called;
 * noMorePages stops requests for good.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableSeeMore;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.BestAlbums;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Greetings;
import zenrilix.app.com.zenrilix.entities.LikeButton;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumInfoStringAndProfile;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumListener;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.listeneres.LongListener;
import zenrilix.app.com.zenrilix.listeneres.OnUserUpdateListener;
import zenrilix.app.com.zenrilix.ui.LikesActivity;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set to true when a next page is requested in onBindViewHolder and cleared only by
     * stopLoading, so a single page request is outstanding at a time.
     */
    private boolean isLoading = false;
    /**
     * Once noMorePages sets this to false, nothing in the adapter sets it back, so paging requests
     * stop for the life of this adapter.
     */
    private boolean isMorePages = true;
    private String TAG;
    private Context context;
    /**
     * The caller's list is held as given. The item count, the view types and every bind read it by
     * position, so the owner must call the notify methods after changing it.
     */
    private ArrayList<FeedItem> feed_items;
    private ArrayList<Album> liveAlba;
    /**
     * Distance from the end of the list at which the next page is requested. For example, with 30
     * items and a limit of 5, binding position 25 triggers callback.nextPage.
     */
    private int nextPageLimit = 0;
    private FeedAdapterListener callback;
    private Drawable backgroundDrawable = null;
    /**
     * Colour passed to the album activity from daily album taps and used as the background of
     * every greeting row.
     */
    private int randomColor;
    /**
     * Shared by all daily album cards. It is set to false on the first tap and set back to true
     * each time a daily album item with a name is bound.
     */
    public boolean canClick = true;
    /**
     * Starts as the screen width. Each FeedViewHolder constructor overwrites it with the value
     * from BitmapUtils.changeImageViewToSquare, and it is passed as the target size when post
     * images load.
     */
    private int picSize;

    public void setLiveAlba(ArrayList<Album> liveAlba1) {
        liveAlba = liveAlba1;
    }

    /**
     * Action codes passed to iconClick as its type argument.
     */
    public static final int ICON_CLICK_SHARE = 0;
    public static final int ICON_CLICK_LIKE = 1;
    public static final int ICON_CLICK_UNLIKE = 2;
    public static final int ICON_CLICK_PHOTO = 3;
    public static final int ICON_CLICK_REPORT = 4;
    public static final int ICON_CLICK_SHARE_MY_POST = 5;

    /**
     * The gradient drawable and the screen-width picture size are each computed once here, not per
     * bind.
     */
    public FeedAdapter(Context context, String TAG, ArrayList<FeedItem> feed_items1, int nextPageLimit, int randColor, FeedAdapterListener callback) {
        this.TAG = TAG;
        this.feed_items = feed_items1;
        this.context = context;
        this.callback = callback;
        this.nextPageLimit = nextPageLimit;
        this.randomColor = randColor;
        backgroundDrawable = ZenrilixUtils.getRandomGradColor(context, "");
        this.picSize = DeviceUtils.getScreenWidth(context);
    }

    @Override
    public int getItemCount() {
        // Counts every entry of every type, including section, greeting, empty-feed and load-more
        // rows, not only posts.
        return feed_items.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof FeedViewHolder) {
            Glide.with(context).clear(((FeedViewHolder) holder).item_pic);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0 || viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_post_item_big, parent, false);
            // The holder gets the adapter's context rather than the parent's. Its constructor also
            // writes the shared picSize.
            return new FeedViewHolder(itemView, context);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_daily_album_item, parent, false);
            return new NewDailyAlbumViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.load_more_item, parent, false);
            return new LoadMoreViewHolder(itemView);
        } else if (viewType == 6) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.greeting_item, parent, false);
            return new GreetingsViewHolder(itemView);
        } else if (viewType == 10) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.empty_feed_item, parent, false);
            return new EmptyFeedViewHolder(view);
        } else if (viewType == 11) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.section_item, parent, false);
            return new SectionViewHolder(view);
        } else if (viewType == 9) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.welcome_to_zenrilix_item, parent, false);
            // The welcome row's horizontal list and its adapter are set up once when the holder is
            // created, because onBindViewHolder has no branch for this holder.
            WelcomeNewUserViewHolder holder = new WelcomeNewUserViewHolder(view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.albumsToChoose.setLayoutManager(layoutManager);
            AlbumsCollectionAdapter adapter = new AlbumsCollectionAdapter(returnAlbumsList(), context);
            holder.albumsToChoose.setAdapter(adapter);
            return holder;
        } else if (viewType == 7) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.horizantal_item, parent, false);
            // The horizontal strip is filled from feed_items as they stand at creation time.
            // Binding never touches it again, so later feed changes do not reach an existing
            // strip.
            HorizantalViewHolder holder = new HorizantalViewHolder(view);

            LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
            layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.newFeedPostsList.setLayoutManager(layoutManager1);
            ArrayList<FeedItem> firstItems = new ArrayList<>();
            // Looks only at the first eight feed entries and keeps the plain posts (type 0) among
            // them.
            for (int i = 0; i < 8; i++) {
                if (feed_items.get(i).getType() == 0) {
                    firstItems.add(feed_items.get(i));
                }
            }
            // Inserts an entry of type 8 at index 0 so it comes first in the PromotedAdapter,
            // ahead of the copied posts.
            firstItems.add(0, new FeedItem(8));
            // Both callbacks have empty bodies, so taps and paging inside the strip cause nothing
            // in this adapter.
            PromotedAdapter adapter1 = new PromotedAdapter(context, firstItems, new CommonAdapterInterface() {
                @Override
                public void onItemClick(int position) {

                }

                @Override
                public void nextPage() {

                }
            });
            holder.newFeedPostsList.setAdapter(adapter1);
            return holder;
        } else
            return null;
    }

    /**
     * Builds a new list of five fixed entries on each call. Each entry has a title, an id string
     * and an image URL, and the welcome row's AlbumsCollectionAdapter shows them.
     */
    private ArrayList<BestAlbums> returnAlbumsList() {
        ArrayList<BestAlbums> albums = new ArrayList<>();
        albums.add(new BestAlbums("Crazy Face Album", "GfftjA789O", "https://media.example/best_albums/1.jpeg"));
        albums.add(new BestAlbums("Ugly Duck Face", "xa1IGoohV6", "https://media.example/best_albums/2.jpeg"));
        albums.add(new BestAlbums("Worst Hair Day", "v0wSYD2s8R", "https://media.example/best_albums/3.jpg"));
        albums.add(new BestAlbums("Animal Planet", "tUzaDyk0IJ", "https://media.example/best_albums/4.jpeg"));
        albums.add(new BestAlbums("First Zenrilix Selfie", "ImGdulomaM", "https://media.example/best_albums/5.png"));
        return albums;
    }

    @Override
    public int getItemViewType(int position) {
        // The FeedItem type is returned as the view type, so it must be one of the codes handled
        // in onCreateViewHolder.
        return feed_items.get(position).getType();
    }

    /**
     * The placeholder is set first so a recycled holder does not show the previous author's photo
     * while the new one loads.
     */
    private void setUserDetails(User user, FeedViewHolder holder) {
        holder.post_by.setText(user.user_name);
        holder.userPhoto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.user_place_holder));
        BitmapUtils.setProfilePic(context, holder.userPhoto, user.profile_pic, true);
    }

    /**
     * Users not yet refreshed are drawn at once from their stored fields. They are redrawn when
     * the Firebase lookup returns, if the holder still shows that user.
     */
    private void setUser(final User user, final FeedViewHolder vh) {
        // The tag holds the User object itself. The callback compares by reference, so once the
        // holder is bound to another user the late result is not drawn.
        vh.post_by.setTag(user);
        if (!user.isUpdated) {
            setUserDetails(user, vh);
            FirebaseUtils.updateUsernameAndProfile(user.object_id, new OnUserUpdateListener() {
                @Override
                public void done(String profilePic, String userName, String oldUsername) {
                    // The User object is updated even when the holder has moved on, so the next
                    // bind of this item uses the new name and picture.
                    user.setUserAfterUpdate(userName, profilePic, oldUsername);
                    if (vh.post_by.getTag() == user) {
                        setUserDetails(user, vh);
                    }
                }
            });
        } else {
            setUserDetails(user, vh);
        }
    }

    /**
     * Reads the post at position and gathers its post id, album id and name, and author id. Each
     * value defaults to an empty string when its object is null or its text is empty. If the
     * FeedItem has no post, nothing is done.
     */
    private void iconClick(int position, int type, long time) {
        Posts postFeed = feed_items.get(position).getPost();

        if (postFeed != null) {
            String post_id = "";
            if (!TextUtils.isEmpty(postFeed.object_id)) {
                post_id = postFeed.object_id;
            }
            String album_id = "";
            String album_name = "";
            if ((postFeed.album) != null) {
                if (!TextUtils.isEmpty(postFeed.album.object_id)) {
                    album_id = postFeed.album.object_id;
                }
                if (!TextUtils.isEmpty(postFeed.album.album_name)) {
                    album_name = postFeed.album.album_name;
                }
            }
            String user_id = "";
            if (postFeed.user != null) {
                if (!TextUtils.isEmpty(postFeed.user.object_id)) {
                    user_id = postFeed.user.object_id;
                }
            }
            String name = "feed";

            // Recommended entries (type 3) use the name "recommended" instead of "feed".
            if (feed_items.get(position).getType() == 3) {
                name = "recommended";
            }
        }
    }

    /**
     * Shows the author's like message and photo over the card. It pulses for 600 ms, then after a
     * 3000 ms delay slides out over 400 ms, so it is gone about 3.4 s after the tap. For type 3
     * the recommended flag is hidden while the message shows.
     */
    private void setLikeMessage(User user, final FeedViewHolder vh, final int position) {
        vh.likeMsgText.setText(user.like_message);
        BitmapUtils.setProfilePic(context, vh.likeMsgProfile, user.profile_pic, true);
        if (feed_items.get(position).getType() == 3) {
            vh.recommended_flag.setVisibility(View.GONE);
        }
        vh.like_msg.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.Pulse)
                .duration(600)
                .playOn(vh.like_msg);

        YoYo.with(Techniques.SlideOutRight)
                .duration(400)
                .delay(3000)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the slide-out, PreferencesUtils.showLikePopUp runs and the message
                        // view is hidden. For recommended entries the flag hidden in
                        // setLikeMessage is shown again.
                        PreferencesUtils.showLikePopUp(context);
                        vh.like_msg.setVisibility(View.GONE);
                        if (feed_items.get(position).getType() == 3) {
                            vh.recommended_flag.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(vh.like_msg);
    }

    /**
     * Shows the message only when a user can be resolved for the post and that user has a
     * non-empty like_message.
     */
    private void showLikeMessage(final FeedViewHolder vh, final int position) {
        User user = null;

        if (feed_items.get(position).getPost().user != null) {
            user = feed_items.get(position).getPost().user;
        }
        // When the author is the signed-in user, the record from ZenrilixApplication.currentUser is
        // used in place of the post's copy. currentUser must be non-null here.
        if (user != null && !TextUtils.isEmpty(user.object_id) && user.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
            user = ZenrilixApplication.currentUser.getCurrentUser();
        }

        if (user != null) {
            if (!TextUtils.isEmpty(user.like_message)) {
                setLikeMessage(user, vh, position);
            }
        }
    }


    /**
     * The card is filled only when NullUtils.checkPosts accepts the post. Otherwise only albumName
     * is hidden.
     */
    private void bindFeedViewHolder(final FeedViewHolder vh, final int position) {
        final Posts post = feed_items.get(position).getPost();
        vh.albumName.setVisibility(View.GONE);

        if (NullUtils.checkPosts(post)) {

            // The FeedItem is linked to this holder's LikeButton, so its like state and count are
            // drawn into this card. initLikeButton draws the current state right away.
            FeedItem feedItem = feed_items.get(position);
            feedItem.setContext(context);
            vh.likeButton.setContext(context);
            feedItem.setLikeButton(vh.likeButton);
            feedItem.initLikeButton();

            // The count passed back is not used directly. The callback asks the item at the
            // captured position to fill showMoreComments. The size check skips the call when the
            // list has shrunk below that position before the result arrives.
            FirebaseUtils.getCommentsCounter(post.object_id, new LongListener() {
                @Override
                public void done(long count) {
                    if (feed_items != null && feed_items.size() > 0 && feed_items.size() > position) {
                        feed_items.get(position).setComments(vh.showMoreComments, false);
                    }
                }
            });

            // isLike is read before doLike runs, so the branch follows the state before this tap.
            // A like plays the join-button animation and the like message; an unlike does not.
            vh.like_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoYo.with(Techniques.ZoomIn)
                            .duration(200)
                            .playOn(vh.like_icon);
                    if (vh.likeButton.isLike()) {
                        iconClick(position, ICON_CLICK_UNLIKE, -1);
                    } else {
                        YoYo.with(Techniques.Tada)
                                .duration(300)
                                .playOn(vh.join_album_button);

                        showLikeMessage(vh, position);
                        iconClick(position, ICON_CLICK_LIKE, -1);
                    }
                    feed_items.get(position).doLike();
                }
            });

            // Opens LikesActivity for this post, passing its id under the extra key
            // "post_id_extra".
            vh.num_of_likes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, LikesActivity.class);
                    intent.putExtra("post_id_extra", post.object_id);
                    context.startActivity(intent);
                }
            });
            setUser(post.user, vh);

            vh.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post.user != null) {
                        // Casts the context to Activity, so the adapter must be built with an
                        // Activity for these taps to work.
                        ZenrilixUtils.callProfile((Activity) context, post.user, "feed", "");
                    }
                }
            });

            vh.post_by.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post.user != null) {
                        ZenrilixUtils.callProfile((Activity) context, post.user, "feed", "");
                    }
                }
            });
            // The flag starts hidden and is tagged with this post. The callback returns early when
            // the tag now holds another post, so a late answer cannot mark the wrong card as
            // featured.
            vh.featuredFlag.setVisibility(View.GONE);
            vh.featuredFlag.setTag(post);
            FirebaseUtils.isPostInBest(post.object_id, new BooleanListener() {
                @Override
                public void done(boolean isBestPost) {
                    if (vh.featuredFlag.getTag() != post) {
                        return;
                    }
                    if (isBestPost) {
                        vh.featuredFlag.setVisibility(View.VISIBLE);
                    } else {
                        vh.featuredFlag.setVisibility(View.GONE);
                    }
                }
            });

            // Capitalises each word, then upper-cases and trims, so "worst hair day" becomes
            // "WORST HAIR DAY". This reads post.album, which must be non-null here.
            vh.albumName.setText(FontUtils.capatilizeFirstLetterOfEachWord(post.album.album_name).toUpperCase().trim());
            vh.albumName.setVisibility(View.VISIBLE);
            vh.albumName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Album name taps reach the callback only for posts that have a picture.
                    if (post.pic != null && !post.pic.isEmpty()) {
                        callback.onItemClick(feed_items.get(position));
                    }
                }
            });


            // A positive created_at, in milliseconds since the epoch, is shown relative to now,
            // such as "5 minutes ago". Zero or a negative value shows the fixed text "just now".
            if (post.created_at > 0) {
                vh.timestamp.setVisibility(View.VISIBLE);
                vh.timestamp.setText(DateUtils.getRelativeTimeSpanString(post.created_at));
            } else {
                vh.timestamp.setVisibility(View.VISIBLE);
                vh.timestamp.setText("just now");
            }

            // Nothing here runs for a post with no picture, so the image views keep whatever state
            // the holder had before.
            if (post.pic != null && !post.pic.isEmpty()) {
                // A still image goes into item_pic only, at picSize, with the thumbnail when one
                // exists. A GIF shows gif_pic and its loader, and passes item_pic and the
                // thumbnail to the Fresco loader as well.
                if (!ZenrilixUtils.isGif(post.pic)) {
                    vh.gif_pic.setVisibility(View.GONE);
                    vh.gifLoader.setVisibility(View.GONE);
                    vh.item_pic.setScaleType(ImageView.ScaleType.FIT_XY);
                    vh.item_pic.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(post.thumbnail)) {
                        BitmapUtils.setPicFromUrl(context, vh.item_pic, post.pic, null, "", this.picSize, null);
                    } else {
                        BitmapUtils.setPicFromUrl(context, vh.item_pic, post.pic, null, post.thumbnail, this.picSize, null);
                    }
                } else {
                    vh.item_pic.setVisibility(View.VISIBLE);
                    vh.gif_pic.setVisibility(View.VISIBLE);
                    vh.gifLoader.setVisibility(View.VISIBLE);
                    String thumb = "";
                    if (!TextUtils.isEmpty(post.thumbnail)) {
                        thumb = post.thumbnail;
                    }
                    BitmapUtils.loadGifWithFresco(null, post.pic, context,
                            vh.gif_pic, vh.gifLoader, vh.item_pic, thumb);
                }

            }

            if (post.caption != null && !post.caption.isEmpty()) {
                vh.caption.setVisibility(View.VISIBLE);
                // The author's name is passed with the caption, so post.user must be non-null when
                // a caption exists.
                vh.caption.setOriginalText(post.caption.trim(), post.user.user_name);
            } else {
                vh.caption.setVisibility(View.GONE);
            }

            // A tap on either image first reports a photo action through iconClick, then opens the
            // item through the callback if the post has a picture.
            vh.gif_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconClick(position, ICON_CLICK_PHOTO, -1);
                    if (post.pic != null && !post.pic.isEmpty()) {
                        callback.onItemClick(feed_items.get(position));
                    }
                }
            });

            vh.item_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconClick(position, ICON_CLICK_PHOTO, -1);
                    if (post.pic != null && !post.pic.isEmpty()) {
                        callback.onItemClick(feed_items.get(position));
                    }
                }
            });

            vh.feed_item_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post.pic != null && !post.pic.isEmpty()) {
                        callback.onItemClick(feed_items.get(position));
                    }
                }
            });

            // Set on every bind so a holder reused from a recommended row does not keep the flag.
            if (feed_items.get(position).getType() == 3) {
                vh.recommended_flag.setVisibility(View.VISIBLE);
            } else {
                vh.recommended_flag.setVisibility(View.GONE);
            }

            // The menu is told whether the entry is recommended (type 3), along with the post, its
            // position and the adapter's callback.
            vh.more_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean recPost = false;
                    if (feed_items.get(position).getType() == 3) {
                        recPost = true;
                    }
                    ZenrilixUtils.showMenuFeed(context, recPost, post, position, callback, "");
                }
            });


            // INVISIBLE rather than GONE keeps the text's space in the layout while the album info
            // string loads.
            vh.createdBy.setVisibility(View.INVISIBLE);
            FirebaseUtils.getAlbumInfoString(context, post.album.object_id, new GetAlbumInfoStringAndProfile() {
                @Override
                public void done(String infoText, User userFetched) {
                    vh.createdBy.setText(infoText);
                    vh.createdBy.setVisibility(View.VISIBLE);
                }
            });

            // The author's own post in the normal feed shows the invite layout instead of join and
            // share. Recommended entries always get join and share, even when they are the user's
            // own.
            if (ZenrilixUtils.isUserPost(post) && feed_items.get(position).getType() != 3) {
                vh.join_album_button.setVisibility(View.GONE);
                vh.shareIcon.setVisibility(View.GONE);
                vh.inviteMoreFriendsLayout.setVisibility(View.VISIBLE);
                vh.inviteMoreFriendsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iconClick(position, ICON_CLICK_SHARE, -1);
                    }
                });
            } else {
                vh.inviteMoreFriendsLayout.setVisibility(View.GONE);
                vh.join_album_button.setVisibility(View.VISIBLE);
                vh.join_album_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Joins the post's album using the author's object id as the first
                        // argument, with "feed" as the source.
                        ZenrilixUtils.joinAlbum(post.user.object_id, false, post.album, context, "feed", null, "feed", null);
                    }
                });
                vh.shareIcon.setVisibility(View.VISIBLE);
                vh.shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YoYo.with(Techniques.Bounce)
                                .duration(300)
                                .playOn(v);
                        iconClick(position, ICON_CLICK_SHARE, -1);
                    }
                });
            }

            vh.commentsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event is logged before the comments screen opens.
                    ZenrilixApplication.analytics.openComments("feed", true);
                    ZenrilixUtils.callComments((Activity) context, post, post.user.object_id, true, "");
                }
            });
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof FeedViewHolder) {
            FeedViewHolder vh = (FeedViewHolder) holder;
            vh.like_msg.setVisibility(View.GONE);
            vh.like_msg.clearAnimation();
            vh.showMoreComments.clearAnimation();
        }
    }

    /**
     * Binds only when the album name is non-empty; otherwise the holder is left as it was. Each
     * successful bind re-enables taps on all daily album cards through the shared canClick flag.
     */
    public void bindNewDailyAlbum(final NewDailyAlbumViewHolder vh, int position) {
        if (!TextUtils.isEmpty(feed_items.get(position).getAlbum().album_name)) {
            canClick = true;
            final Album album = feed_items.get(position).getAlbum();
            vh.albumName.setText(FontUtils.capatilizeFirstLetterOfEachWord(album.album_name));
            // Uses the item's own caption when it has one. Otherwise it fetches the album and
            // shows the caption only if NullUtils.checkAlbum accepts the result and it has a
            // caption.
            if (!TextUtils.isEmpty(album.caption)) {
                vh.albumCaption.setText(album.caption);
                vh.albumCaption.setVisibility(View.VISIBLE);
            } else {
                FirebaseUtils.getAlbumInfo(album.object_id, new GetAlbumListener() {
                    @Override
                    public void done(Album albumFetched, User userFetched) {
                        if (NullUtils.checkAlbum(albumFetched) && !TextUtils.isEmpty(albumFetched.caption)) {
                            vh.albumCaption.setText(albumFetched.caption);
                            vh.albumCaption.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            FirebaseUtils.getAlbumInfoString(context, album.object_id, new GetAlbumInfoStringAndProfile() {
                @Override
                public void done(String infoText, User userFetched) {
                    if (!TextUtils.isEmpty(infoText)) {
                        vh.peopleJoined.setText(infoText);
                        vh.peopleJoined.setVisibility(View.VISIBLE);
                    }
                }
            });

            vh.daily_album_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // guards against opening the album twice on fast repeated taps
                    if (canClick) {
                        canClick = false;
                        // Wraps the album in a Posts with empty strings, no user and time 0 so the
                        // album activity can be opened from a post-shaped value, tagged with the
                        // source "daily album".
                        ZenrilixUtils.callAlbumActivity(new Posts("", "", "", "", album, null, 0L),
                                (Activity) context, randomColor, "daily album", "", 0, "", "");
                    }
                }
            });

            // The background comes from the album's cover photo, or else from the last picture
            // fetched from the album. If neither is found, no background is set.
            if (!TextUtils.isEmpty(album.cover_photo)) {
                setDailyAlbumBackground(vh, album, album.cover_photo);
            } else {
                FirebaseUtils.getLastPicFromAlbum(album.object_id, new GetStringListener() {
                    @Override
                    public void done(String lastPic) {
                        if (!TextUtils.isEmpty(lastPic)) {
                            setDailyAlbumBackground(vh, album, lastPic);
                        }
                    }
                });
            }

            // The card content is shown and the loader hidden right away, before the caption, info
            // text and background lookups finish.
            vh.daily_album_layout.setVisibility(View.VISIBLE);
            vh.albumName.setVisibility(View.VISIBLE);
            vh.joinAlbumNow.setVisibility(View.VISIBLE);
            vh.daily_album_loader.setVisibility(View.GONE);
        }
    }

    /**
     * Waits for layout so the card's real size is known. The listener removes itself on its first
     * call, so this runs once per call. The overlay is sized to match the card, and the overlay
     * and picture become visible only once Glide delivers the center-cropped bitmap.
     */
    private void setDailyAlbumBackground(final NewDailyAlbumViewHolder vh, Album album, final String cover) {
        vh.daily_album_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vh.daily_album_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = vh.daily_album_layout.getHeight();
                int width = vh.daily_album_layout.getWidth();
                vh.opacity.getLayoutParams().height = height;
                vh.opacity.getLayoutParams().width = width;
                Glide.with(context)
                        .asBitmap()
                        .load(cover)
                        .apply(new RequestOptions().centerCrop())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                vh.backgroundPic.setImageBitmap(resource);
                                vh.opacity.setVisibility(View.VISIBLE);
                                vh.backgroundPic.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });
    }

    /**
     * The general greeting icon is set first. A web greeting then loads its URL with that icon as
     * placeholder; otherwise a selected icon replaces it if one exists.
     */
    private void bindGreetings(final GreetingsViewHolder vh, int position) {
        if (feed_items.get(position).getGreeting() != null) {
            Greetings greeting = feed_items.get(position).getGreeting();
            vh.greetingsIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.greetings_general));
            if (greeting.getIsFromWeb()) {
                if (!TextUtils.isEmpty(greeting.getUrl())) {
                    // Passes -1 as the size and an empty thumbnail, unlike post images, which use
                    // picSize.
                    BitmapUtils.setPicFromUrl(context, vh.greetingsIcon, greeting.getUrl(),
                            ContextCompat.getDrawable(context, R.drawable.greetings_general), "", -1, null);
                }
            } else if (greeting.getSelectedIcon() != null) {
                vh.greetingsIcon.setImageDrawable(greeting.getSelectedIcon());
            }

            if (!TextUtils.isEmpty(greeting.getSelectedText())) {
                vh.greetingsText.setText(greeting.getSelectedText());
                // The layout is requested so the row is measured again with the new text. After
                // the next layout pass, the icon area's width is set to the row's height, keeping
                // it square: a row 120 px tall gets a 120 px wide icon area.
                vh.greetingsLayout.requestLayout();
                // keeps the icon area square, matching the height of the greeting row
                vh.greetingsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        vh.greetingsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.grettingIconLayout.getLayoutParams();
                        params.width = vh.greetingsLayout.getHeight();
                        vh.grettingIconLayout.setLayoutParams(params);
                        vh.grettingIconLayout.requestLayout();
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            // Runs before the row is bound. The exact equality means the request fires only when
            // the row exactly nextPageLimit from the end is bound. For example, with 40 items and
            // a limit of 10 that is position 30, and then only if no page is loading and more
            // pages exist.
            if (feed_items.size() - position == nextPageLimit && !isLoading && isMorePages) {
                isLoading = true;
                callback.nextPage();
            }

            if (holder instanceof FeedViewHolder) {
                bindFeedViewHolder((FeedViewHolder) holder, position);
            } else if (holder instanceof NewDailyAlbumViewHolder) {
                bindNewDailyAlbum((NewDailyAlbumViewHolder) holder, position);
            } else if (holder instanceof GreetingsViewHolder) {
                bindGreetings((GreetingsViewHolder) holder, position);
            } else if (holder instanceof SectionViewHolder) {
                ((SectionViewHolder) holder).title.setText(feed_items.get(position).getSectionName());
            } else if (holder instanceof EmptyFeedViewHolder) {
                // The empty-feed row at position 1 shows the empty-feed headline. At any other
                // position it says there are no more albums.
                if (position == 1) {
                    ((EmptyFeedViewHolder) holder).welcomeTitle.setText(context.getResources().getString(R.string.empty_feed_headling));
                } else {
                    ((EmptyFeedViewHolder) holder).welcomeTitle.setText(context.getResources().getString(R.string.no_more_albums));
                }
                ((EmptyFeedViewHolder) holder).emptyFeedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the empty-feed row logs a search entry and opens search.
                        ZenrilixApplication.analytics.enterSearch("empty feed post");
                        ZenrilixUtils.callSearch(context);
                    }
                });
            }
        }
    }

    /**
     * The owner must call this when a requested page has finished, or no later nextPage requests
     * will be made.
     */
    public void stopLoading() {
        isLoading = false;
    }

    /**
     * Permanently turns off paging requests for this adapter.
     */
    public void noMorePages() {
        isMorePages = false;
    }


    public class HorizantalViewHolder extends RecyclerView.ViewHolder {
        RecyclerView newFeedPostsList;

        public HorizantalViewHolder(View view) {
            super(view);
            newFeedPostsList = (RecyclerView) view.findViewById(R.id.newFeedPostsList);
        }
    }

    public class EmptyFeedViewHolder extends RecyclerView.ViewHolder {
        LinearLayout emptyFeedLayout;
        private FontableTextView welcomeTitle;

        public EmptyFeedViewHolder(View view) {
            super(view);
            emptyFeedLayout = (LinearLayout) view.findViewById(R.id.emptyFeedLayout);
            welcomeTitle = (FontableTextView) view.findViewById(R.id.welcomeTitle);
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private FontableTextView title;

        public SectionViewHolder(View view) {
            super(view);
            title = (FontableTextView) view.findViewById(R.id.title);
        }
    }

    public class GreetingsViewHolder extends RecyclerView.ViewHolder {
        private FontableTextView greetingsText;
        private ImageView greetingsIcon;
        private LinearLayout greetingsLayout, grettingIconLayout;

        public GreetingsViewHolder(View view) {
            super(view);
            greetingsLayout = (LinearLayout) view.findViewById(R.id.greetingsLayout);
            // The greeting background colour is applied once when the holder is created, not on
            // each bind.
            greetingsLayout.setBackgroundColor(randomColor);
            grettingIconLayout = (LinearLayout) view.findViewById(R.id.grettingIconLayout);
            greetingsIcon = (ImageView) view.findViewById(R.id.greetingsIcon);
            greetingsText = (FontableTextView) view.findViewById(R.id.greetingsText);

        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View view) {
            super(view);
        }
    }

    public class WelcomeNewUserViewHolder extends RecyclerView.ViewHolder {
        RecyclerView albumsToChoose;

        public WelcomeNewUserViewHolder(View view) {
            super(view);
            albumsToChoose = (RecyclerView) view.findViewById(R.id.albumsToChoose);
        }
    }


    public class NewDailyAlbumViewHolder extends RecyclerView.ViewHolder {
        private FontableTextView albumName, peopleJoined, albumCaption;
        private ProgressBar daily_album_loader;
        private RelativeLayout daily_album_layout;
        private LinearLayout joinAlbumNow;
        private FrameLayout opacity;
        private ImageView backgroundPic;

        public NewDailyAlbumViewHolder(View view) {
            super(view);
            albumName = (FontableTextView) view.findViewById(R.id.albumName);
            daily_album_layout = (RelativeLayout) view.findViewById(R.id.daily_album_layout);
            albumCaption = (FontableTextView) view.findViewById(R.id.albumCaption);
            peopleJoined = (FontableTextView) view.findViewById(R.id.peopleJoined);
            opacity = (FrameLayout) view.findViewById(R.id.opacity);
            daily_album_loader = (ProgressBar) view.findViewById(R.id.daily_album_loader);
            joinAlbumNow = (LinearLayout) view.findViewById(R.id.joinAlbumNow);
            backgroundPic = (ImageView) view.findViewById(R.id.backgroundPic);
        }
    }

    public class FeedViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView userPhoto, likeMsgProfile;
        private FontableTextView timestamp, albumName, post_by, num_of_likes, likeMsgText, showMoreComments, createdBy;
        private LinearLayout join_album_button, featuredFlag, inviteMoreFriendsLayout;
        private RelativeLayout pic_layout, like_msg, feed_item_info;
        private ImageButton like_icon;
        private ImageView item_pic, recommended_flag, more_button, commentsIcon, shareIcon;
        private CardView feed_item_layout;
        private FontableSeeMore caption;
        private LikeButton likeButton;
        private SimpleDraweeView gif_pic;
        private ProgressBar gifLoader;
        private View engageSeperator;

        public FeedViewHolder(View view, Context context) {
            super(view);
            userPhoto = (CircleImageView) view.findViewById(R.id.userPhoto);
            albumName = (FontableTextView) view.findViewById(R.id.albumName);
            post_by = (FontableTextView) view.findViewById(R.id.post_by);
            item_pic = (ImageView) view.findViewById(R.id.item_pic);
            like_icon = (ImageButton) view.findViewById(R.id.like_icon);
            num_of_likes = (FontableTextView) view.findViewById(R.id.num_of_likes);
            pic_layout = (RelativeLayout) view.findViewById(R.id.pic_layout);
            recommended_flag = (ImageView) view.findViewById(R.id.recommended_flag);
            feed_item_layout = (CardView) view.findViewById(R.id.feed_item_layout);
            more_button = (ImageView) view.findViewById(R.id.more_button);
            join_album_button = (LinearLayout) view.findViewById(R.id.join_album_button);
            caption = (FontableSeeMore) view.findViewById(R.id.caption);
            // LikeButton wraps the count text and the like icon. The separator is attached to it
            // further down, once it has been found.
            likeButton = new LikeButton(num_of_likes, like_icon);
            createdBy = (FontableTextView) view.findViewById(R.id.createdBy);
            shareIcon = (ImageView) view.findViewById(R.id.shareIcon);

            feed_item_info = (RelativeLayout) view.findViewById(R.id.feed_item_info);
            likeMsgProfile = (CircleImageView) view.findViewById(R.id.likeMsgProfile);
            likeMsgText = (FontableTextView) view.findViewById(R.id.likeMsgText);
            like_msg = (RelativeLayout) view.findViewById(R.id.likeMsgLayout);
            showMoreComments = (FontableTextView) view.findViewById(R.id.showMoreComments);
            commentsIcon = (ImageView) view.findViewById(R.id.commentsIcon);
            gifLoader = (ProgressBar) view.findViewById(R.id.gifLoader);
            gif_pic = (SimpleDraweeView) view.findViewById(R.id.gif_pic);
            timestamp = (FontableTextView) view.findViewById(R.id.timestamp);
            featuredFlag = (LinearLayout) view.findViewById(R.id.featuredFlag);
            inviteMoreFriendsLayout = (LinearLayout) view.findViewById(R.id.inviteMoreFriendsLayout);
            // The invite layout's background must be a GradientDrawable for this cast to work. It
            // gets a 2 px accent stroke and a transparent fill.
            GradientDrawable gradientDrawable = (GradientDrawable) inviteMoreFriendsLayout.getBackground();
            gradientDrawable.setStroke(2, FontUtils.getColor(R.color.colorAccent, FeedAdapter.this.context));
            gradientDrawable.setColor(FontUtils.getColor(R.color.transparent, FeedAdapter.this.context));
            engageSeperator = (View) view.findViewById(R.id.engageSeperator);
            likeButton.seperator = engageSeperator;
            // Makes the picture area square and stores the returned size in the adapter's shared
            // picSize. Each new card holder overwrites that value, and later image loads use it.
            picSize = BitmapUtils.changeImageViewToSquare(context, pic_layout, 0);
        }
    }
}
