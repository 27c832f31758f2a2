/*
 * Shows the followers passed in the "followers" argument as a three-column grid and lets the user
 * pick some of them to invite. A picked follower leaves the grid and appears in a horizontal strip
 * of chosen users, and tapping it there puts it back; getPeopleToInvite returns the picks.
 * currentAdapterList backs the grid and the span lookup alike: type 0 items hold followers, a type
 * 1 hint sits at the top and a type 2 invite item sits at the end. Search text filters followers
 * by user name, rebuilding that list and a new adapter on every edit. onCreateView must fill
 * followers before onViewCreated builds the grid.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.PassItOnAdapter;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.PassItOnItem;
import zenrilix.app.com.zenrilix.listeneres.PassItOnAdapterInterface;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.ResolutionUtils;

public class PassItOnFragment extends Fragment implements View.OnClickListener{

    public static final String TAG = "PassItOnFragment";

    private RecyclerView usersList;
    /**
     * Followers that can still be picked: a copy of the argument list, shrunk by each pick and
     * grown again when a chosen user is tapped away.
     */
    private ArrayList<Followers> followers = new ArrayList<>();
    /**
     * Rows the grid shows, rebuilt whenever the search changes; the span lookup indexes it
     * directly, so it must stay the same list the adapter was built with.
     */
    private ArrayList<PassItOnItem> currentAdapterList = new ArrayList<>();
    private PassItOnAdapter adapter;
    private GridLayoutManager mLayoutManager;
    private FontableEditText searchFriends;
    private RelativeLayout searchLayout;
    private ImageView searchIcon;
    private FontableTextView searcHint;
    private LinearLayout chosenUsers;
    private LinearLayout chosenUsersLayout;
    private HorizontalScrollView scroll;
    /**
     * Followers picked so far, in pick order; the same list object is handed out by
     * getPeopleToInvite.
     */
    private ArrayList<Followers> followersToInvite = new ArrayList<>();
    private View seperator;

    /**
     * Fills one strip item with the follower's photo; with no picture, or once the fragment is
     * detached, the layout's default image stays.
     */
    private void setSelectedUserView(Followers selectedFollower,View chosenUserView)
    {
        CircleImageView userPhoto = (CircleImageView)chosenUserView.findViewById(R.id.userPhoto);

        if(selectedFollower != null && getActivity() != null)
        {
            ///set user profile pic
            if(!TextUtils.isEmpty(selectedFollower.profile_pic))
            {
                BitmapUtils.setProfilePic(getContext(), userPhoto, selectedFollower.profile_pic, true);
            }
        }
    }

    /**
     * Appends one follower to the chosen strip, animates it, scrolls toward it and wires a tap
     * that undoes the pick.
     */
    public void addChosenuser(final Followers followers)
    {
        if(getActivity() != null)
        {
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

            ///show chose users layout
            if(chosenUsersLayout.getVisibility() == View.GONE) {
                // Only the first pick reaches here while the strip is hidden, so the grid hint is
                // dropped once and the strip is revealed with a slide.
                removeHintFromList();
                seperator.setVisibility(View.VISIBLE);
                chosenUsersLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInLeft).duration(200).playOn(chosenUsersLayout);
            }

            View chosenUserView = inflater.inflate(R.layout.chosen_users_item,chosenUsers,false);
            // The tag carries the follower so the tap handler below can hand it back to
            // removeUserFromChosen.
            chosenUserView.setTag(followers);
            setSelectedUserView(followers,chosenUserView);

            chosenUsers.addView(chosenUserView);

            ///animate
            YoYo.with(Techniques.BounceInUp).duration(200).playOn(chosenUserView);

            ////scroll to last item
            final int center = chosenUserView.getLeft() - (ResolutionUtils.getScreenWidth(getActivity(),getResources()) / 2) + (chosenUserView.getWidth() / 2);
            // Aims to centre the new item on screen, e.g. left 600, screen 1080 and width 120 give
            // 600 - 540 + 60 = 120.
            scroll.smoothScrollTo( center, 0);

            // Tapping a chosen item returns that follower to the grid and removes the item from
            // the strip.
            chosenUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getActivity() != null)
                    {
                        Followers selectedFollower = (Followers)view.getTag();
                        removeUserFromChosen(selectedFollower);

                        ////remove the chosen follower
                        chosenUsers.removeView(view);

                        ///hide chosen users layout since there aren't on more selected users
                        if(chosenUsers.getChildCount() == 0)
                        {
                            // With the strip now empty, the animated hint goes back on top of the
                            // grid and the strip and separator are hidden.
                            addHint(currentAdapterList,true);
                            seperator.setVisibility(View.GONE);
                            chosenUsersLayout.setVisibility(View.GONE);
                            chosenUsersLayout.clearAnimation();

                            // The hint was inserted at position 0, so the adapter is told of the
                            // insert and that the visible rows moved down.
                            usersList.getAdapter().notifyItemInserted(0);
                            usersList.getAdapter().notifyItemRangeChanged(0,usersList.getChildCount());
                        }
                    }
                }
            });
        }
    }

    /**
     * Closes the search field if it is open, and otherwise does nothing.
     */
    public void onBack() {

        if (searchFriends.getVisibility() == View.VISIBLE) {
            showHideSearch();
        }

    }

    private void setSearchLayout() {
        searchFriends.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    onBack();
                }
                // Returning false leaves the back key unconsumed, so it still reaches the rest of
                // the view hierarchy.
                return false;
            }
        });

        searchFriends.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the text restores the full follower list with a still hint; any other
                // text runs the name filter.
                if (searchFriends.length() == 0) {
                    copyFollowersToCurrentList(false);
                    setPassItOn(currentAdapterList,false);
                } else {
                    filterResults(searchFriends.getText().toString());
                }

            }
        });
    }

    /**
     * Toggles between the search hint with its icon and the editable field; opening the field also
     * focuses it and shows the keyboard.
     */
    private void showHideSearch() {
        if (searcHint.getVisibility() == View.GONE) {
            searcHint.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.VISIBLE);
            searchFriends.setVisibility(View.GONE);
        } else {
            searcHint.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            searchFriends.setVisibility(View.VISIBLE);
            searchFriends.requestFocus();
            ZenrilixUtils.showKeyboard(getActivity());
        }
    }

    private void addHintAndInviteToList(ArrayList<PassItOnItem> items,boolean shouldAnimate)
    {
        ///add hint item as first item in adapter
        addHint(items,shouldAnimate);

        ///add invite item as last item in the list
        addInviteList(items);
    }

    /**
     * Expects currentAdapterList to hold at least one item, since it reads index 0 without a size
     * check.
     */
    private void removeHintFromList()
    {
        if(currentAdapterList.get(0).getType() == 1)
        {
            currentAdapterList.remove(0);
            usersList.getAdapter().notifyDataSetChanged();
        }
    }

    private void addHint(ArrayList<PassItOnItem> items, boolean shouldAnimate) {
        PassItOnItem hintItem = new PassItOnItem(1);
        hintItem.setAnimation(shouldAnimate);
        items.add(0,hintItem);
    }

    private void addInviteList(ArrayList<PassItOnItem> items)
    {
        PassItOnItem invite = new PassItOnItem(2);
        items.add(invite);
    }

    /**
     * Rebuilds currentAdapterList from followers in their order, then wraps it with the hint and
     * the invite row, so it always ends with at least two items.
     */
    private void copyFollowersToCurrentList(boolean shouldAnimateHint)
    {
        currentAdapterList = new ArrayList<>();
        for(int i = 0 ; i < followers.size() ; i++)
        {
            currentAdapterList.add(i,new PassItOnItem(0));
            currentAdapterList.get(i).setFollower(followers.get(i));
        }

        addHintAndInviteToList(currentAdapterList,shouldAnimateHint);
    }

    /**
     * Attaches a new adapter when there are items; an empty list hides the grid and search bar
     * only when toggelIfNeeded is true, which only onViewCreated passes.
     */
    private void setPassItOn(ArrayList<PassItOnItem> items,boolean toggelIfNeeded)
    {
        if(items.size() > 0) {
            usersList.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            // The adapter gets the currentAdapterList field, not the items parameter; every caller
            // passes that same field.
            adapter = new PassItOnAdapter(currentAdapterList, TAG,getActivity(), new PassItOnAdapterInterface() {
                @Override
                public void addUser(Followers follower,int position) {
                    // Moves the follower from the pickable list to the invite list, so later
                    // rebuilds of the grid leave it out.
                    followersToInvite.add(follower);
                    followers.remove(follower);
                    addChosenuser(follower);
                    if(searchFriends.getText().length() > 0)
                    {
                        // Clearing the text fires afterTextChanged, which rebuilds the full,
                        // unfiltered grid.
                        searchFriends.getText().clear();
                    }
                }

                @Override
                public void removeUser(Followers follower) {
                    followersToInvite.remove(follower);
                }
            });
            usersList.setAdapter(adapter);
        }
        else {

            if(toggelIfNeeded) {
                usersList.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the live list, so later picks and removals show up in the caller's reference.
     */
    public ArrayList<Followers> getPeopleToInvite()
    {
        return followersToInvite;
    }

    /**
     * Puts a follower back into followers (at the end) and at the top of the grid; usersList is
     * checked because this is public and may run before the view exists.
     */
    public void removeUserFromChosen(Followers follower)
    {
        followersToInvite.remove(follower);
        followers.add(follower);

        PassItOnItem itemFollower = new PassItOnItem(0);
        itemFollower.setFollower(follower);
        currentAdapterList.add(0,itemFollower);

        if(usersList != null) {
            if (usersList.getAdapter() != null) {
                usersList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps each follower whose user name contains the search text, ignoring case, in followers
     * order, then adds the hint and invite rows and a new adapter.
     */
    private void filterResults(String searchText) {
        currentAdapterList = new ArrayList<>();

        for(int i = 0 ; i < followers.size() ; i++)
        {
            Followers follower = followers.get(i);

            // For example, the search "fan" matches the user name "Blue_Fan", because both sides
            // are lowercased first.
            if(follower.user_name.toLowerCase().contains(searchText.toLowerCase())) {
                PassItOnItem item = new PassItOnItem(0);
                item.setFollower(follower);
                currentAdapterList.add(item);
            }
        }

        addHintAndInviteToList(currentAdapterList,false);
        setPassItOn(currentAdapterList,false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * @return an instance of {@link PassItOnFragment}
     */
    public static PassItOnFragment newInstance() {
        PassItOnFragment fragment = new PassItOnFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        usersList = (RecyclerView) view.findViewById(R.id.usersList);
        searchFriends = (FontableEditText) view.findViewById(R.id.searchFriends);
        searchLayout = (RelativeLayout) view.findViewById(R.id.searchLayout);
        searchIcon = (ImageView) view.findViewById(R.id.searchIcon);
        searcHint = (FontableTextView) view.findViewById(R.id.searcHint);
        chosenUsers = (LinearLayout) view.findViewById(R.id.chosenUsers);
        chosenUsersLayout = (LinearLayout) view.findViewById(R.id.chosenUsersLayout);
        chosenUsersLayout.setVisibility(View.GONE);
        scroll = (HorizontalScrollView) view.findViewById(R.id.scroll);
        seperator = (View) view.findViewById(R.id.seperator);

        searchLayout.setOnClickListener(this);

        // Three columns; the span lookup below lets non-follower rows fill a whole row.
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        usersList.setLayoutManager(mLayoutManager);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Follower items take one column of three; the hint and invite rows take all
                // three.
                int type = currentAdapterList.get(position).getType();
                if (type == 0) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });

        // With no followers the search listener is never set and currentAdapterList stays empty,
        // so the call below hides the grid and search bar.
        if (followers != null) {
            if (followers.size() > 0) {
                setSearchLayout();
                copyFollowersToCurrentList(true);
            }
        }

        setPassItOn(currentAdapterList,true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments holding a "followers" list, which newInstance does not set; copying
        // it keeps picks from changing the argument list.
        followers = new ArrayList<>(getArguments().getParcelableArrayList("followers"));
        return inflater.inflate(R.layout.pass_it_on_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.searchLayout:
            {
                showHideSearch();
            }
            break;
        }
    }
}
