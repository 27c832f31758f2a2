/*
 * Screen-side actions the login connector triggers: error display, navigation after login,
 * Facebook sign-up, username check result and the reset notice.
 */
package zenrilix.app.com.zenrilix.login;

import android.os.Bundle;

public interface ILoginView {
    void showError(String errorMessage);

    /**
     * LoginConnector always passes null here.
     */
    void goToFeed(Bundle extras);
     void goToFriendsFinderScreen();

     void showFbSignUp();
     void userNameValidation(boolean exists);

     void  showForgotPasswordMessage();
}
