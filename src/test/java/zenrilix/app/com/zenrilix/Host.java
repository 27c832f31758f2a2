package zenrilix.app.com.zenrilix;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of starting activities under Robolectric: it starts an activity as Android
 * would and follows the activities that the app starts from there, as the system would show them.
 */
public final class Host {

    private Host() {
    }

    /**
     * Starts the activity the intent names and follows every activity of the app that gets
     * started from there, until none is started any more. Returns the activity that is showing
     * then. Intents for other apps are left where they are.
     */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Activity showing = start(intent);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("Started for another app: " + next);
            } else {
                showing = start(next);
            }
        }
        return showing;
    }

    /**
     * Starts the one activity the intent names, and idles the main looper for three seconds.
     */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return controller.get();
    }
}
