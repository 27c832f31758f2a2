/*
 * Turns a list of FeedItem objects into RecyclerView rows, choosing a layout from each item's
 * integer type: album updates, daily albums, stories, section titles, empty screens and a
 * load-more row. onCreateViewHolder inflates one holder class per type, and onBindViewHolder
 * dispatches on the holder's class to a bind method. Album updates show either a single cover or a
 * grid of at most two rows of three thumbnails. Paging is driven from binding: an album update row
 * bound exactly nextPageLimit rows before the end asks the listener for the next page, and the
 * isLoading and isMorePages flags, set through stopLoading, noMorePages and resetPages, gate
 * further requests. Several bind paths start asynchronous Firebase lookups whose callbacks later
 * write into the holders.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.AlbumUpdate;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.StoryUpdate;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumInfoStringAndProfile;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumListener;
import zenrilix.app.com.zenrilix.listeneres.OnUserUpdateListener;
import zenrilix.app.com.zenrilix.listeneres.UpdateAdapterListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.EmptyScreensUtils;
import zenrilix.app.com.zenrilix.utils.FacebookUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class UpdatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The caller's list is stored as is, not copied; every position handed to this adapter indexes
     * straight into it, and the adapter itself never adds or removes entries.
     */
    private ArrayList<FeedItem> feed_items;
    /**
     * True from the moment nextPage is requested until stopLoading is called, so repeated binds
     * near the end do not fire several page requests at once.
     */
    private boolean isLoading = false;
    /**
     * Cleared by noMorePages and set again by resetPages; while false, no page request is made
     * however close to the end a row is.
     */
    private boolean isMorePages = true;
    /**
     * Distance from the end of the list at which the next page is requested. With 30 items and a
     * limit of 5, binding position 25 triggers the request; the test is an equality, so only that
     * one position does.
     */
    private int nextPageLimit = 0;
    UpdateAdapterListener callback ;
    /**
     * Cleared by the first tap on a daily album so further taps do nothing; set back to true
     * whenever an album update or story is bound, or a daily album with a non-empty name.
     */
    public boolean canClick = true ;
    /**
     * Passed to callProfile as the source label when a user photo is tapped.
     */
    String from = "updates" ;
    /**
     * Stays null until setCallbackManager is called; it is handed as is to the Facebook share
     * dialog from story rows.
     */
    private CallbackManager callbackManager ;
    /**
     * Index of the second grid row, the only row whose third thumbnail can carry a "+N" counter;
     * with three pictures per row and two rows, at most six thumbnails are drawn.
     */
    private static final int LAST_ROW_INDEX = 1;
    private static final int NUM_OF_PICS_IN_ROW = 3;
    private static final int NUM_OF_MAX_ROWS = 2;

/**
 * The callback is used both for paging (nextPage) and for item clicks (onItemClick), so it is
 * needed by every album update row.
 */
