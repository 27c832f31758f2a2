package zenrilix.app.com.zenrilix.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import zenrilix.app.com.zenrilix.Host;
import zenrilix.app.com.zenrilix.ui.LoginActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' hands on the sign-in screens (start the app, type, tap) and on the stand-in
 * database (give it what the backend or an older app would have written, read back what the
 * app wrote).
 */
final class Screens {

    private Screens() {
    }

    /**
     * Starts the app from its launcher, as a person does on a device without a signed-in user.
     */
    static LoginActivity welcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return (LoginActivity) Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Taps the first link in a text view, as a finger on the underlined words does.
     */
    static void tapLink(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        settle();
    }

    /**
     * The value at path (Map, String, Long, Boolean or null).
     */
    static Object read(String path) {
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

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(String path) {
        return (Map<String, Object>) read(path);
    }

    /**
     * Runs the main looper and gives the app's own threads (picture downloads, AsyncTasks) time
     * to hand their results back to it.
     */
    static void settle() {
        for (int i = 0; i < 10; i++) {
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
