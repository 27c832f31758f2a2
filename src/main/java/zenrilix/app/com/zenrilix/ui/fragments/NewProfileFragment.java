/*
 * Shows one user's profile: a header with names, caption, picture, follower, following and album
 * counts and an edit or follow button, above a paged list of that user's albums. onCreateView
 * reads the user and entry source from the arguments. onViewCreated binds the views and calls
 * getExtra, which may reload the user through FirebaseUtils before setUser builds the header, the
 * NewProfileConnector and the adapter, all at most once. Pages arrive in showPictures, which edits
 * createdAlbumsList, the list the adapter displays, taking off a trailing load-more item of type 2
 * and adding a type 10 item when nothing was found. isFollowingUser sets the button's look and
 * chooses between follow and unfollow calls.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.AlbumsFeedAdapter;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.fireBase.UserInteractionLogic;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.CounterListener;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.listeneres.UserListener;
import zenrilix.app.com.zenrilix.profile.INewProfileView;
import zenrilix.app.com.zenrilix.profile.NewProfileConnector;
import zenrilix.app.com.zenrilix.ui.EditProfileActivity;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * Serves as the click listener for actionButton and as the INewProfileView the connector delivers
 * album pages to.
 */
public class NewProfileFragment extends Fragment implements View.OnClickListener, INewProfileView {

    //user data and main button.
    private FontableTextView secondName, mainName, caption, public_albums_text;

    // connectors, listeners, logic and interactions
    NewProfileConnector myAlbumsConnector;


    private UserInteractionLogic interaction;

    //recyclerviews and list logic.
    private RecyclerView createdListView;

    private boolean canClick = true;
    /**
     * Backing list shared with AlbumsFeedAdapter; all paging edits this one instance.
     */
    private ArrayList<FeedItem> createdAlbumsList = new ArrayList<>();

    private LinearLayoutManager layoutManager;
    public static final String TAG_MY_ALBUMS = "MY ALBUMS";
    public static final String TAG_ALBUMS_JOINED = "ALBUMS JOINED";

    /**
     * User being shown: taken from the arguments, then possibly replaced by a fetched copy or by
     * the signed-in user's own object; setUser only runs after NullUtils.checkIfUserAlright
     * accepts it.
     */
    private User userProfile;
    /**
     * Filled asynchronously by FirebaseUtils.isFollow, then flipped locally on each tap of the
     * action button.
     */
    private boolean isFollowingUser = false;
    /**
     * Set by refreshProfiles so the next showPictures call first clears the list and calls
     * resetPages on the adapter.
     */
    private boolean isRefreshingCreated = false;
    private boolean isRefreshingJoined = false;

    //stats views
    private LinearLayout actionButton;
    private FontableTextView actionButtonText;
    private LinearLayout albumsLayout;
    private FontableTextView numOfAlbums;
    private LinearLayout followingLayout;
    private FontableTextView numOfFollowing;
    private LinearLayout followersLayout;
    private FontableTextView numOfFollowers;
    public static final String TAG = "NewProfileFragment";
    private CircleImageView userProfilePic;
    /**
     * Entry source from enter_from; "invite friends dl" forces a fresh fetch of the user, and the
     * value is passed to the adapter and to follow analytics.
     */
    private String from = "";

    /**
     * The bundle carries a parcelable User under profile_user_id and optionally enter_from.
     */
    public static NewProfileFragment newInstance(Bundle bundle) {
        NewProfileFragment profileFragment = new NewProfileFragment();
        profileFragment.setArguments(bundle);
        return profileFragment;
    }


    private void closeActivity() {

        ZenrilixUtils.closeActivity(getActivity(), 5);
    }


    /**
     * For the "invite friends dl" entry only the parcelled user's id is used and the full user is
     * fetched first; otherwise, when the id is the signed-in user's, that user's current object
     * replaces the parcelled one. A user rejected by checkIfUserAlright leaves the screen
     * unfilled.
     */
    private void getExtra() {

        User user = userProfile;
        if (NullUtils.checkIfUserAlright(user)) {
            if (!TextUtils.isEmpty(from) && from.equals("invite friends dl")) {
                FirebaseUtils.getUser(user.object_id, new UserListener() {
                    @Override
                    public void done(User user) {
                        userProfile = user;
                        setUser();
                    }
                });
            } else {
                if (ZenrilixUtils.isCurrentUser(user.object_id)) {
                    userProfile = ZenrilixApplication.currentUser.getCurrentUser();
                }
                setUser();
            }
        }


    }

