/*
 * Shows the user's friends so they can pick who to invite to an album, then sends invites for the
 * ones picked. onCreate reads the post or album from the intent, shows one loading row and asks
 * ShareLogic for the first page. Pages arrive through addUsersToList, and the adapter's nextPage
 * callback asks for the next one. Taps add users to or remove them from a map keyed by user id.
 * The done button logs analytics, sends invites to everyone in that map and then finishes.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.HashMap;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.InvitedUsersAdapter;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.UserToInvite;
import zenrilix.app.com.zenrilix.fireBase.ShareLogic;
import zenrilix.app.com.zenrilix.listeneres.ShareAdapterInterface;
import zenrilix.app.com.zenrilix.listeneres.ShareInterface;
import zenrilix.app.com.zenrilix.share.IShareView;
import zenrilix.app.com.zenrilix.ui.fragments.ShareFragment;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

public class ZenrilixFriendsActivity extends Activity implements ShareInterface, IShareView {

    private Posts post;
    private Album album;
    private LinearLayoutManager layoutManager;
    private RecyclerView usersList;
    private FrameLayout fragment_container;
    private FontableTextView doneTitle;
    private String albumName = "";
    private boolean isShare = false;
    private String shareLink = "";
    private String from = "";
    private ShareFragment fragment;
    private ShareLogic logic = new ShareLogic(this);
    private ArrayList<UserToInvite> listOfUser = new ArrayList<>();
    /**
     * Keyed by user_id, so a user appears here at most once; its size is the invite count reported
     * to analytics.
     */
    private HashMap<String, UserToInvite> selectedUsers = new HashMap<>();
    private boolean callFeedAfter = false;
    /**
     * Running total of users received over all pages, only ever increased in addUsersToList, and
     * reported with both the invite and no-invite events.
     */
    private int amountOfFriends = 0;

    @Override
    public void finish() {

        // Set from the "add listener" intent extra; when true, the main screen is opened again for
        // the album before this screen closes.
        if (callFeedAfter) {
            ZenrilixUtils.callMainActivityAfterUpload(ZenrilixFriendsActivity.this, album, false);
        }

        Intent returnIntent = new Intent();
        // The flag is sent as a one-element boolean array, so the caller has to read it back as an
        // array, not as a plain boolean.
        returnIntent.putExtra("is_share", new boolean[]{isShare});
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    CallbackManager callbackManager;
    private boolean canClick = true;

    private String postObjectId;
    private boolean isPostShare = true;

    public boolean isPostShare() {
        return isPostShare;
    }

    public void setPostShare(boolean postShare) {
        isPostShare = postShare;
    }

    /**
     * Only ever sets sharingUserAlbum to true and never clears it. It compares the album creator
     * with ZenrilixApplication.currentUser, so a user has to be signed in.
     */
    private void isAlbumCreatedByUser(Album album) {
        if (NullUtils.checkAlbum(album)) {
            if (!TextUtils.isEmpty(album.created_user_id) && album.created_user_id.equals(ZenrilixApplication.currentUser.getUid()))
                sharingUserAlbum = true;
        }

    }

    private void getExtra() {
        from = getIntent().getStringExtra("enter_from");
        post = getIntent().getParcelableExtra("post_upload");
        album = getIntent().getParcelableExtra("album");
        callFeedAfter = getIntent().getBooleanExtra("add listener", false);

        // An album carried inside the post wins over the separate album extra and replaces it, and
        // the post's id and album name are kept too. With neither, the screen finishes at once,
        // and onCreate checks for that.
        if (NullUtils.checkAlbumInPost(post)) {
            isAlbumCreatedByUser(post.album);
            album = post.album;
            postObjectId = post.object_id;
            albumName = post.album.album_name;
        } else if (album != null) {
            isAlbumCreatedByUser(album);
            isPostShare = false;
        } else {
            finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the rows on return so their selection state matches listOfUser.
        if (usersList != null)
            usersList.getAdapter().notifyDataSetChanged();
    }

    private boolean sharingUserAlbum = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_activity);
        callbackManager = CallbackManager.Factory.create();

        if (ZenrilixApplication.isDebug)
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));


        usersList = (RecyclerView) findViewById(R.id.usersList);
        doneTitle = (FontableTextView) findViewById(R.id.doneTitle);
        doneTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The map holds only users ticked in onItemClick, so an empty map means nothing
                // was picked.
                if (selectedUsers.size() > 0) {
                    ZenrilixApplication.analytics.inviteZenrilixFriends(album.created_user_id,
                            album.album_name, album.object_id,
                            "zenrilix friends", from, selectedUsers.size(), amountOfFriends);

                    FirebaseUtils.sendInvitesToUsers(new ArrayList<UserToInvite>(selectedUsers.values()), album);
                } else {
                    ZenrilixApplication.analytics.didntInvite(album.created_user_id,
                            album.album_name, album.object_id, from, amountOfFriends);

                }

                finish();
            }
        });

        getExtra();
        // Stops here if getExtra found no post or album, because setList and the done button both
        // read album.
        if (isFinishing())
            return;
        // placeholder row shown while the list is loading
        UserToInvite user = new UserToInvite();
        // Row type 4 is the one addUsersToList looks for at the end of the list and removes.
        user.itemType = 4;
        listOfUser.add(user);
        setList();
        logic.getList();

    }

    private void setList() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        usersList.setLayoutManager(layoutManager);

        InvitedUsersAdapter usersAdapter = new InvitedUsersAdapter(this, false,  listOfUser, new ShareAdapterInterface() {
            @Override
            public void nextPage() {
                logic.getNextPage();
            }

            @Override
            public void onItemClick(int pos) {

                // Toggles the tapped row, keeping its isSelected flag and the selectedUsers map in
                // step.
                if (listOfUser.get(pos).isSelected) {
                    UserToInvite user = listOfUser.get(pos);
                    user.isSelected = false;
                    selectedUsers.remove(user.user_id);
                } else {
                    UserToInvite user = listOfUser.get(pos);
                    user.isSelected = true;
                    selectedUsers.put(user.user_id, user);
                }

                usersList.getAdapter().notifyDataSetChanged();

            }

            @Override
            public void shareLink(int pos) {
            }
        }
        , "zenrilix friends", album.object_id);
        usersList.setAdapter(usersAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the Facebook callback manager after the normal handling.
        callbackManager.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void addUsersToList(ArrayList<UserToInvite> users, boolean isLast) {

        // drop the loading placeholder row
        if (listOfUser.get(listOfUser.size()-1).itemType == 4)
            listOfUser.remove(listOfUser.size()-1);

        if (users != null && users.size() > 0) {
            amountOfFriends += users.size();
            // Adds a type 3 row only when exactly one row is left at this point. On the first page
            // the list goes from [4] to [], size 0, so no type 3 row is added and the users are
            // simply appended.
            if (listOfUser.size() == 1) {
                UserToInvite user = new UserToInvite();
                user.itemType = 3;
                listOfUser.add(user);
            }

            listOfUser.addAll(users);
            usersList.getAdapter().notifyDataSetChanged();
        } else {
            // An empty result on a list with no rows puts in a single type 2 row. For example, a
            // first call with no users turns [4] into [] and then into [2]; a later empty page
            // leaves the list as it is.
            if (listOfUser.size() == 0) {
                UserToInvite user = new UserToInvite();
                user.itemType = 2;
                listOfUser.add(user);

                usersList.getAdapter().notifyDataSetChanged();
            }
        }

        ((InvitedUsersAdapter) usersList.getAdapter()).stopLoading();

        // After the last page, the adapter is told there are no more pages.
        if (isLast)
            ((InvitedUsersAdapter) usersList.getAdapter()).noMorePages();

    }

    /**
     * Always returns true, whatever the state of the screen.
     */
    public boolean isDoneUploading() {
        return true;
    }


}
