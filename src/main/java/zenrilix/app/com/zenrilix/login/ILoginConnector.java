/*
 * Operations a login screen calls on its connector, plus result hooks that lead back to the
 * screen; LoginConnector implements it.
 */
package zenrilix.app.com.zenrilix.login;

public interface ILoginConnector {
     void goToFBSignUpScreen();

     void returnUsernameResults(boolean exist);

     void showForgotPassword();

     void setOnBoardingType(int onBoardingType);

     boolean isUserLoggedIn();

      /**
       * LoginConnector treats userNameOrEmail as an email when isEmail is true, and otherwise as a
       * username that must first be resolved to an email.
       */
      void askForPasswordReset(String userNameOrEmail, boolean isEmail);

      void createNewFbUser(String id, String email, String firstname, String lastName, String picUrl, String profileDeepLink);

      void signUpUserWithMail(String email, String password, String username);

     void isUserNameExists(String username);

    void dealWithFacebookUser(String email);

    void loginWithMail(String email, String password, boolean isType);
}
