package zenrilix.app.com.zenrilix.share;

import android.Manifest;
import android.app.Application;


import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests of this package: the Algolia and Branch stand-ins running (as the
 * start command runs them) and waiting for work that the stand-ins answer on other threads.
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
}
