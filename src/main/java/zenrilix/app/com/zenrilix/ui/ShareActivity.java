/*
 * Runs the share screen for an album, reached either with a post that carries an album or with the
 * album itself. onCreate reads the extras, builds a list that starts with one type-0 row, hands it
 * to InvitedUsersAdapter and asks ShareLogic for users; addUsersToList, the ShareInterface
 * callback, appends each page that arrives while the adapter asks for more through nextPage.
 * Tapping users toggles them in selectedUsers, and the done title sends invites to them and
 * finishes. The adapter's share buttons go through shareToSocialNetwork to ZenrilixUtils.shareTo,
 * with a watermarked cover image where permissions allow. finish always returns RESULT_OK together
 * with the is_share flag.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.CallbackManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.InvitedUsersAdapter;
import zenrilix.app.com.zenrilix.analytics.ZenrilixAnalytics;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.UserToInvite;
import zenrilix.app.com.zenrilix.fireBase.ShareLogic;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.listeneres.ShareAdapterInterface;
import zenrilix.app.com.zenrilix.listeneres.ShareInterface;
import zenrilix.app.com.zenrilix.share.IShareView;
import zenrilix.app.com.zenrilix.ui.fragments.ShareFragment;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

public class ShareActivity extends Activity implements ShareInterface, IShareView {

    // cover used when an album has no cover photo of its own
    private static final String NO_COVER_PLACEHOLDER = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/covers%2Fplaceholder_no_cover_6.png?alt=media&token=YOUR_STORAGE_TOKEN";

    private RecyclerView usersList;
    private FontableTextView doneTitle;
    private FrameLayout fragment_container;
    private boolean canClick = true;
    private LinearLayoutManager layoutManager;
    private String albumName = "";
    private boolean isShare = false;
    private String shareLink = "";

    private String from = "";
    private ShareLogic logic = new ShareLogic(this);
    private Posts post;
    private Album album;
    private ArrayList<UserToInvite> listOfUser = new ArrayList<>();
    /**
     * Keyed by user_id, so two rows with the same id share one entry, and deselecting either of
     * them removes it.
     */
    private HashMap<String, UserToInvite> selectedUsers = new HashMap<>();
    private ShareFragment fragment;
    /**
     * Read from the "add listener" extra; when true, finish opens the main activity with the album
     * first.
     */
    private boolean callFeedAfter = false;
    /**
     * Running total of users received over all pages, sent to analytics with the done action.
     */
    private int amountOfFriends = 0;
    private String postObjectId;
    /**
     * True for a share that started from a post; getExtra sets it false when only an album extra
     * came in.
     */
    private boolean isPostShare = true;
    /**
     * Set when the current user created the album; it is passed to the adapter and selects the
     * creator share text.
     */
    private boolean sharingUserAlbum = false;
    /**
     * Cover source picked in getExtra; stays empty when the album has neither cover field.
     */
    private String coverPhoto = "";




    @Override
    public void finish() {
        // Runs on every finish path, including the early finish in getExtra.
        if(callFeedAfter)
            ZenrilixUtils.callMainActivityAfterUpload(this, album, false);
        Intent intent = new Intent();
        // The flag travels as a one-element boolean array, so the receiver has to read it with
        // getBooleanArrayExtra.
        intent.putExtra("is_share", new boolean[]{isShare});
        setResult(RESULT_OK, intent);
        super.finish();
    }

    public boolean isPostShare() {
        return isPostShare;
    }

    public void setPostShare(boolean isPostShare) {
        this.isPostShare = isPostShare;
    }

    /**
     * Does nothing when NullUtils rejects the album; otherwise it can only set the flag to true,
     * never back to false.
     */
    private void isAlbumCreatedByUser(Album album) {
        if(!NullUtils.checkAlbum(album))
            return;

        if (!TextUtils.isEmpty(album.created_user_id)  && album.created_user_id.equals(ZenrilixApplication.currentUser.getUid())) {
            sharingUserAlbum = true;
        }
    }

    /**
     * A post whose album passes NullUtils wins over an album extra; with neither, the activity
     * finishes and onCreate stops because album is null. albumName is only filled on the post
     * path, so it stays empty for an album extra.
     */
    private void getExtra() {
        from = getIntent().getStringExtra("enter_from");
        post = getIntent().getParcelableExtra("post_upload");
        album = getIntent().getParcelableExtra("album");
        callFeedAfter = getIntent().getBooleanExtra("add listener",false);

        if(NullUtils.checkAlbumInPost(post)) {
            album  = post.album;
            isAlbumCreatedByUser(post.album);
            postObjectId = post.object_id;
            albumName = post.album.album_name;
        } else if(album != null) {
            isAlbumCreatedByUser(album);
            isPostShare = false;
        }  else {
            finish();
            return;
        }

        // cover_photo is preferred over cover_photo_uri; if both are empty, coverPhoto keeps its
        // empty string.
        if( !TextUtils.isEmpty(album.cover_photo) ) {
            coverPhoto = album.cover_photo;
        } else  if(!TextUtils.isEmpty(album.cover_photo_uri)){
            coverPhoto = album.cover_photo_uri;
        }

        // A launch from the notification relabels the source as "upload completed", which later
        // makes setShareText pick the updated-album text.
        if(getIntent().getBooleanExtra("from_notification", false)) {
            from = "upload completed";
            ZenrilixAnalytics.getInstance().shareClick(albumName, album.object_id, "", "", from);
        }
    }

    private void deleteFile() {

    }

    CallbackManager callbackManager;



    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws all rows on each resume once the list view exists.
        if(usersList != null )
            usersList.getAdapter().notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        // Created before any share so shareTo can hand it on, and onActivityResult forwards
        // results into it.
        callbackManager = CallbackManager.Factory.create();

        if (ZenrilixApplication.isDebug) {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        }
        usersList = (RecyclerView)findViewById(R.id.usersList);


        doneTitle = (FontableTextView)findViewById(R.id.doneTitle);
        doneTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection only the no-invite event is logged; either way the screen
                // finishes, so done is also how the user leaves.
                if(selectedUsers.size() > 0) {
                    ZenrilixApplication.analytics.inviteZenrilixFriends(album.created_user_id, album.album_name,album.object_id,"zenrilix friends",from, selectedUsers.size(),amountOfFriends);
                    // Invites go to a new list built from the selected values, one per distinct
                    // user_id.
                    FirebaseUtils.sendInvitesToUsers(new ArrayList<>(selectedUsers.values()), album);
                } else {
                    ZenrilixApplication.analytics.didntInvite(album.created_user_id, album.album_name,album.object_id,from,amountOfFriends);
                }

                finish();
            }
        });


        // Must run before setList, because the adapter is built with sharingUserAlbum and
        // album.object_id taken from the extras.
        getExtra();
        if (album == null)
            return;

        // The list always starts with this type-0 row, and addUsersToList relies on it: it reads
        // the last row and treats size 1 as no users loaded yet.
        UserToInvite userToInvit = new UserToInvite();
        userToInvit.itemType = 0;
        listOfUser.add(userToInvit);

        setList();
        // Only the first page is requested here; later pages come from the adapter's nextPage
        // callback.
        logic.getList();



    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setList() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        usersList.setLayoutManager(layoutManager);
        InvitedUsersAdapter adapter = new InvitedUsersAdapter(ShareActivity.this, sharingUserAlbum, listOfUser,new ShareAdapterInterface() {
            @Override
            public void nextPage() {
                logic.getNextPage();
            }

            @Override
            public void onItemClick(int position) {
                // Toggles the row's isSelected and its map entry together, then redraws all rows.
                if (listOfUser.get(position).isSelected) {
                    UserToInvite user =  listOfUser.get(position);
                    user.isSelected = false;
                    selectedUsers.remove(user.user_id);
                } else {
                    UserToInvite user =  listOfUser.get(position);
                    user.isSelected = true;
                    selectedUsers.put(user.user_id, user);

                }
                usersList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void shareLink(int buttonNumber) {
                shareToSocialNetwork(buttonNumber);

            }
        } , "likes", album.object_id);
        usersList.setAdapter(adapter);
    }


    /**
     * Order of choice is the upload-completed source, then the creator's own album, then the
     * regular text. Example: a creator who opened from the completion notification gets the
     * updated-album text with the album name filled in.
     */
    private String setShareText() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        if(from.equals("upload completed")) {
            return getResources().getString(R.string.updated_album_text_for_sharing, album.album_name);

        } else if(sharingUserAlbum) {
            return getResources().getString(R.string.creator_text_for_sharing);

        } else {
            return getResources().getString(R.string.regular_text_for_sharing);
        }
    }

    /**
     * Each button sets shareLink with its own channel tag before shareTo reads it; button 6 opens
     * the in-app friends picker instead, and numbers not listed do nothing.
     */
    private void shareToSocialNetwork(int buttonNumber) {
        switch (buttonNumber) {
            case 1:
                shareLink = ZenrilixUtils.getShareLink(this, album.object_id, true, "wa");
                // Without write permission the share goes out with no image. With permission, a
                // cover other than the no-cover constant is first saved with a watermark and
                // shared through the returned Uri; an empty result falls back to sharing without
                // an image.
                if(!ZenrilixUtils.hasWritePermissions(this)) {
                    shareTo(buttonNumber, album, null);
                }
                else if (!coverPhoto.equals(NO_COVER_PLACEHOLDER)) {
                    BitmapUtils.saveImageWithWaterMark(this,coverPhoto, "", album.album_name, "",  new GetStringListener() {
                        @Override
                        public void done(String value) {
                            if (!TextUtils.isEmpty(value)) {
                                Uri savedPic = Uri.parse(value);
                                shareTo(1, album, savedPic);

                            } else {

                                shareTo(1, album, null);
                            }


                        }


                    });
                } else {
                    shareTo(1, album, null);
                }

                break;

            case 3:
                shareLink = ZenrilixUtils.getShareLink(this, album.object_id, true, "others");
                // Same flow as button 1, but gated by gallery permission, with the no-cover check
                // folded into the same test.
                if(!ZenrilixUtils.hasGalleryPermissions(this) || coverPhoto.equals(NO_COVER_PLACEHOLDER) ) {
                    shareTo(buttonNumber, album, null);
                }
                else {
                    BitmapUtils.saveImageWithWaterMark(this,coverPhoto, "", album.album_name, "", new GetStringListener() {
                        @Override
                        public void done(String value) {
                            if (!TextUtils.isEmpty(value)) {

                                Uri savedPic = Uri.parse(value);
                                shareTo(3, album, savedPic);

                            } else {

                                shareTo(3, album, null);
                            }
                        }

                    });
                }
                break;
            case 4:
                shareLink = ZenrilixUtils.getShareLink(this, album.object_id, true, "sms");
                shareTo(buttonNumber, album, null);
                break;
            case 6:
                ZenrilixUtils.showZenrilixFriends(this, album, "Share");
                break;
            case 5:
                shareLink = ZenrilixUtils.getShareLink(this, album.object_id, true, "messanger");
                shareTo(buttonNumber, album, null);
                break;

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Facebook CallbackManager so a share started
        // through it can report back.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void shareTo(int whichButton, Album album, Uri savedPic) {
        // The share text is built at the moment of sharing, so it reflects from and
        // sharingUserAlbum as they are then.
        ZenrilixUtils.shareTo(whichButton, album, this, shareLink, from,callbackManager, setShareText(), savedPic);


    }

    /**
     * Receives each page of users. Example: a first page of five turns [type 0] into [type 0, type
     * 3, five users] and sets amountOfFriends to 5; a later page of three is appended after
     * dropping a trailing type-4 row, with no second headline. An empty first page adds the type-2
     * row instead, and an empty later page changes nothing.
     */
    @Override
    public void addUsersToList(ArrayList<UserToInvite> listOfUser, boolean lastPage) {
        //remove loading
        if(this.listOfUser.get(this.listOfUser.size() - 1).itemType == 4) {
            // The list is never empty at this point, because the type-0 row from onCreate stays at
            // the front.
            this.listOfUser.remove(this.listOfUser.size() - 1);
        }
        if(listOfUser != null && listOfUser.size() > 0 ) {
            amountOfFriends += listOfUser.size();
            if(this.listOfUser.size() == 1 ) {
                // headline row above the first users
                UserToInvite userToInvit = new UserToInvite();
                userToInvit.itemType = 3;
                this.listOfUser.add(userToInvit);
            }
            this.listOfUser.addAll(listOfUser);
            usersList.getAdapter().notifyDataSetChanged();
        } else {
            if(this.listOfUser.size() == 1) {
                // empty state row when there are no users at all
                UserToInvite userToInvit = new UserToInvite();
                userToInvit.itemType = 2;
                this.listOfUser.add(userToInvit);
                usersList.getAdapter().notifyDataSetChanged();
            }
        }
        ((InvitedUsersAdapter)usersList.getAdapter()).stopLoading();
        // The adapter is told to stop loading after every page, and to stop asking for more only
        // when lastPage is set.
        if(lastPage)
            ((InvitedUsersAdapter)usersList.getAdapter()).noMorePages();
    }

}
