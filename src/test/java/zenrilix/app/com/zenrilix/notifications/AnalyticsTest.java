package zenrilix.app.com.zenrilix.notifications;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.ui.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Analytics (ZenrilixAnalytics): events go to Mixpanel (the real SDK, which keeps them on the
 * device while offline) and to Firebase Analytics, only when the app is not a debug build; the
 * app's duration follows the foreground and background of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @After
    public void notDebug() {
        ZenrilixApplication.isDebug = false;
    }

    /**
     * The events Firebase Analytics was given, by name, in order.
     */
    private static List<String> firebaseEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            if (item.msg.startsWith("Logging event: ")) {
                events.add(item.msg.substring("Logging event: ".length(), item.msg.indexOf(',')));
            }
        }
        return events;
    }

    /**
     * The events the Mixpanel SDK keeps on the device until it can send them, as JSON text.
     */
    private static List<String> mixpanelEvents() {
        List<String> events = new ArrayList<>();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        if (!file.exists()) {
            return events;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor rows = db.rawQuery("SELECT data FROM events ORDER BY _id", null)) {
            while (rows.moveToNext()) {
                events.add(rows.getString(0));
            }
        } finally {
            db.close();
        }
        return events;
    }

    /**
     * The Mixpanel events that contain the text, once the SDK's worker thread has stored them.
     */
    private static List<String> mixpanelEvents(String part, int expected) {
        List<String> events = mixpanelEvents();
        for (int i = 0; i < 20 && count(events, part) < expected; i++) {
            Db.settle();
            events = mixpanelEvents();
        }
        return events;
    }

    private static int count(List<String> events, String part) {
        int count = 0;
        for (String event : events) {
            if (event.contains(part)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void anEventIsSentOnlyWhenTheAppIsNotADebugBuild() {
        Accounts.signUp("dana");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.notify_unsaved_switch).performClick();
        Db.settle();
        assertEquals(1, count(firebaseEvents(), "change_helper_notifications"));
        assertEquals(1, count(mixpanelEvents("\"event\":\"change helper notifications\"", 1), "\"event\":\"change helper notifications\""));

        ZenrilixApplication.isDebug = true;
        settings.findViewById(R.id.notify_unsaved_switch).performClick();
        Db.settle();
        assertEquals(1, count(firebaseEvents(), "change_helper_notifications"));
        assertEquals(1, count(mixpanelEvents(), "\"event\":\"change helper notifications\""));
    }

    @Test
    public void leavingTheAppTracksHowLongItWasOpenAndAnUploadLeftRunning() {
        Accounts.signUp("dana");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // a photo is still uploading (as the upload screen records it)
        ZenrilixApplication.currentUser.addPostsToList("P1", "A1");

        settings.pause().stop();
        Db.settle();

        assertFalse(ZenrilixApplication.appRunning);
        List<String> mixpanel = mixpanelEvents("\"event\":\"duration app\"", 1);
        assertEquals(mixpanel.toString(), 1, count(mixpanel, "\"event\":\"duration app\""));
        assertEquals(1, count(mixpanel, "$duration"));
        assertTrue(firebaseEvents().contains("close_app_during_upload"));
    }
}
