package zenrilix.app.com.zenrilix;

import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.login.ILoginView;
import zenrilix.app.com.zenrilix.login.LoginConnector;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test accounts made by the app's own sign-up path (LoginConnector -> LoginLogic), so a test
 * starts as a user of the app would be right after signing up with email.
 */
public final class Accounts {

    public static final String PASSWORD = "secret123";

    private Accounts() {
    }

    /**
     * Signs up a new user with email and leaves that user signed in and active. Returns the user.
     */
    public static User signUp(String userName) {
        new LoginConnector(new ILoginView() {
            @Override public void showError(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
            @Override public void goToFeed(Bundle extras) { }
            @Override public void goToFriendsFinderScreen() { }
            @Override public void showFbSignUp() { }
            @Override public void userNameValidation(boolean exists) { }
            @Override public void showForgotPasswordMessage() { }
        }, RuntimeEnvironment.getApplication().getResources()).signUpUserWithMail(userName + "@example.com", PASSWORD, userName);
        shadowOf(getMainLooper()).idle();
        return ZenrilixApplication.currentUser.getCurrentUser();
    }
}
