/*
 * Collects an email, a user name and a password for one of three modes picked by the login_type
 * argument (0, 1 or 2). It checks each field and passes the entered values to the host activity
 * through its WelcomeFragment.OnUserChoiceOfAction callback. onCreateView reads the arguments,
 * onViewCreated binds the views, and setFiledAccordingToLoginType sets the visible fields, hints,
 * link text and starting error flags for the mode. The three is…Error flags are shared state: the
 * validators write them, and whenUserIsDone sends the request only when all three are false. The
 * host reports results back through userNameValidationResults and showErrorMessage, which update
 * the same error views and log analytics.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.ui.LoginActivity;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.MyAnimationUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * Serves as the click listener for the back and Done buttons and as the focus listener for the
 * three inputs, until onViewCreated gives the password input its own focus listener.
 */
public class SignupLoginFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {



    private LinearLayout mail_layout, user_layout, password_layout;
    private FontableEditText emailInput, userInput, passwordInput;
    private FontableTextView errorMsgForEmail, errorMsgForUser, errorMsgForPassword, termsAndPrivacyTxt;
    private FontableTextView error_message_text, headline;
    private LinearLayout error_message_layout;
    private ProgressBar loadingDialog,userLoadingDialog;
    private RelativeLayout doneButton;
    private ImageButton backBtn;
    /**
     * loginType selects the mode in every switch below: 0 takes email and user name, 1 takes all
     * three fields, 2 takes user name and password. onBoardingType is only passed to
     * LoginActivity.getOnBoardingString for analytics.
     */
    private int loginType,onBoardingType;
    /**
     * Type codes for sendStatisticsByLoginType; only ERROR_STATISTICS and PRESS_BACK_STATISTICS
     * record an event, so PRESS_DONE_STATISTICS records nothing in any mode.
     */
    private final int ERROR_STATISTICS=0,PRESS_DONE_STATISTICS=1,PRESS_BACK_STATISTICS=2;
    private ScrollView scroll;
    public static final String TAG=SignupLoginFragment.class.getSimpleName();
    private WelcomeFragment.OnUserChoiceOfAction activityCallback;
    /**
     * True means the field is unchecked or failed its last check. The mode setup methods start the
     * flag at false for a field the mode hides: the password in mode 0 and the email in mode 2.
     */
    private boolean isUserError = true,isPasswordError=true,isMailError=true;
    /**
     * Filled from the arguments only in mode 0. getString may return null for a missing key, and
     * every later read goes through TextUtils.isEmpty, which accepts null.
     */
    private String facebookMail="";
    private String facebookName="";


