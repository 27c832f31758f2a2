/*
 * Backs a RecyclerView feed with a list of FeedItem objects, picking a layout and holder from each
 * item's integer type and filling that holder in onBindViewHolder. Many binds fetch data
 * asynchronously through FirebaseUtils, such as album info strings, captions, covers and latest
 * posts. Some of those results are written back onto the Album or AlbumUpdate objects so that
 * later binds reuse them. Paging is driven from binding: when the bound row is nextPageLimit items
 * from the end, the listener's nextPage is called, and isLoading blocks further requests until
 * stopLoading runs. A nested horizontal QuickUploadsItemAdapter, created along with the
 * quick-uploads holder, shares galleryList and is driven by the gallery methods here. Clicks go to
 * the FeedAdapterListener or to ZenrilixUtils helpers that open menus, albums or album creation.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableSeeMore;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.AlbumUpdate;
import zenrilix.app.com.zenrilix.entities.ExamplesAlbums;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.LikeButton;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.entities.PostItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumInfoStringAndProfile;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumListener;
import zenrilix.app.com.zenrilix.listeneres.GetPostsListener;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.EmptyScreensUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * Rows use several unrelated holder classes, so the adapter is typed on the base
 * RecyclerView.ViewHolder and each bind checks the holder's runtime class.
 */
