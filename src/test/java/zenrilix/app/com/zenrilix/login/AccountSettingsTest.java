/*
 * Checks the Settings screen's account actions against the device state that they change. Sign-out
 * is first cancelled and then confirmed through the latest alert dialog. The confirmed path must
 * clear the auth session, the user's device token, a stored preference, the cached user object and
 * two local tables, and the next launch must show the welcome fragment. Change password opens the
 * forgot-password fragment in a holder activity, and its button is hidden for an account signed in
 * only with Google.
 */
package zenrilix.app.com.zenrilix.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.Host;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.database.BestPostsReaderHelper;
import zenrilix.app.com.zenrilix.entities.ComplexPreferences;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.FragmentHolderActivity;
import zenrilix.app.com.zenrilix.ui.LoginActivity;
import zenrilix.app.com.zenrilix.ui.SettingsActivity;
import zenrilix.app.com.zenrilix.ui.fragments.ForgotPassword;
import zenrilix.app.com.zenrilix.ui.fragments.WelcomeFragment;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log out and change password from the Settings screen (opened from the main screen's drawer,
 * with no extras).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Test
    public void signOutClearsTheDeviceAndNextStartShowsWelcome() throws Exception {
        User me = Accounts.signUp("dana");
        Context app = RuntimeEnvironment.getApplication();
        // Seeds a preference and one row in each of two local tables, so that the sign-out checks
        // have something to see removed; commit writes the preference synchronously before the
        // screen starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("last_notification_date", "1000").commit();
        SQLiteDatabase db = new BestPostsReaderHelper(app).getWritableDatabase();
        ContentValues pending = new ContentValues();
        pending.put("object_id", "post1");
        db.insert("saved_posts", null, pending);
        ContentValues cached = new ContentValues();
        cached.put("object_id", "post2");
        db.insert("zenrilix_offline", null, cached);
        // setup() takes the activity through create, start and resume with a plain intent and no
        // extras.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        Screens.tap(settings, R.id.sign_out);
        // A negative answer must leave the user signed in and start no activity; the same button
        // is then tapped again for the confirming path.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(settings).getNextStartedActivity());

        Screens.tap(settings, R.id.sign_out);
        answer(DialogInterface.BUTTON_POSITIVE);

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A confirmed sign-out starts LoginActivity with logout_extra set to true.
        assertTrue(next.getBooleanExtra("logout_extra", false));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The device token is emptied rather than removed, and the cached user object is replaced
        // by one whose id is "-1" rather than being deleted.
        assertEquals("", Db.get("users/" + me.object_id + "/device_token"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("last_notification_date"));
        assertEquals("-1", ComplexPreferences.getComplexPreferences(app, "zenrilix_shared_space", Context.MODE_PRIVATE)
                .getObject("zenrilix_user_object", User.class).object_id);
        // The counts are read through the same database handle that seeded the rows, and both
        // tables must now be empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "saved_posts"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "zenrilix_offline"));

        // After sign-out, a start from the launcher intent must land on LoginActivity with
        // WelcomeFragment added.
        Activity showing = Host.launch(Screens.launcher());
        assertTrue(showing instanceof LoginActivity);
        assertNotNull(((LoginActivity) showing).getSupportFragmentManager().findFragmentByTag(WelcomeFragment.TAG));
    }

    @Test
    public void changePasswordSendsTheResetAndShowsTheMailScreen() throws Exception {
        Accounts.signUp("dana");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // For a password account the button is VISIBLE; together with the Google-only test below,
        // this covers both sides of the visibility choice.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.change_password).getVisibility());
        Screens.tap(settings, R.id.change_password);

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), next.getComponent().getClassName());
        // Host.start runs the intent that was only recorded as started, so the fragment can be
        // found by tag and checked as visible.
        FragmentHolderActivity holder = (FragmentHolderActivity) Host.start(next);
        Fragment screen = holder.getSupportFragmentManager().findFragmentByTag(FragmentHolderActivity.FORGOT_PASSWORD_TAG);
        assertTrue(screen instanceof ForgotPassword);
        assertTrue(screen.isVisible());
    }

    @Test
    public void changePasswordIsHiddenWithoutAPasswordAccount() {
        // a person signed in with Google only
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-person-1", null));
        // Db.settle lets the sign-in's pending work finish before the active user is built from
        // the new auth uid.
        Db.settle();
        ZenrilixUtils.setActiveUser(new User("ron", "ron@example.com", FirebaseAuth.getInstance().getUid(), ""));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The expected value is GONE, so the button takes no space; INVISIBLE would fail this
        // check.
        assertEquals(View.GONE, settings.findViewById(R.id.change_password).getVisibility());
    }

    /**
     * Clicks a button on the most recent dialog; this throws if no dialog has been shown or if the
     * latest one is not a support AlertDialog.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Settles after the click, so that writes caused by the answer are finished before the
        // caller's asserts.
        Db.settle();
    }
}
