/*
 * Shows the user's notifications and, when given a push payload bundle, opens the post that
 * payload describes. onViewCreated creates a NotificationsConnector with this fragment as its
 * INotificationsView, requests notifications and attaches an adapter built on notificationsList.
 * Results come back through showNotifications, which appends to that same list instance and
 * redraws. refreshNotifications sets isRefresh, so the next non-empty result replaces the list
 * instead of extending it. getBundle needs an attached activity; if called earlier, it parks the
 * bundle in bundleToRun and onAttach replays it.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.NotificationsAdapter;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Notification;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.fireBase.NotificationUtils;
import zenrilix.app.com.zenrilix.notifications.INotificationsView;
import zenrilix.app.com.zenrilix.notifications.NotificationsConnector;
import zenrilix.app.com.zenrilix.utils.EmptyScreensUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class NewNotificationsFragment extends Fragment implements INotificationsView {



    private ImageButton backBtn;
    private ProgressBar notificationLoader;
    private RecyclerView notifList;
    private NotificationsConnector connector;
    public static final String TAG = "NewNotificationsFragment";
    private LinearLayoutManager layoutManager;
    /**
     * Bundle parked when getBundle runs before the fragment has an activity; onAttach replays it
     * and getBundle resets it to null after handling.
     */
    Bundle bundleToRun = null;
    /**
     * Set by refreshNotifications and cleared by showNotifications only on a non-empty result,
     * which then empties the list before adding.
     */
    public boolean isRefresh = false;
    /**
     * Read from preferences in onViewCreated before setList passes it to the adapter; holds -1
     * until then.
     */
    long lastCreatedAt = -1;
    /**
     * This same instance is handed to the adapter in setList, so it must be changed in place,
     * never reassigned.
     */
    private ArrayList<Notification> notificationsList = new ArrayList<>();
    private RelativeLayout emptyLayout;

    public NewNotificationsFragment() {
        // Required empty public constructor
    }


    public static NewNotificationsFragment newInstance() {
        return new NewNotificationsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replays a payload that arrived while the fragment had no activity.
        if (bundleToRun != null) {
            getBundle(bundleToRun);
        }
    }

    public void onBackPressed() {

    }


    public void refreshNotifications() {
        isRefresh = true;
        // connector is created in onViewCreated, so a refresh requested before the view exists
        // does nothing.
        if (connector != null) {
            connector.getNotifications();
        }
    }

    //fragment getting a message from notifications
    public void getBundle(Bundle bundle) {
        //check if fragment is attached to activity.
        if (getActivity() != null) {

            // A null bundle falls back to the fragment arguments, so callers can pass null to act
            // on the launch arguments.
            if (bundle == null) {
                bundle = getArguments();
            }

            if (bundle != null) {

                try {

                    JSONObject userJobject;
                    JSONObject albumJobject;
                    JSONObject postJobject;
                    JSONObject whoSentJobject;

                    // Each payload field holds a JSON string; a missing or empty field becomes
                    // null instead of being parsed.
                    if (!TextUtils.isEmpty(bundle.getString("post"))) {
                        postJobject = new JSONObject(bundle.getString("post"));
                    } else {
                        postJobject = null;
                    }

                    if (!TextUtils.isEmpty(bundle.getString("who_sent"))) {
                        whoSentJobject = new JSONObject(bundle.getString("who_sent"));
                    } else {
                        whoSentJobject = null;
                    }

                    if (!TextUtils.isEmpty(bundle.getString("album"))) {
                        albumJobject = new JSONObject(bundle.getString("album"));
                    } else {
                        albumJobject = null;
                    }

                    if (!TextUtils.isEmpty(bundle.getString("user"))) {
                        userJobject = new JSONObject(bundle.getString("user"));
                    } else {
                        userJobject = null;
                    }

                    //check posts and who sent (that part is needed always)
                    if (postJobject != null && whoSentJobject != null) {
                        //creates posts, user and album from jsons.
                        Posts post = NotificationUtils.getPostFromNotification(postJobject);
                        // getPostFromNotification can return null, and then nothing is opened.
                        if (post != null) {
                            //check if album json already came with the intent.
                            if (albumJobject != null) {
                                // The separate album field wins when present; otherwise the album
                                // object nested under "album" in the post JSON is used.
                                post.album = NotificationUtils.getAlbumFromNotification(albumJobject);
                            } else {
                                //album inside post json.
                                post.album = NotificationUtils.getAlbumFromNotification(postJobject.getJSONObject("album"));
                            }

                            User who_sent = NotificationUtils.getWhoSentFromNotification(whoSentJobject);
                            if (post.album != null && who_sent != null) {

                                // The payload type chooses both the post owner and the screen:
                                // like and comment take the signed-in user, other types take the
                                // user field if checkIfUserAlright accepts it, else the sender.
                                String type = bundle.getString("type");

                                //get the user object
                                //case for like and comment
                                if ((type.equals("like") || type.equals("comment"))) {
                                    post.user = ZenrilixApplication.currentUser.getCurrentUser();
                                } else {
                                    //make sure if user json is alright
                                    if (userJobject != null) {
                                        User user = NotificationUtils.getUserFromNotification(userJobject);
                                        if (NullUtils.checkIfUserAlright(user)) {
                                            post.user = user;
                                        } else {
                                            post.user = who_sent;
                                        }
                                    } else {
                                        post.user = who_sent;
                                    }
                                }


                                //redirect by type
                                //comment and respond
                                if (type.equals("comment") || type.equals("respond")) {
                                    // Comment and respond payloads open the comments screen for
                                    // the post owner's id; every other type opens the posts
                                    // browser.
                                    if (getActivity() != null) {
                                        ZenrilixUtils.callComments(getActivity(), post, post.user.object_id, false, "notifications");
                                    }
                                } else {
                                    //open in posts browser with current post
                                    String userID = "";
                                    String albumID = "";

                                    if (NullUtils.checkIfUserAlright(post.user)) {
                                        userID = post.user.object_id;
                                    }

                                    if (post != null) {
                                        if (NullUtils.checkAlbumInPost(post)) {
                                            albumID = post.album.album_name;
                                        }
                                    }

                                    // The posts browser takes a feed list, so the single post is
                                    // wrapped as one FeedItem of type 0 and opened at index 0.
                                    ArrayList<FeedItem> postsAsFeed = new ArrayList<>();
                                    FeedItem item = new FeedItem(post, 0);
                                    postsAsFeed.add(item);
                                    if (getActivity() != null) {
                                        ZenrilixUtils.callPostsBrowser(getActivity(), postsAsFeed, "notifications", 0, "", "", "notifications", false);
                                    }
                                }
                            }

                        }


                    }

                } catch (Exception e) {

                }

            }

            // Reset after every attempt, including failed parses, so onAttach never replays the
            // same payload twice.
            bundleToRun = null;


        } else {
            // No activity yet, so the bundle is kept for onAttach.
            bundleToRun = bundle;
        }
    }

    @Override
    public void onNotificationsClick() {

    }


    @Override
    public void showNotifications(ArrayList<Notification> notifications) {
        // Every callback, even an empty one, resets the stored notification count to 0 and hides
        // the loader.
        PreferencesUtils.saveNumOfNotifications(0);
        notificationLoader.setVisibility(View.GONE);

        // Example: after refreshNotifications, 5 results clear the old entries and leave 5;
        // without a refresh, a second batch of 5 makes 10.
        if (notifications != null && notifications.size() > 0) {
            if (isRefresh) {
                isRefresh = false;
                notificationsList.clear();
            }

            notificationsList.addAll(notifications);
            notifList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // The adapter reads notificationsList directly, so one full change notification is
            // enough.
            notifList.getAdapter().notifyDataSetChanged();
        } else {
            // An empty or null result hides the list and passes emptyLayout and 6 to
            // EmptyScreensUtils; isRefresh stays set, so the next non-empty result still replaces
            // the list.
            notifList.setVisibility(View.GONE);
            if (getActivity() != null) {
                new EmptyScreensUtils(emptyLayout, 6, getActivity()).setScreen();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notifications_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be read before setList, which passes lastCreatedAt to the adapter.
        lastCreatedAt = PreferencesUtils.getLastNotificationsDate();
        connector = new NotificationsConnector(this);
        // Clearing drops entries kept from an earlier view of this same fragment instance before
        // the new fetch.
        notificationsList.clear();
        // showNotifications uses notifList, notificationLoader and emptyLayout, which are looked
        // up below, so it depends on results arriving after this method returns.
        connector.getNotifications();
        notifList = (RecyclerView) view.findViewById(R.id.notifList);

        notificationLoader = (ProgressBar) view.findViewById(R.id.notificationLoader);

        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyLayout);

        if (getActivity() != null) {
            // Runs on every view creation, that is, each time this screen is shown.
            ZenrilixUtils.clearNotificationCenter(getActivity());
        }


        setList();

    }

    /**
     * The adapter is attached only while an activity is present; showNotifications calls
     * notifList.getAdapter and depends on this having run.
     */
    private void setList() {

        if (getActivity() != null) {
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            notifList.setLayoutManager(layoutManager);

            NotificationsAdapter adapter = new NotificationsAdapter(getActivity(), TAG, notificationsList, lastCreatedAt);
            notifList.setAdapter(adapter);

        }

    }

}
