/*
 * Hosts a two-tab pager in which both pages are SearchResultsFragment, users at position 0 and
 * albums at position 1, each told its role through the "fragment_extra" argument. A caller passes
 * search results to updateUsersList or updateAlbumsList, which route them to the page at that
 * position. Before onViewCreated has built the pager adapter, both update calls do nothing.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.ViewPagerAdapter;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Followers;

public class SearchMainFragment extends Fragment {

    public static final String TAG = "SearchMainFragment";
    ///views
    private ViewPager viewPager;
    private TabLayout tabs;

    ///view pager
    private ViewPagerAdapter pagerAdapter;

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * @return an instance of {@link SearchMainFragment}
     */
    public static SearchMainFragment newInstance() {
        SearchMainFragment fragment = new SearchMainFragment();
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
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        setViewPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_main_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends album results to the page at position 1, which setViewPager fills with the albums
     * fragment; the positions depend on the order the pages are added.
     */
    public void updateAlbumsList(ArrayList<Album> albums)
    {
        if(pagerAdapter != null && pagerAdapter.getItem(1) != null)
        {
            SearchResultsFragment searchResultsFragment = (SearchResultsFragment) pagerAdapter.getItem(1);
            if (searchResultsFragment != null) {
                searchResultsFragment.setAlbums(albums);
            }
        }
    }

    /**
     * Sends user results to the page at position 0, the users fragment added first in
     * setViewPager.
     */
    public void updateUsersList(ArrayList<Followers> users)
    {
        if(pagerAdapter != null && pagerAdapter.getItem(0) != null)
        {
            SearchResultsFragment searchResultsFragment = (SearchResultsFragment) pagerAdapter.getItem(0);
            if (searchResultsFragment != null) {
                searchResultsFragment.setUsers(users);
            }
        }
    }

    private void setViewPager()
    {
        // Child fragment manager, because the pages are nested inside this fragment.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(),true);

        ///Users list
        Fragment usersSearchFragment = SearchResultsFragment.newInstance();
        Bundle usersBundle = new Bundle();
        // The "fragment_extra" key is what SearchResultsFragment reads in onViewCreated to learn
        // its role.
        usersBundle.putString("fragment_extra",SearchResultsFragment.USERS_TAG);
        usersSearchFragment.setArguments(usersBundle);
        pagerAdapter.addFragment(usersSearchFragment, SearchResultsFragment.USERS_TAG);

        ///Albums list
        Fragment albumsFragment = SearchResultsFragment.newInstance();
        Bundle usersAlbums = new Bundle();
        usersAlbums.putString("fragment_extra",SearchResultsFragment.ALBUMS_TAG);
        albumsFragment.setArguments(usersAlbums);
        pagerAdapter.addFragment(albumsFragment, SearchResultsFragment.ALBUMS_TAG);

        // Tab titles come from the names given to addFragment, here the USERS and ALBUMS tags.
        tabs.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
    }
}
