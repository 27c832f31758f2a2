/*
 * Process-wide singleton holding the signed-in user, references to the application context and
 * main activity, onboarding flags, and the posts whose uploads are still running. Callers reach it
 * through getInstance. returnUserDictionary and connectUserToFacebook read currentUser, so
 * setCurrentUser has to come first, while getUid also copes with no user. postsDuringUpload maps
 * post id to album id so uploads can be queried per post or per album.
 */
package zenrilix.app.com.zenrilix.entities;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;

import zenrilix.app.com.zenrilix.listeneres.AddFacebookAccountToZenrilixCallback;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;

public class ZenrilixUser {

    private MainActivity mainActivity;
    private Context applicationContext;
    private User currentUser;
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static ZenrilixUser instance;
    private boolean isFirstTime = false;
    private boolean isSecondTime = false;
    private boolean isFacebook = false;
    private boolean isFromNotifications = false;
    private boolean isUploadedAPicture = false;
    /**
     * Key is the post id, value the album id; re-adding a post replaces its album.
     */
    private HashMap<String, String> postsDuringUpload = new HashMap<>();
    private boolean justSignUp= false ;
    private String on = "";

    public boolean isJustSignUp() {
        return justSignUp;
    }

    public void setJustSignUp(boolean justSignUp) {
        this.justSignUp = justSignUp;
    }

    public String getOn() {
        return on;
    }

    /**
     * Call when an upload starts; removePostsFromList is its counterpart when it ends.
     */
    public void addPostsToList(String postId, String albumId) {
        this.postsDuringUpload.put(postId, albumId);
    }

    /**
     * Removing an id that is not tracked does nothing.
     */
    public void removePostsFromList(String postId) {
        this.postsDuringUpload.remove(postId);
    }

    public boolean isPostUploading(String postId) {
        return this.postsDuringUpload.containsKey(postId);
    }

    public boolean isUploading() {
        // True while at least one post is tracked.
        return (this.postsDuringUpload != null && this.postsDuringUpload.size() > 0);
    }

    /**
     * Scans every tracked album id. Example: with p1 to a1 and p2 to a1, a1 gives true and a2
     * false; removing p1 still leaves a1 true until p2 is removed too.
     */
    public boolean isStillUploadingPostsForAlbum(String albumId) {
        Collection<String> values = this.postsDuringUpload.values();
        return (values != null && values.size() > 0 && values.contains(albumId));
    }

    public int getCountOfPostsDuringUpload() {
        return this.postsDuringUpload.size();
    }

    /**
     * Builds a reduced User with only id, name and, when not empty, profile picture. It
     * dereferences currentUser, so a user must be set.
     */
    public User returnUserDictionary() {
        User notifUser = new User();
        notifUser.object_id = currentUser.object_id;
        notifUser.user_name = currentUser.user_name;
        if (!TextUtils.isEmpty(currentUser.profile_pic)) {
            notifUser.profile_pic = currentUser.profile_pic;
        }
        return notifUser;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity instance) {
        mainActivity = instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context appContext) {
        this.applicationContext = appContext;
    }

    public void setCurrentUser(User user) {
        this.currentUser = user;
    }

    public User getCurrentUser() {
        return this.currentUser;
    }

    /**
     * Returns an empty string instead of null when there is no user or no id, so callers can test
     * with isEmpty.
     */
    public String getUid() {
        if (currentUser == null || TextUtils.isEmpty(currentUser.object_id))
            return "";

        return currentUser.object_id;
    }

    /**
     * The second null check inside the lock stops a thread that waited on the lock from creating a
     * second instance.
     */
    public static ZenrilixUser getInstance() {
        if (instance == null) {
            synchronized (ZenrilixUser.class) {
                if (instance == null) {
                    instance = new ZenrilixUser();
                }
            }
        }
        return instance;
    }

    public void logout(Activity activity) {
        FirebaseUtils.logout(activity);
    }

    /**
     * Passes currentUser as it stands at call time, together with the callback and user fields, to
     * FirebaseUtils.
     */
    public void connectUserToFacebook(AddFacebookAccountToZenrilixCallback callback, HashMap<String, Object> userDict) {
        FirebaseUtils.connectFbAccountToUser(currentUser, callback, userDict);
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
    }

    public boolean isSecondTime() {
        return isSecondTime;
    }

    public void setSecondTime(boolean secondTime) {
        isSecondTime = secondTime;
    }

    public boolean isFacebook() {
        return isFacebook;
    }

    public void setFacebook(boolean facebook) {
        isFacebook = facebook;
    }

    public boolean isFromNotifications() {
        return isFromNotifications;
    }

    public void setFromNotifications(boolean fromNotifications) {
        isFromNotifications = fromNotifications;
    }

    public boolean isUploadedAPicture() {
        return isUploadedAPicture;
    }

    public void setUploadedAPicture(boolean uploadedAPicture) {
        isUploadedAPicture = uploadedAPicture;
    }
}
