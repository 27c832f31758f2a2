/*
 * Runs the onboarding screen: it cycles animated welcome messages over a logo, offers sign-up,
 * login, Facebook and Google buttons, and hands the user's choice to the hosting activity through
 * OnUserChoiceOfAction. An optional deep-link string arrives in the arguments during onCreate.
 * onCreateView parses it to pick welcomeFragmentType and the ids, and onViewCreated then reports
 * the signup type to the activity and starts the message chain. The chain runs through
 * setNextMessage and setAnimations, whose animation listeners call each other until the messages
 * run out or clean() sets stopAnimation. canClick lets only one action start, and is set again by
 * onActivityResult or when the fragment is shown again.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.LoginActivity;

public class WelcomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for Google sign-in and matched again in
     * onActivityResult.
     */
    public static final int GOOGLE_SIGN_IN_REQUEST = 420;
    private String[] messages;
    private LinearLayout facebookBtn, googleSignIn;
    private FontableTextView signupBtn, loginBtn, welcome_text, albumName, startChallengingText, actionText;
    private ProgressBar loadingDialog;
    private ImageView logo, item_pic;
    private RelativeLayout profileLayout;
    private CircleImageView userPhoto;
    private User userToFollow;
    public static final String TAG = WelcomeFragment.class.getSimpleName();
    /**
     * Cleared by the first accepted click in onClick so a second tap cannot start another action;
     * set back to true in onActivityResult and when the fragment becomes visible again.
     */
    public boolean canClick = true;

    /**
     * Chosen in onCreateView from the deep link, then read in onViewCreated and in the analytics
     * calls of onClick; always one of the four type constants below.
     */
    private int welcomeFragmentType = NORMAL_TYPE;

    /**
     * Filled from deep-link query parameters, with the empty string meaning absent; objectId and
     * albumId are read in an else-if, so at most one of them is set per link.
     */
    private String objectId = "", albumId = "", userIdDeepLink = "";
    /**
     * Position i of each list is the entering and leaving effect for messages[i]; both lists are
     * filled with five entries, so lookups are valid only for message indices 0 to 4.
     */
    private ArrayList<Techniques> animationTechniqueIn = new ArrayList<>();
    private ArrayList<Techniques> animationTechniqueOut = new ArrayList<>();
    /**
     * Checked by both animation listeners; once true, no further message is scheduled. It is set
     * after the last message or by clean().
     */
    private boolean stopAnimation = false;
    private int currentMessageIndex = 0;
    YoYo.AnimationComposer animationIn, animationOut;
    /**
     * Taken from the "fragment_extra" argument; empty means plain onboarding, and it also decides
     * whether the logo bounces and whether welcome_text gets replaced.
     */
    private String deepLink = "";


    public static final int NORMAL_TYPE = 0;
    public static final int ALBUM_TYPE = 1;
    public static final int FOLLOW_TYPE = 2;
    public static final int SHARE_ALBUM_TYPE = 3;


    /**
     * While pressed, a color filter darkens the button background; it is removed on release or
     * cancel, so the tint never stays after the gesture ends.
     */
    private void setFacebookBtnClickBackgroundChange() {
        facebookBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        facebookBtn.getBackground().setColorFilter(0x22000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        facebookBtn.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                // Not consuming the event lets the OnClickListener set in onViewCreated still
                // receive the tap and reach onClick.
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sets no arguments, so deepLink stays empty unless the caller supplies a "fragment_extra"
     * argument itself.
     */
    public static WelcomeFragment newInstance() {
        WelcomeFragment fragment = new WelcomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments can be null, and an empty or missing "fragment_extra" leaves deepLink as the
        // empty string, which the rest of the class treats as no deep link.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString("fragment_extra"))) {
                deepLink = bundle.getString("fragment_extra");
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signupBtn = (FontableTextView) view.findViewById(R.id.signupBtn);
        loginBtn = (FontableTextView) view.findViewById(R.id.loginBtn);
        facebookBtn = (LinearLayout) view.findViewById(R.id.facebookBtn);
        googleSignIn = (LinearLayout) view.findViewById(R.id.googleSignIn);
        loadingDialog = (ProgressBar) view.findViewById(R.id.loadingDialog);
        welcome_text = (FontableTextView) view.findViewById(R.id.welcome_text);
        logo = (ImageView) view.findViewById(R.id.logo);
        logo.setOnClickListener(this);
        // Must run after welcome_text is bound, because setNextMessage writes the first message
        // into it and starts its animation straight away.
        populateMessages();
        signupBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        facebookBtn.setOnClickListener(this);
        googleSignIn.setOnClickListener(this);
        setFacebookBtnClickBackgroundChange();

        // The host activity has to implement OnUserChoiceOfAction, or this cast throws
        // ClassCastException; it is assigned before any setSignupType call below.
        userChoiceCallback = (OnUserChoiceOfAction) getActivity();

        // Only a shared-album link reports albumId. Every other case first reports NORMAL_TYPE,
        // and follow or album links then override that with a second call; for example
        // "/invite?object_id=abc" gives setSignupType(NORMAL_TYPE, "") and then
        // setSignupType(FOLLOW_TYPE, "abc").
        if (!albumId.isEmpty() && welcomeFragmentType == SHARE_ALBUM_TYPE) {
            userChoiceCallback.setSignupType(SHARE_ALBUM_TYPE, albumId);
        } else
            userChoiceCallback.setSignupType(NORMAL_TYPE, "");

        if (welcomeFragmentType == FOLLOW_TYPE) {
            dealWithInviteDeepLink(view);
        } else if (welcomeFragmentType == ALBUM_TYPE) {
            dealWithAlbumDeepLink(view);
        }


    }

    /**
     * Every branch inflates the same layout and differs only in the analytics label and
     * welcomeFragmentType. For example "…/share?album_id=42" leaves objectId empty and sets
     * albumId to "42", so it becomes SHARE_ALBUM_TYPE. A link carrying both ids keeps only
     * object_id and becomes ALBUM_TYPE.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Here we should check if we came from a deep link and then handle accordingly:
        if (deepLink.isEmpty()) {
            ZenrilixApplication.analytics.enterOnBoardingPage("onboarding");
            welcomeFragmentType = NORMAL_TYPE;
            return inflater.inflate(R.layout.welcome_layout, container, false);
        }
        try {
            Uri uri = Uri.parse(deepLink);
            // For a URI without a path this is null, and the equals calls below then throw; the
            // catch block turns that into the normal onboarding layout.
            String path = uri.getPath();
            if (!TextUtils.isEmpty(uri.getQueryParameter("object_id"))) {
                objectId = uri.getQueryParameter("object_id");
            } else if (!TextUtils.isEmpty(uri.getQueryParameter("album_id"))) {
                albumId = uri.getQueryParameter("album_id");
            }
            if (!TextUtils.isEmpty(uri.getQueryParameter("user_id"))) {
                userIdDeepLink = uri.getQueryParameter("user_id");
            }

            if (path.equals("/invite") && !objectId.isEmpty()) {
                ZenrilixApplication.analytics.enterOnBoardingPage("invite friends dl");
                welcomeFragmentType = FOLLOW_TYPE;
                return inflater.inflate(R.layout.welcome_layout, container, false);
            } else if (path.equals("/share") && !objectId.isEmpty()) {
                ZenrilixApplication.analytics.enterOnBoardingPage("invite to album dl");
                welcomeFragmentType = ALBUM_TYPE;
                return inflater.inflate(R.layout.welcome_layout, container, false);
            } else if (path.equals("/share") && !albumId.isEmpty()) {
                ZenrilixApplication.analytics.enterOnBoardingPage("invite to album dl");
                welcomeFragmentType = SHARE_ALBUM_TYPE;
                return inflater.inflate(R.layout.welcome_layout, container, false);
            } else {
                ZenrilixApplication.analytics.enterOnBoardingPage("onboarding");
                welcomeFragmentType = NORMAL_TYPE;
                return inflater.inflate(R.layout.welcome_layout, container, false);
            }

        } catch (Exception e) {
            // Any parse failure falls back to plain onboarding without an analytics event; ids
            // already copied before the failure stay set.
            welcomeFragmentType = NORMAL_TYPE;
            return inflater.inflate(R.layout.welcome_layout, container, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the message chain so animation listeners that still fire after destruction do not
        // schedule another message.
        clean();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the screen becomes visible again, clicks are allowed once more and, in the plain
        // flow, the cycling text is replaced by a return message. The logo bounce below runs on
        // both hide and show.
        if (!hidden) {
            canClick = true;
            if (deepLink.isEmpty() && welcome_text != null)
                welcome_text.setText(getResources().getString(R.string.return_to_screen_message));
        }
        bounceLogo();
    }

    private void animateProfileLayout() {
        YoYo.with(Techniques.ZoomIn).duration(300).playOn((View) userPhoto);
        profileLayout.setVisibility(View.VISIBLE);
    }

    OnUserChoiceOfAction userChoiceCallback;

    /**
     * Implemented by the host activity; this fragment calls goToSignUp, goToLogin,
     * loginWithFacebook, loginWithGoogle and setSignupType.
     */
    public interface OnUserChoiceOfAction {
        void goToSignUp();

        void goToLogin();

        void goBack();

        void loginWithFacebook();

        void loginWithGoogle(GoogleSignInAccount account);

        void setSignupType(int type, String objectId);

        void signupWithMail(String firstName, String email, String password);

        void loginWithMail(String email, String password);

        void callForgotPassword(String email);

        void newFacebookUser(String firstName, String email);

        void checkIfUserNameExists(String userName);
    }

    /**
     * Keeps the invited user's id in a fresh User held in userToFollow and reports FOLLOW_TYPE
     * with that id.
     */
    private void dealWithInviteDeepLink(View view) {
        userToFollow = new User();
        userToFollow.object_id = objectId;
        userChoiceCallback.setSignupType(FOLLOW_TYPE, objectId);
    }

    private void dealWithAlbumDeepLink(View view) {
        // Album links without a separate album id carry the album as object_id, so objectId is
        // what gets reported here.
        userChoiceCallback.setSignupType(ALBUM_TYPE, objectId);
    }

    /**
     * Loads the message strings and fills the effect lists in order, then shows the first message;
     * each list is appended to on every call.
     */
    private void populateMessages() {
        messages = getResources().getStringArray(R.array.welcome_strings);
        animationTechniqueIn.add(Techniques.BounceIn);
        animationTechniqueIn.add(Techniques.Tada);
        animationTechniqueIn.add(Techniques.Pulse);
        animationTechniqueIn.add(Techniques.FlipInX);
        animationTechniqueIn.add(Techniques.RubberBand);

        animationTechniqueOut.add(Techniques.FadeOut);
        animationTechniqueOut.add(Techniques.ZoomOutRight);
        animationTechniqueOut.add(Techniques.TakingOff);
        animationTechniqueOut.add(Techniques.RotateOutDownRight);
        animationTechniqueOut.add(Techniques.FlipOutX);
        setNextMessage();

    }


    private Techniques getAnimationTechnique(int index, boolean isIn) {
        if (isIn) {
            return animationTechniqueIn.get(index);
        } else return animationTechniqueOut.get(index);
    }

    /**
     * Builds a 700 ms entering effect and a leaving effect that waits 1000 ms and then runs for
     * 700 ms, both for currentMessageIndex, then sets the text and starts the chain.
     */
    private void setNextMessage() {
        animationIn = YoYo.with(getAnimationTechnique(currentMessageIndex, true)).duration(700);
        animationOut = YoYo.with(getAnimationTechnique(currentMessageIndex, false)).delay(1000).duration(700);
        welcome_text.setText(messages[currentMessageIndex]);
        setAnimations();
    }

    /**
     * When the entering effect ends, the index advances. If it now equals messages.length the
     * chain stops, the last message stays on screen and the logo bounces; otherwise the leaving
     * effect plays, and when it ends setNextMessage shows the next message. With three messages
     * the sequence is show 0, leave, show 1, leave, show 2, stop.
     */
    private void setAnimations() {
        animationIn.withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                welcome_text.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stopAnimation) {
                    currentMessageIndex++;
                    if (messages.length == currentMessageIndex) {
                        stopAnimation = true;
                        bounceLogo();
                    } else {
                        animationIn = YoYo.with(animationTechniqueIn.get(currentMessageIndex)).duration(700);
                        // This is the leaving composer built for the message just shown, so its
                        // effect matches the message that is leaving.
                        animationOut.playOn(welcome_text);
                    }
                }


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationOut.withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stopAnimation)
                    setNextMessage();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationIn.playOn(welcome_text);
    }

    /**
     * Repeated calls are harmless: listeners that fire later see stopAnimation and return without
     * touching the null composers.
     */
    private void clean() {
        stopAnimation = true;
        if (welcome_text != null)
            welcome_text.clearAnimation();
        animationIn = null;
        animationOut = null;
    }

    @Override
    public void onClick(View v) {
        // A logo tap only bounces the logo. Any other tap stops the message cycle and, in the
        // plain flow, shows the enter text even while clicks are blocked; only the first tap while
        // canClick is true starts an action.
        if (v.getId() != R.id.logo) {
            clean();
            if (deepLink.isEmpty())
                welcome_text.setText(getResources().getText(R.string.welcome_screen_enter_text));
            if (canClick) {
                canClick = false;
                switch (v.getId()) {
                    case R.id.signupBtn:
                        userChoiceCallback.goToSignUp();
                        break;
                    case R.id.loginBtn:
                        userChoiceCallback.goToLogin();
                        break;
                    case R.id.facebookBtn:
                        ZenrilixApplication.analytics.clickLoginWithFacebook(LoginActivity.getOnBoardingString(welcomeFragmentType));
                        userChoiceCallback.loginWithFacebook();
                        break;
                    case R.id.googleSignIn:
                        ZenrilixApplication.analytics.clickLoginWithGoogle(LoginActivity.getOnBoardingString(welcomeFragmentType));
                    /*
                      Configure sign-in to request the user's ID, email address, and basic
                      profile. ID and basic profile are included in DEFAULT_SIGN_IN.
                     */
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(getString(R.string.server_client_id))
                                .requestEmail()
                                .build();
                        // The sign-in options ask for an ID token for the server_client_id string
                        // resource plus the email address.
                        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult with GOOGLE_SIGN_IN_REQUEST.
                        startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST);
                        break;
                }
            }
        } else {
            bounceLogo();
        }
    }

    private void bounceLogo() {
        // Only the plain onboarding flow bounces the logo; deep-link entries leave it still.
        if (deepLink.isEmpty()) {
            YoYo.with(Techniques.Bounce).duration(400).playOn(logo);
        }
    }


    /**
     * Called by the host activity; it needs the view to exist, since loadingDialog is bound in
     * onViewCreated.
     */
    public void showLoadingDialog(boolean showLoading) {
        if (showLoading) {
            loadingDialog.setVisibility(View.VISIBLE);
        } else loadingDialog.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set back for every request code, so the buttons work again after any returned activity,
        // including a cancelled sign-in.
        canClick = true;
        if (requestCode == GOOGLE_SIGN_IN_REQUEST) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // A failed or cancelled sign-in throws ApiException here; the error is then only
                // logged and sent to analytics, and no callback is made, so the user stays on this
                // screen.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                userChoiceCallback.loginWithGoogle(account);
            } catch (ApiException e) {
                ZenrilixApplication.analytics.errorOnGoogle(e.getLocalizedMessage());
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Log.d("exceptions", e.getLocalizedMessage());
            }


        }
    }

}
