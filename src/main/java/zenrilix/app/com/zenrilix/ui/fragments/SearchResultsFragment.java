/*
 * One class serves as both the users and the albums tab of the search pager and shows results in a
 * vertical list. The parent calls setUsers or setAlbums; each hops to the UI thread, skips the
 * work if the views are not yet created, hides the loading spinner and either binds a new adapter
 * or shows an empty screen. Before binding, a "powered_by_algolia" marker entry is inserted at the
 * top of a non-empty list unless the list already starts with one, and the caller's list is
 * changed in place.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.SearchAlbumsAdapter;
import zenrilix.app.com.zenrilix.adapters.UsersSearchAdapter;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.utils.EmptyScreensUtils;

public class SearchResultsFragment extends Fragment {

    public static final String USERS_TAG = "USERS";
    public static final String ALBUMS_TAG = "ALBUMS";

    private RecyclerView searchResults;

    private RelativeLayout emptyLayout;

    /**
     * Set from the "fragment_extra" argument in onViewCreated to USERS_TAG or ALBUMS_TAG; until
     * then it is an empty string.
     */
    private String currentTag = "";

    private ProgressBar loading;

    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * @return an instance of {@link SearchResultsFragment}
     */
    public static Fragment newInstance() {
        Fragment fragment = new SearchResultsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchResults = (RecyclerView) view.findViewById(R.id.searchResults);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyLayout);
        // Needs arguments with "fragment_extra", which SearchMainFragment sets and newInstance
        // does not.
        currentTag = getArguments().getString("fragment_extra");
        loading = (ProgressBar) view.findViewById(R.id.loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void setAlbums(final ArrayList<Album> albums)
    {
        if(getActivity() != null) {
            // Results may arrive off the main thread, so the work is posted to the UI thread;
            // runOnUiThread runs it at once when already on that thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Results that arrive before onViewCreated has found the list view are
                    // dropped.
                    if(searchResults != null)
                    {
                        setAlbumsAdapter(albums);
                    }
                }
            });
        }
    }

    public void setUsers(final ArrayList<Followers> usersList)
    {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(searchResults != null) {
                        setUsersAdapter(usersList);
                    }
                }
            });
        }
    }

    /**
     * Reads albums.size() first, so albums must not be null here.
     */
    private void setAlbumsAdapter(ArrayList<Album> albums)
    {
        if(getActivity() != null) {
            emptyLayout.setVisibility(View.GONE);
            searchResults.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);

            if (albums.size() > 0) {
                ///create layout manager
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                searchResults.setLayoutManager(linearLayoutManager);

                if(albums != null && albums.size() > 0) {
                    // The check keeps a list passed in again from gaining a second marker; the
                    // marker is added to the caller's list itself.
                    if (!albums.get(0).album_name.equals("powered_by_algolia")) {
                        Album powerAlboum =new Album("powered_by_algolia","");
                        albums.add(0,powerAlboum);
                    }
                }

                SearchAlbumsAdapter adapter = new SearchAlbumsAdapter(getActivity(), BestAlbumsFragment.TAG, albums);
                searchResults.setAdapter(adapter);
            } else {
                searchResults.setVisibility(View.GONE);
                // No albums: the list is hidden and EmptyScreensUtils draws screen 9 into
                // emptyLayout.
                EmptyScreensUtils emptyScreensUtils = new EmptyScreensUtils(emptyLayout, 9, getActivity());
                emptyScreensUtils.setScreen();
            }
        }
    }

    private void setUsersAdapter(ArrayList<Followers> usersList)
    {
        if(getActivity() != null) {
            emptyLayout.setVisibility(View.GONE);
            searchResults.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);

            if (usersList != null && usersList.size() > 0) {

                ///add the header item only when the list doesn't start with it yet
                if(!TextUtils.isEmpty(usersList.get(0).user_name)) {
                    if (!usersList.get(0).user_name.equals("powered_by_algolia")) {
                        // The marker user has an empty photo, 0 and an empty object_id besides its
                        // special name.
                        Followers followers = new Followers("powered_by_algolia","", 0L);
                        followers.object_id = "";
                        usersList.add(0,followers);
                    }
                }

                ///create layout manager
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                searchResults.setLayoutManager(linearLayoutManager);

                // Item clicks and next-page requests are given to empty handlers, so this list
                // does no paging and reacts to no taps here.
                UsersSearchAdapter adapter = new UsersSearchAdapter(getActivity(), usersList, new CommonAdapterInterface() {
                    @Override
                    public void onItemClick(int position) {
                    }

                    @Override
                    public void nextPage() {
                    }
                }, USERS_TAG);
                searchResults.setAdapter(adapter);
            } else {
                searchResults.setVisibility(View.GONE);
                // No users: the list is hidden and EmptyScreensUtils draws screen 8 into
                // emptyLayout.
                EmptyScreensUtils emptyScreensUtils = new EmptyScreensUtils(emptyLayout, 8, getActivity());
                emptyScreensUtils.setScreen();
            }
        }
    }
}
