/*
 * Builds the explore suggestions screen: it inflates the suggestions layout, caches its views in
 * onViewCreated, and then asks the host ExploreActivity to check the fb user. The host later
 * pushes data in through setTrendings, which fills a vertical album list, and setFbList, which
 * fills a horizontal user list and picks which section header to show. Both setters write to the
 * cached view fields, so they need onViewCreated to have run first. Each setter does nothing once
 * the fragment is detached from its activity.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.AlbumListAdapter;
import zenrilix.app.com.zenrilix.adapters.ExploreAdapter;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.ZenrilixCategory;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.SearchItem;
import zenrilix.app.com.zenrilix.listeneres.AlbumListInterface;
import zenrilix.app.com.zenrilix.ui.ExploreActivity;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class ExploreSuggestionsFragment extends Fragment {
    public static final String TAG = "ExploreSuggestionsFragment";

    private RecyclerView fbUsersList;
    private FontableTextView trendingSection;
    private ProgressBar fbLoadingDialog;
    private FontableTextView fbUserSection;
    private LinearLayout facebookFriendsLayout;
    private RelativeLayout fbUserSectionConnected;
    private RecyclerView trendings;

    @Override
    public void onStart() {
        super.onStart();
    }

    public static Fragment newInstance() {

        return new ExploreSuggestionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check runs only when the host is an ExploreActivity. Because onActivityCreated comes
        // after onViewCreated, any setter the host calls back into already finds the view fields
        // assigned.
        if((getActivity() != null) && (getActivity() instanceof ExploreActivity)){
            ExploreActivity exploreActivity = (ExploreActivity) getActivity();
            exploreActivity.checkFbUser();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups fill the fields that setTrendings, setFbList and manageFbSection use.
        // Calling any of them before this point would dereference null.
        fbUsersList = (RecyclerView) view.findViewById(R.id.fbUsersList);
        trendingSection = (FontableTextView) view.findViewById(R.id.trendingSection);
        fbLoadingDialog = (ProgressBar) view.findViewById(R.id.fbLoadingDialog);
        fbUserSection = (FontableTextView) view.findViewById(R.id.fbUserSection);
        facebookFriendsLayout = (LinearLayout) view.findViewById(R.id.facebookFriendsLayout);
        fbUserSectionConnected = (RelativeLayout) view.findViewById(R.id.fbUserSectionConnected);
        trendings = (RecyclerView) view.findViewById(R.id.trendings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.suggestions_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    /**
     * Shows the trending section with a vertical layout and takes its title from the remote config
     * key "explore_title". A click on a row wraps that item's album in a new Posts object and
     * opens the album screen with "explore" as the source.
     */
    public void setTrendings(ArrayList<FeedItem> items){
        if(getActivity() != null){
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            trendings.setLayoutManager(layoutManager);
            trendingSection.setVisibility(View.VISIBLE);
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            trendingSection.setText(mFirebaseRemoteConfig.getString("explore_title"));
            AlbumListAdapter albumListAdapter = new AlbumListAdapter(getActivity(), TAG, items,
                    new AlbumListInterface() {
                        @Override
                        public void onItemClick(int pos, FeedItem item) {
                            // Only the album field of Posts is filled. The remaining arguments to
                            // callAlbumActivity are passed as zeros and empty strings.
                            Album album = item.getAlbumUpdate().album;
                            Posts posts = new Posts();
                            posts.album = album;
                            // The click can arrive after the fragment is detached, so the activity
                            // is checked again here rather than relying on the check made when the
                            // list was built.
                            if(getActivity() != null){
                                ZenrilixUtils.callAlbumActivity(posts, getActivity(),
                                        0, "explore",
                                        "", 0,
                                        "", "");
                            }
                        }

                        @Override
                        public void nextPage() {

                        }
                    });
            trendings.setAdapter(albumListAdapter);
        }

    }

    /**
     * Exactly one of the two fb headers ends up visible. When isExplore is true, the connected
     * header is shown and the plain one hidden; when it is false, the reverse.
     */
    private void manageFbSection(boolean isExplore){
        if (isExplore) {
            fbUserSectionConnected.setVisibility(View.VISIBLE);
            fbUserSection.setVisibility(View.GONE);
        } else {
            fbUserSectionConnected.setVisibility(View.GONE);
            fbUserSection.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Picks the header from the first item's type. Type 3 only hides fbUserSection and leaves
     * fbUserSectionConnected as it was. Type 6, any other type, or a null or empty list goes to
     * manageFbSection. For example, a first item of type 6 with isExplore false hides the
     * connected header and shows the plain one.
     */
    public void setFbList(ArrayList<SearchItem> mfUsersArrayList, boolean isExplore, int visibility, boolean isLoggedIn) {
        if (getActivity() != null) {
            facebookFriendsLayout.setVisibility(View.VISIBLE);
            // The first item's type decides how the facebook section header is shown
            if ((mfUsersArrayList != null && mfUsersArrayList.size() > 0) && (mfUsersArrayList.get(0).getType() == 3 || mfUsersArrayList.get(0).getType() == 6)) {
                if (mfUsersArrayList.get(0).getType() == 3) {
                    if (fbUserSection != null) {
                        fbUserSection.setVisibility(View.GONE);
                    }
                } else {
                    manageFbSection(isExplore);
                }
            } else {
                manageFbSection(isExplore);
            }
            // The spinner is hidden whether or not the list has any entries.
            fbLoadingDialog.setVisibility(View.GONE);
            // The horizontal list is rebuilt only for a non-empty list. With a null or empty list,
            // fbUsersList keeps whatever adapter and visibility it already had.
            if ((fbUsersList != null) && (mfUsersArrayList != null) && (mfUsersArrayList.size()) > 0) {
                fbUsersList.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                fbUsersList.setLayoutManager(layoutManager);
                if (getActivity() != null) {
                    ExploreAdapter adapter = new ExploreAdapter(getActivity(), mfUsersArrayList, TAG);
                    // The host's callback manager is handed to the adapter only when the host has
                    // one.
                    if (((ExploreActivity)getActivity()).getCallbackManager() != null) {
                        adapter.setCallbackManager(((ExploreActivity)getActivity()).getCallbackManager());
                    }
                    fbUsersList.setAdapter(adapter);

                }

                if (isLoggedIn) {
                    facebookFriendsLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Pairs each name in zenrilix_categories with the drawable at the same index in
     * zenrilix_categories_drawable. For example, the name at index 2 gets the resource id at index
     * 2, so the two arrays must list their entries in the same order. The icon stays null when the
     * fragment is detached.
     */
    private ArrayList<ZenrilixCategory> getCategories(){
        ArrayList<ZenrilixCategory> categories = new ArrayList<ZenrilixCategory>();
        String[] categoriesStr = getResources().getStringArray(R.array.zenrilix_categories);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.zenrilix_categories_drawable);
        int count = 0;
        for(String str: categoriesStr){
            Drawable drawable = null;
            if(getActivity() != null){
                drawable = ContextCompat.getDrawable(getActivity(), typedArray.getResourceId(count, -1));
            }

            ZenrilixCategory category = new ZenrilixCategory();
            category.categoryname = str;
            category.icon = drawable;
            categories.add(category);
            count++;
        }
        // Releases the TypedArray once every index has been read. It must not be read after this
        // call.
        typedArray.recycle();
        return categories;
    }

    private void setCategoriesLayout(){
    }
}
