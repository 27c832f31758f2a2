/*
 * Drives a RecyclerView album page: each FeedItem's type code picks one of several view holders,
 * which onCreateViewHolder inflates and onBindViewHolder fills. The holders cover a header with
 * cover, participants and save-to-profile controls, a photo thumbnail grid, uploading
 * placeholders, section titles, an empty screen and a join footer. The album field is shared
 * state: setAlbum or bindHeader sets it, and the participant list, empty screen and cover-change
 * action read it. Paging runs through the AlbumAdapterInterface callback, which the owner answers
 * with stopLoading or noMorePages. Participants arrive asynchronously from a ParticipantsConnector
 * that calls back into showParticipants.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableSeeMore;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.database.DbFunctions;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.LikeButton;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.entities.PostItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.entities.UserItem;
import zenrilix.app.com.zenrilix.listeneres.AlbumAdapterInterface;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumInfoStringAndProfile;
import zenrilix.app.com.zenrilix.participants.IParticipantsView;
import zenrilix.app.com.zenrilix.participants.ParticipantsConnector;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.EmptyScreensUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;
import zenrilix.app.com.zenrilix.utils.TutorialUtils;

/**
 * Implements IParticipantsView so the ParticipantsConnector created for the header can hand
 * participant pages back through showParticipants; every row is backed by an entry in posts, and
 * that entry's getType value must match a branch in both onCreateViewHolder and onBindViewHolder.
 */
public class GridAlbumPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements IParticipantsView {

    /**
     * Kept by reference from the constructor, not copied, so the trash and delete handlers below
     * remove entries from the caller's list as well; every position in this class indexes straight
     * into it.
     */
    private ArrayList<FeedItem> posts;
    private Context context;
    /**
     * Paging guards: isLoading turns true when nextPage is requested and turns false again only
     * through stopLoading, while isMorePages, once cleared by noMorePages, never turns true again.
     */
    private boolean isLoading = false;
    private boolean isMorePages = true;
    /**
     * How many rows from the end of the list the next-page request fires; onBindViewHolder
     * compares it for exact equality with posts.size() minus the bound position.
     */
    private int nextPageLimit = 0;
    private String TAG = "";
    private String origin = "";
    private boolean isDeepLink = false;
    private boolean isGrid = false;
    /**
     * Makes the album info slide-in play once per adapter instance, so rebinding the header, for
     * example after notifyItemChanged(0) on a cover change, does not replay it.
     */
    private boolean headerAnimation  = false;
    /**
     * The same list instance is handed to ParticipantsAdapter, so the seed entries added in
     * onCreateViewHolder and the pages appended in showParticipants show up there after a notify
     * call.
     */
    private ArrayList<UserItem> participants = new  ArrayList<UserItem>();
    /**
     * Shared album state: onCreateViewHolder reads it to set up participants, bindHeader
     * overwrites it from the header item, and setEmptyScreen and the set-cover action use whatever
     * value it holds at that moment.
     */
    private Album album = null;
    private boolean isJustCreated = false;

    /**
     * Created on the first header creation and reused afterwards, so a recreated header holder
     * gets the same participants adapter and its already loaded list.
     */
    ParticipantsAdapter adapter;
    private AlbumAdapterInterface callback;
    /**
     * Applied as the footer's background colour in bindFooter.
     */
    public int color;
    /**
     * Side length in pixels of each square thumbnail; both thumbnail and uploading images are
     * requested at this size.
     */
    private int picSize;

    public GridAlbumPageAdapter(Context context, ArrayList<FeedItem> posts,int color, String TAG,int nextPageLimit,boolean isGrid,AlbumAdapterInterface callback,String origin) {
        this.context = context;
        this.posts = posts;
        this.nextPageLimit = nextPageLimit;
        this.TAG =TAG;
        this.callback = callback;
        this.color = color;
        this.isGrid = isGrid;
        this.origin = origin;

        // TextUtils.isEmpty is true for both null and "", so origin is never null afterwards and
        // can be passed on to joinAlbum as is.
        if(TextUtils.isEmpty(origin)){
            this.origin = "";
        }
        // Half the screen width, for example 1080 px wide gives 540 px squares;
        // ThumbnailViewHolder sizes its layout with this value.
        picSize = DeviceUtils.getScreenWidth(context)/2;
    }

    /**
     * Must be set before the header holder is created for the participants list to be set up, and
     * before the empty screen binds for it to receive the album.
     */
    public void setAlbum(Album album){ this.album = album;}
    /**
     * Read only when the empty screen binds, so it must be set before that row is bound to take
     * effect.
     */
    public void setJustCreated(boolean isJustCreated){
        this.isJustCreated = isJustCreated;
    }

    /**
     * Once set, the save-to-album tutorial is skipped in bindHeader and the add-photos button
     * overwrites origin with its deep-link value.
     */
    public void setDeepLink(){
        isDeepLink = true;
    }

