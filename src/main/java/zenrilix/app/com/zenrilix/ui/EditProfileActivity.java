/*
 * Lets the signed-in user edit their profile fields and photo. initFields copies the stored values
 * into the inputs and into the previous* snapshots. The done button shows the spinner and runs
 * validateAndSave, which compares each trimmed input with its snapshot, sets one flag per changed
 * field and validates email and username. It then saves through EditProfileConnector, first asking
 * for a password when the email changed, and the connector answers through saved() or showError().
 * Photo changes go separately through a gallery chooser and FirebaseUtils.uploadPicToServer.
 */
package zenrilix.app.com.zenrilix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.editProfile.EditProfileConnector;
import zenrilix.app.com.zenrilix.editProfile.IEditProfileView;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.CommonListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.MyAnimationUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class EditProfileActivity extends ZenrilixActivity implements IEditProfileView {

    private FontableEditText username_input;
    private FontableEditText emailInput;
    private FontableEditText mottoInput;
    private FontableEditText like_input;
    private FontableEditText full_name_input;
    private FontableTextView gender_input;
    private FontableTextView done_button;
    private CircleImageView user_profile_pic;
    private FrameLayout change_photo_button;
    private FontableTextView error_message_text;
    private LinearLayout error_message_layout;
    private ProgressBar loadingDialog;
    private ScrollView container;
    /**
     * Created in onCreate with this activity as its IEditProfileView, so results of saveUserUpdate
     * come back through saved() and showError().
     */
    private EditProfileConnector connector;
    private ImageButton backBtn;

    private final int PICK_IMAGE_GALLERY = 1;

    /**
     * Stay empty when the user's value is null or empty, so for such a field any non-blank input
     * counts as a change.
     */
    private String previousUserName = "";
    private String previousMail = "";
    private String previousMotto = "";
    private String previousLikeMsg = "";
    private String previousFullName = "";
    private String previousGender = "";
    /**
     * Set only when a photo upload finishes; it is reported to analytics but does not trigger a
     * profile save.
     */
    private boolean profilePicUpdate = false;
    private boolean mailUpdate = false;
    private boolean usernameUpdate = false;
    private boolean mottoUpdate = false;
    private boolean likeUpdate = false;
    private boolean fullNameUpdate = false;
    private boolean genderUpdate = false;
    /**
     * Read when the activity is constructed, and read again from ZenrilixApplication after a photo
     * upload.
     */
    User currentUser = ZenrilixApplication.currentUser.getCurrentUser();

    private void closeActivity() {
        // Every exit, including the back button and a successful save, reports RESULT_OK with an
        // empty Intent.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void saveUserEdits() {
        // Passes the raw untrimmed text of all six fields, but only the mail and username flags.
        // Analytics receives every flag, including profilePicUpdate from any earlier upload.
        connector.saveUserUpdate(emailInput.getText().toString()
                , username_input.getText().toString()
                , mottoInput.getText().toString()
                , like_input.getText().toString()
                , full_name_input.getText().toString()
                , gender_input.getText().toString()
                , mailUpdate
                , usernameUpdate
        );
        ZenrilixApplication.analytics.editProfile(usernameUpdate,mailUpdate,mottoUpdate,profilePicUpdate,likeUpdate,fullNameUpdate,genderUpdate);
    }

    private void validateAndSave() {
        ZenrilixUtils.hideKeyboard(this);
        // Flags are reset on each press, so a change found in an earlier attempt doesn't carry
        // into this one.
        boolean updated = false;
        mailUpdate = false;
        usernameUpdate = false;
        mottoUpdate = false;
        likeUpdate = false;
        fullNameUpdate = false;
        genderUpdate = false;
        if (!previousMail.trim().equals(emailInput.getText().toString().trim())) {
            // On failure validateEmail has already shown the error, which also hides the spinner.
            // The early return skips every later field.
            if (validateEmail(emailInput.getText().toString())) {
                mailUpdate = true;
                updated = true;
            } else {
                // Error message and return;
                return;
            }
        }

        if (!previousUserName.trim().equals(username_input.getText().toString().trim())) {
            // Only a blank username is rejected here.
            if (validateUserName(username_input.getText().toString())) {
                usernameUpdate = true;
                updated = true;
            } else {
                // Error message and return;
                return;
            }
        }

        if (!previousMotto.trim().equals(mottoInput.getText().toString().trim())) {
            mottoUpdate = true;
            updated = true;
        }

        if (!previousLikeMsg.trim().equals(like_input.getText().toString().trim())) {
            likeUpdate = true;
            updated = true;
        }

        if (!previousGender.trim().equals(gender_input.getText().toString().trim())) {
            genderUpdate = true;
            updated = true;
        }

        if (!previousFullName.trim().equals(full_name_input.getText().toString().trim())) {
            fullNameUpdate = true;
            updated = true;
        }


        if (updated) {
            // An email change needs a password unless
            // FirebaseUtils.isUserConnectedToFacebookWithFirebase returns true; the dialog's done
            // button then calls saveUserEdits.
            if (mailUpdate && !FirebaseUtils.isUserConnectedToFacebookWithFirebase()) {
                askForPassword();
            } else {
                saveUserEdits();
            }
        } else {
            // With no field changes nothing is sent to the connector; analytics still records
            // whether a photo was uploaded before the screen closes.
            ZenrilixApplication.analytics.editProfile(false,false,false,profilePicUpdate,false,false,false);
            closeActivity();
        }

    }

    private ImageButton.OnClickListener backButtonListener = new ImageButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeActivity();
        }
    };


    /**
     * The spinner keeps its space with INVISIBLE. The done button becomes GONE while loading, so
     * it can't be pressed again until a path here restores it.
     */
    private void showLoading(boolean loading) {
        if (!loading) {
            loadingDialog.setVisibility(View.INVISIBLE);
            done_button.setVisibility(View.VISIBLE);
        } else {
            loadingDialog.setVisibility(View.VISIBLE);
            done_button.setVisibility(View.GONE);
        }
    }

    public void showErrorMessage(String errorMessage) {
        showLoading(false);
        error_message_text.setText(errorMessage);
        // Expands the banner only when it is fully hidden; a new error while it shows just
        // replaces the text. Each call posts its own collapse 2500 ms later.
        if (error_message_layout.getVisibility() == View.GONE)
            MyAnimationUtils.expandView(300, 0, error_message_layout, false);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideErrorMessage(0);
                handler.removeCallbacks(this);
            }
        }, 2500);
    }

    private void hideErrorMessage(int delay) {
        MyAnimationUtils.collapseView(300, delay, error_message_layout);
    }

    private boolean validateUserName(String username) {
        boolean valid = true;
        username = username.trim();
        if (TextUtils.isEmpty(username)) {
            showErrorMessage(getResources().getString(R.string.empty_field));
            valid = false;
        }
        return valid;
    }

    /**
     * Checks for blank input first, then passes the format check to ZenrilixUtils.validateEmail.
     * Each failure shows its own message and returns false.
     */
    private boolean validateEmail(String mail) {
        mail = mail.trim();
        if (TextUtils.isEmpty(mail)) {
            showErrorMessage(getResources().getString(R.string.empty_field));
            return false;
        } else if (!ZenrilixUtils.validateEmail(mail)) {
            showErrorMessage(getResources().getString(R.string.mail_validation));
            return false;
        }
        return true;
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen image comes back to onActivityResult under PICK_IMAGE_GALLERY.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_GALLERY);
    }

    /**
     * A snapshot is set only when the user's value is non-empty, and at the same time as the
     * input, so an untouched input always compares equal to its snapshot.
     */
    private void initFields() {
        if (currentUser.user_name != null && !currentUser.user_name.isEmpty()) {
            username_input.setText(currentUser.user_name);
            previousUserName = currentUser.user_name;
        }
        if (!TextUtils.isEmpty(currentUser.full_name)) {
            full_name_input.setText(currentUser.full_name);
            previousFullName = currentUser.full_name;
        }
        if (!TextUtils.isEmpty(currentUser.gender)) {
            gender_input.setText(currentUser.gender);
            previousGender = currentUser.gender;
        }
        if (currentUser.email != null && !currentUser.email.isEmpty()) {
            emailInput.setText(currentUser.email);
            previousMail = currentUser.email;
        }
        if (currentUser.caption != null && !currentUser.caption.isEmpty()) {
            mottoInput.setText(currentUser.caption);
            previousMotto = currentUser.caption;
        }
        if (!TextUtils.isEmpty(currentUser.like_message)) {
            like_input.setText(currentUser.like_message);
            previousLikeMsg = currentUser.like_message;
        }


        // Loads the current profile_pic URL through BitmapUtils.setProfilePic into the round image
        // view.
        setUserProfilePic();
    }

    /**
     * Every way out of this dialog turns the spinner off: an empty password, cancel, back key or a
     * tap outside. Only the done button with non-empty input goes on to saveUserEdits, after the
     * password is handed to the connector.
     */
    private void askForPassword() {
        final FontableEditText input = new FontableEditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getResources().getString(R.string.enter_password));
        alertDialog.setPositiveButton(getResources().getString(R.string.done_dialog),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty password leaves the edits unsaved and the screen open, so the
                        // user can press done again.
                        if (input.getText().length() > 0) {
                            connector.setUserPassword(input.getText().toString());
                            saveUserEdits();
                        } else {
                            Snackbar.make(container, "Please enter your password", Snackbar.LENGTH_LONG).show();
                            showLoading(false);
                        }
                    }
                });
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel_dialog),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading(false);
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = alertDialog.create();
        dialog.setView(input);
        // A tap outside cancels the dialog, which abandons the save like the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                showLoading(false);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Fires for both key down and key up, but showLoading(false) can be repeated
                // without harm. Returning false leaves the event unconsumed, so normal back
                // handling still runs.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    showLoading(false);
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
    }

    private void setUserProfilePic() {
        String profilePicUrl = currentUser.profile_pic;
        BitmapUtils.setProfilePic(this, user_profile_pic, profilePicUrl, true);

    }

    private void genderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
        // which indexes the same array the dialog lists, so the chosen label is
        // genderArray[which].
        final String[] genderArray = getResources().getStringArray(R.array.gender_strings);
        builder.setTitle(R.string.gender_hint)
                .setItems(R.array.gender_strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(genderArray[which]))
                            gender_input.setText(genderArray[which].toLowerCase());
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    @Override
    public void saved() {
        closeActivity();
    }

    /**
     * Goes through showErrorMessage, so a failed save also hides the spinner and brings back the
     * done button.
     */
    @Override
    public void showError(String errMsg) {
        showErrorMessage(errMsg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        // The connector is created before the views are bound; it only needs the activity as its
        // view callback.
        connector = new EditProfileConnector(this);

        username_input = (FontableEditText) findViewById(R.id.username_input);
        emailInput = (FontableEditText) findViewById(R.id.emailInput);
        mottoInput = (FontableEditText) findViewById(R.id.mottoInput);
        like_input = (FontableEditText) findViewById(R.id.like_input);
        full_name_input = (FontableEditText) findViewById(R.id.full_name_input);
        gender_input = (FontableTextView) findViewById(R.id.gender_input);

        gender_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog();
            }
        });
        container = (ScrollView) findViewById(R.id.container);
        like_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ZenrilixUtils.hideKeyboard(EditProfileActivity.this);
                // Returning false lets the keyboard's default action run after the keyboard is
                // hidden.
                return false;
            }
        });
        change_photo_button = (FrameLayout) findViewById(R.id.change_photo_button);
        change_photo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        user_profile_pic = (CircleImageView) findViewById(R.id.user_profile_pic);
        // Tapping the photo opens the same gallery chooser as the change-photo button.
        user_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        error_message_text = (FontableTextView) findViewById(R.id.error_message_text);
        error_message_layout = (LinearLayout) findViewById(R.id.error_message_layout);

        loadingDialog = (ProgressBar) findViewById(R.id.loadingDialog);

        done_button = (FontableTextView) findViewById(R.id.done_button);
        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner goes on before validation; every failure path inside validateAndSave
                // calls showErrorMessage, which turns it off again.
                showLoading(true);
                validateAndSave();
            }
        });


        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(backButtonListener);

        // Runs last because it writes into the inputs and the image view bound above.
        initFields();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_GALLERY) {
            // A cancelled pick, or a result with no URI, is ignored and leaves the spinner state
            // unchanged.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                showLoading(true);
                byte[] thumb_byte = BitmapUtils.getByteArrayFromUri(data.getData(), this);
                // If the image can't be read into bytes, the spinner is turned off and nothing is
                // uploaded.
                if (thumb_byte != null) {
                    FirebaseUtils.uploadPicToServer(ZenrilixApplication.currentUser.getCurrentUser(), thumb_byte, new CommonListener() {
                        @Override
                        public void done() {
                            showLoading(false);
                            // currentUser is read again from ZenrilixApplication so
                            // setUserProfilePic uses the URL the application holds after the
                            // upload.
                            currentUser = ZenrilixApplication.currentUser.getCurrentUser();
                            setUserProfilePic();
                            profilePicUpdate = true;
                        }
                    });
                } else {
                    showLoading(false);
                }
            }
        }
    }
}
