/*
 * Runs the sign-in screen by swapping fragments inside one container and tracking which stage is
 * showing: a welcome choice, a login or signup form, or a forgot-password form. Choices from the
 * welcome fragment and the ILoginView methods move between stages through changeStage, and
 * credential work goes to a LoginConnector built with this activity as its view. Facebook sign-in
 * registers a callback on callbackManager, which onActivityResult feeds. The fetched profile is
 * kept in fbUserObject for showFbSignUp, newFacebookUser and getLoginTypeInBundle. A deep link
 * from the launch intent is stored and handed to the feed when sign-in succeeds.
 */
package zenrilix.app.com.zenrilix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

import org.json.JSONObject;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.ZenrilixUser;
import zenrilix.app.com.zenrilix.login.FacebookCallbacks;
import zenrilix.app.com.zenrilix.login.ILoginView;
import zenrilix.app.com.zenrilix.login.LoginConnector;
import zenrilix.app.com.zenrilix.ui.fragments.ForgotPassword;
import zenrilix.app.com.zenrilix.ui.fragments.SignupLoginFragment;
import zenrilix.app.com.zenrilix.ui.fragments.WelcomeFragment;
import zenrilix.app.com.zenrilix.utils.FacebookUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class LoginActivity extends ZenrilixActivity implements ILoginView, WelcomeFragment.OnUserChoiceOfAction {

    /**
     * Values for loginType; they are a separate set from the stage constants below, even where the
     * numbers match.
     */
    public static final int FACEBOOK = 0;
    public static final int SIGNUP = 1;
    public static final int LOGIN = 2;
    /**
     * Keys under which getLoginTypeInBundle stores the login type and onboarding type in the
     * signup fragment's arguments.
     */
    public static final String LOGIN_TYPE_EXTRA = "login_type";
    public static final String ON_BOARDING_TYPE_EXTRA = "on_boarding_type";

    private LoginConnector connector;
    private CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;

    private FrameLayout fragment_container;

    /**
     * Values for currentStage, which onBackPressed reads to decide whether back returns to the
     * welcome choice or leaves the activity.
     */
    public final int CHOOSE_LOGIN_STAGE = 1;
    public final int LOGIN_SIGNUP_STAGE = 2;
    public final int FORGOT_PASSWORD = 3;
    private int currentStage = CHOOSE_LOGIN_STAGE;
    /**
     * Stays -1 until a path is chosen, and goBack resets it to -1; getLoginTypeInBundle passes it
     * on as is.
     */
    private int loginType = -1;
    /**
     * Set by setSignupType with the album id given there.
     */
    private String deepLinkObjectId = "";
    private String deepLink = "";
    private boolean isDoneWIthDeepLink = false;

    /**
     * Null until a Facebook profile has been fetched in setFacebookCallback.
     */
    private JSONObject fbUserObject = null;
    public static final String FACEBOOK_NAME = "facebook_name";
    public static final String FACEBOOK_MAIL = "facebook_mail";
    /**
     * Onboarding type from setSignupType; 0 is the default, which getOnBoardingString maps to
     * "onboarding".
     */
    private int onBoardingType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.connector = new LoginConnector(this, getResources());
        // Must exist before setFacebookCallback registers on it and before onActivityResult
        // forwards results to it.
        this.callbackManager = CallbackManager.Factory.create();

        this.fragment_container = (FrameLayout) findViewById(R.id.fragment_container);

        // Clears the just-signed-up flag; goToFriendsFinderScreen sets a flag of that name again
        // after a new signup.
        ZenrilixApplication.currentUser.setJustSignUp(false);

        String deep_link = getIntent().getStringExtra("deep_link_extra");
        if (!TextUtils.isEmpty(deep_link)) {

            Bundle bundle = new Bundle();
            this.deepLink = deep_link;

            Uri uri = Uri.parse(deepLink);
            // Each query parameter is copied into the application-wide fields only when it is
            // present and non-empty. For example, a link ending "?album_id=7" sets fromAlbumId to
            // "7" and leaves invitedUserId as it was.
            if (uri != null) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("album_id"))) {
                    ZenrilixApplication.fromAlbumId = uri.getQueryParameter("album_id");
                }

                if (!TextUtils.isEmpty(uri.getQueryParameter("user_id"))) {
                    ZenrilixApplication.invitedUserId = uri.getQueryParameter("user_id");
                }
            }

            bundle.putString("fragment_extra", deep_link);
            WelcomeFragment welcomeFragment = WelcomeFragment.newInstance();
            welcomeFragment.setArguments(bundle);

            // On recreation the fragment manager restores the existing fragments, so the welcome
            // fragment is added only on a fresh start.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, welcomeFragment, WelcomeFragment.TAG).commit();
            }
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, WelcomeFragment.newInstance(), WelcomeFragment.TAG).commit();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Facebook login started in loginWithFacebook reaches the
        // callback registered in setFacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // From the form stage, back records an analytics event for the current login type and then
        // returns to the welcome choice. Nothing is recorded when loginType is -1.
        if (currentStage == LOGIN_SIGNUP_STAGE) {
            switch (loginType) {
                case FACEBOOK: {
                    ZenrilixApplication.analytics.backFromFBSignup();
                    break;
                }
                case LOGIN: {
                    ZenrilixApplication.analytics.backFromLogin();
                    break;
                }
                case SIGNUP: {
                    ZenrilixApplication.analytics.backFromSignUp();
                    break;
                }
            }
            changeStage(CHOOSE_LOGIN_STAGE, SignupLoginFragment.TAG);
        } else if (currentStage == FORGOT_PASSWORD) {
            // The signup fragment was only hidden under the forgot-password form, so it is removed
            // here. changeStage then removes the ForgotPassword fragment itself.
            Fragment signupLoginFragment = getSupportFragmentManager().findFragmentByTag(SignupLoginFragment.TAG);
            if (signupLoginFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(signupLoginFragment).commitAllowingStateLoss();
            }
            changeStage(CHOOSE_LOGIN_STAGE, ForgotPassword.TAG);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showFbSignUp() {
        loginType = FACEBOOK;
        String email = FacebookUtils.getEmailFromObject(fbUserObject);
        String name = FacebookUtils.getFullnameFromObject(fbUserObject);
        // If the Facebook profile lacks an email or a name, the form is shown so the user can fill
        // it in, with getLoginTypeInBundle passing on whichever value exists. Otherwise the
        // account is created straight away.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(name)) {
            changeStage(LOGIN_SIGNUP_STAGE, WelcomeFragment.TAG);
        } else {
            newFacebookUser(email, name);
        }

    }

    @Override
    public void showError(String message) {
        showDialogOnWelcomeScreen(false);
        SignupLoginFragment signupLoginFragment = (SignupLoginFragment) getSupportFragmentManager().findFragmentByTag(SignupLoginFragment.TAG);
        // The message appears inline only when the signup fragment exists and is visible.
        // Otherwise a fixed string resource is shown as a toast and the message itself is not
        // displayed.
        if (signupLoginFragment != null && !signupLoginFragment.isHidden()) {
            signupLoginFragment.showErrorMessage(message);
        } else {
            Toast.makeText(this, getResources().getString(R.string.try_google), Toast.LENGTH_LONG).show();
        }

        // Lets the welcome fragment take taps again after a failed attempt.
        changeToCanClick(true);

    }

    @Override
    public void goToFriendsFinderScreen() {
        ZenrilixUtils.setActiveUser(ZenrilixApplication.currentUser.getCurrentUser());
        FirebaseUtils.onUserLogin(true);
        // Opens the feed like goToFeed but with no bundle, then sets the just-signed-up flag on
        // ZenrilixUser's instance. finish() removes the activity, so back from the feed does not
        // come here.
        ZenrilixUtils.callFeed(this, null,deepLink);
        ZenrilixUser.getInstance().setJustSignUp(true);
        finish();
    }

    @Override
    public void goToFeed(Bundle bundle) {
        Log.d("deep_link","Login ACtivity deep link  + " + deepLink);
        FirebaseUtils.onUserLogin(true);
        showDialogOnWelcomeScreen(false);
        ZenrilixUtils.setActiveUser(ZenrilixApplication.currentUser.getCurrentUser());
        ZenrilixApplication.analytics.identifyUser(ZenrilixApplication.currentUser.getCurrentUser(), false);
        ZenrilixUtils.callFeed(this, bundle, deepLink);
        finish();
    }

    @Override
    public void userNameValidation(boolean isValid) {
        returnUserNameResultsToFragment(isValid);
    }

    @Override
    public void showForgotPasswordMessage() {
        showDialogOnWelcomeScreen(false);
        changeStage(FORGOT_PASSWORD, SignupLoginFragment.TAG);
    }

    @Override
    public void loginWithFacebook() {
        setFacebookCallback();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    @Override
    public void callForgotPassword(String mail) {
        // The boolean tells the connector whether the typed text passes ZenrilixUtils.isEmail;
        // loginWithMail passes the same flag.
        if (ZenrilixUtils.isEmail(mail)) {
            connector.askForPasswordReset(mail, true);
        } else {
            connector.askForPasswordReset(mail, false);
        }
    }

    @Override
    public void setSignupType(int type, String albumId) {
        // Kept for getLoginTypeInBundle and also handed to the connector.
        onBoardingType = type;
        deepLinkObjectId = albumId;
        connector.setOnBoardingType(type);
    }

    @Override
    public void loginWithMail(String mail, String pass) {
        if (ZenrilixUtils.isEmail(mail)) {
            connector.loginWithMail(mail, pass, true);
        } else {
            connector.loginWithMail(mail, pass, false);
        }
    }

    @Override
    public void goToLogin() {
        loginType = LOGIN;
        changeStage(LOGIN_SIGNUP_STAGE, WelcomeFragment.TAG);
    }

    @Override
    public void signupWithMail(String name, String mail, String pass) {
        connector.signUpUserWithMail(mail, pass, name);
    }

    @Override
    public void goToSignUp() {
        showDialogOnWelcomeScreen(false);
        loginType = SIGNUP;
        changeStage(LOGIN_SIGNUP_STAGE, WelcomeFragment.TAG);
    }

    @Override
    public void goBack() {
        loginType = -1;
        showDialogOnWelcomeScreen(false);
        changeStage(CHOOSE_LOGIN_STAGE, SignupLoginFragment.TAG);
    }

    @Override
    public void loginWithGoogle(GoogleSignInAccount account) {
        showDialogOnWelcomeScreen(true);
        // The connector is called only for an account with a non-empty id.
        if (account != null && !TextUtils.isEmpty(account.getId())) {
            connector.dealWithGoogleUser(account);
        }
    }

    /**
     * screenBefore is the tag of the fragment being left. Each branch first tries to show an
     * existing target fragment through switchFragment and only creates one when none is found.
     */
    private void changeStage(final int stage, String screenBefore) {
        switch (stage) {
            case CHOOSE_LOGIN_STAGE:
                ZenrilixUtils.hideKeyboard(this);
                // The fragment being left is removed rather than hidden, so returning to the form
                // later builds a new one with fresh arguments.
                if (getSupportFragmentManager().findFragmentByTag(screenBefore) != null) {
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(screenBefore)).commitAllowingStateLoss();
                }
                if (!switchFragment(WelcomeFragment.TAG, screenBefore)) {
                    WelcomeFragment welcomeFragment = WelcomeFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right, R.anim.slide_right).add(R.id.fragment_container, welcomeFragment, WelcomeFragment.TAG).commitAllowingStateLoss();
                }

                currentStage = CHOOSE_LOGIN_STAGE;
                // Logs out of Facebook on every return to the welcome choice, so the next Facebook
                // attempt starts a new session.
                LoginManager.getInstance().logOut();
                break;
            case LOGIN_SIGNUP_STAGE:
                // switchFragment hides the origin even when the target is missing. Coming from the
                // welcome choice, the welcome fragment is hidden and a new form is added above it,
                // with arguments built from the current loginType.
                if (!switchFragment(SignupLoginFragment.TAG, screenBefore)) {
                    Bundle bundle = getLoginTypeInBundle();
                    Fragment signupLoginFragment = SignupLoginFragment.newInstance();
                    signupLoginFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_from_top, R.anim.slide_down).add(R.id.fragment_container, signupLoginFragment, SignupLoginFragment.TAG).commitAllowingStateLoss();
                }
                showDialogOnWelcomeScreen(false);
                currentStage = LOGIN_SIGNUP_STAGE;

                break;
            case FORGOT_PASSWORD:
                // switchFragment hides the signup form (showForgotPasswordMessage passes its tag)
                // and the ForgotPassword fragment is added on top. currentStage changes only when
                // that fragment is newly added.
                if (!switchFragment(ForgotPassword.TAG, screenBefore)) {
                    currentStage = FORGOT_PASSWORD;
                    Fragment forgotPassword = ForgotPassword.newInstance();
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_from_top, R.anim.slide_down).add(R.id.fragment_container, forgotPassword, ForgotPassword.TAG).addToBackStack("").commitAllowingStateLoss();
                }
                break;
        }
    }

    @Override
    public void newFacebookUser(String mail, String name) {
        // Mail and name come from the caller, while the id, full name, age range and gender are
        // read from fbUserObject. All of them go to the connector in one call.
        String fubId = FacebookUtils.getFbIdFromObject(fbUserObject);
        String first_name = FacebookUtils.getFullnameFromObject(fbUserObject);
        String age = FacebookUtils.getAgeRangeFromObject(fbUserObject);
        String gender = FacebookUtils.getGenderFromObject(fbUserObject);
        connector.createNewFbUser(mail, name, fubId, first_name, age, gender);
    }

    @Override
    public void checkIfUserNameExists(String name) {
        connector.isUserNameExists(name);
    }

    // Shows the target fragment if it already exists and hides the origin one;
    // returns whether the target was found.
    private boolean switchFragment(String targetTag, String originTag) {
        boolean success = false;
        if (getSupportFragmentManager().findFragmentByTag(targetTag) != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_left, R.anim.slide_left)
                    .show(getSupportFragmentManager().findFragmentByTag(targetTag))
                    .commitAllowingStateLoss();
            success = true;
        }
        if (getSupportFragmentManager().findFragmentByTag(originTag) != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(getSupportFragmentManager().findFragmentByTag(originTag))
                    .commitAllowingStateLoss();
        }

        return success;
    }

    private void returnUserNameResultsToFragment(boolean isValid) {
        SignupLoginFragment signupLoginFragment = (SignupLoginFragment) getSupportFragmentManager().findFragmentByTag(SignupLoginFragment.TAG);
        if (signupLoginFragment != null && !signupLoginFragment.isHidden()) {
            signupLoginFragment.userNameValidationResults(isValid);
        }
    }

    private void setFacebookCallback() {
        // Registers on the shared LoginManager, whose results arrive through callbackManager in
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                FacebookUtils.getFbUserInformation(new FacebookCallbacks() {
                    @Override
                    public void getUserObject(JSONObject object) {
                        // Stored before the connector call because later steps, such as
                        // showFbSignUp, read the profile from this field.
                        fbUserObject = object;

                        String id = FacebookUtils.getFbIdFromObject(fbUserObject);
                        Log.d("user_info", "facebook id " + id);
                        // The loading dialog stays up while the connector handles the Facebook id;
                        // success or error callbacks hide it again.
                        showDialogOnWelcomeScreen(true);
                        connector.dealWithFacebookUser(id);
                    }

                    @Override
                    public void errorOnFacebookCallback(String msg) {
                        showDialogOnWelcomeScreen(false);
                        changeToCanClick(true);
                    }
                });
            }

            @Override
            public void onCancel() {
                ZenrilixApplication.analytics.cancelFbLogin("onboarding");
                changeToCanClick(true);
            }

            @Override
            public void onError(FacebookException error) {
                // Logs out, registers the callback again and re-enables taps, so the user can
                // retry Facebook login.
                LoginManager.getInstance().logOut();
                setFacebookCallback();
                changeToCanClick(true);
            }
        });
    }

    private void changeToCanClick(boolean canClick) {
        WelcomeFragment fragment = (WelcomeFragment) getSupportFragmentManager().findFragmentByTag(WelcomeFragment.TAG);
        if (fragment != null) {
            // Sets the welcome fragment's tap flag; this does nothing when that fragment does not
            // exist.
            fragment.canClick = canClick;
        }
    }

    private void showDialogOnWelcomeScreen(boolean show) {
        WelcomeFragment fragment = (WelcomeFragment) getSupportFragmentManager().findFragmentByTag(WelcomeFragment.TAG);
        if (fragment != null) {
            fragment.showLoadingDialog(show);
        }
    }

    private Bundle getLoginTypeInBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(LOGIN_TYPE_EXTRA, loginType);
        bundle.putInt(ON_BOARDING_TYPE_EXTRA, onBoardingType);
        // Facebook fields are added only for a Facebook login and only when non-empty. For
        // example, a profile with an email but no name puts FACEBOOK_MAIL and leaves FACEBOOK_NAME
        // out.
        if (loginType == FACEBOOK) {
            String mail = FacebookUtils.getEmailFromObject(fbUserObject);
            String name = FacebookUtils.getFullnameFromObject(fbUserObject);
            if (!TextUtils.isEmpty(mail)) {
                bundle.putString(FACEBOOK_MAIL, mail);
            }
            if (!TextUtils.isEmpty(name)) {
                bundle.putString(FACEBOOK_NAME, name);
            }
        }

        return bundle;
    }

    /**
     * Maps an onboarding type to an analytics label. Types 1 and 3 give the same label, and any
     * unknown type, such as 7, falls back to "onboarding" like 0.
     */
    public static final String getOnBoardingString(int type) {
        switch (type) {
            case 0:
                return "onboarding";
            case 1:
                return "invite to album dl";
            case 2:
                return "invite friends dl";
            case 3:
                return "invite to album dl";
            default:
                return "onboarding";
        }
    }

}
