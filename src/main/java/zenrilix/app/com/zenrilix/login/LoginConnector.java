/*
 * Sits between the login screen and LoginLogic. Screen requests are forwarded to the logic object,
 * and results come back through this class's callback methods, which pick the screen action. The
 * constructor builds LoginLogic with this connector and the Resources, so each connector owns
 * exactly one logic object. Username-based login and password reset take two asynchronous steps:
 * the username is lowercased and resolved to an email through getMailFromUsername, and only then
 * is that email used.
 */
package zenrilix.app.com.zenrilix.login;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import zenrilix.app.com.zenrilix.fireBase.LoginLogic;

public class LoginConnector implements ILoginConnector, OnLoginFinishedListener {
    /**
     * Screen that every result callback in this class updates.
     */
    private ILoginView view;
    private LoginLogic loginLogic;


    public LoginConnector(ILoginView view, Resources resources) {
        this.view = view;
        loginLogic = new LoginLogic(this, resources);

    }



    @Override
    public void onError(String error) {
        view.showError(error);

    }
    @Override
    public void onSuccess(boolean isNewUser) {
                //if is new user open friends finder screen
        if(!isNewUser) {
            view.goToFeed(null);
        }else {
            view.goToFriendsFinderScreen();
        }
    }

    @Override
    public void goToFBSignUpScreen() {
        view.showFbSignUp();
    }

    @Override
    public void returnUsernameResults(boolean exist) {
       view.userNameValidation(exist);
    }

    @Override
    public void showForgotPassword() {


        view.showForgotPasswordMessage();
    }

    @Override
    public void setOnBoardingType(int onBoardingType) {
        loginLogic.setOnBoardingType(onBoardingType);
    }

    @Override
    public boolean isUserLoggedIn() {
        return loginLogic.checkIfuserLogged();
    }

    @Override
    public void askForPasswordReset(String text, boolean isEmail) {
        if (isEmail) {
            loginLogic.resetPassword(text);
        } else {
            loginLogic.getMailFromUsername(text.toLowerCase(), new GotMailFromUserName() {
                @Override
                public void onSuccess(String emailFromUsername) {
                    loginLogic.resetPassword(emailFromUsername);
                }

                @Override
                public void onError(String error) {
                    view.showError(error);
                }
            });
        }
    }

    @Override
    public void createNewFbUser(String id, String email, String firstname, String lastName, String picUrl,String profileDeepLink) {
         loginLogic.signUpWithFacebook(id,email,firstname,lastName,picUrl,profileDeepLink);
    }

    @Override
    public void signUpUserWithMail(String email, String password, String username) {
        loginLogic.signUpWithMail(email,password,username,null);
    }

    @Override
    public void isUserNameExists(String username) {
         loginLogic.checkUserName(username);
    }
    /**
     * Google sign-in is not part of ILoginConnector, so callers need the concrete LoginConnector
     * type to reach it.
     */
    public void dealWithGoogleUser(GoogleSignInAccount acct) {
        loginLogic.loginWithGoogle(acct);
    }
    @Override
    public void dealWithFacebookUser(String email) {
         loginLogic.loginWithFacebook(email);
    }

    @Override
    public void loginWithMail(String text, final String password, boolean isEmail) {
        if (isEmail) {
            if (!TextUtils.isEmpty(text)) {
                loginLogic.loginWithMail(text.toLowerCase(), password);
            }

        } else {
            if (!TextUtils.isEmpty(text)) {
                loginLogic.getMailFromUsername(text.toLowerCase(), new GotMailFromUserName() {
                    @Override
                    public void onSuccess(String emailFromUsername) {
                        // A successful lookup that returns an empty email ends the attempt without
                        // any message.
                        if (!TextUtils.isEmpty(emailFromUsername)) {
                            loginLogic.loginWithMail(emailFromUsername.toLowerCase(), password);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        view.showError(error);
                    }
                });
            }
        }
    }
}
