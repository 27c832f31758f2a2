/*
 * Runs the Explore screen's search box and the Facebook friend suggestions beneath it. Typing is
 * debounced on the main-thread handler, then user and album queries run against the Algolia client
 * on their own threads, and their results go to a SearchMainFragment stacked over an
 * ExploreSuggestionsFragment in the child container. The Facebook list takes its shape from
 * facebookUserStatus, which checkFbUser and the connect flow set. onViewCreated creates the views,
 * client and connector that the search, Facebook and back methods use, so it must run before any
 * of them.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.algolia.search.saas.Client;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.database.JsonHelper;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.SearchItem;
import zenrilix.app.com.zenrilix.listeneres.AddFacebookAccountToZenrilixCallback;
import zenrilix.app.com.zenrilix.listeneres.LongListener;
import zenrilix.app.com.zenrilix.login.MutualFriendsCallback;
import zenrilix.app.com.zenrilix.search.ISearchView;
import zenrilix.app.com.zenrilix.search.SearchConnector;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.utils.Constants;
import zenrilix.app.com.zenrilix.utils.FacebookUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class NewExploreFragment extends Fragment implements ISearchView{

    /* Facebook User Status */
    public static final int NEEDS_FRIENDS_PERMISSION = 0;
    /**
     * Values for facebookUserStatus. The code here only moves the status to
     * NEED_TO_CONNECT_TO_FACEBOOK or NO_FB_FRIENDS, and the value is passed on to the suggestions
     * fragment as is.
     */
    public static final int NEED_TO_CONNECT_TO_FACEBOOK = 1;
    public static final int HAS_ALL_PERMISSIONS = 2;
    public static final int NO_FB_FRIENDS = 3;


    public static final String TAG = "NewExploreFragment";

    private FontableEditText search_widget;
    private ImageView search_icon;

    /**
     * Created in the constructor, so the handler binds to the Looper of the thread that builds the
     * fragment, and debounced searches run on that thread.
     */
    private Handler handler;
    /**
     * The pending debounced search. It is replaced on every non-empty edit so that only one is
     * ever queued.
     */
    private Runnable runnable;
    private Client client;
    private LinearLayout container;

    private SearchConnector connector;

    private ExploreSuggestionsFragment suggestionsFragment;

    private SearchMainFragment searchFragment;

    private int facebookUserStatus = HAS_ALL_PERMISSIONS;
    /**
     * Becomes true after a successful connect from this screen and stays true for this instance.
     * It tells the suggestions fragment that the user has just connected.
     */
    private boolean justConnected  = false;

    /**
     * Volatile because the UI thread writes these fields and the search threads read them to
     * decide whether their results are still current.
     */
    private volatile String albumsQueryText;
    private volatile String usersQueryText;

    private boolean shouldDoBack           = false;
    /**
     * True while no results fragment has been added for the current text. It starts true because
     * the box starts empty.
     */
    private boolean editTextWasEmpty       = true;

    public NewExploreFragment(){
        handler = new Handler();
    }

    public static NewExploreFragment newInstance(Bundle args){
        NewExploreFragment searchActivity = new NewExploreFragment();
        searchActivity.setArguments(args);
        return searchActivity;
    }

    /**
     * Adding puts a back stack entry over the suggestions fragment, and popping removes only that
     * entry. Because editTextWasEmpty gates the add, each non-empty stretch of text stacks at most
     * one results fragment.
     */
    private void replaceFragment(boolean shouldAdd){
        if(shouldAdd){
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container,SearchMainFragment.newInstance(),SearchMainFragment.TAG).addToBackStack("").commit();
        }else{
            getChildFragmentManager().popBackStack();
        }
    }

    /**
     * Clearing the text fires the watcher in handleSearch, and the watcher pops the results
     * fragment.
     */
    public void cleanEditText(){
        editTextWasEmpty = true;
        search_widget.setText("");
    }

    /**
     * The blocking searchSync call runs on a new thread for each query, and only the newest query
     * sends its list. When the search throws, an empty list is still sent, so the results show
     * nothing rather than stale hits.
     */
    public void queryAlbums(final String query){
        // The latest query is recorded before the thread starts. For example, type "ab" and then
        // "abc": the field becomes "abc", and when the late "ab" thread finishes it sees a
        // mismatch and delivers nothing.
        albumsQueryText = query;
        // The resource is read here on the calling thread, while the fragment is attached, rather
        // than inside the worker.
        final String albums = getResources().getString(R.string.algolia_albums);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Index index = client.getIndex(albums);

                final ArrayList<Album> searchedAlbumsList = new ArrayList<>();

                JSONObject object = null;

                // The request asks only for the two attributes that are copied into Album below.
                Query search_query = new Query(query).setAttributesToRetrieve("album_name","object_id");

                try {
                    object = index.searchSync(search_query);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(query.equals(albumsQueryText))
                        sendAlbumsList(searchedAlbumsList);
                    return;
                }

                // A malformed hit aborts the loop silently. Albums parsed before it are still
                // delivered.
                try {
                    JSONArray array = object.getJSONArray("hits");

                    for(int i = 0;i<array.length();i++){
                        JSONObject aux = array.getJSONObject(i);
                        Album album = new Album();
                        album.object_id = JsonHelper.getStringFromJsonObject(aux, "object_id");
                        album.album_name = JsonHelper.getStringFromJsonObject(aux, "album_name");
                        // Hits without an object_id are dropped.
                        if(!TextUtils.isEmpty(album.object_id)) searchedAlbumsList.add(album);
                    }
                } catch (Exception e) {
                }

                if(query.equals(albumsQueryText))
                    sendAlbumsList(searchedAlbumsList);
            }
        }).start();
    }


    /**
     * Mirrors queryAlbums but keeps its own latest-query field, so a newer album query never
     * cancels a user result, or the other way round.
     */
    public void queryUsers(final String query){
        usersQueryText = query;
        final String users = getResources().getString(R.string.algolia_users);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Index index = client.getIndex(users);

                final ArrayList<Followers> searchedUsersList = new ArrayList<>();

                JSONObject object = null;

                // Requests only the name, id and picture copied into Followers.
                Query search_query = new Query(query).setAttributesToRetrieve("user_name","object_id","profile_pic");

                try {
                    object = index.searchSync(search_query);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(query.equals(usersQueryText))
                        sendUsersList(searchedUsersList);
                    return;
                }

                try {
                    JSONArray array = object.getJSONArray("hits");

                    for(int i = 0;i<array.length();i++){
                        JSONObject aux = array.getJSONObject(i);
                        Followers follower = new Followers();
                        follower.object_id   = JsonHelper.getStringFromJsonObject(aux, "object_id");
                        follower.profile_pic = JsonHelper.getStringFromJsonObject(aux, "profile_pic");
                        follower.user_name   = JsonHelper.getStringFromJsonObject(aux, "user_name");
                        // Only hits that NullUtils.checkIfFollowerAlright accepts are listed.
                        if(NullUtils.checkIfFollowerAlright(follower)){
                            searchedUsersList.add(follower);
                        }
                    }
                } catch (Exception e) {
                }

                if(query.equals(usersQueryText))
                    sendUsersList(searchedUsersList);
            }
        }).start();
    }

    /**
     * This is called from the search thread. Results are dropped when this fragment has left its
     * screen or no SearchMainFragment is attached, for example after the text was cleared.
     */
    private void sendAlbumsList(ArrayList<Album> list){
        if(isAdded() && getChildFragmentManager().findFragmentByTag(SearchMainFragment.TAG)!=null)
            ((SearchMainFragment)getChildFragmentManager().findFragmentByTag(SearchMainFragment.TAG)).updateAlbumsList(list);
    }

    /**
     * Same guard as sendAlbumsList, for the users half of the results.
     */
    private void sendUsersList(ArrayList<Followers> list){
        if(isAdded() && getChildFragmentManager().findFragmentByTag(SearchMainFragment.TAG)!=null)
            ((SearchMainFragment)getChildFragmentManager().findFragmentByTag(SearchMainFragment.TAG)).updateUsersList(list);
    }

    private void handleSearch(){
        search_widget.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The debounce runs only when there is text. Clearing the box leaves any pending
                // search queued, and the recheck inside it makes that search a no-op.
                if(search_widget.getText().length()>0){
                    if(runnable!=null){
                        handler.removeCallbacks(runnable);
                    }

                    // Debounce: run the search only after typing pauses.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The text may have been cleared during the delay, so its length is
                            // checked again before querying.
                            if(search_widget.getText().length()>0) {
                                // Both queries get the same lowercased text, read once at fire
                                // time rather than at keystroke time.
                                queryUsers(search_widget.getText().toString().toLowerCase());
                                queryAlbums(search_widget.getText().toString().toLowerCase());
                            }
                        }
                    };

                    // Edits at 0, 100 and 200 ms each cancel the previous search, so a single
                    // search starts at about 550 ms using the text as it is then.
                    handler.postDelayed(runnable, 350);
                }

                // Show the results fragment on the first input and remove it when the text is cleared.
                if(search_widget.getText().length()>0 && editTextWasEmpty == true){
                    editTextWasEmpty = false;
                    replaceFragment(true);
                }else if(search_widget.getText().length()==0){
                    editTextWasEmpty = true;
                    replaceFragment(false);
                }
            }
        });

        search_widget.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action just hides the keyboard and is consumed. Searching is already
                // driven by the text watcher.
                if(getActivity()!=null)
                    ZenrilixUtils.hideKeyboard(getActivity());
                return true;
            }
        });
    }


    @Override
    public void showTrendings(ArrayList<FeedItem> trendings) {

    }

    @Override
    public void showFbFriends(ArrayList<SearchItem> fbList) {
        // A null list is treated as empty.
        final ArrayList<SearchItem> users = fbList != null ? fbList : new ArrayList<SearchItem>();
        if(getActivity()!=null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean hasFriends = false;
                    // An empty list is replaced by a single SearchItem(6) entry, the same item
                    // setFacebookItem uses for NO_FB_FRIENDS, and is reported with hasFriends
                    // false.
                    if(users!=null && users.size()>0) hasFriends=true;
                    else{
                        SearchItem item = new SearchItem(6);
                        users.add(item);
                    }
                    suggestionsFragment.setFbList(users, justConnected, facebookUserStatus, hasFriends);
                }
            });
    }

    public void connectWithFacebook(){
        if(getActivity()!=null)
            FacebookUtils.connectUserToFacebook(true, ((MainActivity) getActivity()).getCallbackManager(), getActivity(), new AddFacebookAccountToZenrilixCallback() {
                @Override
                public void done() {
                    // On success the status is checked again, so the suggestions move from the
                    // connect prompt to the friends flow.
                    justConnected = true;
                    checkFbUser();
                    ZenrilixApplication.analytics.fbLoginFromSearch();
                }

                @Override
                public void error(String err) {
                    // Login errors appear as a long Snackbar anchored on the container layout.
                    Snackbar.make(container, err, Snackbar.LENGTH_LONG).show();
                }
            });
    }

    private void closeActivity(){

    }

    /**
     * Builds a one-item list for the two statuses that have a placeholder. Any other status posts
     * nothing.
     */
    private void setFacebookItem(){

        final ArrayList<SearchItem> fbList = new ArrayList<>();

        // This branch skips the update if the suggestions fragment is null. The NO_FB_FRIENDS
        // branch below calls it without that check.
        if(facebookUserStatus == NEED_TO_CONNECT_TO_FACEBOOK){
            SearchItem item = new SearchItem(3);
            fbList.add(item);
            if(getActivity()!=null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(suggestionsFragment != null)
                            suggestionsFragment.setFbList(fbList, false, facebookUserStatus, false);
                    }
                });
        }else if(facebookUserStatus == NO_FB_FRIENDS){
            SearchItem item = new SearchItem(6);
            fbList.add(item);
            if(getActivity()!=null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        suggestionsFragment.setFbList(fbList, justConnected, facebookUserStatus, false);
                    }
                });
        }
    }

    /**
     * This needs the connector from onViewCreated. When the user is connected but lacks the
     * friends permission, neither branch runs and the status is left unchanged.
     */
    public void checkFbUser(){
        if(!FacebookUtils.isUserConnectedWIthFacebook()){
            facebookUserStatus = NEED_TO_CONNECT_TO_FACEBOOK;
            setFacebookItem();
        }else if(FacebookUtils.checkForFriendsPermission()){
            FacebookUtils.getMutualFriends(new MutualFriendsCallback() {
                @Override
                public void listOfFriends(ArrayList<String> users) {
                    // The mutual friend ids go to the connector, which was built with this
                    // fragment as its ISearchView.
                    connector.getFbUsers(users);
                }

                @Override
                public void noFriends() {
                    facebookUserStatus = NO_FB_FRIENDS;
                    setFacebookItem();
                }
            });
        }
    }

    public void onBackPressed() {
        // When there is text, back clears it, which also pops the results. Otherwise closeActivity
        // runs, and its body is empty.
        if(search_widget.getText().length()>0){
            cleanEditText();
        }else{
            closeActivity();
        }
    }


    private void dealWithExploreDate(){
        FirebaseUtils.getNewestExploreUpdate(new LongListener() {
            @Override
            public void done(long date) {
                // Saves the newest explore update time that Firebase reports into preferences.
                PreferencesUtils.saveLastExploreUpdateDate(date);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_activity,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Reuses a suggestions fragment the child manager restored, for example after a
        // configuration change, before creating a new one.
        suggestionsFragment = (ExploreSuggestionsFragment) getChildFragmentManager().findFragmentByTag(ExploreSuggestionsFragment.TAG);
        if (suggestionsFragment == null)
            suggestionsFragment = (ExploreSuggestionsFragment) ExploreSuggestionsFragment.newInstance();

        // A new Algolia client is built each time the view is created. The query threads read it
        // through the field.
        client = new Client(Constants.getAlgoliaAppId(), Constants.getAlgoliaApiKey());

        container       = (LinearLayout)rootView.findViewById(R.id.container);
        search_widget   = (FontableEditText)rootView.findViewById(R.id.search_widget);
        search_icon     = (ImageView)rootView.findViewById(R.id.search_icon);

        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_widget.requestFocus();
                if(getActivity()!=null)
                    ZenrilixUtils.showKeyboard(getActivity());
            }
        });

        // The watcher is registered only after search_widget has been found, since it reads the
        // widget on every edit.
        handleSearch();

        // The connector gets this fragment as its view, and checkFbUser uses it to load friend
        // details.
        connector = new SearchConnector(this);

        // The suggestions fragment is added without a back stack entry, so popping the results
        // reveals it and it is never popped itself. A restored one is kept.
        if (!suggestionsFragment.isAdded())
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container,suggestionsFragment,ExploreSuggestionsFragment.TAG).commit();

        dealWithExploreDate();
    }

    /**
     * A search still waiting out its debounce would start after the view is gone, so it is
     * dropped. The new view's typing starts its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(runnable);
    }
}