    /**
     * Holder for grid photos (type 0 and the fallback type), showing the picture, like count,
     * uploader, date, GIF mark, label and upload-completed badge.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        LikeButton likeButton;
        ImageButton like_icon;
        FontableTextView num_of_likes;
        RelativeLayout itemLayout;
        FontableTextView username,date;
        CircleImageView userPhoto;
        View grad;
        FrameLayout gifMark;
        LinearLayout lable;
        FrameLayout uploadCompleted;
        FontableTextView lableText;

        public ThumbnailViewHolder(View itemView,Context context,int picEnum) {
            super(itemView);

            thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);

            num_of_likes = (FontableTextView)itemView.findViewById(R.id.num_of_likes);
            like_icon = (ImageButton) itemView.findViewById(R.id.like_icon);
            // Wraps the count text and icon so the FeedItem can drive the like state through
            // setLikeButton and initLikeButton during binding.
            likeButton = new LikeButton(num_of_likes, like_icon);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.itemLayout);
            grad = itemView.findViewById(R.id.like_layout);
            gifMark = (FrameLayout) itemView.findViewById(R.id.gifMark);
            lable = (LinearLayout)itemView.findViewById(R.id.lable);
            uploadCompleted = (FrameLayout)itemView.findViewById(R.id.uploadCompleted);
            lableText = (FontableTextView)itemView.findViewById(R.id.lableText);

            userPhoto = (CircleImageView)itemView.findViewById(R.id.userPhoto);

            date = (FontableTextView)itemView.findViewById(R.id.date);
            username = (FontableTextView)itemView.findViewById(R.id.username);


            // Forces the item into a picSize by picSize square, and the like overlay to the same
            // width, whatever the layout file declares.
            BitmapUtils.changeViewWidth(itemLayout, picSize);
            BitmapUtils.changeViewHeight(itemLayout,picSize);
            BitmapUtils.changeViewWidth(grad,picSize);
        }
    }

    /**
     * Placeholder cell with no content; only its size is set, and onBindViewHolder never binds it.
     */
    public class EmptyPostViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout itemLayout;
        public EmptyPostViewHolder(View itemView,Context context) {
            super(itemView);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.itemLayout);
            BitmapUtils.changeImageViewToSquare(context,itemLayout,2);
        }
    }
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder{

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for posts still uploading or whose upload failed; setUploadingPost switches between a
     * progress bar and retry and trash controls by the item's status.
     */
    public class UploadingViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        RelativeLayout itemLayout;
        ProgressBar uploading;
        ImageView trash;
        ImageView retry;
        FontableTextView uploadFailed;

        public UploadingViewHolder(View itemView,Context context,int picEnum) {
            super(itemView);

            thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.itemLayout);
            uploading = (ProgressBar) itemView.findViewById(R.id.uploading);
            trash = (ImageView) itemView.findViewById(R.id.trash);
            retry = (ImageView) itemView.findViewById(R.id.retry);
            uploadFailed = (FontableTextView)itemView.findViewById(R.id.uploadFailed);



            BitmapUtils.changeImageViewToSquare(context, itemLayout, picEnum);
        }
    }
    /**
     * emptyScreen starts empty and is created anew on every bind in setEmptyScreen.
     */
    public class EmptyScreenViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout emptyLayout;
        private EmptyScreensUtils emptyScreen;

        public EmptyScreenViewHolder(View itemView) {
            super(itemView);
            emptyLayout = (RelativeLayout)itemView.findViewById(R.id.mainLayout);
        }
    }
    public class SectionViewHolder extends RecyclerView.ViewHolder{
        private FontableTextView title;

        public SectionViewHolder(View itemView) {
            super(itemView);
            title = (FontableTextView)itemView.findViewById(R.id.title);
        }
    }

    /**
     * Clearing the Glide request on the thumbnail keeps a recycled view from later receiving an
     * image for its previous row; any exception from the clear is caught and ignored.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled( holder );
        try {
            if(holder instanceof ThumbnailViewHolder) {
                Glide.with(context).clear(((ThumbnailViewHolder) holder).thumbnail);
            }

        }catch (Exception e){

        }
    }


    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * The type comes straight from the FeedItem, so adding a new type needs matching branches in
     * both onCreateViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return posts.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        View v;
        // Type mapping: 4 footer, 2 load-more, 14 header, 15 empty screen, 11 section, 20
        // uploading, 0 picture thumbnail, 5 empty cell, and any other value a thumbnail-with-likes
        // layout.
        if(viewType == 4){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_footer_item, parent, false);
            vh = new FooterViewHolder(v);
        }

        else if(viewType  == 2){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item, parent, false);
             vh = new LoadMoreViewHolder(v);
            // Returns at once; this gives the same result as falling through to the final return.
            return vh;
        }

        else if(viewType  == 14){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_page_header, parent, false);
            vh = new HeaderViewHolder(v,context);

           // RecyclerView creates a holder before binding it, so only an album set earlier through
           // setAlbum (or a previous bindHeader) reaches this point; with no album the header gets
           // no layout manager or adapter for its participants list.
           if(NullUtils.checkAlbum(album)){

               LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
               mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

               ((HeaderViewHolder)vh).participantsList.setLayoutManager(mLayoutManager);

               // Seeding runs only while the list is empty: one type 1 entry, then a type 2 entry
               // for the creator when created_user_id is present, so at most two seed rows precede
               // the fetched pages and re-creating the header does not add them again.
               if(participants.size() == 0){
                   UserItem userItem = new UserItem();
                   userItem.type = 1;
                   participants.add(userItem);

                   if(!TextUtils.isEmpty(album.created_user_id)) {
                       userItem = new UserItem();
                       userItem.type = 2;
                       userItem.object_id = album.created_user_id;

                       // When the creator is the signed-in user, the name and picture are filled
                       // in locally from the current user, so that entry shows data before the
                       // fetch returns.
                       if (album.created_user_id.equals(ZenrilixApplication.currentUser.getUid())) {
                           userItem.user_name = ZenrilixApplication.currentUser.getCurrentUser().user_name;
                           userItem.profile_pic = ZenrilixApplication.currentUser.getCurrentUser().profile_pic;
                       }

                       participants.add(userItem);
                   }

               }

               if(adapter == null) {
                   adapter = new ParticipantsAdapter(context, participants, new CommonAdapterInterface() {
                       @Override
                       public void nextPage() {
                           // Asks the connector for the next participant page; connector is
                           // assigned a few lines below, before getParticipants is first called,
                           // so it is set by the time the list can scroll.
                           connector.getParticipants();
                       }

                       @Override
                       public void onItemClick(int position) {

                       }
                   }, "participants",album);
               }

               // Created once, with an immediate first fetch whose result comes back through
               // showParticipants; adapter is built first because showParticipants calls into it.
               if(connector == null){
                   connector = new ParticipantsConnector(this,album);
                   connector.getParticipants();
               }

               ((HeaderViewHolder)vh).participantsList.setAdapter(adapter);

           }
        }
        else   if(viewType  == 15){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_screens, parent, false);
            vh = new EmptyScreenViewHolder(v);
        }
        else if(viewType == 11){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_page_section_item, parent, false);
            vh = new SectionViewHolder(v);
        }
        else if(viewType == 20){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.uploading_thumb, parent, false);
            vh = new UploadingViewHolder(v,context,2);
        }
        else if(viewType == 0){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_picture_style, parent, false);
            vh = new ThumbnailViewHolder(v,context,2);
        }

        else if(viewType == 5){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_thumbnail, parent, false);
            vh = new EmptyPostViewHolder(v,context);
        }

        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_with_likes, parent, false);
            vh = new ThumbnailViewHolder(v, context,2);
        }


        return vh;
    }

    /**
     * Holder for a full-width feed post whose views bindFeedViewHolder hands to PostItem.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {

                private CircleImageView userPhoto;
                private FontableTextView albumName,post_by;
                private ImageView item_pic;
                private ImageButton like_icon;
                private FontableTextView num_of_likes;
                private RelativeLayout pic_layout;
               private ImageView privacySettings,more_button;
               private LinearLayout join_album_button;
               private FontableSeeMore caption;
                private LikeButton likeButton;
                private FontableTextView createdBy;
                private ImageView shareIcon;
                private RelativeLayout feed_item_info;
                private CircleImageView likeMsgProfile;
                private FontableTextView likeMsgText;
                private RelativeLayout like_msg;
                private FontableTextView showMoreComments;
                private ImageView commentsIcon;
                private ProgressBar gifLoader;
                private SimpleDraweeView gif_pic;
                private FontableTextView timestamp;
                private LinearLayout inviteMoreFriendsLayout;
               private View engageSeperator;
            private RelativeLayout mainFeedLayout;

        public FeedViewHolder(View v,Context context) {
            super(v);

            userPhoto = (CircleImageView) v.findViewById(R.id.userPhoto);
            albumName = (FontableTextView) v.findViewById(R.id.albumName);
            post_by = (FontableTextView) v.findViewById(R.id.post_by);
            item_pic = (ImageView) v.findViewById(R.id.item_pic);
            like_icon = (ImageButton) v.findViewById(R.id.like_icon);
            num_of_likes = (FontableTextView) v.findViewById(R.id.num_of_likes);
            pic_layout = (RelativeLayout)v.findViewById(R.id.pic_layout);
            privacySettings = (ImageView)v.findViewById(R.id.privacySettings);
            more_button = (ImageView)v.findViewById(R.id.more_button);
            join_album_button = (LinearLayout)v.findViewById(R.id.join_album_button);
            caption = (FontableSeeMore)v.findViewById(R.id.caption);
            likeButton = new LikeButton(num_of_likes,like_icon);
            createdBy = (FontableTextView)v.findViewById(R.id.createdBy);
            shareIcon = (ImageView)v.findViewById(R.id.shareIcon);
            feed_item_info = (RelativeLayout)v.findViewById(R.id.feed_item_info);
            likeMsgProfile = (CircleImageView)v.findViewById(R.id.likeMsgProfile);
            likeMsgText = (FontableTextView)v.findViewById(R.id.likeMsgText);
            like_msg = (RelativeLayout) v.findViewById(R.id.likeMsgLayout);
            showMoreComments = (FontableTextView)v.findViewById(R.id.showMoreComments);
            commentsIcon = (ImageView)v.findViewById(R.id.commentsIcon);

            gifLoader = (ProgressBar)v.findViewById(R.id.gifLoader);
            gif_pic = (SimpleDraweeView) v.findViewById(R.id.gif_pic);

            timestamp = (FontableTextView)v.findViewById(R.id.timestamp);
            inviteMoreFriendsLayout = (LinearLayout)v.findViewById(R.id.inviteMoreFriendsLayout);
             engageSeperator = v.findViewById(R.id.engageSeperator);

            mainFeedLayout = (RelativeLayout)v.findViewById(R.id.mainFeedLayout);

            // Gives the LikeButton the separator view, which it handles together with the like
            // controls.
            likeButton.seperator = engageSeperator;

            // Makes the picture area square at construction, using the adapter's context.
            BitmapUtils.changeImageViewToSquare(GridAlbumPageAdapter.this.context,pic_layout,0);
        }
    }

    /**
     * Holder for the album header: cover, name, info line, privacy icon, participants strip,
     * save-to-profile toggle and action buttons.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        ImageView item_pic;
        FontableTextView album_name;
        LinearLayout addPhotosButton;
        ImageView more_button;
        ImageView closeAlbum;
        ImageView addToMyAlbums;
        LinearLayout albumHeaderLayout;
        FontableTextView albumInfo;
        LinearLayout sendInvite;
        LinearLayout editCover;
        ImageView privacy;
        RecyclerView participantsList;
        FontableTextView addToMyAlbumsText;
        LinearLayout  saveToProfileLayout;
        public HeaderViewHolder(View itemView ,Context context) {
            super(itemView);
            item_pic = (ImageView) itemView.findViewById(R.id.item_pic);
            // The background colour is chosen once, when the holder is built, not on each bind.
            item_pic.setBackgroundColor(ZenrilixUtils.getRandomColor(context, ""));
            album_name = (FontableTextView)itemView.findViewById(R.id.album_name);
            addPhotosButton = (LinearLayout)itemView.findViewById(R.id.addPhotosButton);
            more_button = (ImageView)itemView.findViewById(R.id.more_button);
            closeAlbum = (ImageView)itemView.findViewById(R.id.closeAlbum);
            addToMyAlbums = (ImageView)itemView.findViewById(R.id.addToMyAlbums);
            albumHeaderLayout = (LinearLayout)itemView.findViewById(R.id.albumHeaderLayout);
            albumInfo = (FontableTextView)itemView.findViewById(R.id.albumInfo);
            sendInvite = (LinearLayout)itemView.findViewById(R.id.sendInvite);
            editCover = (LinearLayout)itemView.findViewById(R.id.editCover);
            privacy = (ImageView)itemView.findViewById(R.id.privacy);

            participantsList = (RecyclerView)itemView.findViewById(R.id.participantsList);
            addToMyAlbumsText = (FontableTextView)itemView.findViewById(R.id.addToMyAlbumsText);

            saveToProfileLayout = (LinearLayout)itemView.findViewById(R.id.saveToProfileLayout);



            // Gives the add-photos button its pressed-state colouring once, when the holder is
            // built.
            ZenrilixUtils.changeButtonColorsOnClick(addPhotosButton);

        }
    }

    /**
     * Holder for the join banner at the bottom of the album.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder{

        LinearLayout footerLayout;
        FrameLayout addPhotosButton;
        FontableTextView footerText;
        public FooterViewHolder(View itemView) {
            super(itemView);
            footerLayout = (LinearLayout) itemView.findViewById(R.id.footerLayout);
            addPhotosButton = (FrameLayout)itemView.findViewById(R.id.addPhotosButton);
            footerText = (FontableTextView)itemView.findViewById(R.id.footerText);
        }
    }

    /**
     * Hands every view of the holder to a new PostItem, which fills them from the FeedItem; this
     * adapter only adds spacing and forwards click, delete and report actions to the callback.
     */
    private void bindFeedViewHolder(FeedViewHolder holder,int position){

        // A feed post directly below a grid thumbnail (type 0) gets a top margin of small_margins;
        // the first row, and rows after any other type, keep their existing layout params.
        if(position>0){
            if(posts.get(position-1).getType() ==0) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.small_margins);
                holder.mainFeedLayout.setLayoutParams(params);
            }
        }

        PostItem postItem = new PostItem();
        postItem.initPostItem("feed","feed",posts.get(position),context,holder.likeButton,holder.like_icon, holder.num_of_likes,null,holder.userPhoto,holder.post_by,holder.timestamp,holder.gif_pic,holder.gifLoader,holder.item_pic,holder.caption,holder.feed_item_info,holder.more_button,null,holder.join_album_button,null,holder.commentsIcon,holder.likeMsgText,holder.likeMsgProfile,holder.like_msg,holder.showMoreComments,null,null,holder.privacySettings,null,new FeedAdapterListener() {
            @Override
            public void onItemClick(FeedItem item) {
                // Reports the position captured at bind time to the callback, not the item passed
                // in.
                callback.onItemClick(position);
            }

            @Override
            public void nextPage() {

            }

            @Override
            public void moreDatesWithImages() {

            }

            @Override
            public void deletePost(int position) {
                callback.deleteItem(position);
            }

            @Override
            public void goToProfile(User user) {

            }

            @Override
            public void deletedCoverPhoto() {

            }

            @Override
            public void setCoverPhoto(int position) {

            }

            @Override
            public void followUser(User user) {

            }

            @Override
            public void reportPost(int position) {
                // Reads the post at the menu's position and opens the report screen with its
                // object_id.
                ZenrilixUtils.openReport(context,posts.get(position).getPost().object_id,"","");
            }
        });

        postItem.setPosition(position);

        postItem.setPost();
    }
    /**
     * Fills the join banner: text chosen by the join count, background from color, and a join
     * action for the item's album.
     */
    private void bindFooter(FooterViewHolder holder,final int position){



        // More than one person joined, for example 3, shows join_the_others; 1 or 0 shows
        // join_one_more.
        if(posts.get(position).getPeopleJoined() > 1){
            holder.footerText.setText(context.getResources().getString(R.string.join_the_others));
        }
        else{
            holder.footerText.setText(context.getResources().getString(R.string.join_one_more));
        }

        holder.footerLayout.setBackgroundColor(color);

        holder.addPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up again at click time, with "album page bottom banner" and
                // the adapter's origin passed to joinAlbum.
                ZenrilixUtils.joinAlbum("",false,posts.get(position).getAlbum(),context,"album page bottom banner",null,origin,null);
            }
        });




    }

    /**
     * Shows the change/remove cover menu anchored on editCover and routes each choice to the
     * callback.
     */
    private void showCoverMenu(HeaderViewHolder holder){
        PopupMenu popup = new PopupMenu(context, holder.editCover);
        popup.getMenuInflater().inflate(R.menu.edit_cover_menu, popup.getMenu());

        popup.getMenu().findItem(R.id.changeCover).setVisible(true);
        popup.getMenu().findItem(R.id.removeCover).setVisible(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.changeCover:
                        callback.editAlbum();
                        break;
                    case R.id.removeCover:
                        callback.removeCoverPhoto();


                        break;
                }
                // Returning false reports the item click as unhandled to PopupMenu after the
                // callback has run.
                return false;
            }
        });

        popup.show();
    }

    private void setHeaderCoverPhoto(HeaderViewHolder holder){
        ZenrilixUtils.setCoverPhotoForAlbum(album,context,holder.item_pic);
    }

    /**
     * Fills the header from the item's album and installs its click handlers; two values arrive
     * later from asynchronous lookups, the saved state and the info line.
     */
    public void bindHeader(HeaderViewHolder viewHolder,final int position){

        // Overwrites the shared album field, so the empty screen and the set-cover action use this
        // album from now on.
        album = posts.get(position).getAlbum();

       if(NullUtils.checkAlbum(album)){
           viewHolder.album_name.setText(album.album_name);
           setHeaderCoverPhoto(viewHolder);

           // The edit-cover button is made visible only for the album's creator; for other users
           // its visibility is left unchanged here.
           if (!TextUtils.isEmpty(album.created_user_id) && album.created_user_id.equals(ZenrilixApplication.currentUser.getUid())) {
               viewHolder.editCover.setVisibility(View.VISIBLE);
               viewHolder.editCover.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                      ZenrilixUtils.callEditAlbum(album, (Activity) context);
                   }
               });
           }

           // Any privacy_status other than exactly "PRIVATE", including null or empty, hides the
           // lock icon; INVISIBLE keeps its space in the layout.
           if (TextUtils.isEmpty(album.privacy_status)
                   || !album.privacy_status.equals("PRIVATE")) {
               viewHolder.privacy.setVisibility(View.INVISIBLE);
           }
           else{
               viewHolder.privacy.setVisibility(View.VISIBLE);
           }


           // The saved state is looked up asynchronously, and the toggle and its click handler are
           // installed only once the answer arrives.
           FirebaseUtils.isAlbumInProfile(album.object_id, new BooleanListener() {
               @Override
               public void done(boolean isSaved) {
                   {
                       // The click handler reads addToMyAlbums' tag as the current saved state and
                       // flips it, changing the stored album, icon and text together; the branches
                       // below always set the tag, so a click never finds it unset.
                       viewHolder.saveToProfileLayout.setVisibility(View.VISIBLE);
                       viewHolder.saveToProfileLayout.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               if (((Boolean) viewHolder.addToMyAlbums.getTag())) {
                                   FirebaseUtils.addOrRemoveAlbum(album, false);
                                   viewHolder.addToMyAlbums.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_empty));
                                   viewHolder.addToMyAlbumsText.setText(context.getResources().getString(R.string.save_to_profile));
                                   viewHolder.addToMyAlbums.setTag(false);
                               } else {
                                   FirebaseUtils.addOrRemoveAlbum(album, true);
                                   viewHolder.addToMyAlbums.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_full));
                                   viewHolder.addToMyAlbumsText.setText(context.getResources().getString(R.string.remove_from_profile));
                                   viewHolder.addToMyAlbums.setTag(true);
                               }
                           }
                       });
                   }

                   // Saved albums show the full star and the remove text; unsaved ones show the
                   // empty star and the save text and draw attention to the toggle.
                   if (isSaved) {
                       viewHolder.addToMyAlbums.setTag(true);
                       viewHolder.addToMyAlbums.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_full));
                       viewHolder.addToMyAlbumsText.setText(context.getResources().getString(R.string.remove_from_profile));
                   }
                   else {

                       // The tutorial shows only while the preference still asks for it and never
                       // when the page was opened through a deep link.
                       if(PreferencesUtils.needSaveAlbumTutorial(context) && !isDeepLink){
                           TutorialUtils.getInstance().showAddToAlbumTutorial(viewHolder.addToMyAlbums,Gravity.BOTTOM,context);
                       }

                       // After 300 ms the save layout plays a one-second pulse.
                       new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               YoYo.with(Techniques.Pulse)
                                       .duration(1000)
                                       .playOn(viewHolder.saveToProfileLayout);
                           }
                       },300);
                       viewHolder.addToMyAlbums.setTag(false);
                       viewHolder.addToMyAlbums.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_empty));
                       viewHolder.addToMyAlbumsText.setText(context.getResources().getString(R.string.save_to_profile));
                   }

               }
           });





           viewHolder.addPhotosButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   // The deep-link origin is written into the field, so it also applies to later
                   // joins from this adapter, including the footer's.
                   if(isDeepLink){
                       origin = "invite to album dl";
                   }

                   ZenrilixUtils.joinAlbum("",false,album,context,"album page",null,origin,null);
               }
           });

           viewHolder.closeAlbum.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   callback.closeAlbum();
               }
           });

           viewHolder.sendInvite.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   callback.shareAlbum(album);
               }
           });

           viewHolder.more_button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   callback.showAlbumMenu(album);
               }
           });

           // The info line arrives asynchronously; the slide-in plays only on the first arrival
           // for this adapter.
           FirebaseUtils.getAlbumInfoString(context,album.object_id, new GetAlbumInfoStringAndProfile() {
               @Override
               public void done(String text, User newUser) {
                   viewHolder.albumInfo.setText(text);

                   if(!headerAnimation) {
                       headerAnimation = true;
                       YoYo.with(Techniques.SlideInLeft)
                               .duration(300)
                               .playOn(viewHolder.albumInfo);
                   }

               }
           });
       }

       else{
           // Shown when the header item has no album that passes NullUtils.checkAlbum; no click
           // handlers are installed in that case.
           viewHolder.album_name.setText("Loading Album");
       }

    }

    /**
     * Builds a new EmptyScreensUtils on each bind, so the isJustCreated and album values in effect
     * at bind time are the ones shown.
     */
    private void setEmptyScreen(EmptyScreenViewHolder holder){

    holder.emptyScreen = new EmptyScreensUtils(holder.emptyLayout,7,context);
      holder.emptyScreen.setIsCreateAlbum(isJustCreated);
    holder.emptyScreen.setAlbum(album);
      holder.emptyScreen.setScreen();
    }

    private void setSection(SectionViewHolder holder, FeedItem item){
        holder.title.setText(item.getSectionName());

    }

    /**
     * Shows a pending upload's image and, depending on the item's status, either the progress bar
     * or the failure controls.
     */
    private void setUploadingPost(final UploadingViewHolder holder, final int position){


        final Posts post = posts.get(position).getPost();

        if(post !=null){
            // Image source order: thumbnail URL if non-empty, else pic, else the gradient drawable
            // as background.
            if(post.thumbnail != null && !post.thumbnail.isEmpty()) {
                BitmapUtils.setPicFromUrl(context, holder.thumbnail, post.thumbnail, null, "", picSize, null);
            }
            else {
                 if(!TextUtils.isEmpty(post.pic)) {
                    BitmapUtils.setPicFromUrl(context, holder.thumbnail, post.pic, null, "", picSize, null);
                }
                else {
                    holder.thumbnail.setBackground(ContextCompat.getDrawable(context, R.drawable.color_gradiant));
                }
            }
        }

        holder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the saved_posts row with this post's object_id through DbFunctions
                // before dropping the row from the list.
                DbFunctions dbFunctions = new DbFunctions(context, DbFunctions.CLEAN);
                dbFunctions.setTableToClean("saved_posts");
                dbFunctions.setObjectIdToUpdate(post.object_id);
                dbFunctions.execute();


                // Removes by the position captured at bind time, then notifies with both a removal
                // and a full refresh.
                posts.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        });
        holder.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retry needs pic; with an empty pic the click does nothing.
                if(!TextUtils.isEmpty(post.pic)) {


                    // build a photo item from the saved picture and upload it again
                    Uri photoUri = Uri.parse(post.pic);
                    PhotoItem photoItem = new PhotoItem(photoUri,photoUri, 0);


                    ZenrilixUtils.callSavePostThread(post,photoItem,false,(Activity)context);

                    // Status 0 makes the switch below show the progress bar again once the row is
                    // rebound by notifyItemChanged.
                    posts.get(position).setStatus(0);
                    notifyItemChanged(position);
                }

            }
        });

        // Status 0 shows only the progress bar, status 1 shows retry, trash and the failure text;
        // any other status leaves the views as they were, which on a recycled holder means as the
        // previous row left them.
        switch(posts.get(position).getStatus()){

            case 0:
                holder.retry.setVisibility(View.GONE);
                holder.trash.setVisibility(View.GONE);
                holder.uploading.setVisibility(View.VISIBLE);
                holder.uploadFailed.setVisibility(View.GONE);
                break;
            case 1:
                holder.retry.setVisibility(View.VISIBLE);
                holder.trash.setVisibility(View.VISIBLE);
                holder.uploadFailed.setVisibility(View.VISIBLE);
                holder.uploading.setVisibility(View.GONE);
                break;


        }

    }

    /**
     * Types 4, 14, 15, 11 and 20 are handed to their own bind methods and return; type 0 is bound
     * inline below; other types get no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if(posts.get(position).getType() ==4){
            bindFooter((FooterViewHolder)holder,position);
            return;
        }
        else if(posts.get(position).getType() ==14){
            bindHeader((HeaderViewHolder) holder,position);
            return;
        }

        else if(posts.get(position).getType() ==15){
            setEmptyScreen((EmptyScreenViewHolder) holder);
            return;
        }
        else if(posts.get(position).getType() ==11){
            setSection((SectionViewHolder)holder,posts.get(position));
            return;
        }
        else if(posts.get(position).getType() ==20){
            setUploadingPost((UploadingViewHolder)holder,position);
            return;
        }

        if(posts.get(position).getType() ==0) {


            final Posts post = posts.get(position).getPost();


            // Only grid thumbnails trigger paging: with 30 items and nextPageLimit 6, binding
            // position 24 requests the next page once, and a limit of 0 never matches because
            // position is at most size minus 1.
            if(posts.size() -position == nextPageLimit){

                if(!isLoading && isMorePages){

                    isLoading = true;

                    callback.nextPage();
                }
            }

                final ThumbnailViewHolder vh = (ThumbnailViewHolder)holder;

            // The flag is cleared before the badge shows, so the completed badge appears on one
            // bind only and is hidden 1500 ms later; in every other case it is hidden explicitly
            // so a recycled holder does not keep it.
            if(posts.get(position).isJustFinishedUploading()){
                posts.get(position).setJustFinishedUploading(false);
                vh.uploadCompleted.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vh.uploadCompleted.setVisibility(View.GONE);

                    }
                },1500);

            }
            else{
                vh.uploadCompleted.setVisibility(View.GONE);
            }

                // A non-empty label shows the label strip; otherwise it is hidden so a recycled
                // holder does not keep the previous row's label.
                if (!TextUtils.isEmpty(posts.get(position).getPicLable())) {
                    vh.lable.setVisibility(View.VISIBLE);
                    vh.lableText.setText(posts.get(position).getPicLable());
                } else {
                    vh.lable.setVisibility(View.GONE);
                }


                vh.itemLayout.setVisibility(View.VISIBLE);




                if (post != null) {

                    // When NullUtils.checkIfUserAlright accepts the post's user, the profile
                    // picture and name are shown; otherwise the name reads "user" and the photo
                    // view is left untouched.
                    if(NullUtils.checkIfUserAlright(post.user)){
                        ZenrilixUtils.setProfilePicForUser(post.user,vh.userPhoto,context,true);
                        vh.username.setText(post.user.user_name);
                    }
                    else{
                        vh.username.setText("user");
                    }



                    // A created_at of 0 or less leaves the date blank instead of formatting the
                    // epoch.
                    if(post.created_at>0) {
                        vh.date.setText(DateUtils.getFormatedDate(new Date(post.created_at)));
                    }
                    else {
                        vh.date.setText("");
                    }

                    // Same order as for uploading rows: thumbnail URL, then pic, then the gradient
                    // background.
                    if (post.thumbnail != null && !post.thumbnail.isEmpty()) {
                        BitmapUtils.setPicFromUrl(context, vh.thumbnail, post.thumbnail, null, "", picSize, null);
                    }
                    else {
                        if(!TextUtils.isEmpty(post.pic)) {
                            BitmapUtils.setPicFromUrl(context, vh.thumbnail, post.pic, null, "", picSize, null);
                        }
                        else {
                            vh.thumbnail.setBackground(ContextCompat.getDrawable(context, R.drawable.color_gradiant));
                        }
                        }

                    // The GIF mark depends on pic alone, not on thumbnail, and is hidden when pic
                    // is empty.
                    if(!TextUtils.isEmpty(post.pic)) {
                        if (ZenrilixUtils.isGif(post.pic)) {
                            vh.gifMark.setVisibility(View.VISIBLE);
                        } else {
                            vh.gifMark.setVisibility(View.GONE);
                        }
                    }
                    else{
                        vh.gifMark.setVisibility(View.GONE);
                    }


                    // The FeedItem gets the context and this holder's LikeButton before
                    // initLikeButton, so the like state is drawn into the views of the holder now
                    // showing it.
                    posts.get(position).setContext(context);
                    vh.likeButton.setContext(context);
                    posts.get(position).setLikeButton(vh.likeButton);
                    posts.get(position).isLikeTransparent = true;
                    posts.get(position).initLikeButton();

                    vh.like_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            YoYo.with(Techniques.ZoomIn)
                                    .duration(200)
                                    .playOn(vh.like_icon);
                            // The analytics flag is the negation of the current liked state, the
                            // state the like will produce, so it must be read before doLike
                            // changes it.
                            ZenrilixApplication.analytics.like(post.album.album_name, post.album.object_id, post.object_id, "album page", !posts.get(position).getIsUserLiked());
                            posts.get(position).doLike();
                        }
                    });

                    // Tapping the picture reports the position captured at bind time to the
                    // callback.
                    vh.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            callback.onItemClick(position);

                        }
                    });
                }

            ((ThumbnailViewHolder)holder).thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                        // Long press opens the post menu; of this listener's methods only
                        // deletePost and setCoverPhoto act, the rest do nothing.
                        ZenrilixUtils.showMenuFeed(context, false, post, position, new FeedAdapterListener() {
                            @Override
                            public void onItemClick(FeedItem item) {

                            }

                            @Override
                            public void nextPage() {

                            }

                            @Override
                            public void moreDatesWithImages() {

                            }

                            @Override
                            public void deletePost(int position) {
                                // Deletes the post remotely, removes the row at the menu's
                                // position and refreshes the whole list.
                                FirebaseUtils.newDeletePost(post,post.album);
                                posts.remove(position);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void goToProfile(User user) {

                            }

                            @Override
                            public void deletedCoverPhoto() {

                            }

                            @Override
                            public void setCoverPhoto(int position) {
                                // With a usable post and a non-empty pic, the album's cover_photo
                                // is set to that picture, item 0 is rebound to redraw the header,
                                // and the change is queued with the album and the post's picture.
                                if(NullUtils.checkPosts(post)) {
                                    if (!TextUtils.isEmpty(post.pic)) {
                                        String oldCoverPhoto = post.pic;
                                        album.cover_photo = post.pic;
                                        notifyItemChanged(0);
                                        FirebaseUtils.changeCoverPhotoQueue(album,oldCoverPhoto);
                                    }
                                }
                            }

                            @Override
                            public void followUser(User user) {

                            }

                            @Override
                            public void reportPost(int position) {

                            }
                        },"album page");

                    // Returning true consumes the long press, so the thumbnail's click listener
                    // does not run on release.
                    return true;
                }
            });


        }


    }


    /**
     * Called when a requested page has arrived, so the next approach to the end of the list can
     * request another.
     */
    public void stopLoading(){
        isLoading = false;
    }

    /**
     * Stops paging for good; no setter in this adapter turns isMorePages back on.
     */
    public void noMorePages(){
        isMorePages = false;
    }
    /**
     * Set once in onCreateViewHolder and used by the participants adapter's nextPage to fetch
     * further pages.
     */
    private ParticipantsConnector connector;
    /**
     * Called by the connector with each participant page; results are appended after the seed
     * entries and any earlier pages.
     */
    @Override
    public void showParticipants(ArrayList<UserItem>  participants,boolean isLastPage) {

        // Loading is stopped, and on the last page paging is closed, even when the page is null or
        // empty, so the participants list does not stay in a loading state.
        adapter.stopLoading();

        if (isLastPage) {
            adapter.noMorePages();
        }

        // A null or empty page adds nothing and triggers no refresh.
        if(participants != null) {
            if(participants.size() > 0) {


                this.participants.addAll(participants);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
