/*
 * Exercises email sign-up, log-in and forgot-password from the welcome screen by typing into the
 * form and tapping its buttons. Each action settles the database before the checks. Results are
 * checked in the users row, the backend task queue, the application's current user and the
 * activity that is started next. Most tests first sign up an account and then sign out. This gives
 * the form a known account to hit, and the launcher opens the welcome screen.
 */
package zenrilix.app.com.zenrilix.login;

import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.LoginActivity;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.fragments.ForgotPassword;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign up, log in and forgot password with email, from the welcome screen through the
 * SignupLoginFragment form.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

    @Test
    public void signUpCreatesTheUserAndOpensTheFeed() throws Exception {
        // Seeds the terms version at 3 so that the new row's terms_version can be matched against
        // it.
        Db.put("app_versions/terms_of_use/version_num", 3);
        LoginActivity login = Screens.welcome();

        Screens.tap(login, R.id.signupBtn);
        // The email and the name are typed in mixed case; the row expects both of them lowercased.
        Screens.type(login, R.id.emailInput, "Dana@Example.com");
        Screens.type(login, R.id.userInput, "Dana");
        Screens.type(login, R.id.passwordInput, Accounts.PASSWORD);
        Screens.tap(login, R.id.doneButton);

        String uid = FirebaseAuth.getInstance().getUid();
        Map<String, Object> row = Screens.row("users/" + uid);
        assertEquals(uid, row.get("object_id"));
        assertEquals("dana", row.get("user_name"));
        assertEquals("dana@example.com", row.get("email"));
        assertTrue(row.get("created_at") instanceof Long);
        assertEquals(3L, row.get("terms_version"));
        assertEquals("onboarding", row.get("signup_method"));
        assertEquals("Android", row.get("signup_from"));
        assertTrue(row.get("last_login") instanceof Long);
        // Task keys are not known, so every queued task is scanned; the |= keeps indexed true once
        // any new_user task for this uid is found.
        boolean indexed = false;
        for (Object task : Screens.row("be_action_queue/tasks").values()) {
            Map<?, ?> fields = (Map<?, ?>) task;
            indexed |= "new_user".equals(fields.get("type")) && uid.equals(fields.get("object_id"));
        }
        assertTrue(indexed);
        // The application's current user must hold the new uid and be marked as just signed up.
        assertEquals(uid, ZenrilixApplication.currentUser.getUid());
        assertTrue(ZenrilixApplication.currentUser.isJustSignUp());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpFormRulesAndTakenEmail() throws Exception {
        // An account is created first so that the last step hits a taken email; signing out makes
        // the launcher show the welcome screen.
        Accounts.signUp("dana");
        signOut();
        LoginActivity login = Screens.welcome();
        Screens.tap(login, R.id.signupBtn);

        // Each step clears one error and reveals the next: empty email, then an email that fails
        // the mail check, then a short password, then the taken email.
        Screens.tap(login, R.id.doneButton);
        assertEquals(login.getString(R.string.empty_field), Screens.text(login, R.id.errorMsgForEmail));

        Screens.type(login, R.id.emailInput, "ron@example");
        Screens.tap(login, R.id.doneButton);
        assertEquals(login.getString(R.string.mail_validation), Screens.text(login, R.id.errorMsgForEmail));

        Screens.type(login, R.id.emailInput, "dana@example.com");
        Screens.type(login, R.id.userInput, "Ron");
        Screens.type(login, R.id.passwordInput, "abc");
        Screens.tap(login, R.id.doneButton);
        assertEquals(login.getString(R.string.password_short), Screens.text(login, R.id.errorMsgForPassword));

        Screens.type(login, R.id.passwordInput, Accounts.PASSWORD);
        Screens.tap(login, R.id.doneButton);
        // The taken-email error is shown in the general message text, not under a field, and
        // nobody is signed in and no screen is started.
        assertEquals(login.getString(R.string.email_exists), Screens.text(login, R.id.error_message_text));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpFromAnAlbumLinkRecordsTheInviter() {
        // as SplashActivity hands a link on to a person who is not signed in
        Intent intent = new Intent().putExtra("deep_link_extra",
                "https://photoalbums.example/share?album_id=album1&user_id=inviter1&sn=x");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The intent carries the link extra the way SplashActivity hands it on; Db.settle lets the
        // screen's start-up work finish before the form is used.
        Db.settle();

        Screens.tap(login, R.id.signupBtn);
        Screens.type(login, R.id.emailInput, "ron@example.com");
        Screens.type(login, R.id.userInput, "Ron");
        Screens.type(login, R.id.passwordInput, Accounts.PASSWORD);
        Screens.tap(login, R.id.doneButton);

        Map<String, Object> row = Screens.row("users/" + FirebaseAuth.getInstance().getUid());
        // The link's user_id parameter becomes referred_user_id and sets the signup method, its
        // album_id parameter is kept in fromAlbumId, and the link is passed unchanged to the main
        // screen.
        assertEquals("inviter1", row.get("referred_user_id"));
        assertEquals("invite to album dl", row.get("signup_method"));
        assertEquals("album1", ZenrilixApplication.fromAlbumId);
        Intent feed = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals(intent.getStringExtra("deep_link_extra"), feed.getStringExtra("deep_link_extra"));
    }

    @Test
    public void logInLoadsTheUserAndOpensTheFeed() throws Exception {
        User dana = Accounts.signUp("dana");
        signOut();
        LoginActivity login = Screens.welcome();

        Screens.tap(login, R.id.loginBtn);
        // The email is typed in a different case from the sign-up, and the log-in must still find
        // the account.
        Screens.type(login, R.id.userInput, "Dana@Example.com");
        Screens.type(login, R.id.passwordInput, Accounts.PASSWORD);
        Screens.tap(login, R.id.doneButton);

        assertEquals(dana.object_id, FirebaseAuth.getInstance().getUid());
        assertEquals(dana.object_id, ZenrilixApplication.currentUser.getUid());
        assertEquals("dana", ZenrilixApplication.currentUser.getCurrentUser().user_name);
        assertTrue(Screens.row("users/" + dana.object_id).get("last_login") instanceof Long);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInFormRulesWrongPasswordAndUnknownUser() throws Exception {
        Accounts.signUp("dana");
        signOut();
        LoginActivity login = Screens.welcome();
        Screens.tap(login, R.id.loginBtn);

        // The error order checked here: a bare name gets mail_validation, an email lacking the
        // dotted domain gets wrong_user_input, and a valid email with no password gets empty_field
        // under the password.
        Screens.type(login, R.id.userInput, "dana");
        Screens.tap(login, R.id.doneButton);
        assertEquals(login.getString(R.string.mail_validation), Screens.text(login, R.id.errorMsgForUser));

        Screens.type(login, R.id.userInput, "dana@example");
        Screens.tap(login, R.id.doneButton);
        assertEquals(login.getString(R.string.wrong_user_input), Screens.text(login, R.id.errorMsgForUser));

        Screens.type(login, R.id.userInput, "dana@example.com");
        Screens.tap(login, R.id.doneButton);
        assertEquals(login.getString(R.string.empty_field), Screens.text(login, R.id.errorMsgForPassword));

        // A wrong password is reported in the general message text, not under a field.
        Screens.type(login, R.id.passwordInput, "not-the-password");
        Screens.tap(login, R.id.doneButton);
        assertEquals(login.getString(R.string.wrong_password), Screens.text(login, R.id.error_message_text));

        // Only the user field changes here; the wrong password from the step before is still
        // typed. The unknown email is formatted into the message.
        Screens.type(login, R.id.userInput, "nobody@example.com");
        Screens.tap(login, R.id.doneButton);
        assertEquals(login.getString(R.string.user_not_found, "nobody@example.com"), Screens.text(login, R.id.error_message_text));

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInWithAnOlderUserRowMakesItsAccount() throws Exception {
        // a user of the app from before its sign-in accounts: a users row and no account
        Db.put("users/old1", Db.map("object_id", "old1", "user_name", "ron", "email", "ron@example.com",
                "need_fb_link", true));
        LoginActivity login = Screens.welcome();

        Screens.tap(login, R.id.loginBtn);
        Screens.type(login, R.id.userInput, "ron@example.com");
        Screens.type(login, R.id.passwordInput, Accounts.PASSWORD);
        Screens.tap(login, R.id.doneButton);

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(FirebaseAuth.getInstance().getUid(), Db.get("users/old1/firebase_id"));
        // Comparing with false boxes it to Boolean.FALSE, so a missing value would fail as well as
        // true.
        assertEquals(false, Db.get("users/old1/need_fb_link"));
        assertEquals("old1", ZenrilixApplication.currentUser.getUid());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSendsTheResetAndShowsTheMailScreen() throws Exception {
        Accounts.signUp("dana");
        signOut();
        LoginActivity login = Screens.welcome();
        Screens.tap(login, R.id.loginBtn);

        // The forgot-password action is the first clickable span of termsAndPrivacyTxt; with the
        // user field empty, it gives the empty-field error.
        Screens.tapLink(login, R.id.termsAndPrivacyTxt);
        assertEquals(login.getString(R.string.empty_field), Screens.text(login, R.id.errorMsgForUser));

        Screens.type(login, R.id.userInput, "dana@example");
        Screens.tapLink(login, R.id.termsAndPrivacyTxt);
        assertEquals(login.getString(R.string.wrong_user_input), Screens.text(login, R.id.errorMsgForUser));

        Screens.type(login, R.id.userInput, "nobody@example.com");
        Screens.tapLink(login, R.id.termsAndPrivacyTxt);
        // For an unknown email only the presence of an error is checked, not its text, and no
        // ForgotPassword fragment may be added.
        assertFalse(Screens.text(login, R.id.error_message_text).isEmpty());
        assertNull(login.getSupportFragmentManager().findFragmentByTag(ForgotPassword.TAG));

        Screens.type(login, R.id.userInput, "dana@example.com");
        Screens.tapLink(login, R.id.termsAndPrivacyTxt);
        ForgotPassword screen = (ForgotPassword) login.getSupportFragmentManager().findFragmentByTag(ForgotPassword.TAG);
        assertNotNull(screen);
        assertTrue(screen.isVisible());
        ArrayList<View> message = new ArrayList<>();
        // The reset-sent text must appear in exactly one view of the fragment.
        screen.getView().findViewsWithText(message, login.getString(R.string.reset_password_sent), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, message.size());
    }

    @Test
    public void forgotPasswordTakesTheNameAsTypedAndBackThenSignUpShowsTheSignUpForm() throws Exception {
        Accounts.signUp("dana");
        signOut();
        LoginActivity login = Screens.welcome();
        Screens.tap(login, R.id.loginBtn);
        // A bare name that fails the log-in check still opens forgot password, so this path does
        // not reject the input the way the checks above do.
        Screens.type(login, R.id.userInput, "Dana");
        Screens.tapLink(login, R.id.termsAndPrivacyTxt);
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag(ForgotPassword.TAG));

        // Back removes the forgot-password screen; tapping sign-up afterwards must make the email
        // field's container visible.
        login.onBackPressed();
        Db.settle();
        Screens.tap(login, R.id.signupBtn);
        assertEquals(View.VISIBLE, ((View) login.findViewById(R.id.emailInput).getParent()).getVisibility());
    }

    /**
     * Leaves this device as a signed-out start finds it (what log out leaves).
     */
    private static void signOut() {
        // Only these two steps are taken: no dialog, no device token change and no local tables
        // cleared, unlike the Settings log out.
        FirebaseAuth.getInstance().signOut();
        ZenrilixUtils.cleanActiveUser();
    }
}