public UpdatesAdapter(Context context, ArrayList<FeedItem> feed_items, int nextPageLimit, UpdateAdapterListener callback) {
        this.feed_items = feed_items;
        this.context = context;
        this.nextPageLimit = nextPageLimit;
        this.callback = callback ;
    }
    public void setCallbackManager(CallbackManager callbackManager)
{
    this.callbackManager = callbackManager ;
}

    @Override
    public int getItemCount() {
        return feed_items.size();
    }
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == 13) {//album update
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.update_item_layout, parent, false);
            vh = new UpdateItemViewHolder(view);
        } else if (viewType == 1) {//daily album
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_daily_album_item, parent, false);
            vh = new NewDailyAlbumViewHolder(view);

        }  else if (viewType == 2) {//load more
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item, parent, false);
            vh = new LoadMoreViewHolder(view);
        }  else if (viewType == 10) {
            // Types 10 and 21 share the same layout and holder; they differ only in the screen
            // kind chosen by setEmptyScreen.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_screens, parent, false);
            vh = new EmptyScreenViewHolder(view);

        }else if (viewType == 21) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_screens, parent, false);
            vh = new EmptyScreenViewHolder(view);


        } else if (viewType == 11) {//section title
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_item, parent, false);
            vh = new SectionViewHolder(view);
        }
       else if (viewType == 20) {//story
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_item_layout, parent, false);
            vh = new StoryViewHolder(view);
        }

        return vh;
    }
    @Override
    public int getItemViewType(int position) {
        return feed_items.get(position).getType();

    }
    /**
     * Binds only when the album has a non-empty name; otherwise the recycled holder keeps whatever
     * it showed before.
     */
    public void bindNewDailyAlbum(final NewDailyAlbumViewHolder holder, int position)
    {
           if (!TextUtils.isEmpty(feed_items.get(position).getAlbum().album_name)) {
               canClick = true ;
               final Album album =feed_items.get(position).getAlbum();
                holder.albumName.setText(FontUtils.capatilizeFirstLetterOfEachWord(album.album_name));
                if (!TextUtils.isEmpty(album.caption)) {
                    holder.albumCaption.setText(album.caption);
                    holder.albumCaption.setVisibility(View.VISIBLE);
                } else {
                    // With no local caption, the album is fetched again and its caption shown only
                    // if the fetched album passes checkAlbum and has a non-empty caption.
                    FirebaseUtils.getAlbumInfo(album.object_id, new GetAlbumListener() {
                        @Override
                        public void done(Album albumObject, User user) {
                            if (NullUtils.checkAlbum(albumObject)) {
                                if (!TextUtils.isEmpty(albumObject.caption)) {
                                    holder.albumCaption.setText(albumObject.caption);
                                    holder.albumCaption.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }

                // The people-joined text is produced asynchronously and shown only when non-empty;
                // an empty result leaves the view's previous visibility.
                FirebaseUtils.getAlbumInfoString(context, album.object_id, new GetAlbumInfoStringAndProfile() {
                    @Override
                    public void done(String random_text, User user) {
                        if (!TextUtils.isEmpty(random_text)) {
                            holder.peopleJoined.setText(random_text);
                            holder.peopleJoined.setVisibility(View.VISIBLE);
                        }
                    }
                });
                holder.daily_album_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared canClick flag makes only the first tap open the album; later
                        // taps are ignored until some row is bound again and resets the flag.
                        if (canClick) {
                            canClick = false;
                            int color = ZenrilixUtils.getRandomColor(context, album.object_id);
                            // The album is wrapped in a Posts with empty strings and a zero
                            // timestamp so the album screen gets the object it expects; context
                            // must be an Activity or this cast throws ClassCastException.
                            ZenrilixUtils.callAlbumActivity(new Posts("", "", "", "", album, null, 0L), (Activity) context, color, "daily album", "", 0, "", "");
                        }
                    }
                });
                // The row is drawn as a solid colour keyed on the album's object_id, so the dark
                // overlay and background picture are hidden.
                holder.opacity.setVisibility(View.GONE);
                holder.backgroundPic.setVisibility(View.GONE);
                holder.daily_album_layout.setBackgroundColor(ZenrilixUtils.getRandomColor(context, album.object_id));
                holder.daily_album_layout.setVisibility(View.VISIBLE);
                holder.albumName.setVisibility(View.VISIBLE);

                holder.joinAlbumNow.setVisibility(View.VISIBLE);
            }
    }
    /**
     * Clears the container first because a recycled holder may still hold grid rows from another
     * update, then adds one cover view with the album name and cover photo.
     */
    private void setCoverForAlbum(UpdateItemViewHolder holder,AlbumUpdate albumUpdate)
    {
        holder.picsFrameLayout.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Inflated against the container only so its layout params resolve, and added explicitly
        // below.
        View view = layoutInflater.inflate(R.layout.cover_photo, holder.picsFrameLayout, false);
        ImageView item_pic = (ImageView) view.findViewById(R.id.item_pic);
        FontableTextView albumName = (FontableTextView)view.findViewById(R.id.album_name);
        albumName.setText(albumUpdate.post.album.album_name);
       ZenrilixUtils.setCoverPhotoForAlbum(albumUpdate.post.album,context,item_pic);

        holder.picsFrameLayout.addView(view);




    }
    /**
     * Binds only when the album and its creator pass the null checks; otherwise the holder keeps
     * its previous content and listeners.
     */
    private void bindStoryItem(final StoryViewHolder holder, int position)
    {
        canClick = true ;
         final StoryUpdate item = feed_items.get(position).getStoryUpdate();
         if (NullUtils.checkAlbum(item.album) && NullUtils.checkIfUserAlright(item.creator)) {

             holder.coverPhoto.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Each tap logs an analytics event under "my stories" before the story link,
                     // built from the story id and album object_id, is opened.
                     ZenrilixApplication.analytics.clickAStory(item.album, item.story_id, "my stories");
                     String storyLink = context.getResources().getString(R.string.story_link, item.story_id,item.album.object_id);
                     ZenrilixUtils.showStory((Activity) context, storyLink);

                 }
             });
             holder.updateText.setText(item.album.album_name);
             holder.createdAt.setText(DateUtils.getRelativeTimeSpanString(item.created_at));

             ZenrilixUtils.setCoverPhotoForAlbum(item.album, context, holder.coverPhoto);
             // The same link is rebuilt for sharing; the share text is made once here and reused
             // by all three share buttons.
             String link = context.getResources().getString(R.string.story_link, item.story_id,item.album.object_id);
             final String shareText = "Check out this cool story\n" + link;
             holder.whatsappShare.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     ZenrilixUtils.sendMessageFromWhatsapp(shareText,(Activity)context,null,null);
                 }
             });
             holder.facebookShare.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     FacebookUtils.shareWithDialog(shareText, ((Activity) context), "" ,"",callbackManager);


                 }
             });
             holder.otherShare.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     ZenrilixUtils.shareToOthers(shareText, ((Activity)context), null);

                 }
             });

         }

    }
    /**
     * Builds the update sentence, profile photo and picture area for one album update, and
     * refreshes the user asynchronously when needed.
     */
    private void bindAlbumItem(final UpdateItemViewHolder holder, final int position) {
        canClick = true ;
        final AlbumUpdate albumItem = feed_items.get(position).getAlbumUpdate();
        // Invited updates carry album and user directly but no post, so a fresh Posts is built on
        // each bind and stored on the update, letting the code below read post.album and post.user
        // the same way for every type.
        if (albumItem.type.equals("invited"))
        {
            albumItem.post = new Posts();
            albumItem.post.album = albumItem.album ;
            albumItem.post.user = albumItem.user ;

        }
        final Posts post = albumItem.post;
        final Album album = albumItem.post.album;
        setUserAndText(holder, albumItem, position);

        // When the user record is stale it is refreshed; the callback updates the shared user
        // object and redraws the text only if the holder still shows the same item, since it may
        // have been recycled to another row while the request ran.
        if (!post.user.isUpdated) {
            // Captured by reference now so isStillBound can compare identities when the callback
            // arrives.
            final FeedItem boundItem = feed_items.get(position);
            FirebaseUtils.updateUsernameAndProfile(post.user.object_id, new OnUserUpdateListener() {
                @Override
                public void done(String objectId, String userName, String userPhoto) {
                    post.user.setUserAfterUpdate(userName, objectId, userPhoto);
                    if (isStillBound(holder, boundItem))
                        setUserAndText(holder, albumItem, position);
                }
            });
        }
        holder.picsFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item is looked up at tap time using the position captured when binding.
                callback.onItemClick(album, feed_items.get(position));
            }
        });
        // New-album and invited updates show a single cover; every other type shows the thumbnail
        // grid of new posts.
        if (albumItem.type.equals("new_album")) {
            setCoverForAlbum(holder, albumItem);
        } else if (albumItem.type.equals("invited")) {
            setCoverForAlbum(holder, albumItem);
        } else {
            calculateRow(holder, albumItem);
        }

    }

    /**
     * Compares by reference, not equality. Returns false when the holder is detached
     * (NO_POSITION), its position is past the end of the list, or a different object now sits at
     * that position.
     */
    private boolean isStillBound(RecyclerView.ViewHolder holder, FeedItem item) {
        int pos = holder.getAdapterPosition();
        return pos != RecyclerView.NO_POSITION && pos < feed_items.size() && feed_items.get(pos) == item;
    }

    /**
     * Delegates to BitmapUtils to resize the view to a square of the given pixel size.
     */
    private void setImageToSquare(final ImageView view, final int size) {
        BitmapUtils.changeImageViewToSquare(context, view, size);
    }

    /**
     * Builds the sentence for an album update, starting with the user name if checkUserName
     * passes. Example: three posters and four new posts give name, and_x_more with 2,
     * uploaded_photos_more_people with 4, then to_the_album with the album name; one poster and a
     * single or missing new_posts map give uploaded_photo.
     */
    private void setUserAndText(final UpdateItemViewHolder holder, final AlbumUpdate albumItem, final int position) {
        final Posts post = albumItem.post;
        String text = "";
        if (NullUtils.checkUserName(post.user)) {
            text = post.user.user_name;
        }

        // The action text, profile photo and profile click are added only when checkIfUserAlright
        // passes; otherwise the text is at most the bare user name.
        if (NullUtils.checkIfUserAlright(post.user)) {
            if (albumItem.type.equals("new_album")) {
                text += " " + context.getResources().getString(R.string.create_update);

            } else if (albumItem.type.equals("invited")) {
                text += " " + context.getResources().getString(R.string.invite_update);

            } else {
                if (albumItem.posted_by != null && albumItem.posted_by.size() > 1)
                    text += " " + context.getResources().getString(R.string.and_x_more, (albumItem.posted_by.size() - 1));
                String activity = "";
                if (albumItem.new_posts != null && albumItem.new_posts.size() > 1) {
                    if (albumItem.posted_by != null && albumItem.posted_by.size() > 1)
                        activity = context.getResources().getString(R.string.uploaded_photos_more_people, albumItem.new_posts.size());
                    else
                        activity = context.getResources().getString(R.string.uploaded_photos, albumItem.new_posts.size());
                } else {
                    activity = context.getResources().getString(R.string.uploaded_photo);
                }
                String album_name = context.getResources().getString(R.string.to_the_album, post.album.album_name);
                text += " " + activity + " " + album_name;
            }

            ZenrilixUtils.setProfilePicForUser(post.user, holder.userPhoto, context, false);
            holder.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZenrilixUtils.callProfile((Activity) context, post.user, from, "");
                }
            });


        }
        // spanUserAndAlbum marks the user and album names as clickable, with album taps routed to
        // the callback using the position captured at bind time.
        SpannableString spannedText = ZenrilixUtils.spanUserAndAlbum(context, text, post.user.user_name, post.album.album_name, post.album, post.user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(post.album, feed_items.get(position));
            }
        });


        // When spanning returns null, a text with only the profile link is used if the user passes
        // the check; otherwise updateText keeps its previous content.
        if (spannedText != null)
            holder.updateText.setText(spannedText);
        else {
            if (NullUtils.checkIfUserAlright(post.user))
            {
            holder.updateText.setText(ZenrilixUtils.setProfileLink(context, text, post.user.user_name, post.user));
            }
        }
        // LinkMovementMethod is what lets the clickable spans receive taps; without it the links
        // render but do nothing.
        holder.updateText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Lays out thumbnails of an update's new posts in up to two horizontal rows inside the cleared
     * container. The row count is rounded up from posts divided by three, but only rows 0 and 1
     * are ever drawn: seven posts give three rows, yet only six thumbnails appear and the last
     * carries "+1".
     */
    private void calculateRow (final UpdateItemViewHolder holder,AlbumUpdate update)
    {   holder.picsFrameLayout.removeAllViews();

        // With no update or no new posts the container stays empty, since it was already cleared
        // above.
        if (update != null && update.new_posts != null && update.new_posts.size() > 0) {
            // Thumbnails follow the iteration order of new_posts.values().
            ArrayList<String> new_posts = new ArrayList<String>(update.new_posts.values());
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int margins = DeviceUtils.dpToPx(5, context);
            int width = metrics.widthPixels;
            // Available width is the screen width minus a margin allowance converted to pixels;
            // size below splits it into three equal square cells.
            int new_wid = width - DeviceUtils.dpToPx(margins * 3 + 50, context);
            int rows = (int) Math.ceil(Math.ceil(update.new_posts.size()/(double)NUM_OF_PICS_IN_ROW));//calculate number of rows;
            LinearLayout first_row = new LinearLayout(context);
            first_row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
            // Layout param margins are in raw pixels, so this gap does not scale with screen
            // density.
            params_linear.topMargin = 10;
            holder.picsFrameLayout.addView(first_row, params_linear);
            int size = new_wid / 3;
            setPics(holder, first_row, 0, new_posts, size);
            if (rows > 1) {
                LinearLayout second_row = new LinearLayout(context);
                first_row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams second_params_linear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
                second_params_linear.topMargin = 10;
                holder.picsFrameLayout.addView(second_row, second_params_linear);
                setPics(holder, second_row, 1, new_posts, size);
            }
        }
    }

    /**
     * Fills one row with up to three thumbnails, starting at rowIndex times three and stopping
     * early when the URLs run out.
     */
    private void setPics(final UpdateItemViewHolder holder, final LinearLayout linear, int rowIndex, ArrayList<String> array, int size) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = null;
        boolean showLastItemCounter = false;
        if (rowIndex == LAST_ROW_INDEX) {//what row is it
            showLastItemCounter = true;
        }
        // j is advanced inside the body, so after the increment j - 1 is the current URL index and
        // j equals k only on the row's third thumbnail.
        for (int j = rowIndex * NUM_OF_PICS_IN_ROW, k = j + NUM_OF_PICS_IN_ROW; j < k && array.size() > j; ) {
            // Inflated against the holder's container only for layout param resolution, then
            // attached to the row itself.
            view = layoutInflater.inflate(R.layout.update_photo, holder.picsFrameLayout, false);
            linear.addView(view);

            final ImageView item_pic = (ImageView) view.findViewById(R.id.item_pic);
            RelativeLayout pic_layout = (RelativeLayout) view.findViewById(R.id.pic_layout);


            // Each cell is a size by size square with a raw 5-pixel left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = 5;
            pic_layout.setLayoutParams(params);
            ++j;
            // The counter appears only on the third thumbnail of the second row. Example: ten URLs
            // give extra 10 - 6 = 4, so "+4" is drawn over the sixth thumbnail; with six or fewer
            // nothing is shown.
            if (j == k && showLastItemCounter) {//set text view
                int extra = array.size() - (NUM_OF_MAX_ROWS * NUM_OF_PICS_IN_ROW);
                if (extra > 0) {//set how many more
                    FrameLayout background = (FrameLayout) view.findViewById(R.id.howManyMorePictures);
                    background.setVisibility(View.VISIBLE);
                    FontableTextView plus_text = (FontableTextView) background.findViewById(R.id.plus_text);
                    plus_text.setText("+" + extra);
                }
            }


            // Loads the URL for the current index into the cell's image view.
            BitmapUtils.setPicFromUrl(context, item_pic, array.get(j - 1), null, "", -1, null);


        }


    }

    /**
     * Only album update rows can trigger paging, so a feed ending in other row types requests no
     * more pages from those rows.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder != null) {


            if (holder instanceof UpdateItemViewHolder) {
                if (feed_items.size() - position == nextPageLimit &&
                        !isLoading && //Also helps ***avoid multiple network calls while the previous one is running***
                        isMorePages) {
                    isLoading = true;
                    callback.nextPage();
                }
                // Top margin is zero after a section title or on the first row, and
                // space_margin_top after another album update; after any other type the existing
                // layout params are left untouched.
                if (feed_items.get(position).getType() == 13) {
                    int prevPosition = position - 1;
                    if (prevPosition >= 0) {

                        if (feed_items.get(prevPosition).getType() == 11)
                        {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.topMargin = 0;
                            ((UpdateItemViewHolder) holder).update_item_layout.setLayoutParams(params);

                        }
                        else if (feed_items.get(prevPosition).getType() == 13)
                        {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.topMargin = (context.getResources().getDimensionPixelSize(R.dimen.space_margin_top));
                            ((UpdateItemViewHolder) holder).update_item_layout.setLayoutParams(params);
                        }

                    }
                    else if (position == 0) {//IT IS THE FIRST ONE
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.topMargin = 0;
                            ((UpdateItemViewHolder) holder).update_item_layout.setLayoutParams(params);

                        }
                    bindAlbumItem((UpdateItemViewHolder) holder, position);


                }
            } else if (holder instanceof SectionViewHolder) {
                ((SectionViewHolder) holder).title.setText(feed_items.get(position).getSectionName());
            } else if (holder instanceof EmptyScreenViewHolder) {
                 // The item's type picks which empty screen is drawn.
                 setEmptyScreen(((EmptyScreenViewHolder) holder),feed_items.get(position).getType());
            }
            else if (holder != null && holder instanceof NewDailyAlbumViewHolder) {
                bindNewDailyAlbum((NewDailyAlbumViewHolder) holder,position);
            }
            else if (holder != null && holder instanceof StoryViewHolder) {
                bindStoryItem((StoryViewHolder) holder,position);
            }

        }}
    /**
     * Maps type 21 to screen kind 13 and type 10 to kind 12; a new EmptyScreensUtils is built and
     * stored on the holder on every bind, and any other type leaves the holder unchanged.
     */
    private void setEmptyScreen(EmptyScreenViewHolder holder,int type)
    {
        if (type == 21)
        {
            holder.emptyScreen = new EmptyScreensUtils(holder.emptyLayout, 13, context);
            holder.emptyScreen.setScreen();
        }
        else if (type == 10)
        {
            holder.emptyScreen = new EmptyScreensUtils(holder.emptyLayout, 12, context);
            holder.emptyScreen.setScreen();
        }

    }
    /**
     * Clears isLoading; until this is called, no further nextPage request is made.
     */
    public void stopLoading()
    {
        isLoading = false ;
    }
    /**
     * Stops all later page requests until resetPages is called.
     */
    public void noMorePages()
    {
        isMorePages = false ;
    }
    public void resetPages()
    {
        isMorePages = true;
    }


    /**
     * picsFrameLayout holds either one cover view or up to two thumbnail rows and is cleared
     * before each fill; update_item_layout receives the top margin chosen in onBindViewHolder.
     */
    public class UpdateItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout picsFrameLayout;
        private FontableTextView updateText;
        private CircleImageView userPhoto;
        private LinearLayout update_item_layout;



        public UpdateItemViewHolder(View itemView) {
            super(itemView);
            picsFrameLayout = (LinearLayout) itemView.findViewById(R.id.picsFrameLayout);
            updateText = (FontableTextView) itemView.findViewById(R.id.updateText);
            userPhoto = (CircleImageView) itemView.findViewById(R.id.userPhoto);
            update_item_layout = (LinearLayout) itemView.findViewById(R.id.update_item_layout);



        }
    }
    /**
     * Has no bind branch in onBindViewHolder, so it always shows its layout exactly as inflated.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {


        public LoadMoreViewHolder(View itemView) {
            super(itemView);



        }
    }
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private FontableTextView title;


        public SectionViewHolder(View itemView) {
            super(itemView);
            title = (FontableTextView) itemView.findViewById(R.id.title);


        }
    }
    /**
     * The share buttons are styled once at creation, since their look does not depend on which
     * story is bound.
     */
    public class StoryViewHolder extends RecyclerView.ViewHolder {
        FontableTextView updateText ;
       ImageView coverPhoto ;
        RelativeLayout  whatsappShare , facebookShare ,otherShare;
        CircleImageView userPhoto ;
        FontableTextView createdAt ;
       public  StoryViewHolder(View itemView) {
            super(itemView);
            updateText = (FontableTextView)itemView.findViewById(R.id.updateText);
           coverPhoto = (ImageView)itemView.findViewById(R.id.coverPhoto);
            whatsappShare = (RelativeLayout)itemView.findViewById(R.id.whatsappShare);
            facebookShare  =(RelativeLayout) itemView.findViewById(R.id.facebookShare);
            otherShare =(RelativeLayout) itemView.findViewById(R.id.otherShare);
           createdAt  =(FontableTextView)itemView.findViewById(R.id.createdAt);
            // Codes match setShareItem: 1 for WhatsApp, 2 for Facebook, 3 for other apps.
            setShareItem(whatsappShare,1);
            setShareItem(otherShare,3);
            setShareItem(facebookShare,2);




        }
    }
    // 1 = WhatsApp, 2 = Facebook, 3 = other apps
    private void setShareItem(RelativeLayout layout,int from)
    {  GradientDrawable drawable ;
        ImageView imageView =null ;
        // Each share layout's shareIcon background must be a GradientDrawable or the cast throws;
        // a code outside 1 to 3 leaves the layout unchanged.
        switch (from)
        {
            case 1:
                drawable = (GradientDrawable) layout.findViewById(R.id.shareIcon).getBackground();
                drawable.setColor(ContextCompat.getColor(context,R.color.share_whatsapp));
                imageView = (ImageView)layout.findViewById(R.id.share_icon);
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.whatsapp_share_icon));

                break ;
            case 2:
                drawable = (GradientDrawable) layout.findViewById(R.id.shareIcon).getBackground();
                drawable.setColor(ContextCompat.getColor(context,R.color.share_facebook));
                imageView = (ImageView)layout.findViewById(R.id.share_icon);
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fb_share_icon));

                break ;
            case 3:
                drawable = (GradientDrawable) layout.findViewById(R.id.shareIcon).getBackground();
                drawable.setColor(ContextCompat.getColor(context,R.color.share_more));
                imageView = (ImageView)layout.findViewById(R.id.share_icon);
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.more_share_icon));
                break ;

        }

    }
    /**
     * The opacity overlay and background picture are hidden on every bind of a named album,
     * leaving a solid-colour card.
     */
    public class NewDailyAlbumViewHolder extends RecyclerView.ViewHolder {
        private FontableTextView  albumName ;
        private RelativeLayout daily_album_layout;
        private FontableTextView albumCaption;
        private FontableTextView peopleJoined;
        private FrameLayout opacity ;
        private LinearLayout joinAlbumNow ;
        private ImageView backgroundPic ;




        public NewDailyAlbumViewHolder(View itemView) {
            super(itemView);
            albumName = (FontableTextView)itemView.findViewById(R.id.albumName);
            daily_album_layout = (RelativeLayout) itemView.findViewById(R.id.daily_album_layout);
            albumCaption = (FontableTextView)itemView.findViewById(R.id.albumCaption);
            peopleJoined = (FontableTextView)itemView.findViewById(R.id.peopleJoined);
            opacity = (FrameLayout) itemView.findViewById(R.id.opacity);
            joinAlbumNow = (LinearLayout)itemView.findViewById(R.id.joinAlbumNow);
            backgroundPic =(ImageView)itemView.findViewById(R.id.backgroundPic);



        }
    }

    /**
     * emptyScreen is replaced by a new helper each time setEmptyScreen handles type 10 or 21.
     */
    public class EmptyScreenViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout emptyLayout;
        private EmptyScreensUtils emptyScreen ;

        public EmptyScreenViewHolder(View itemView) {
            super(itemView);
            emptyLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);

        }
    }
}
