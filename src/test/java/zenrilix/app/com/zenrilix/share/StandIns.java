package zenrilix.app.com.zenrilix.share;

import android.Manifest;
import android.app.Application;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests of this package: the Algolia and Branch stand-ins running (as the
 * start command runs them), waiting for work that the stand-ins answer on other threads, and
 * reading what the app wrote to the stand-in database.
 */
final class StandIns {

    private StandIns() {
    }

    /**
     * Grants the normal permissions Android grants an installed app and starts the stand-ins,
     * the Algolia one answering from the given data file.
     */
    static void start(File algoliaData) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StandInServers.start(algoliaData);
    }

    static void stop() {
        StandInServers.stop();
    }

    /**
     * Lets the main looper's clock move on in small steps, as time passes on a device, until the
     * condition holds; fails after ten seconds.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The tasks of the type that the app queued for the backend under be_action_queue/tasks.
     */
    static List<Map<?, ?>> tasks(String type) {
        List<Map<?, ?>> tasks = new ArrayList<>();
        Map<?, ?> queue = (Map<?, ?>) read("be_action_queue/tasks");
        if (queue != null) {
            for (Object task : queue.values()) {
                if (type.equals(((Map<?, ?>) task).get("type"))) {
                    tasks.add((Map<?, ?>) task);
                }
            }
        }
        return tasks;
    }

    /**
     * The value at the path of the stand-in database (a Map, String, Boolean, Long or null).
     */
    static Object read(String path) {
        final AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
                throw new AssertionError(String.valueOf(error));
            }
        });
        shadowOf(getMainLooper()).idle();
        return value.get();
    }
}
