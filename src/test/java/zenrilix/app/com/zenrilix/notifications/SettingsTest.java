/*
 * Checks SettingsActivity. Tapping the notifications switch removes the device token from the
 * user's record and turns the saved preference off; tapping it again turns the preference on and
 * writes a token back. The other rows start ReportActivity in talk-to-us mode, a store page and
 * two web pages, and the version row shows its label followed by a number.
 */
package zenrilix.app.com.zenrilix.notifications;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.ReportActivity;
import zenrilix.app.com.zenrilix.ui.SettingsActivity;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: the notifications switch and the rows that open other screens. (The
 * unsaved-photos switch is in HelperJobTest, with the job it schedules.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void notificationsSwitchRemovesAndWritesBackTheDeviceToken() {
        User me = Accounts.signUp("dana");
        // The user's record holds the device token at this path; the test seeds it before opening
        // the screen.
        String token = "users/" + me.object_id + "/device_token";
        // written by the last sign-in
        Db.put(token, "old-token");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView notifications = settings.findViewById(R.id.notifications_switch);

        // First tap turns notifications off: once settled, the token is gone from the database and
        // the preference reads false.
        notifications.performClick();
        Db.settle();
        assertNull(Db.get(token));
        assertFalse(PreferencesUtils.isNotificationEnabled());

        // Second tap turns them back on; the value written is read back and must contain the
        // marker checked below, so putting back old-token would not pass.
        notifications.performClick();
        Db.settle();
        assertTrue(PreferencesUtils.isNotificationEnabled());
        String written = (String) Db.get(token);
        // The written value is the failure message, so a wrong token shows what was stored.
        assertTrue(written, written.contains(":APA91b"));
    }

    @Test
    public void rowsOpenTalkToUsTheStoreAndTheTermsAndTheVersionIsShown() {
        Accounts.signUp("dana");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.talk_to_us).performClick();
        Intent talk = shadowOf(settings).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), talk.getComponent().getClassName());
        // Compared with the ReportActivity.TALK_TO_US constant rather than a literal, so both
        // sides stay in step.
        assertEquals(ReportActivity.TALK_TO_US, talk.getIntExtra("feedback_type", -1));

        settings.findViewById(R.id.rate_us).performClick();
        // The store row opens a market URI built from the package name, so it follows whatever
        // package the build has.
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.privacy).performClick();
        assertEquals("https://photoalbums.example/about-us/privacy-policy-app", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.terms).performClick();
        assertEquals("https://photoalbums.example/about-us/terms-of-use-app", shadowOf(settings).getNextStartedActivity().getDataString());

        // The version text is the version_num label followed directly by the number, with no
        // separator between them.
        assertEquals(settings.getString(R.string.version_num) + "64", ((TextView) settings.findViewById(R.id.version_num)).getText().toString());
    }
}