    @Override
    public void onStart() {
        super.onStart();
        // Resizing the host window when the keyboard opens lets the ScrollView shrink, so the
        // lower fields can be scrolled into view; the setting applies to the whole activity window
        // and is set again on each start.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Sets no arguments, so the caller must attach a Bundle with login_type before the fragment is
     * shown, because onCreateView reads getArguments() without a null check.
     */
    public static Fragment newInstance() {
        SignupLoginFragment signupLoginFragment = new SignupLoginFragment();
        return signupLoginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement WelcomeFragment.OnUserChoiceOfAction, or this cast
        // throws ClassCastException when the fragment is created; whenUserIsDone also casts the
        // same object back to Activity.
        activityCallback = (WelcomeFragment.OnUserChoiceOfAction) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mail_layout = (LinearLayout) view.findViewById(R.id.mail_layout);
        emailInput = (FontableEditText) view.findViewById(R.id.emailInput);
        emailInput.setOnFocusChangeListener(this);
        // Each input starts in the neutral style; the layout's background must be a
        // GradientDrawable, since onErrorEditTextManipulation casts it to change the stroke.
        onErrorEditTextManipulation(mail_layout, emailInput, false);
        ZenrilixUtils.showKeyboard(getActivity());

        user_layout = (LinearLayout) view.findViewById(R.id.user_layout);
        userInput = (FontableEditText) view.findViewById(R.id.userInput);
        userInput.setOnFocusChangeListener(this);
        onErrorEditTextManipulation(user_layout, userInput, false);

        password_layout = (LinearLayout) view.findViewById(R.id.password_layout);
        passwordInput = (FontableEditText) view.findViewById(R.id.passwordInput);
        passwordInput.setOnFocusChangeListener(this);
        onErrorEditTextManipulation(password_layout, passwordInput, false);

        termsAndPrivacyTxt = (FontableTextView) view.findViewById(R.id.termsAndPrivacyTxt);


        headline = (FontableTextView) view.findViewById(R.id.headline);
        backBtn = (ImageButton) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        error_message_text = (FontableTextView) view.findViewById(R.id.error_message_text);
        error_message_layout = (LinearLayout) view.findViewById(R.id.error_message_layout);
        errorMsgForPassword = (FontableTextView) view.findViewById(R.id.errorMsgForPassword);
        errorMsgForUser = (FontableTextView) view.findViewById(R.id.errorMsgForUser);
        errorMsgForEmail = (FontableTextView) view.findViewById(R.id.errorMsgForEmail);
        loadingDialog = (ProgressBar) view.findViewById(R.id.loadingDialog);
        userLoadingDialog= (ProgressBar) view.findViewById(R.id.userLoadingDialog);

        doneButton = (RelativeLayout) view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(this);
        scroll= (ScrollView) view.findViewById(R.id.scroll);
        // Must run after every findViewById above, because it sets the headline, the link text,
        // the layouts and the input listeners for the mode.
        setFiledAccordingToLoginType();

        // A view keeps a single focus listener, so this replaces the fragment listener set on the
        // password input earlier in this method.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // ScrollView clamps scrollTo to its content height, so passing the view's
                    // bottom edge as a large y offset scrolls to the end of the form, where the
                    // password field is.
                    scroll.scrollTo(0, scroll.getBottom());
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs before onViewCreated, so loginType and onBoardingType are ready when
        // setFiledAccordingToLoginType reads them; on_boarding_type falls back to 0.
        loginType = getArguments().getInt("login_type");
        onBoardingType=getArguments().getInt("on_boarding_type",0);
        if(loginType==0){
            facebookMail= getArguments().getString("facebook_mail");
            facebookName= getArguments().getString("facebook_name");
        }
        View v = inflater.inflate(R.layout.login_information_layout, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onClick(View v) {
        // Only the back and Done buttons are registered with this listener, so other ids fall
        // through the switch.
        int id = v.getId();
        switch (id) {
            case R.id.backBtn:
                sendStatisticsByLoginType("",PRESS_BACK_STATISTICS,"");
                activityCallback.goBack();
                break;
            case R.id.doneButton:
                // This call records no event in any mode; the press then goes through
                // whenUserIsDone.
                sendStatisticsByLoginType("",PRESS_DONE_STATISTICS,"");
                whenUserIsDone();
                break;

        }
    }

    /**
     * Sends the request at once only if earlier checks cleared all three flags. Otherwise
     * lastValidation checks every visible field and shows an error on the first that fails. If it
     * returns false, meaning nothing failed, the flags are cleared and the method calls itself
     * once, which now takes the first branch. Example: in mode 1 with all flags still true and
     * valid input, the first call validates, and the recursive call calls signupWithMail(user,
     * email, password).
     */
    private void whenUserIsDone() {
        if(!isUserError && !isPasswordError && !isMailError){
        cleanAllErrors();
        ZenrilixUtils.hideKeyboard((Activity) activityCallback);
        // The spinner stays up until the host answers; showErrorMessage hides it again on failure.
        ZenrilixUtils.showOrHideProgerssDialog(true, loadingDialog,false);
        switch (loginType) {
            case 0: // facebook
                // Argument order differs by mode: the email comes first here but second in
                // signupWithMail, and mode 2 sends no email. The values are sent untrimmed,
                // although the validators trim before checking.
                activityCallback.newFacebookUser(emailInput.getText().toString(), userInput.getText().toString());
                break;
            case 1: // signup
                activityCallback.signupWithMail(userInput.getText().toString(), emailInput.getText().toString(), passwordInput.getText().toString());
                break;
            case 2: // login
                activityCallback.loginWithMail(userInput.getText().toString(), passwordInput.getText().toString());
                break;
        }}
        else{
            // lastValidation returns true when a field fails, so only a fully passing form goes on
            // to the recursive call.
            if(!lastValidation()){
                isUserError = false;
                isPasswordError = false;
                isMailError = false;
                cleanAllErrors();
                whenUserIsDone();
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int id = view.getId();
        switch (id) {
            case R.id.emailInput:
                // Runs only when focus leaves the email field and lands on the user or password
                // input.
                if(!hasFocus){
                    //validate the field
                    if(userInput.hasFocus() || passwordInput.hasFocus()) {
                        validateEmail(emailInput.getText().toString());
                    }
                }
                break;
            case R.id.userInput:
                // Mode 2 needs an email-shaped user name (validateLoginUserName); modes 0 and 1
                // only need it to be non-empty.
                if(!hasFocus){
                    //validate the field
                    if(emailInput.hasFocus() ||passwordInput.hasFocus()){
                        boolean results;
                        if(loginType==2){
                           results=validateLoginUserName(userInput.getText().toString());
                        }
                        else {
                            results =validateUserName(userInput.getText().toString(),true);
                        }
                        // The validators already store this value in isUserError; the assignment
                        // writes the same result again.
                        isUserError = results;
                    }
                }
                break;
            case R.id.passwordInput:
                if(!hasFocus)
                {
                    //validate the field
                    validatePassword(passwordInput.getText().toString());
                }
                break;
        }
    }

    /**
     * Logs an entry event for the mode, then sets the headline, the link text under the form and
     * the field setup. Unknown loginType values leave the layout's defaults and all three error
     * flags true.
     */
    private void setFiledAccordingToLoginType() {

        switch (loginType) {
            case 0: // facebook
                ZenrilixApplication.analytics.enterSignUpWithFb( LoginActivity.getOnBoardingString(onBoardingType));
                headline.setText(getResources().getString(R.string.signup_headline));
                setPrivacyAndTermOfUse();
                setFbFields();
                break;
            case 1: // signup
                ZenrilixApplication.analytics.enterSignUpPage( LoginActivity.getOnBoardingString(onBoardingType));
                headline.setText(getResources().getString(R.string.signup_headline));
                setPrivacyAndTermOfUse();
                setSignUpFields();
                break;
            case 2: // login
                ZenrilixApplication.analytics.enterLogin(LoginActivity.getOnBoardingString(onBoardingType));
                setForgotPassword();
                headline.setText(getResources().getString(R.string.login_headline));
                setLoginFields();
                break;

        }
    }


    /**
     * Mode 0 hides the password field and starts its flag at false, so only email and user name
     * block whenUserIsDone. The user input gets the Done action because it is the last visible
     * field.
     */
    private void setFbFields() {
        isPasswordError=false;
        isMailError=true;
        isUserError=true;
        user_layout.setVisibility(View.VISIBLE);
        mail_layout.setVisibility(View.VISIBLE);
        password_layout.setVisibility(View.GONE);
        userInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A usable Facebook email fills the hidden email input, so lastValidation still checks it
        // on Done while isMailError stays true until then.
        if(!TextUtils.isEmpty(facebookMail) && ZenrilixUtils.isEmail(facebookMail)){
            emailInput.setText(facebookMail);
            mail_layout.setVisibility(View.GONE);
            userInput.requestFocus();
        }
        if(!TextUtils.isEmpty(facebookName)){
            // Spaces become underscores, for example "Ann Lee" becomes "Ann_Lee".
            userInput.setText(facebookName.replace(" ","_"));
        }

    }

    /**
     * Mode 1 shows all three fields, starts every flag at true and chains focus from email to user
     * name to password.
     */
    private void setSignUpFields() {
        isMailError=true;
        isPasswordError=true;
        isUserError=true;
        user_layout.setVisibility(View.VISIBLE);
        password_layout.setVisibility(View.VISIBLE);
        mail_layout.setVisibility(View.VISIBLE);
        userInput.setHint(getResources().getString(R.string.full_name_hint));
        passwordInput.setHint(getResources().getString(R.string.signup_password_hint));
        emailInput.setHint(getResources().getString(R.string.signup_email_hint));
        emailInput.requestFocus();
        emailInput.setNextFocusDownId(R.id.userInput);
        userInput.setNextFocusDownId(R.id.passwordInput);
        // Caps the user input at 20 characters; this replaces any filters the view had before.
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the event unhandled, so the TextView still applies its
                // default handling for the Done action after the form is submitted.
                whenUserIsDone();

                return false;
            }
        });

    }

    /**
     * Mode 2 hides the email field and starts isMailError at false, so only the user name and
     * password gate submission. The user input carries the email hint because
     * validateLoginUserName requires an email there.
     */
    private void setLoginFields() {
        isMailError=false;
        isPasswordError=true;
        isUserError=true;
        mail_layout.setVisibility(View.GONE);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        user_layout.setVisibility(View.VISIBLE);
        password_layout.setVisibility(View.VISIBLE);
        userInput.requestFocus();
        userInput.setNextFocusDownId(R.id.passwordInput);
        passwordInput.setHint(getResources().getString(R.string.login_password_hint));
        userInput.setHint(getResources().getString(R.string.signup_email_hint));
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                whenUserIsDone();
                // Returning true marks the editor action as handled, so the TextView skips its
                // default handling, unlike the signup listener.
                return true;
            }
        });
    }

    /**
     * Reuses termsAndPrivacyTxt as a clickable forgot-password link in mode 2.
     */
    private void setForgotPassword() {
        String linkString = getResources().getString(R.string.forgot_password);
        final String linkText1 = getResources().getString(R.string.forgot_password);
        // linkString and linkText1 come from the same resource, so start is 0 and end is the full
        // length; for a 15-character string the span covers 0 to 15, making the whole text the
        // link.
        int start = linkString.indexOf(linkText1);
        int end = start + linkText1.length();

        View.OnClickListener termsListener = new View.OnClickListener() {
            public void onClick(View v) {
                // validateForgotPassword returns true on error, so the request goes out only when
                // the user field passes. The entered text is then sent as the account identifier.
                if(!validateForgotPassword()){
                    if(getActivity()!=null)
                    ZenrilixUtils.hideKeyboard(getActivity());
                    // Unlike the Done path, this passes true as the third argument to the spinner
                    // helper.
                    ZenrilixUtils.showOrHideProgerssDialog(true,loadingDialog,true);

                    activityCallback.callForgotPassword(userInput.getText().toString());
                }
}

            };
        // The ClickableSpan only does something because LinkMovementMethod is set on the TextView
        // below; without it the span draws but gets no taps.
        SpannableString spannable = new SpannableString(linkString);
        ClickableSpan termsOfUse = new ClickableSpan(){
            @Override
            public void onClick(View v) {
                termsListener.onClick(v);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(true);
                paint.setColor(Color.BLUE);
            }
        };

        spannable.setSpan(termsOfUse, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndPrivacyTxt.setText(spannable);
        termsAndPrivacyTxt.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndPrivacyTxt.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the agreement text with two separate clickable ranges, one for the terms of use and
     * one for the privacy policy. Each range hides the keyboard and then opens the page through
     * ZenrilixUtils.callPrivacyOrTerms with true for the terms or false for the privacy policy.
     */
    private void setPrivacyAndTermOfUse() {
        String linkString=getString(R.string.log_in_agree);
        // Both link phrases must appear inside the log_in_agree string. If one is missing, indexOf
        // gives -1 and setSpan rejects the negative start with an exception.
        int termsStart=linkString.indexOf(getString(R.string.log_in_agree_term_of_use));
        int termsEnd=termsStart+getString(R.string.log_in_agree_term_of_use).length();
        int privacyPolicyStart=linkString.indexOf(getString(R.string.log_in_agree_privacy_policy));
        int privacyPolicyEnd=privacyPolicyStart+getString(R.string.log_in_agree_privacy_policy).length();
        View.OnClickListener termsListener = new View.OnClickListener() {
            public void onClick(View v) {
                ZenrilixUtils.callPrivacyOrTerms(getActivity(), true);
            }
        };
        View.OnClickListener privacyPolicyListener = new View.OnClickListener() {
            public void onClick(View v) {
                ZenrilixUtils.callPrivacyOrTerms(getActivity(), false);
            }
        };
        // Formatting with a single "%s" yields the same text as linkString.
        SpannableString spannable = new SpannableString(String.format("%s", linkString));
        ClickableSpan termsOfUse = new ClickableSpan(){
            @Override
            public void onClick(View v) {
                ZenrilixUtils.hideKeyboard(getActivity());
                termsListener.onClick(v);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(true);
                paint.setColor(Color.BLUE);
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {

            @Override
            public void onClick(View v) {
                ZenrilixUtils.hideKeyboard(getActivity());
                privacyPolicyListener.onClick(v);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(true);
                paint.setColor(Color.BLUE);
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each link range from growing if text is inserted at its
        // edges.
        spannable.setSpan(termsOfUse, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privacyPolicy, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndPrivacyTxt.setText(spannable);
        termsAndPrivacyTxt.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndPrivacyTxt.setVisibility(View.VISIBLE);



    }

    /**
     * Called by the host with the outcome of a user-name lookup. It always hides the small user
     * spinner; a free name clears isUserError, and a taken name sets it and shows the
     * already-exists error.
     */
    public void userNameValidationResults(boolean isExists){
        userLoadingDialog.setVisibility(View.INVISIBLE);
        if(!isExists){
            isUserError=false;
        }else{
            // getResources needs the fragment to be attached. When it is detached, the taken-name
            // result is dropped and isUserError keeps its previous value.
            if(getActivity()!=null){
                isUserError=true;
                showErrorOnField(errorMsgForUser,getResources().getString(R.string.user_already_exists), true, "username");
                onErrorEditTextManipulation(user_layout, userInput, true);
            }
        }

    }

    /**
     * Shows a request error from the host in the banner above the form. It logs the error with
     * field name "other" and hides the main spinner first, so the user can act again.
     */
    public void showErrorMessage(String msg) {
        sendStatisticsByLoginType(msg,ERROR_STATISTICS,"other");

        ZenrilixUtils.showOrHideProgerssDialog(false,loadingDialog,false);
        // Compares the message text with the email_exists resource; in mode 0 that text is swapped
        // for the Facebook-specific one.
        if(msg.equals(getResources().getString(R.string.email_exists)) && loginType==0){
            msg=getResources().getString(R.string.email_exists_for_fb);
        }
        error_message_text.setText(msg);
        // Expands only from GONE; a banner already showing just gets its text replaced.
        if (error_message_layout.getVisibility() == View.GONE) {
            MyAnimationUtils.expandView(300, 0, error_message_layout, false);

        }
    }

    /**
     * Routes one event to the analytics call for the current mode. msg and fieldName are used only
     * for errors, and unknown modes or other type codes record nothing.
     */
    private void sendStatisticsByLoginType(String msg,int type,String fieldName) {
        switch (loginType) {
            case 0: // facebook
                if(type==ERROR_STATISTICS){
                    ZenrilixApplication.analytics.errorOnFbPage(msg,fieldName);
                }else if (type==PRESS_BACK_STATISTICS){
                    ZenrilixApplication.analytics.backFromFBSignup();
                }
                break;
            case 1: // signup
                if(type==ERROR_STATISTICS){
                    ZenrilixApplication.analytics.errorOnSignUpPage(msg,fieldName);
                }else if (type==PRESS_BACK_STATISTICS){
                    ZenrilixApplication.analytics.backFromSignUp();
                }
                break;
            case 2: // login
                if(type==ERROR_STATISTICS){
                    ZenrilixApplication.analytics.errorOnLogin(msg,fieldName);
                }else if (type==PRESS_BACK_STATISTICS){
                    ZenrilixApplication.analytics.backFromLogin();
                }
                break;

        }

    }


    //can add any other param needed to operate the specific error sign
    private void showErrorOnField(final FontableTextView errorMsgText, String msg, boolean needToShow,String fieldName) {
        // Shows or hides the error line under one input. A hide slides the text out over 300 ms
        // and clears it when the slide ends. A show logs an error event every time, then bounces
        // the text in, or bounces it in place if it is already visible.
        if (!needToShow) {
            if (errorMsgText.getVisibility() == View.VISIBLE) {
                // The one-element array lets the listener, created before playOn returns, compare
                // against the handle that playOn returns and that is then stored in the view's
                // tag.
                final YoYo.YoYoString[] hiding = new YoYo.YoYoString[1];
                hiding[0] = YoYo.with(Techniques.SlideOutRight )
                        .duration(300)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Only the latest slide-out may finish the hide. A show sets the
                                // tag to null, and a second hide stores a new handle, so an older
                                // animation's end is ignored in both cases.
                                if (errorMsgText.getTag() == hiding[0]) {
                                    errorMsgText.setVisibility(View.GONE);
                                    errorMsgText.setText("");
                                }

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        }).playOn(errorMsgText);
                errorMsgText.setTag(hiding[0]);
            }
        } else {
            // Every shown field error is logged, including repeats of the same message on each
            // failed check.
            sendStatisticsByLoginType(msg,ERROR_STATISTICS,fieldName);
            // A slide-out still running is stopped and undone, so the new error stays in view.
            Object hiding = errorMsgText.getTag();
            errorMsgText.setTag(null);
            if (hiding instanceof YoYo.YoYoString) {
                ((YoYo.YoYoString) hiding).stop(true);
            }
            errorMsgText.setText(msg);
            // Whether the text was hidden or already showing picks the animation: BounceIn for a
            // new error, Bounce to draw attention to an existing one.
            if (errorMsgText.getVisibility() != View.VISIBLE) {
                errorMsgText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceIn)
                        .duration(300)
                        .playOn(errorMsgText);
            }
            else{
                YoYo.with(Techniques.Bounce)
                        .duration(300)
                        .playOn(errorMsgText);
            }
        }
    }

    /**
     * Switches an input between error and neutral styling by changing text colours and the 2-pixel
     * outline of its layout background.
     */
    private void onErrorEditTextManipulation(LinearLayout layout, FontableEditText view, boolean isOn) {
        GradientDrawable shape = (GradientDrawable) layout.getBackground();
        if (isOn) {
            // An empty field has no text to colour, so the hint turns red instead. The other
            // colour is left as it was until the neutral branch resets both.
            if (view.getText().toString().isEmpty()) {
                view.setHintTextColor(FontUtils.getColor(R.color.errorMsgBg, getContext()));
            } else {
                view.setTextColor(FontUtils.getColor(R.color.errorMsgBg, getContext()));
            }
            // This changes the layout's own GradientDrawable, so the red outline stays until a
            // later call with isOn false.
            shape.setStroke(2, FontUtils.getColor(R.color.errorMsgBg, getContext()));
            YoYo.with(Techniques.Shake)
                    .duration(200)
                    .playOn(layout);
        } else {
            view.setTextColor(FontUtils.getColor(R.color.user_input_color, getContext()));
            view.setHintTextColor(FontUtils.getColor(R.color.user_hint_color, getContext()));
            shape.setStroke(2, FontUtils.getColor(R.color.seperators, getContext()));
        }
    }

    /**
     * Collapses the top banner only if it is visible; the delay is passed through to the collapse
     * animation.
     */
    private void hideErrorMessage(int delay) {
        if (error_message_layout.getVisibility() == View.VISIBLE) {
            MyAnimationUtils.collapseView(300, delay, error_message_layout);
        }
    }

    /**
     * Returns true on error. Text that looks like an email gets the full email check, and any
     * other non-empty text passes, so the forgot-password request can carry a plain user name.
     */
    private boolean validateForgotPassword() {
        if(ZenrilixUtils.isEmail(userInput.getText().toString())){
            return validateLoginUserName(userInput.getText().toString());
        }
        else{
            return validateUserName(userInput.getText().toString(),false);
        }
    }

    /**
     * Checks each field the mode shows, in form order, and stops at the first failure, so only
     * that field shows an error. It returns true if any check fails. Example: in mode 1 with an
     * empty email, the && short-circuits, the user name is not checked and the method returns
     * true.
     */
    private boolean lastValidation() {
        switch (loginType) {
            case 0: // facebook
                if(!validateEmail(emailInput.getText().toString())){
                    return validateUserName(userInput.getText().toString(),false);
                }
                break;
            case 1: // signup
                // The validators return true on error, so each negation means that field passed
                // and the next one is checked.
                if(! validateEmail(emailInput.getText().toString()) && !validateUserName(userInput.getText().toString(),false)){
                    return validatePassword(passwordInput.getText().toString());
                }
                break;
            case 2: // login
                if(!validateLoginUserName(userInput.getText().toString())){
                    return validatePassword(passwordInput.getText().toString());
                }
                break;
            // Returning false reads as "no error", so an unknown mode lets whenUserIsDone clear
            // the flags and call itself once more.
            default:
               return false; //shouldn't get here
        }
        return true;
    }

    /**
     * Used in mode 2 and for forgot-password, where the user field must hold an email. It trims,
     * rejects empty text, then requires ZenrilixUtils.isEmail and ZenrilixUtils.validateEmail to
     * pass. Each failure has its own message, and the return value and isUserError are true unless
     * every check passes.
     */
    private boolean validateLoginUserName(String username) {
        isUserError=true;
        username=username.trim();
            if (TextUtils.isEmpty(username)) {
                showErrorOnField(errorMsgForUser, getResources().getString(R.string.empty_field), true, "username");
                onErrorEditTextManipulation(user_layout, userInput, true);
            } else {
                boolean valid=false;
                if(ZenrilixUtils.isEmail(username)){
                    valid=ZenrilixUtils.validateEmail(username);
                    if(!valid){
                        showErrorOnField(errorMsgForUser, getResources().getString(R.string.wrong_user_input), true, "username");
                        onErrorEditTextManipulation(user_layout, userInput, true);
                    }
                }
                else{
                    // Text that does not look like an email gets the email-format message, and
                    // valid stays false, so the field keeps its error.
                    showErrorOnField(errorMsgForUser, getResources().getString(R.string.mail_validation), true, "username");
                    onErrorEditTextManipulation(user_layout, userInput, true);
                }
                if (valid) {
                    onErrorEditTextManipulation(user_layout, userInput, false);
                    showErrorOnField(errorMsgForUser, "", false, "username");
                    isUserError=false;
                }
            }
        return isUserError;
    }

    /**
     * Hides the top banner at once and starts the slide-out on each field error line; fields
     * without a visible error are left alone.
     */
    private void cleanAllErrors() {
        hideErrorMessage(0);
        showErrorOnField(errorMsgForEmail, "", false, "email");
        showErrorOnField(errorMsgForUser, "", false, "username");
        showErrorOnField(errorMsgForPassword, "", false, "password");
    }


    /**
     * Passes any name that is non-empty after trimming and stores the result in isUserError. It
     * returns true when the name is empty.
     */
    private boolean validateUserName(String username, boolean checkForNameExists) {
        isUserError=true;
        username=username.trim();
        if (TextUtils.isEmpty(username)) {
                showErrorOnField(errorMsgForUser, getResources().getString(R.string.empty_field), true, "username");
                onErrorEditTextManipulation(user_layout, userInput, true);


        } else {
            onErrorEditTextManipulation(user_layout, userInput, false);
            showErrorOnField(errorMsgForUser, "", false, "username");
            isUserError=false;
        }

        return isUserError;
    }

    /**
     * Returns true on error and stores it in isPasswordError. The password is not trimmed, so
     * spaces count toward its length.
     */
    private boolean validatePassword(String password) {
        isPasswordError=true;
        if (TextUtils.isEmpty(password)) {
            showErrorOnField(errorMsgForPassword, getResources().getString(R.string.empty_field), true, "password");
            onErrorEditTextManipulation(password_layout, passwordInput, true);
        } else if (password.length() < 6) {
            showErrorOnField(errorMsgForPassword, getResources().getString(R.string.password_short), true, "password");
            onErrorEditTextManipulation(password_layout, passwordInput, true);
        } else {
            isPasswordError=false;
            onErrorEditTextManipulation(password_layout, passwordInput, false);
            showErrorOnField(errorMsgForPassword, "", false, "password");
        }
        return isPasswordError;
    }

    /**
     * Trims the text, then rejects empty input and input that fails ZenrilixUtils.validateEmail,
     * each with its own message. It returns true on error and stores the result in isMailError.
     */
    private boolean validateEmail(String email) {
        isMailError=true;
        email=email.trim();
        if (TextUtils.isEmpty(email)) {
            showErrorOnField(errorMsgForEmail, getResources().getString(R.string.empty_field), true, "email");
            onErrorEditTextManipulation(mail_layout, emailInput, true);

        } else if (!ZenrilixUtils.validateEmail(email)) {
            showErrorOnField(errorMsgForEmail, getResources().getString(R.string.mail_validation), true, "email");
            onErrorEditTextManipulation(mail_layout, emailInput, true);
        } else {
            isMailError=false;
            onErrorEditTextManipulation(mail_layout, emailInput, false);
            showErrorOnField(errorMsgForEmail, "", false, "email");
        }
        return isMailError;
    }
}
