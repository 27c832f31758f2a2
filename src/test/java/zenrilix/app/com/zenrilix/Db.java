package zenrilix.app.com.zenrilix;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' side of the stand-in database and of the app's worker threads: gives the database
 * what the backend would have written, reads back what the app wrote, and lets the app's own
 * threads (user look-ups, AsyncTasks, downloads) hand their results back to the main looper.
 */
public final class Db {

    private Db() {
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The value at path (Map, String, Long, Double, Boolean or null), read once as the app reads it.
     */
    public static Object get(String path) {
        return get(path, null);
    }

    /**
     * The value at path read as the given entity class, as the app's getValue(Class) reads it.
     */
    public static <T> T get(String path, final Class<T> type) {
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
                throw new AssertionError(String.valueOf(databaseError));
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
     * The tasks of the type that the app queued for the backend under be_action_queue/tasks.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> tasks(String type) {
        List<Map<String, Object>> found = new ArrayList<>();
        Map<String, Object> tasks = (Map<String, Object>) get("be_action_queue/tasks");
        if (tasks != null) {
            for (Object task : tasks.values()) {
                if (task instanceof Map && type.equals(((Map<String, Object>) task).get("type"))) {
                    found.add((Map<String, Object>) task);
                }
            }
        }
        return found;
    }

    /**
     * Lets the given time pass on the main looper (animations, delayed posts), then settles.
     */
    public static void passTime(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
        settle();
    }

    /**
     * Runs the main looper and gives the app's own threads time to hand their results back to it.
     */
    public static void settle() {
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