public class AlbumsFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resources, Glide and the helper calls. It is also cast to MainActivity when the
     * welcome row is closed and to Activity when a daily album is opened, so those click paths
     * need an Activity of that kind here.
     */
    private Context context;
    /**
     * The same list object the caller passed in, not a copy. Removals made here, from the welcome
     * close button or the quick-uploads callback, also change the caller's list.
     */
    private ArrayList<FeedItem> feed_items;
    /**
     * Becomes true when nextPage is requested and returns to false only through stopLoading. While
     * it is true, no further page request is made.
     */
    private boolean isLoading = false;
    /**
     * Cleared by noMorePages and set again by resetPages; once false, binding never asks the
     * listener for another page.
     */
    private boolean isMorePages = true;
    private FeedAdapterListener callback;
    /**
     * Distance from the end of the list at which the next page is requested. With 30 items and a
     * value of 5, only binding position 25 triggers the request, because the check is an equality.
     */
    private int nextPageLimit = 0;
    private int randomColor;
    /**
     * Selects the empty-screen variant in setEmptyScreen; only the values 10 and 30 are handled
     * there.
     */
    private int feedType;
    private User userProfile;
    /**
     * One flag shared by every row. Opening a daily album sets it to false. It becomes true again
     * when bindNewDailyAlbum or bindAlbumItem runs, and the share click resets it straight after
     * showing the menu.
     */
    public boolean canClick = true;
    /**
     * Passed unchanged to ZenrilixUtils.joinAlbum when the join button of an album row is tapped.
     */
    private String origin = "";
    private LinearLayoutManager manager;
    /**
     * The nested quick-uploads adapter, replaced each time a quick-uploads holder is created. It
     * stays null until then, so the gallery methods below do nothing before that happens.
     */
    QuickUploadsItemAdapter adapter;
    /**
     * Source label handed to the share menu, the album menu and joinAlbum.
     */
    String from = "feed";
    /**
     * Same list reference that is given to the nested QuickUploadsItemAdapter, so both adapters
     * see the same gallery contents.
     */
    private ArrayList<PhotoItem> galleryList = new ArrayList<>();
    /**
     * Next example to show in the image switcher. It wraps to 0 after the last of the seven
     * examples. Every switcher holder reads and advances this single counter.
     */
    int switcherIndex = 0;

    @Override
    public int getItemCount() {
        return feed_items.size();
    }

    /**
     * Only redraws the nested quick-uploads list from whatever galleryList holds now. Nothing
     * happens before that nested adapter exists.
     */
    public void clearGalleryList(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends the nested list's loading state first, then redraws it from the shared galleryList.
     */
    public void setGalleryList(ArrayList<PhotoItem> galleryList){
        doneLoadingGallery();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True only for a non-null, non-empty gallery list. The same test decides in binding whether
     * the quick-uploads label is shown.
     */
    public boolean isHaveGalleryImages(){
        if(galleryList != null && galleryList.size() > 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards to the nested adapter's stopLoading; this adapter's own isLoading is not touched.
     */
    public void doneLoadingGallery(){
        if(adapter != null){
            adapter.stopLoading();
        }
    }

    /**
     * Tells the nested quick-uploads adapter that it has no more pages. This is separate from this
     * adapter's own isMorePages flag.
     */
    public void noMoreDates(){
        if(adapter != null){
            adapter.noMorePages();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        try {
            if (holder instanceof AlbumViewHolder) {
                Glide.with(context).clear(((AlbumViewHolder) holder).item_pic);
            }
            else if (holder instanceof FeedViewHolder) {
                Glide.with(context).clear(((FeedViewHolder) holder).item_pic);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * When true, a feedType 30 empty screen uses the own-profile variant instead of querying the
     * shown user's albums.
     */
    private boolean myProfile = false;

    /**
     * Keeps references to both lists and the listener as given; nothing is copied. The color
     * argument is stored in randomColor.
     */
    public AlbumsFeedAdapter(Context context, ArrayList<PhotoItem> galleryList, String from, int feedType, String origin,
                             ArrayList<FeedItem> feed_items, int nextPageLimit, int color, FeedAdapterListener callback) {
        this.feed_items = feed_items;
        this.context = context;
        this.callback = callback;
        this.nextPageLimit = nextPageLimit;
        randomColor = color;
        this.feedType = feedType;
        this.galleryList = galleryList;
        this.from = from;
        this.origin = origin;
    }

    public void setMyProfile(boolean myProfile){
        this.myProfile = myProfile;
    }

    /**
     * Profile read by setEmptyScreen when the empty screen belongs to someone else's profile.
     */
    public void setUser(User userProfile){
        this.userProfile = userProfile;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder != null) {
            // Example: with 20 items and nextPageLimit 3, binding position 17 calls nextPage once.
            // The call is then blocked by isLoading until the owner calls stopLoading.
            if (feed_items.size() - position == nextPageLimit
                    && !isLoading
                    && isMorePages) {
                isLoading = true;
                callback.nextPage();
            }

            // Every row after the first gets the top_margin dimension as its top margin, and the
            // first row gets none. The whole layout params object is replaced each time, so a
            // recycled row never keeps the other case's margin.
            if(position > 0){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) context.getResources().getDimensionPixelSize(R.dimen.top_margin);
                holder.itemView.setLayoutParams(params);
            } else if(position == 0){
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) 0;
                holder.itemView.setLayoutParams(params);
            }

            // An album holder is filled only when the item's type is still 13, the same type
            // onCreateViewHolder uses to build that holder.
            if (holder instanceof AlbumViewHolder) {
                if (feed_items.get(position).getType() == 13) {
                    bindAlbumItem((AlbumViewHolder) holder, position);
                }
            } else if (holder instanceof FeedViewHolder) {
                bindFeedViewHolder((FeedViewHolder) holder, position);
            } else if (holder instanceof ViewPagerViewHolder) {
                bindViewPager((ViewPagerViewHolder) holder, position);
            } else if (holder instanceof NewDailyAlbumViewHolder) {
                bindNewDailyAlbum((NewDailyAlbumViewHolder) holder, position);
            } else if (holder instanceof SectionViewHolder) {
                ((SectionViewHolder) holder).title.setText(feed_items.get(position).getSectionName());
            } else if (holder instanceof EmptyScreenViewHolder) {
                setEmptyScreen((EmptyScreenViewHolder) holder);
            } else if (holder instanceof EmptyMyAlbumsViewHolder) {
                bindEmptyMyAlbums((EmptyMyAlbumsViewHolder) holder, position);
            } else if (holder instanceof EmptyMyAlbumsSwitcherViewHolder) {
                // The switcher row needs nothing per position. Its images and timing are set up in
                // onCreateViewHolder and driven by attach and detach events.
                final EmptyMyAlbumsSwitcherViewHolder vh = (EmptyMyAlbumsSwitcherViewHolder)holder;
            } else if(holder instanceof FeedWelcomeItemViewHolder){
                final FeedWelcomeItemViewHolder vh = (FeedWelcomeItemViewHolder)holder;
                // Closing the welcome row removes the item at the position captured when this row
                // was bound. It then tells MainActivity to stop treating this as a first session
                // and redraws the whole list.
                vh.closeItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feed_items.remove(position);
                        ((MainActivity)context).notFirstSession();
                        notifyDataSetChanged();
                    }
                });
                // A tap anywhere on the welcome layout passes that row's FeedItem to the listener.
                vh.welcome_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onItemClick(feed_items.get(position));
                    }
                });
            } else if(holder instanceof QuickUploadsViewHolder){
                final QuickUploadsViewHolder vh = (QuickUploadsViewHolder)holder;
                // Redraws the nested date list on each bind so that it reflects the current
                // galleryList.
                if(vh.list_of_dates.getAdapter() != null)
                vh.list_of_dates.getAdapter().notifyDataSetChanged();
                // The quick-uploads label is shown only when gallery images exist, using the same
                // test as isHaveGalleryImages.
                if(galleryList != null && galleryList.size() > 0){
                    vh.quickUploadsText.setVisibility(View.VISIBLE);
                } else {
                    vh.quickUploadsText.setVisibility(View.GONE);
                }
            } else if(holder instanceof FeedbackViewHolder){
                final FeedbackViewHolder vh = (FeedbackViewHolder)holder;
                // The feedback button logs an analytics event and then opens the contact screen,
                // passing two empty strings.
                vh.sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZenrilixApplication.analytics.sendFeedbackFromFeed();
                        ZenrilixUtils.openTalkToUse(context, "", "");
                    }
                });
            }
        }
    }

    /**
     * The explanatory text appears only when this row is the first in the list. Both the start
     * button and the examples area open album creation with the same source label.
     */
    private void bindEmptyMyAlbums(EmptyMyAlbumsViewHolder holder, int position){
        if(position == 0){
            holder.emptyScreenText.setVisibility(View.VISIBLE);
        } else {
            holder.emptyScreenText.setVisibility(View.GONE);
        }
        holder.startNewAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZenrilixUtils.createNewAlbum(context, "empty my albums", null);
            }
        });
        holder.albums_example.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZenrilixUtils.createNewAlbum(context, "empty my albums", null);
            }
        });
    }

    /**
     * Fills one example card from an album fetched by id. The cover view is made square before the
     * fetch returns. The caption view is hidden, though its text is still set when the album
     * arrives.
     */
    private void setExample(final LinearLayout example, String albumId){
        final ImageView cover = (ImageView) example.findViewById(R.id.example_cover_photo);
        BitmapUtils.changeImageViewToSquare(context, cover, 2);
        final FontableTextView name = (FontableTextView) example.findViewById(R.id.example_album_name);
        final FontableTextView caption = (FontableTextView) example.findViewById(R.id.example_album_caption);
        caption.setVisibility(View.GONE);
        FirebaseUtils.getAlbumById(albumId, new GetAlbumListener() {
            @Override
            public void done(final Album album, User user) {
                // Albums without a cover show the deleted placeholder drawable instead of loading
                // a URL.
                if(!(TextUtils.isEmpty(album.cover_photo))){
                    BitmapUtils.setPicFromUrl(context, cover, album.cover_photo, null, "", -1, null);
                } else {
                    cover.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.deleted_place_holder));
                }

                if(!TextUtils.isEmpty(album.caption)){
                    caption.setText(album.caption);
                } else {
                    caption.setText("");
                }

                // The card becomes clickable only when the fetched album has a name; the click
                // logs that name and then starts album creation.
                if(!TextUtils.isEmpty(album.album_name)){
                    example.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ZenrilixApplication.analytics.exampleAlbumClick(album.album_name);
                            ZenrilixUtils.createNewAlbum(context, "empty my albums", null);
                        }
                    });
                    name.setText(album.album_name);
                } else {
                    name.setText("");
                }
            }
        });
    }

    /**
     * feedType 10, and feedType 30 on the user's own profile, build variant 0 straight away. For
     * another user's profile, variant 1 is built only after FirebaseUtils reports whether that
     * user has albums. Any other feedType leaves the row untouched.
     */
    private void setEmptyScreen(final EmptyScreenViewHolder vh) {
        if (feedType == 10) {
            vh.emptyScreen = new EmptyScreensUtils(vh.emptyLayout, 0, context);
            vh.emptyScreen.setScreen();
        } else if (feedType == 30) {
            if (myProfile) {
                vh.emptyScreen = new EmptyScreensUtils(vh.emptyLayout, 0, context);
                vh.emptyScreen.setScreen();
            } else {
                if (NullUtils.checkIfUserAlright(userProfile)) {
                    // The answer arrives asynchronously. Flags such as setUserHasAlbums and
                    // setUsername are applied before setScreen so that the screen is drawn with
                    // them.
                    FirebaseUtils.doesUserHasAlbums(userProfile.object_id, new BooleanListener() {
                        @Override
                        public void done(boolean status) {
                            vh.emptyScreen = new EmptyScreensUtils(vh.emptyLayout, 1, context);
                            if (status) vh.emptyScreen.setUserHasAlbums();
                            if (!TextUtils.isEmpty(userProfile.user_name)) vh.emptyScreen.setUsername(userProfile.user_name);
                            vh.emptyScreen.setScreen();
                        }
                    });
                } else if (vh.emptyScreen != null) {
                    vh.emptyScreen.setScreen();
                }
            }
        }
    }

    /**
     * The owner calls this once a requested page has arrived, which allows the next nextPage
     * request.
     */
    public void stopLoading() {
        isLoading = false;
    }

    /**
     * Stops all further nextPage requests until resetPages is called.
     */
    public void noMorePages() {
        isMorePages = false;
    }

    public void resetPages() {
        isMorePages = true;
    }

    /**
     * A new PostItem is built on every bind and handed all of the holder's views plus the
     * listener; null fills the slots this row type does not supply. setPosition must come before
     * setPost so that the post knows which row it is drawing.
     */
    private void bindFeedViewHolder(FeedViewHolder holder, final int position) {
        PostItem item = new PostItem();
        item.initPostItem("feed", "feed",
                feed_items.get(position), context, holder.likeButton, holder.like_icon,
                holder.num_of_likes, holder.albumName,
                holder.userPhoto, holder.post_by, holder.timestamp, holder.gif_pic, holder.gifLoader, holder.item_pic,
                holder.caption, holder.feed_item_info, holder.more_button, holder.createdBy, holder.join_album_button,
                holder.shareIcon, holder.commentsIcon, holder.likeMsgText, holder.likeMsgProfile, holder.like_msg,
                holder.showMoreComments, null, null, holder.privacySettings, null, callback);

        item.setPosition(position);
        item.setPost();
    }

    /**
     * Shows an album under an "Album Of The Day" label. The info string and the cover URL are
     * fetched only when the Album lacks them, and each fetched value is stored back on the Album
     * so that later binds skip the request.
     */
    private void bindDailyAlbum(final AlbumViewHolder vh, int position) {
        if (NullUtils.checkAlbum(feed_items.get(position).getAlbum())) {
            vh.newLable.setVisibility(View.VISIBLE);
            vh.lableText.setText("Album Of The Day");
            final Album album = feed_items.get(position).getAlbum();
            vh.album_name.setText(album.album_name);
            vh.album_name.setVisibility(View.VISIBLE);

            if(TextUtils.isEmpty(album.albumInfo)){
                FirebaseUtils.getAlbumInfoString(context, album.object_id, new GetAlbumInfoStringAndProfile() {
                    @Override
                    public void done(String albumInfo, User user) {
                        vh.albumInfo.setText(albumInfo);
                        album.albumInfo = albumInfo;
                    }
                });
            } else {
                vh.albumInfo.setText(album.albumInfo);
            }

            if (!(TextUtils.isEmpty(album.cover_photo))) {
                BitmapUtils.setPicFromUrl(context, vh.item_pic, album.cover_photo, null, "", 0, null);
            } else {
                // With no cover on the album, the last picture in the album is fetched. It is
                // used, and cached as the cover, only when that picture's URL is non-empty.
                FirebaseUtils.getLastPicFromAlbum(album.object_id, new GetStringListener() {
                    @Override
                    public void done(final String cover_photo) {
                        if (!TextUtils.isEmpty(cover_photo)) {
                            album.cover_photo = cover_photo;
                            BitmapUtils.setPicFromUrl(context, vh.item_pic, album.cover_photo, null, "", 0, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * The album name is read before any null check, so the item must carry an Album. Rows whose
     * album has an empty name are left exactly as the holder last showed them.
     */
    public void bindNewDailyAlbum(final NewDailyAlbumViewHolder vh, int position) {
        if (!TextUtils.isEmpty(feed_items.get(position).getAlbum().album_name)) {
            // Re-enables clicks that an earlier daily-album tap disabled.
            canClick = true;
            final Album album = feed_items.get(position).getAlbum();
            vh.albumName.setText(FontUtils.capatilizeFirstLetterOfEachWord(album.album_name));
            if (!TextUtils.isEmpty(album.caption)) {
                vh.albumCaption.setText(album.caption);
                vh.albumCaption.setVisibility(View.VISIBLE);
            } else {
                vh.albumCaption.setVisibility(View.GONE);
                // A missing caption stays hidden unless the separately fetched album info has one.
                // This keeps an empty caption line from taking space.
                FirebaseUtils.getAlbumInfo(album.object_id, new GetAlbumListener() {
                    @Override
                    public void done(final Album albumCaption, User user) {
                        if (NullUtils.checkAlbum(albumCaption) && !TextUtils.isEmpty(albumCaption.caption)) {
                            vh.albumCaption.setText(albumCaption.caption);
                            vh.albumCaption.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // The people line becomes visible only when a non-empty info string comes back;
            // otherwise it keeps its previous state.
            FirebaseUtils.getAlbumInfoString(context, album.object_id, new GetAlbumInfoStringAndProfile() {
                @Override
                public void done(String albumInfo, User user) {
                    if(!TextUtils.isEmpty(albumInfo)) {
                        vh.peopleJoined.setText(albumInfo);
                        vh.peopleJoined.setVisibility(View.VISIBLE);
                    }
                }
            });

            vh.daily_album_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // canClick prevents a double tap from opening the album twice. The album is
                    // wrapped in a Posts with empty strings and a zero count, and the color comes
                    // from the album's object id.
                    if(canClick){
                        canClick = false;
                        ZenrilixUtils.callAlbumActivity(new Posts("", "", "", "", album, null, 0), (Activity)context, ZenrilixUtils.getRandomColor(context,album.object_id),"daily album","",
                                0, "", "");
                    }
                }
            });

            // The background picture and its overlay are hidden. The layout is instead filled with
            // the color derived from the album's id, so the same album always gets the same color.
            vh.opacity.setVisibility(View.GONE);
            vh.backgroundPic.setVisibility(View.GONE);
            vh.daily_album_layout.setBackgroundColor(ZenrilixUtils.getRandomColor(context, album.object_id));
            vh.daily_album_layout.setVisibility(View.VISIBLE);
            vh.albumName.setVisibility(View.VISIBLE);
            vh.joinAlbumNow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits for a layout pass so that the overlay can be sized to the daily album layout's
     * measured width and height. It then loads the cover centre-cropped as a bitmap and shows both
     * the picture and the overlay once it is ready.
     */
    private void setDailyAlbumBackground(final NewDailyAlbumViewHolder vh, final Album album, final String cover_photo) {
        // The listener is never removed, so each later layout pass resizes the overlay and starts
        // the cover load again.
        vh.daily_album_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = vh.daily_album_layout.getHeight();
                int width = vh.daily_album_layout.getWidth();
                vh.opacity.getLayoutParams().height = height;
                vh.opacity.getLayoutParams().width = width;
                Glide.with(context)
                        .asBitmap()
                        .load(cover_photo)
                        .apply(new RequestOptions().centerCrop())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                vh.backgroundPic.setImageBitmap(bitmap);
                                vh.opacity.setVisibility(View.VISIBLE);
                                vh.backgroundPic.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });
    }

    /**
     * Fills an album row from the AlbumUpdate's post. Nothing is bound unless NullUtils accepts
     * the album inside that post, so a row that fails the check keeps whatever it showed before.
     */
    private void bindAlbumItem(final AlbumViewHolder vh, final int position) {
        canClick = true;
        final AlbumUpdate albumItem = feed_items.get(position).getAlbumUpdate();
        if (NullUtils.checkAlbumInPost(albumItem.post)) {
            final Posts post = albumItem.post;
            final Album album = albumItem.post.album;

            vh.album_name.setText("");
            vh.album_name.setText(album.album_name);
            // The label counts new posts. For example, 3 new posts show the plural string
            // formatted with 3, while a single post shows the fixed new_picture string.
            if (albumItem.new_posts != null && albumItem.new_posts.size() > 0) {
                vh.newLable.setVisibility(View.VISIBLE);
                if (albumItem.new_posts.size() > 1) {
                    vh.lableText.setText(context.getResources().getString(R.string.new_pictures_in_album_you_following, albumItem.new_posts.size()));
                } else {
                    vh.lableText.setText(context.getResources().getString(R.string.new_picture));
                }

            } else {
                vh.newLable.setVisibility(View.GONE);
            }

            vh.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set to false and then back to true around the share menu call,
                    // so only a second tap during that call is ignored.
                    if(canClick){
                        canClick = false;
                        ZenrilixUtils.showShareMenu(context, album, from, false);
                        canClick = true;
                    }
                }
            });

            vh.more_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album menu needs a full FeedAdapterListener, but this row reacts only to
                    // the cover being deleted. Every other callback is left empty.
                    ZenrilixUtils.showAlbumMenu(context, album, from, new FeedAdapterListener() {
                        @Override
                        public void setCoverPhoto(int pos) {

                        }

                        @Override
                        public void reportPost(int pos) {

                        }

                        @Override
                        public void deletePost(int pos) {

                        }

                        @Override
                        public void followUser(User user) {

                        }

                        @Override
                        public void goToProfile(User user) {

                        }

                        // Of the album menu callbacks, only a deleted cover matters here. The
                        // cover is cleared and then re-applied, so ZenrilixUtils picks what to show
                        // for an album without one.
                        @Override
                        public void deletedCoverPhoto() {
                            album.cover_photo = "";
                            ZenrilixUtils.setCoverPhotoForAlbum(album, context, vh.item_pic);
                        }

                        @Override
                        public void onItemClick(FeedItem item) {

                        }

                        @Override
                        public void nextPage() {

                        }

                        @Override
                        public void moreDatesWithImages() {

                        }
                    });
                }
            });

            // The cover is applied on every bind through the shared helper, which also handles an
            // album without a cover.
            ZenrilixUtils.setCoverPhotoForAlbum(album, context, vh.item_pic);
            // The view is tagged with the AlbumUpdate it now shows. The async reply checks this
            // tag and is only displayed if the recycled holder still shows the same update,
            // although the text is cached on the update either way.
            vh.albumInfo.setTag(albumItem);
            if(TextUtils.isEmpty(albumItem.albumInfoText)){
                FirebaseUtils.getAlbumInfoString(context, album.object_id, new GetAlbumInfoStringAndProfile() {
                    @Override
                    public void done(String albumInfo, User user) {
                        albumItem.albumInfoText = albumInfo;
                        if (vh.albumInfo.getTag() == albumItem) {
                            vh.albumInfo.setText(albumInfo);
                        }
                    }
                });
            } else {
                vh.albumInfo.setText(albumItem.albumInfoText);
            }

            vh.item_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClick((feed_items.get(position)));
                }
            });

            // The private badge shows only for the exact, case-sensitive value "PRIVATE".
            if (!TextUtils.isEmpty(album.privacy_status) && album.privacy_status.equals("PRIVATE")) {
                vh.privacy.setVisibility(View.VISIBLE);
            } else {
                vh.privacy.setVisibility(View.GONE);
            }

            vh.join_album_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post author's id is passed when NullUtils accepts the user, and an empty
                    // string otherwise.
                    ZenrilixUtils.joinAlbum((NullUtils.checkIfUserAlright(post.user)) ? post.user.object_id : "", false,
                            post.album, context, from, null, origin, null);
                }
            });

            vh.album_name.setVisibility(View.VISIBLE);
            vh.album_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClick((feed_items.get(position)));
                }
            });
        }
    }

    /**
     * Shows a single album page at once, then swaps in an adapter whose first page is the album
     * followed by its latest posts once they arrive. The pager's view id is set to the row
     * position, so pagers in different rows get different ids.
     */
    public void bindViewPager(final ViewPagerViewHolder viewHolder, int position) {
        final Posts post = feed_items.get(position).getPost();
        if(NullUtils.checkPosts(post) && NullUtils.checkAlbumInPost(post)) {
            viewHolder.viewPager.setId(position);
            ArrayList<FeedItem> list = new ArrayList<>();
            FeedItem item = new FeedItem(14);
            item.setAlbum(post.album);
            list.add(item);
            viewHolder.viewPager.setAdapter(new AlbumPagerAdapter(list, context));
            FirebaseUtils.getAlbumLatestPosts(post.album.object_id, new GetPostsListener() {
                @Override
                public void getPosts(ArrayList<FeedItem> list) {
                    FeedItem item = new FeedItem(14);
                    item.setAlbum(post.album);
                    // The album page is inserted at index 0 of the list that was returned, so it
                    // stays the first page after the swap.
                    list.add(0, item);
                    viewHolder.viewPager.setAdapter(new AlbumPagerAdapter(list, context));
                }
            });
        }
    }

    /**
     * Replaces the list reference without any notify call, so the caller must tell the
     * RecyclerView that the data changed.
     */
    public void changeDataSet(ArrayList<FeedItem> items) {
        feed_items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 13) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_album_post_item_small_buttons, parent, false);
            AlbumViewHolder vh = new AlbumViewHolder(v);
            return vh;
        } else if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_post_item_big, parent, false);
            FeedViewHolder vh = new FeedViewHolder(v, context);
            return vh;
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_daily_album_item, parent, false);
            NewDailyAlbumViewHolder vh = new NewDailyAlbumViewHolder(v);
            return vh;
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item, parent, false);
            LoadMoreViewHolder vh = new LoadMoreViewHolder(v);
            return vh;
        } else if (viewType == 10) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_screens, parent, false);
            EmptyScreenViewHolder vh = new EmptyScreenViewHolder(v);
            return vh;
        } else if (viewType == 18) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_feed_image_switcher, parent, false);
            final EmptyMyAlbumsSwitcherViewHolder vh = new EmptyMyAlbumsSwitcherViewHolder(v);
            // Seven fixed examples, each a drawable paired with a localized call-for-action
            // string; the switcher cycles through them in this order.
            final ArrayList<ExamplesAlbums> examples = new ArrayList<>();
            examples.add(new ExamplesAlbums(R.drawable.example_baby, context.getResources().getString(R.string.family_kids_album)));
            examples.add(new ExamplesAlbums(R.drawable.example_couple, context.getResources().getString(R.string.couples_album)));
            examples.add(new ExamplesAlbums(R.drawable.example_family, context.getResources().getString(R.string.family_album)));
            examples.add(new ExamplesAlbums(R.drawable.example_dog, context.getResources().getString(R.string.family_pet)));
            examples.add(new ExamplesAlbums(R.drawable.example_event, context.getResources().getString(R.string.special_event)));
            examples.add(new ExamplesAlbums(R.drawable.example_friends, context.getResources().getString(R.string.weekend_with_friends)));
            examples.add(new ExamplesAlbums(R.drawable.example_activity, context.getResources().getString(R.string.fun_activity)));

            // A new holder starts on the shared index and then advances it. For example, at index
            // 6 it shows the activity example and the index becomes 7, which equals the list size
            // and wraps to 0.
            vh.switcher.setImageResource(examples.get(switcherIndex).drawable);
            vh.callForAction.setText(examples.get(switcherIndex).callForAction);

            switcherIndex++;
            if(switcherIndex == examples.size()){
                switcherIndex = 0;
            }

            // The new image slides in from the left and the old one slides out to the right on
            // each switch.
            Animation in = AnimationUtils.loadAnimation(context,
                    android.R.anim.slide_in_left);
            Animation out = AnimationUtils.loadAnimation(context,
                    android.R.anim.slide_out_right);
            vh.switcher.setInAnimation(in);
            vh.switcher.setOutAnimation(out);

            // cycles through the example albums every 4 seconds
            final Handler handler = new Handler();
            // The runnable posts itself again every 4000 ms on the thread that created the
            // Handler. Every switcher holder runs its own chain while attached to the window, and
            // all chains advance the same switcherIndex.
            final Runnable cycler = new Runnable() {

                @Override
                public void run() {
                    vh.switcher.setImageResource(examples.get(switcherIndex).drawable);
                    vh.callForAction.setText(examples.get(switcherIndex).callForAction);
                    switcherIndex++;
                    if(switcherIndex == examples.size()){
                        switcherIndex = 0;
                    }
                    handler.postDelayed(this, 4000);
                }

            };
            // Any pending run is removed before a new one is posted on attach, so reattaching a
            // holder never leaves two chains running for it. Detaching stops its chain.
            vh.itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    handler.removeCallbacks(cycler);
                    handler.postDelayed(cycler, 4000);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(cycler);
                }
            });

            // The tap logs the call-for-action text showing at that moment and then opens album
            // creation with the examples source label.
            vh.switcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZenrilixApplication.analytics.exampleAlbumClick(vh.callForAction.getText().toString());
                    ZenrilixUtils.createNewAlbum(context, "example_albums", null);
                }
            });
            return vh;

        } else if (viewType == 11) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_item, parent, false);
            SectionViewHolder vh = new SectionViewHolder(v);
            return vh;
        } else if (viewType == 16){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_welcome_item, parent, false);
            FeedWelcomeItemViewHolder vh = new FeedWelcomeItemViewHolder(v);
            return vh;
        } else if (viewType == 17){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_welcome_item, parent, false);
            FeedWelcomeItemViewHolder vh = new FeedWelcomeItemViewHolder(v);
            return vh;
        } else if (viewType == 24){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_item, parent, false);
            FeedbackViewHolder vh = new FeedbackViewHolder(v);
            return vh;
        } else if (viewType == 23){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_uploads_item, parent, false);
            QuickUploadsViewHolder vh = new QuickUploadsViewHolder(v);
            // A fixed size and a cache of 20 views keep the horizontal list from re-measuring and
            // rebinding while it is scrolled.
            vh.list_of_dates.setHasFixedSize(true);
            vh.list_of_dates.setItemViewCacheSize(20);
            vh.list_of_dates.setDrawingCacheEnabled(true);
            vh.list_of_dates.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // The nested adapter is replaced here, so the gallery methods above always drive the
            // newest quick-uploads holder. Its callback removes whatever item sits at index 0 of
            // the feed and redraws the whole list.
            adapter = new QuickUploadsItemAdapter(galleryList, context, callback, new BooleanListener() {
                @Override
                public void done(boolean status) {
                    feed_items.remove(0);
                    notifyDataSetChanged();
                }
            });
            // Horizontal orientation lays out the gallery dates as one scrolling row.
            manager = new LinearLayoutManager(context);
            manager.setOrientation(RecyclerView.HORIZONTAL);
            vh.list_of_dates.setLayoutManager(manager);
            vh.list_of_dates.setAdapter(adapter);

            return vh;
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return feed_items.get(position).getType();
    }

    /**
     * Holds the close button and the tappable area for both welcome layouts.
     */
    public class FeedWelcomeItemViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout welcome_layout;
        ImageView closeItem;

        public FeedWelcomeItemViewHolder(View itemView) {
            super(itemView);
            welcome_layout  = (RelativeLayout)itemView.findViewById(R.id.welcome_layout);
            closeItem = (ImageView)itemView.findViewById(R.id.closeItem);
        }
    }

    public class FeedbackViewHolder extends RecyclerView.ViewHolder{
        private FrameLayout sendFeedbackButton;

        public FeedbackViewHolder(View v){
            super(v);
            sendFeedbackButton = (FrameLayout)v.findViewById(R.id.sendFeedbackButton);
        }
    }

    /**
     * Holds the nested date list that gets the QuickUploadsItemAdapter and the label whose
     * visibility follows galleryList.
     */
    public class QuickUploadsViewHolder extends RecyclerView.ViewHolder{
        public RecyclerView list_of_dates;
        public FontableTextView quickUploadsText;

        public QuickUploadsViewHolder(View v){
            super(v);
            quickUploadsText = (FontableTextView)v.findViewById(R.id.quickUploadsText);
            list_of_dates = (RecyclerView)v.findViewById(R.id.list_of_dates);
        }
    }


    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View v) {
            super(v);
        }
    }

    public class ViewPagerViewHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;

        public ViewPagerViewHolder(View v) {
            super(v);
            viewPager = (ViewPager) v.findViewById(R.id.viewPager);

        }
    }

    /**
     * Views of an album row. The name and the new-posts label start invisible, and the name is
     * shown only after bindAlbumItem fills it.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView item_pic;
        private FontableTextView album_name;
        private FrameLayout shareIcon;
        private ImageView more_button;
        private FrameLayout join_album_button;
        private RelativeLayout feed_item_bg;
        private LinearLayout newLable;
        private FontableTextView lableText;
        private LinearLayout privacy;
        private FontableTextView albumInfo;

        public AlbumViewHolder(View v) {
            super(v);
            feed_item_bg = (RelativeLayout) v.findViewById(R.id.feed_item_bg);
            item_pic = (ImageView) v.findViewById(R.id.item_pic);
            album_name = (FontableTextView) v.findViewById(R.id.album_name);
            albumInfo = (FontableTextView) v.findViewById(R.id.albumInfo);
            shareIcon = (FrameLayout) v.findViewById(R.id.shareIcon);
            more_button = (ImageView) v.findViewById(R.id.more_button);
            join_album_button = (FrameLayout) v.findViewById(R.id.join_album_button);
            // Both buttons get the shared pressed-color behaviour once, when the holder is created
            // rather than on each bind.
            ZenrilixUtils.changeButtonColorsOnClick(join_album_button);
            ZenrilixUtils.changeButtonColorsOnClick(shareIcon);
            newLable = (LinearLayout) v.findViewById(R.id.newLable);
            privacy = (LinearLayout) v.findViewById(R.id.privacy);
            lableText = (FontableTextView) v.findViewById(R.id.lableText);

            album_name.setVisibility(View.INVISIBLE);
            newLable.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Views of a daily album row. The opacity overlay and background picture are used by
     * setDailyAlbumBackground and hidden by bindNewDailyAlbum.
     */
    public class NewDailyAlbumViewHolder extends RecyclerView.ViewHolder {
        private FontableTextView albumName;
        private RelativeLayout daily_album_layout;
        private FontableTextView albumCaption;
        private FontableTextView peopleJoined;
        private FrameLayout opacity;
        private LinearLayout joinAlbumNow;
        private ImageView backgroundPic;

        public NewDailyAlbumViewHolder(View v) {
            super(v);
            albumName = (FontableTextView) v.findViewById(R.id.albumName);
            daily_album_layout = (RelativeLayout) v.findViewById(R.id.daily_album_layout);
            albumCaption = (FontableTextView) v.findViewById(R.id.albumCaption);
            peopleJoined = (FontableTextView) v.findViewById(R.id.peopleJoined);
            opacity = (FrameLayout)v.findViewById(R.id.opacity);
            joinAlbumNow = (LinearLayout) v.findViewById(R.id.joinAlbumNow);
            backgroundPic = (ImageView) v.findViewById(R.id.backgroundPic);
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private FontableTextView title;

        public SectionViewHolder(View v) {
            super(v);
            title = (FontableTextView) v.findViewById(R.id.title);
        }
    }

    /**
     * Views of a full post row, all handed to PostItem on each bind.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {
        private FontableTextView post_by;
        private ImageView item_pic;
        private FontableTextView albumName;
        private SimpleDraweeView gif_pic;
        private ImageButton like_icon;
        private FontableTextView num_of_likes;
        private RelativeLayout pic_layout;
        private ImageView privacySettings;
        private ImageView more_button;
        private LinearLayout join_album_button;
        private FontableSeeMore caption;
        private CircleImageView userPhoto;
        private LikeButton likeButton;
        private FontableTextView createdBy;
        private ImageView commentsIcon;
        private ImageView shareIcon;
        private RelativeLayout feed_item_info;
        private CircleImageView likeMsgProfile;
        private FontableTextView likeMsgText;
        private RelativeLayout like_msg;
        private FontableTextView showMoreComments;
        private ProgressBar gifLoader;
        private FontableTextView timestamp;
        private LinearLayout inviteMoreFriendsLayout;
        private View engageSeperator;

        public FeedViewHolder(View v, Context context) {
            super(v);
            userPhoto = (CircleImageView) v.findViewById(R.id.userPhoto);
            albumName = (FontableTextView) v.findViewById(R.id.albumName);
            post_by = (FontableTextView) v.findViewById(R.id.post_by);
            item_pic = (ImageView) v.findViewById(R.id.item_pic);
            like_icon = (ImageButton) v.findViewById(R.id.like_icon);
            num_of_likes = (FontableTextView) v.findViewById(R.id.num_of_likes);
            pic_layout = (RelativeLayout) v.findViewById(R.id.pic_layout);
            privacySettings = (ImageView) v.findViewById(R.id.privacySettings);
            more_button = (ImageView) v.findViewById(R.id.more_button);
            join_album_button = (LinearLayout) v.findViewById(R.id.join_album_button);
            caption = (FontableSeeMore) v.findViewById(R.id.caption);
            // LikeButton wraps the like count and icon, and is given the engage separator view.
            likeButton = new LikeButton(num_of_likes, like_icon);
            createdBy = (FontableTextView) v.findViewById(R.id.createdBy);
            shareIcon = (ImageView) v.findViewById(R.id.shareIcon);
            feed_item_info = (RelativeLayout) v.findViewById(R.id.feed_item_info);
            likeMsgProfile = (CircleImageView) v.findViewById(R.id.likeMsgProfile);
            likeMsgText = (FontableTextView) v.findViewById(R.id.likeMsgText);
            like_msg = (RelativeLayout) v.findViewById(R.id.likeMsgLayout);
            showMoreComments = (FontableTextView) v.findViewById(R.id.showMoreComments);
            commentsIcon = (ImageView) v.findViewById(R.id.commentsIcon);
            gifLoader = (ProgressBar) v.findViewById(R.id.gifLoader);
            gif_pic = (SimpleDraweeView) v.findViewById(R.id.gif_pic);
            timestamp = (FontableTextView) v.findViewById(R.id.timestamp);
            inviteMoreFriendsLayout = (LinearLayout) v.findViewById(R.id.inviteMoreFriendsLayout);
            engageSeperator = v.findViewById(R.id.engageSeperator);
            likeButton.seperator = engageSeperator;
            // Squares the picture container using the adapter's context, once per holder.
            BitmapUtils.changeImageViewToSquare(AlbumsFeedAdapter.this.context, pic_layout, 0);
        }
    }

    public class EmptyMyAlbumsSwitcherViewHolder extends RecyclerView.ViewHolder {
        FontableTextView callForAction;
        ImageSwitcher switcher;

        public EmptyMyAlbumsSwitcherViewHolder(View v) {
            super(v);
            callForAction = (FontableTextView) v.findViewById(R.id.callForAction);
            switcher = (ImageSwitcher) v.findViewById(R.id.switcher);
            // Each image the switcher creates fills the switcher and is centre-cropped, so every
            // example drawable covers the same area.
            switcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    return imageView;
                }
            });
        }
    }

    /**
     * Views of the empty "my albums" row that bindEmptyMyAlbums wires to album creation.
     */
    public class EmptyMyAlbumsViewHolder extends RecyclerView.ViewHolder {
        private FontableTextView startNewAlbum;
        private FontableTextView emptyScreenText;
        private LinearLayout albums_example;

        public EmptyMyAlbumsViewHolder(View v) {
            super(v);
            startNewAlbum = (FontableTextView) v.findViewById(R.id.startNewAlbum);
            emptyScreenText = (FontableTextView) v.findViewById(R.id.emptyScreenText);
            albums_example = (LinearLayout) v.findViewById(R.id.albums_example);

        }
    }

    /**
     * The EmptyScreensUtils object built for this holder is kept on it so that setEmptyScreen can
     * draw it again later without rebuilding it.
     */
    public class EmptyScreenViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout emptyLayout;
        private EmptyScreensUtils emptyScreen;

        public EmptyScreenViewHolder(View v) {
            super(v);
            emptyLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
        }
    }
}
