/*
 * Shows the signed-in user's notification list and, when opened with notification extras, jumps
 * straight to the related post. onCreate starts the NotificationsConnector fetch, wires the
 * RecyclerView to the shared notificationsList, then runs getBundle to route any extras. The
 * connector reports back through showNotifications, which fills that same list or swaps in an
 * empty screen. The stored last-notifications date is read first so the adapter gets it when
 * built.
 */
package zenrilix.app.com.zenrilix.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.NotificationsAdapter;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Album;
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

public class NotificationsActivity extends ZenrilixActivity implements INotificationsView, View.OnClickListener {
    private RelativeLayout emptyLayout;
    private RecyclerView notifList;
    private ProgressBar notificationLoader;
    private ImageButton backBtn;
    private NotificationsConnector connector;
    private LinearLayoutManager layoutManager;
    private String TAG = NotificationsActivity.class.getSimpleName();
    /**
     * Stays -1 only until onCreate overwrites it with the stored last-notifications date, which
     * the adapter receives in setList.
     */
    long lastCreatedAt = -1;

    private void closeActivity() {
        ZenrilixUtils.closeActivity(this, 4);
    }


    /**
     * Rebuilds a post from JSON strings in the intent extras and opens the matching screen.
     * Nothing happens unless both "post" and "who_sent" parse and a post, album and initiator come
     * back. Any exception while parsing or routing is caught and dropped, so the activity then
     * just shows its list.
     */
    private void getBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            try {
                JSONObject postJson = null;
                JSONObject initiatorJson = null;
                JSONObject whoDidJson = null;
                JSONObject albumJson = null;

                if (!TextUtils.isEmpty(extras.getString("post"))){
                    postJson = new JSONObject(extras.getString("post"));
                }
                if (!TextUtils.isEmpty(extras.getString("who_sent"))){
                    initiatorJson = new JSONObject(extras.getString("who_sent"));
                }
                if (!TextUtils.isEmpty(extras.getString("album"))) {
                    albumJson = new JSONObject(extras.getString("album"));
                }
                if (!TextUtils.isEmpty(extras.getString("user"))) {
                    whoDidJson = new JSONObject(extras.getString("user"));
                }

                if (postJson != null && initiatorJson != null){
                    Posts post = NotificationUtils.getPostFromNotification(postJson);
                    Album album = null;
                    if (post != null){
                        // A separate "album" extra wins; otherwise the album is read from the
                        // "album" object nested inside the post JSON.
                        if (albumJson != null) {
                            album = NotificationUtils.getAlbumFromNotification(albumJson);
                        }else{
                            album = NotificationUtils.getAlbumFromNotification(postJson.getJSONObject("album"));
                        }
                        User initiator = NotificationUtils.getWhoSentFromNotification(initiatorJson);
                        if (album != null && initiator != null){
                            post.album = album;
                            String type = extras.getString("type");
                            // Sets who owns the post. For "like" or "comment" it is the current
                            // user. For other types it is the "user" extra when it passes the user
                            // check, else the sender. Example: a "respond" with no "user" extra
                            // makes the sender the owner.
                            if (type.equals("like") || type.equals("comment")){
                                post.user = ZenrilixApplication.currentUser.getCurrentUser();
                            }else {
                                if (whoDidJson != null) {
                                    User whoDid = NotificationUtils.getUserFromNotification(whoDidJson);
                                    if (NullUtils.checkIfUserAlright(whoDid)){
                                        post.user = whoDid;
                                    }else{
                                        post.user = initiator;
                                    }
                                } else {
                                    post.user = initiator;
                                }
                            }

                            // "comment" and "respond" open the comments screen for the owner's
                            // object_id. Every other type opens the album screen and then a posts
                            // browser holding this one post as a single FeedItem at position 0.
                            if (type.equals("comment") || type.equals("respond")){
                                ZenrilixUtils.callComments(this, post, post.user.object_id, false, "notifications");
                            }else{
                                ZenrilixUtils.callAlbumActivity(post, this, 0, "notifications", "", 0, "", "");
                                ArrayList<FeedItem> postsList = new ArrayList<>();
                                FeedItem feedItem = new FeedItem(post, 0);
                                postsList.add(feedItem);
                                ZenrilixUtils.callPostsBrowser(this, postsList, "notifications", 0, "", "", "notifications", false);
                            }
                        }
                    }
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * The one list the adapter is built on, so showNotifications must add to it in place rather
     * than replace it.
     */
    private ArrayList<Notification> notificationsList = new ArrayList<>();

    @Override
    public void onNotificationsClick() {

    }

    @Override
    public void showNotifications(ArrayList<Notification> notif) {
        // Opening the list resets the saved unread count to zero, whether or not anything came
        // back.
        PreferencesUtils.saveNumOfNotifications(0);
        notificationLoader.setVisibility(View.GONE);
        // A null or empty result hides the list and shows empty-screen variant 6. Otherwise the
        // items are appended and the adapter is told the data changed.
        if (notif != null && notif.size() > 0){
            notificationsList.addAll(notif);
           notifList.getAdapter().notifyDataSetChanged();
        }else{
            notifList.setVisibility(View.GONE);
            new EmptyScreensUtils(emptyLayout, 6, NotificationsActivity.this).setScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_activity);
        // Read before setList because the adapter constructor takes this date.
        lastCreatedAt =  PreferencesUtils.getLastNotificationsDate();
        connector = new NotificationsConnector(this);
        connector.getNotifications();
        notifList = (RecyclerView) findViewById(R.id.notifList);
        notificationLoader = (ProgressBar) findViewById(R.id.notificationLoader);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        ZenrilixUtils.clearNotificationCenter(this);
        setList();
        getBundle();
    }

    private void setList(){
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notifList.setLayoutManager(layoutManager);
        NotificationsAdapter adapter = new NotificationsAdapter(this, TAG, notificationsList, lastCreatedAt);
        notifList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the app's own close step.
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                closeActivity();
                break;
        }
    }
}