    /**
     * Appends a FeedItem of type 2 as the trailing load-more row; removeLoadMoreView takes off
     * only a last item of that type.
     */
    private void addLoadMoreView(boolean isCreatedAlbums) {
        createdAlbumsList.add(new FeedItem(2));
    }

    /**
     * Example: [a, b, loadMore] becomes [a, b], while [a, b] and an empty list stay unchanged.
     */
    private void removeLoadMoreView(boolean isMyAlbums) {
        if (createdAlbumsList.size() > 0) {
            if (createdAlbumsList.size() - 1 > -1) {
                if (createdAlbumsList.get(createdAlbumsList.size() - 1).getType() == 2) {
                    createdAlbumsList.remove(createdAlbumsList.size() - 1);
                }
            }
        }
    }

    private void setUser() {
        User user = userProfile;
        // myAlbumsConnector doubles as a run-once flag: it is never reset, so the header, adapter
        // and first page request are built only on the first call.
        if (myAlbumsConnector != null) {
            return;
        }

        setProfileHeader();
        // The connector must exist before setCreatedList, whose nextPage callback uses it, and the
        // load-more row is added before the first request so showPictures can take it off.
        myAlbumsConnector = new NewProfileConnector(this, 0, user.object_id);

        setCreatedList();

        addLoadMoreView(true);
        myAlbumsConnector.getNextPage(false);
    }

    /**
     * Called by setUser and again by onResume for the signed-in user, so it only rewrites view
     * state, resets the click listener and requests the counts again.
     */
    private void setProfileHeader() {

        User user = userProfile;
        actionButton.setOnClickListener(this);

        public_albums_text.setText(getResources().getString(R.string.user_public_albums, FontUtils.capatilizeFirstLetterOfEachWord(user.user_name)));

        // With a full name, that name is the main line and @username sits below; without one, the
        // username is the main line and the second line is hidden.
        if (!TextUtils.isEmpty(user.full_name)) {
            secondName.setVisibility(View.VISIBLE);
            mainName.setText(user.full_name);
            secondName.setText("@" + user.user_name);
        } else {
            mainName.setText(user.user_name);
            secondName.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.caption)) {
            // The caption is shown wrapped in double quotes and hidden when empty.
            caption.setText("\"" + user.caption + "\"");
            caption.setVisibility(View.VISIBLE);
        } else {
            caption.setVisibility(View.GONE);
        }

        // Own profile gets an outlined Edit button; the cast assumes the layout gives actionButton
        // a GradientDrawable background.
        if (ZenrilixUtils.isCurrentUser(user.object_id)) {
            //make the edit
            GradientDrawable drawable = (GradientDrawable) actionButton.getBackground();


            actionButtonText.setText(getResources().getString(R.string.edit));
            actionButtonText.setTextColor(FontUtils.getColor(R.color.colorAccent, getActivity()));
            drawable.setColor(FontUtils.getColor(R.color.transparent, getActivity()));
            drawable.setStroke(2, FontUtils.getColor(R.color.colorAccent, getActivity()));

        } else {
            //follow situation.
            actionButton.setVisibility(View.INVISIBLE);
            // The button stays invisible until the follow state is known; the callback then styles
            // it with sendToServer false, so nothing is written.
            FirebaseUtils.isFollow(ZenrilixApplication.currentUser.getUid(), user.object_id, new BooleanListener() {
                @Override
                public void done(boolean value) {
                    isFollowingUser = value;
                    changeFollowingButton(false);
                    actionButton.setVisibility(View.VISIBLE);
                }
            });

        }

