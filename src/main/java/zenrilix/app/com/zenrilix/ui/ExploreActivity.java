/*
 * Drives the explore screen, which shows a suggestions fragment with trending items and Facebook
 * friends, and lays a search-results fragment over it while the search field holds text. Typing
 * schedules a debounced pair of searches against two search indexes, one for users and one for
 * albums. Each search runs on its own thread, and its results reach the results fragment only if
 * its text is still the latest query for that index. SearchConnector is handed this activity as
 * its ISearchView, and the showTrendings and showFbFriends callbacks write into the suggestions
 * fragment. facebookUserStatus is set by checkFbUser and read whenever the friends list is drawn,
 * and Facebook login results reach the SDK only because onActivityResult forwards them to
 * callbackManager.
 */
package zenrilix.app.com.zenrilix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.algolia.search.saas.Client;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.facebook.CallbackManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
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
import zenrilix.app.com.zenrilix.ui.fragments.ExploreSuggestionsFragment;
import zenrilix.app.com.zenrilix.ui.fragments.SearchMainFragment;
import zenrilix.app.com.zenrilix.utils.Constants;
import zenrilix.app.com.zenrilix.utils.FacebookUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class ExploreActivity extends ZenrilixActivity implements ISearchView {

    /**
     * Values stored in facebookUserStatus and passed to the suggestions fragment along with each
     * friends list.
     */
    public static final int NEEDS_FRIENDS_PERMISSION = 0;
    public static final int NEED_TO_CONNECT_TO_FACEBOOK = 1;
    public static final int HAS_ALL_PERMISSIONS = 2;
    public static final int NO_FB_FRIENDS = 3;

    private SearchMainFragment searchFragment;
    private ExploreSuggestionsFragment suggestionsFragment;
    private CallbackManager callbackManager;
    private SearchConnector connector;
    private Client client;
    private FontableEditText search_widget;
    private ImageView backBtn;
    private ImageView search_icon;

    private LinearLayout container;

    /**
     * Holds this value until checkFbUser or one of its callbacks assigns another, and
     * showFbFriends reads whatever value is current.
     */
    private int facebookUserStatus = HAS_ALL_PERMISSIONS;
    /**
     * Set to true only after a Facebook connect started from this screen succeeds, and then handed
     * to the suggestions fragment with the friends list.
     */
    private boolean justConnected = false;

    /**
     * Volatile because the UI thread writes these and the search threads read them, so each thread
     * sees the newest query text. Each field holds the latest text for its index, and a response
     * is dropped unless its text still matches.
     */
    private volatile String albumsQueryText;
    private volatile String usersQueryText;

    private boolean shouldDoBack = false;

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private void closeActivity(){
        ZenrilixUtils.closeActivity(this, 5);
    }

    /**
     * When add is true, a new SearchMainFragment is pushed onto the back stack under its tag, and
     * when it is false the back stack is popped. The editTextWasEmpty flag pairs each add with
     * exactly one pop.
     */
    private void replaceFragment(boolean add){
        if(add)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, SearchMainFragment.newInstance(), SearchMainFragment.TAG).addToBackStack("").commit();
        else
            getSupportFragmentManager().popBackStack();
    }

    /**
     * Ensures SearchMainFragment is added only on the empty-to-non-empty step: typing "a" adds
     * it, but deleting "ab" back to "a" does not add it again.
     */
    private boolean editTextWasEmpty = true;
    /**
     * Setting empty text fires afterTextChanged, which sees length 0 and pops the results
     * fragment.
     */
    public void cleanEditText(){
        editTextWasEmpty=true;
        search_widget.setText("");
    }

    /**
     * Runs on its own thread because searchSync blocks. Each search fills its own list, so a
     * failed search still sends an empty list and the old results are wiped.
     */
    public void queryAlbums(final String text) {
        // Recorded before the thread starts, so a later call overwrites it. For example, if "ab"
        // is queried, then "abc", and the "ab" response arrives last, then "ab" does not equal
        // "abc" and that response is dropped.
        albumsQueryText = text;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Index index = client.getIndex(getResources().getString(R.string.algolia_albums));

                final ArrayList<Album> searchedAlbumsList = new ArrayList<>();

                // Only the name and id are fetched for each hit, which keeps the response small.
                Query query = new Query(text).setAttributesToRetrieve("album_name", "object_id");

                JSONObject answer = null;

                try {
                    answer = index.searchSync(query);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed search still sends an empty list, but only for the current query,
                    // so an old failure cannot wipe newer results.
                    if(text.equals(albumsQueryText))
                        sendAlbumsList(searchedAlbumsList);
                    return;
                }

                try {
                    // If parsing fails, the loop stops, and the albums read so far are still sent
                    // below.
                    JSONArray hitsArray = answer.getJSONArray("hits");

                    for (int j = 0; j < hitsArray.length(); j++) {

                        JSONObject object = hitsArray.getJSONObject(j);

                        Album album = new Album();
                        album.object_id = JsonHelper.getStringFromJsonObject(object, "object_id");
                        album.album_name = JsonHelper.getStringFromJsonObject(object, "album_name");

                        // A hit with an empty object_id is skipped, so every album that is sent
                        // has an id.
                        if(!TextUtils.isEmpty(album.object_id))
                            searchedAlbumsList.add(album);
                    }
                } catch (Exception e) {
                }

                if(text.equals(albumsQueryText))
                    sendAlbumsList(searchedAlbumsList);

            }
        }).start();

    }

    /**
     * Works like queryAlbums but uses the users index, and it also fetches profile_pic.
     */
    public void queryUsers(final String text) {
        usersQueryText = text;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Index index = client.getIndex(getResources().getString(R.string.algolia_users));

                final ArrayList<Followers> searchedUsersList = new ArrayList<>();

                Query query = new Query(text).setAttributesToRetrieve("user_name", "object_id","profile_pic");

                JSONObject answer = null;

                try {
                    answer = index.searchSync(query);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(text.equals(usersQueryText))
                        sendUsersList(searchedUsersList);
                    return;
                }

                try {
                    JSONArray hitsArray = answer.getJSONArray("hits");

                    for (int j = 0; j < hitsArray.length(); j++) {

                        JSONObject object = hitsArray.getJSONObject(j);

                        Followers follower = new Followers();
                        follower.object_id = JsonHelper.getStringFromJsonObject(object, "object_id");
                        follower.profile_pic = JsonHelper.getStringFromJsonObject(object, "profile_pic");
                        follower.user_name = JsonHelper.getStringFromJsonObject(object, "user_name");

                        // Unlike the albums loop, this adds every hit, including those with an
                        // empty object_id.
                        searchedUsersList.add(follower);
                    }
                } catch (Exception e) {
                }

                if(text.equals(usersQueryText))
                    sendUsersList(searchedUsersList);

            }
        }).start();

    }

    /**
     * The results fragment is absent once the text has been cleared, so a response that arrives
     * after clearing is silently dropped.
     */
    private void sendAlbumsList(ArrayList<Album> albums){
        if(getSupportFragmentManager().findFragmentByTag(SearchMainFragment.TAG) != null){
            ((SearchMainFragment)getSupportFragmentManager().findFragmentByTag(SearchMainFragment.TAG)).updateAlbumsList(albums);
        }
    }

    private void sendUsersList(ArrayList<Followers> users){
        if(getSupportFragmentManager().findFragmentByTag(SearchMainFragment.TAG) != null){
            ((SearchMainFragment)getSupportFragmentManager().findFragmentByTag(SearchMainFragment.TAG)).updateUsersList(users);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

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
                // Debounce: each change cancels the pending search and posts a new one 350 ms
                // later. For example, typing "c", "ca" and "cat" less than 350 ms apart sends a
                // single pair of queries for "cat".
                if(search_widget.getText().length() > 0){

                    if(runnable != null){
                        handler.removeCallbacks(runnable);
                    }

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The text is checked again when the runnable fires, because clearing
                            // the field does not cancel a posted runnable. The text is read at
                            // this moment and lowercased.
                            if(search_widget.getText().length() > 0) {
                                queryUsers(search_widget.getText().toString().toLowerCase());
                                queryAlbums(search_widget.getText().toString().toLowerCase());
                            }
                        }
                    };

                    handler.postDelayed(runnable, 350);

                }

                // Adds or pops the results fragment. Length checks go by the whole text, so
                // pasting several characters into an empty field also adds it.
                if(search_widget.getText().length() > 0){
                    if(editTextWasEmpty){
                        editTextWasEmpty = false;
                        replaceFragment(true);
                    }
                }else if(search_widget.getText().length() == 0){
                    editTextWasEmpty = true;
                    replaceFragment(false);
                }

            }
        });

        // Any editor action, such as the IME search key, only hides the keyboard, and the action
        // is consumed.
        search_widget.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ZenrilixUtils.hideKeyboard(ExploreActivity.this);
                return true;
            }
        });
    }

    @Override
    public void showFbFriends(ArrayList<SearchItem> fbList) {
        // A null list is treated as empty, so the no-friends path below handles it.
        final ArrayList<SearchItem> fbListFinal = fbList != null ? fbList : new ArrayList<SearchItem>();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                boolean hasFbFriends = true;

                /* no friends were found, so show the no-friends item instead */
                if(fbListFinal.size() <= 0){
                    hasFbFriends = false;
                    SearchItem item = new SearchItem(6);
                    fbListFinal.add(item);
                }

                // hasFbFriends is false exactly when the list holds only the placeholder item.
                suggestionsFragment.setFbList(fbListFinal, justConnected, facebookUserStatus, hasFbFriends);
            }
        });

    }

    @Override
    public void showTrendings(ArrayList<FeedItem> trendingsList) {
        suggestionsFragment.setTrendings(trendingsList);
    }

    public void connectWithFacebook(){

        // On success, the status is checked again, which may fetch mutual friends now that the
        // user is connected. On failure, the error message is shown in a Snackbar anchored to
        // container.
        FacebookUtils.connectUserToFacebook(true, callbackManager, this, new AddFacebookAccountToZenrilixCallback() {
            @Override
            public void done() {

                justConnected = true;

                checkFbUser();

                ZenrilixApplication.analytics.fbLoginFromSearch();
            }

            @Override
            public void error(String errorMessage) {
                Snackbar.make(container, errorMessage, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a one-item list for the two statuses that have no friends to show, and posts it to
     * the UI thread because it can be called from Facebook callbacks. With HAS_ALL_PERMISSIONS it
     * does nothing, since the connector supplies the list.
     */
    private void setFacebookItem(){

        final ArrayList<SearchItem> fbList = new ArrayList<>();

        if(facebookUserStatus == NEED_TO_CONNECT_TO_FACEBOOK ){
            fbList.add(new SearchItem(3));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(suggestionsFragment!= null)
                        suggestionsFragment.setFbList(fbList, false, facebookUserStatus, false);
                }
            });

        } else if(facebookUserStatus == NO_FB_FRIENDS){
            fbList.add(new SearchItem(6));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    suggestionsFragment.setFbList(fbList, justConnected, facebookUserStatus, false);
                }
            });

        }
    }

    /**
     * A connected user with friends permission gets the mutual friends' ids passed to the
     * connector. A connected user without that permission, like a user who is not connected, gets
     * the connect item, which asks for it.
     */
    public void checkFbUser(){
        if (FacebookUtils.isUserConnectedWIthFacebook()) {

            /* if the user is connected to facebook we should check if we have the necessary permissions */

            if (FacebookUtils.checkForFriendsPermission()) {

                FacebookUtils.getMutualFriends(new MutualFriendsCallback() {
                    @Override
                    public void listOfFriends(ArrayList<String> ids) {

                        // Friends were found, so their ids go to the connector, which looks up the
                        // matching users.
                        facebookUserStatus = HAS_ALL_PERMISSIONS;
                        connector.getFbUsers(ids);

                    }

                    @Override
                    public void noFriends() {
                        // The user is connected and the permission is granted, but the list of
                        // mutual friends is empty.
                        facebookUserStatus = NO_FB_FRIENDS;
                        setFacebookItem();
                    }
                });

            } else {
                facebookUserStatus = NEED_TO_CONNECT_TO_FACEBOOK;
                setFacebookItem();
            }

        } else {
            /* the user is not connected to facebook at all so we should show the connect item */
            facebookUserStatus = NEED_TO_CONNECT_TO_FACEBOOK;

            setFacebookItem();
        }

    }

    @Override
    public void onBackPressed() {

        // The first back press with text clears the search and pops the results fragment, and a
        // back press with empty text closes the screen. super is not called.
        if(search_widget.getText().length() > 0)
            cleanEditText();
        else
            closeActivity();
    }

    /**
     * Fetches the newest explore update time and saves it to preferences. Nothing here waits for
     * this to finish.
     */
    private void dealWithExploreDate(){
        FirebaseUtils.getNewestExploreUpdate(new LongListener() {
            @Override
            public void done(long date) {
                PreferencesUtils.saveLastExploreUpdateDate(date);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        // Must exist before connectWithFacebook uses it and before onActivityResult forwards to
        // it.
        callbackManager = CallbackManager.Factory.create();

        // Created before the connector starts loading, because its callbacks write into this
        // fragment. A recreated screen keeps the one that was restored.
        suggestionsFragment = (ExploreSuggestionsFragment) getSupportFragmentManager().findFragmentByTag(ExploreSuggestionsFragment.TAG);
        if (suggestionsFragment == null)
            suggestionsFragment = (ExploreSuggestionsFragment) ExploreSuggestionsFragment.newInstance();

        // A single search client is shared by both query threads, and each thread obtains its own
        // Index from it.
        client = new Client(Constants.getAlgoliaAppId(), Constants.getAlgoliaApiKey());

        backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        container = (LinearLayout) findViewById(R.id.container);

        search_widget = (FontableEditText) findViewById(R.id.search_widget);

        search_icon = (ImageView) findViewById(R.id.search_icon);

        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_widget.requestFocus();
                ZenrilixUtils.showKeyboard(ExploreActivity.this);
            }
        });

        handleSearch();

        // Created after the views and the text listener are set up, and trending items are
        // requested at once.
        connector = new SearchConnector(this);
        connector.getTrending();

        // The fragment is added only when it was not restored, which prevents a second copy
        // stacking after recreation.
        if (!suggestionsFragment.isAdded())
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, suggestionsFragment, ExploreSuggestionsFragment.TAG).commit();

        dealWithExploreDate();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK completes its login flow from here, which leads to the done or error
        // callbacks in connectWithFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
