package zenrilix.app.com.zenrilix.social;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.entities.User;

import static zenrilix.app.com.zenrilix.Db.map;
import static zenrilix.app.com.zenrilix.Db.put;

/**
 * What the backend would have written for this package's tests (albums with posts, profile
 * entries), and the pushes the app queued for it.
 */
final class Backend {

    private Backend() {
    }

    /**
     * A new key, so each test's posts are new to the process-wide state of the app.
     */
    static String newKey() {
        return FirebaseDatabase.getInstance().getReference().push().getKey();
    }

    /**
     * The queued push tasks (type "notification") whose data type is the given one.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> pushes(String dataType) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> task : Db.tasks("notification")) {
            if (dataType.equals(((Map<String, Object>) task.get("data")).get("type"))) {
                found.add(task);
            }
        }
        return found;
    }

    /**
     * Gives the database an album of owner holding one post of owner, as the app's album and post
     * uploads write them (albums, posts, posts_for_albums). Returns the post's id.
     */
    static String albumWithPost(User owner, String albumId, String caption) {
        String postId = newKey();
        Map<String, Object> user = map("object_id", owner.object_id, "user_name", owner.user_name, "profile_pic", "");
        Map<String, Object> album = map("object_id", albumId, "album_name", "Trip", "privacy_status", "PUBLIC",
                "created_user_id", owner.object_id, "created_user", user, "cover_photo", "", "caption", "",
                "people_joined", 1L, "created_at", 1500000000000L, "updated_at", 1500000000000L);
        put("albums/" + albumId, album);
        Map<String, Object> post = map("object_id", postId, "pic", "https://pics.example/" + postId + ".jpeg",
                "thumbnail", "https://pics.example/" + postId + "_thumbnail.jpeg", "image_ratio", 1.0,
                "caption", caption, "album", album, "user", user, "created_at", 1500000000000L, "updated_at", 1500000000000L);
        put("posts/" + postId, post);
        put("posts_for_albums/" + albumId + "/" + postId, post);
        return postId;
    }

    /**
     * An album entry of a profile as the backend writes it under user_profile or
     * public_user_profile (AlbumUpdate: updated_at, type, album, post with its album, user).
     */
    static Map<String, Object> albumUpdate(User owner, String albumId, String albumName, long updatedAt) {
        Map<String, Object> user = map("object_id", owner.object_id, "user_name", owner.user_name, "profile_pic", "");
        Map<String, Object> album = map("object_id", albumId, "album_name", albumName, "privacy_status", "PUBLIC",
                "created_user_id", owner.object_id, "created_user", user, "cover_photo", "https://pics.example/" + albumId + ".jpeg",
                "caption", "");
        Map<String, Object> post = map("object_id", albumId + "_p", "pic", "https://pics.example/" + albumId + ".jpeg",
                "thumbnail", "", "image_ratio", 1.0, "album", album, "user", user, "created_at", updatedAt);
        return map("updated_at", updatedAt, "type", "created", "album", album, "post", post, "user", user);
    }
}