        //here I set initial pic, so when user opens activity, he really sees previous profile pic
        if (getActivity() != null) {
            // Falls back to the placeholder drawable when checkProfilePic rejects the user.
            if (NullUtils.checkProfilePic(user)) {
                BitmapUtils.setProfilePic(getActivity(), userProfilePic, user.profile_pic, true);
            } else {
                userProfilePic.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.user_place_holder));
            }
        }


        // The counts fill in asynchronously; until then the views keep their layout text.
        FirebaseUtils.getUserCounters(user.object_id, new CounterListener() {
            @Override
            public void done(long followers, long following, long albums) {
                numOfFollowers.setText(String.valueOf(followers));
                numOfFollowing.setText(String.valueOf(following));
                numOfAlbums.setText(String.valueOf(albums));

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        //if current user, refresh and get his/her new data
        if (userProfile != null) {
            // Only the signed-in user's own profile is reloaded here, picking up changes made
            // elsewhere such as in EditProfileActivity; the album list is not fetched again.
            if (NullUtils.checkIfUserAlright(userProfile) && ZenrilixUtils.isCurrentUser(userProfile.object_id)) {
                userProfile = ZenrilixApplication.currentUser.getCurrentUser();
                setProfileHeader();
            }

        }

        ZenrilixUtils.hideKeyboard(getActivity());
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Read here because onViewCreated, which runs afterwards, calls getExtra, and getExtra
        // needs userProfile and from.
        if (getArguments() != null) {
            userProfile = getArguments().getParcelable("profile_user_id");
            from = getArguments().getString("enter_from");
        }
        return inflater.inflate(R.layout.profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //init views
        secondName = (FontableTextView) view.findViewById(R.id.secondName);
        mainName = (FontableTextView) view.findViewById(R.id.mainName);
        caption = (FontableTextView) view.findViewById(R.id.caption);
        public_albums_text = (FontableTextView) view.findViewById(R.id.public_albums_text);

        userProfilePic = (CircleImageView) view.findViewById(R.id.userProfilePic);
        actionButton = (LinearLayout) view.findViewById(R.id.actionButton);
        actionButtonText = (FontableTextView) view.findViewById(R.id.buttonText);

        albumsLayout = (LinearLayout) view.findViewById(R.id.albumsLayout);
        albumsLayout.setVisibility(View.VISIBLE);
        numOfAlbums = (FontableTextView) view.findViewById(R.id.numOfAlbums);

        followingLayout = (LinearLayout) view.findViewById(R.id.followingLayout);
        // Both stat layouts open the user list screen for userProfile, with "following" or
        // "followers" as the list kind.
        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ZenrilixUtils.callUserListActivity(getActivity(), userProfile, "following");
                }
            }
        });


        followersLayout = (LinearLayout) view.findViewById(R.id.followersLayout);
        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ZenrilixUtils.callUserListActivity(getActivity(), userProfile, "followers");
                }
            }
        });

        numOfFollowing = (FontableTextView) view.findViewById(R.id.numOfFollowing);
        numOfFollowers = (FontableTextView) view.findViewById(R.id.numOfFollowers);

        createdListView = (RecyclerView) view.findViewById(R.id.createdListView);

        // Must come after every view lookup, because setUser writes into these views.
        getExtra();
    }

    /**
     * Styles the button from isFollowingUser: following gets a filled accent background with light
     * text, not following gets a transparent fill with accent stroke and text. With sendToServer
     * true it also writes the change through FirebaseUtils, and a follow is reported to analytics
     * with the entry source.
     */
    private void changeFollowingButton(boolean sendToServer) {

        if (getActivity() != null) {
            User user = userProfile;
            GradientDrawable drawable = (GradientDrawable) actionButton.getBackground();
            //current follow situation.
            if (isFollowingUser) {
                if (sendToServer) {
                    from.equals("search");
                    ZenrilixApplication.analytics.follow(user.object_id, from, true);
                    FirebaseUtils.addFollower(user);
                }
                actionButtonText.setText(getResources().getString(R.string.following));
                actionButtonText.setTextColor(FontUtils.getColor(R.color.light_text_color, getActivity()));
                drawable.setColor(FontUtils.getColor(R.color.colorAccent, getActivity()));

            } else {

                if (sendToServer) {
                    FirebaseUtils.removeFollower(user);
                }

                actionButtonText.setText(getResources().getString(R.string.follow));
                actionButtonText.setTextColor(FontUtils.getColor(R.color.colorAccent, getActivity()));
                drawable.setStroke(2, FontUtils.getColor(R.color.colorAccent, getActivity()));
                drawable.setColor(FontUtils.getColor(R.color.transparent, getActivity()));
            }
        }
    }

    /**
     * pageType is "my albums" for the signed-in user and "profile" otherwise; the adapter gets
     * createdAlbumsList itself, so showPictures can update it in place.
     */
    private void setCreatedList() {

        if (getActivity() != null) {
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            createdListView.setLayoutManager(layoutManager);
            createdListView.setHasFixedSize(false);
            createdListView.setDrawingCacheEnabled(true);
            createdListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            String enterFrom = from;
            String pageType = "";
            if (ZenrilixUtils.isCurrentUser(userProfile.object_id)) {
                pageType = "my albums";
            } else {
                pageType = "profile";
            }

            AlbumsFeedAdapter adapter = new AlbumsFeedAdapter(getActivity(), new ArrayList<>(), pageType, 30, enterFrom, createdAlbumsList, 5, ZenrilixUtils.getRandomColor(getActivity(), ""), new FeedAdapterListener() {

                @Override
                public void reportPost(int position) {

                }

                @Override
                public void deletePost(int position) {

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
                public void goToProfile(User user) {

                }

                @Override
                public void moreDatesWithImages() {

                }

                @Override
                public void nextPage() {
                    // Continues paging through the connector made in setUser, without the refresh
                    // flag.
                    myAlbumsConnector.getNextPage(false);
                }

                @Override
                public void onItemClick(FeedItem feedItem) {
                    // Opens the tapped album along with this profile's user id.
                    ZenrilixUtils.callAlbumActivity(feedItem.getPost(), getActivity(), 0, "profile", "", 0, userProfile.object_id, "");
                }
            });
            adapter.setUser(userProfile);

            setIsMyprofileInAdapter(adapter);

            createdListView.setAdapter(adapter);

        }

    }

    private void setIsMyprofileInAdapter(AlbumsFeedAdapter adapter) {
        if (ZenrilixUtils.isCurrentUser(userProfile.object_id)) {
            adapter.setMyProfile(true);
        } else {
            adapter.setMyProfile(false);
        }
    }

    //refresh due to add\remove post
    public void refreshProfiles() {
        // Ignored until setUser has made the connector; the refreshing flag makes showPictures
        // clear the old albums when the refreshed page arrives.
        if (myAlbumsConnector != null) {
            isRefreshingCreated = true;
            isRefreshingJoined = true;
            myAlbumsConnector.getNextPage(true);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.close_profile:
                closeActivity();
                break;

            case R.id.actionButton:

                // Own profile opens EditProfileActivity; otherwise the follow state flips first,
                // and changeFollowingButton(true) restyles the button and sends the change.
                if (ZenrilixUtils.isCurrentUser(userProfile.object_id)) {

                    Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                    startActivity(intent);

                } else {
                    //following\removing following.
                    isFollowingUser = !isFollowingUser;
                    changeFollowingButton(true);


                }


        }
    }

    /**
     * Steps: reset if refreshing, take off the trailing load-more row, append the new items or, if
     * the list is still empty, add one type 10 item on a white background, then notify the adapter
     * and end its loading state. Example: [a, b, loadMore] plus two items gives [a, b, c, d]; an
     * empty list with no items gives a single type 10 item.
     */
    @Override
    public void showPictures(ArrayList<FeedItem> feedItems, boolean lastPage, int lastCreatedAt) {

        //on refresh, start the list over
        if (isRefreshingCreated) {
            // Clearing comes before removeLoadMoreView, so after a refresh there is no load-more
            // row left to take off.
            createdAlbumsList.clear();
            ((AlbumsFeedAdapter) createdListView.getAdapter()).resetPages();
            isRefreshingCreated = false;
        }

        removeLoadMoreView(false);

        if (feedItems != null && feedItems.size() > 0) {
            createdAlbumsList.addAll(feedItems);
        } else {
            //add no pictures found message, if list is empyt
            if (createdAlbumsList != null && createdAlbumsList.size() == 0) {
                if (getActivity() != null) {
                    createdListView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                }

                FeedItem item = new FeedItem(10);
                createdAlbumsList.add(item);
            }
        }

        createdListView.getAdapter().notifyDataSetChanged();

        // On the last page the adapter is told there are no more pages; stopLoading runs either
        // way.
        if (lastPage) {
            ((AlbumsFeedAdapter) createdListView.getAdapter()).noMorePages();
        }

        ((AlbumsFeedAdapter) createdListView.getAdapter()).stopLoading();


    }

    private void sendClickEvent(int type) {

    }

    public void onFollowerButtonClick() {

    }


}
