package zenrilix.app.com.zenrilix.social;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.entities.User;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' side of the stand-in database and of the app's worker threads: gives the database
 * what the backend would have written, reads back what the app wrote, and lets the app's own
 * threads (notifications, comments) finish.
 */
final class Db {

    private Db() {
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A new key, so each test's posts are new to the process-wide state of the app.
     */
    static String newKey() {
        return FirebaseDatabase.getInstance().getReference().push().getKey();
    }

    /**
     * The value at path (Map, String, Long, Boolean or null), as the app reads it.
     */
    static Object get(String path) {
        return get(path, null);
    }

    /**
     * The value at path read as the given entity class, as the app's getValue(Class) reads it.
     */
    static <T> T get(String path, final Class<T> type) {
        final Object[] value = new Object[1];
        final boolean[] answered = new boolean[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = type == null ? dataSnapshot.getValue() : dataSnapshot.getValue(type);
                answered[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                answered[0] = true;
            }
        });
        shadowOf(getMainLooper()).idle();
        if (!answered[0]) {
            throw new AssertionError("no answer for " + path);
        }
        @SuppressWarnings("unchecked")
        T result = (T) value[0];
        return result;
    }

    /**
     * The queued be_action_queue tasks of the given type.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> tasks(String type) {
        List<Map<String, Object>> found = new ArrayList<>();
        Map<String, Object> tasks = (Map<String, Object>) get("be_action_queue/tasks");
        if (tasks != null) {
            for (Object task : tasks.values()) {
                if (type.equals(((Map<String, Object>) task).get("type"))) {
                    found.add((Map<String, Object>) task);
                }
            }
        }
        return found;
    }

    /**
     * The queued push tasks (type "notification") whose data type is the given one.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> pushes(String dataType) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> task : tasks("notification")) {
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

    /**
     * Lets the given time pass on the main looper (animations, delayed posts), then settles.
     */
    static void passTime(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
        settle();
    }

    /**
     * Runs the main looper and gives the app's own threads time to hand their results back to it.
     */
    static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(getMainLooper()).idle();
    }
}
