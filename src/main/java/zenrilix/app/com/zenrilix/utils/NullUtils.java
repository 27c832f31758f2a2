package zenrilix.app.com.zenrilix.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;

/**
 * Validity checks used as conditions before an entity's fields are read. An entity counts as
 * usable when it exists and carries its object_id, the key everything else is looked up by.
 */
public final class NullUtils {

    private NullUtils() {
    }

    public static boolean checkAlbum(Album album) {
        return album != null && !TextUtils.isEmpty(album.object_id);
    }

    /**
     * Checks only the post's album, so a Posts that merely wraps an album passes. Callers that
     * need the post itself add checkPosts.
     */
    public static boolean checkAlbumInPost(Posts post) {
        return post != null && checkAlbum(post.album);
    }

    public static boolean checkPosts(Posts post) {
        return post != null && !TextUtils.isEmpty(post.object_id);
    }

    /**
     * Only the object_id is required. The name and the picture have their own checks.
     */
    public static boolean checkIfUserAlright(User user) {
        return user != null && !TextUtils.isEmpty(user.object_id);
    }

    public static boolean checkUserName(User user) {
        return user != null && !TextUtils.isEmpty(user.user_name);
    }

    public static boolean checkProfilePic(User user) {
        return user != null && !TextUtils.isEmpty(user.profile_pic);
    }

    public static boolean checkIfFollowerAlright(Followers follower) {
        return follower != null && !TextUtils.isEmpty(follower.object_id);
    }

    /**
     * False for null and for an Activity that is finishing or already destroyed, so late
     * callbacks do not touch a screen that is going away.
     */
    public static boolean checkContext(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * The id of the post's album, or "" when the post has no valid album.
     */
    public static String getAlbumIdIfExists(Posts post) {
        if (checkAlbumInPost(post)) {
            return post.album.object_id;
        }
        return "";
    }
}
