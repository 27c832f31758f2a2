package zenrilix.app.com.zenrilix.notifications;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' side of the stand-in database and of the app's background threads: gives the
 * database what the backend would have written, reads back what the app wrote, and lets the
 * app's worker threads and AsyncTasks finish.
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
     * The value at path (Map, String, Long... or null), read as the app reads it.
     */
    static Object get(String path) {
        final Object[] value = new Object[1];
        final boolean[] answered = new boolean[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
                answered[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                answered[0] = true;
            }
        });
        settle();
        if (!answered[0]) {
            throw new AssertionError("no answer for " + path);
        }
        return value[0];
    }

    /**
     * Runs the main looper and gives the app's own threads (user look-ups, AsyncTasks) time to
     * hand their results back to it.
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

    static void passTime(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
        settle();
    }
}
