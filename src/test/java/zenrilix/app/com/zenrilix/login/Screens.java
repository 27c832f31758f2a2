package zenrilix.app.com.zenrilix.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.Host;
import zenrilix.app.com.zenrilix.ui.LoginActivity;

/**
 * The tests' hands on the sign-in screens (start the app, type, tap); the stand-in database is
 * read and written through Db.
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
        Db.settle();
    }

    /**
     * Taps the first link in a text view, as a finger on the underlined words does.
     */
    static void tapLink(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        Db.settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(String path) {
        return (Map<String, Object>) Db.get(path);
    }
}
