/*
 * Signs users in and up through Firebase Authentication with email and password, Facebook or
 * Google, and keeps each profile as a record under the "users" node of the Realtime Database.
 * Login entry points first look the user up by fb_id, email or google_id in
 * checkIfUserNeedToMigrate. A found record leads to a credential sign-in, or for email to creating
 * the missing auth account. No record leads to the Facebook sign-up screen, an error, or a new
 * Google account. New accounts end in createNewUserNode, which writes the record and reports
 * connector.onSuccess(true); existing sign-ins report onSuccess(false). googleAccount must be set
 * by loginWithGoogle before any Google step runs, and onBoardingType feeds analytics and the
 * stored signup_method.
 */
package zenrilix.app.com.zenrilix.fireBase;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.net.URL;
import java.util.Map;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.LongListener;
import zenrilix.app.com.zenrilix.listeneres.OnDownloadImageListener;
import zenrilix.app.com.zenrilix.login.GotMailFromUserName;
import zenrilix.app.com.zenrilix.login.ILoginLogic;
import zenrilix.app.com.zenrilix.login.LoginConnector;
import zenrilix.app.com.zenrilix.ui.LoginActivity;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.FacebookUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * Apart from checkIfuserLogged, every result reaches the caller asynchronously through connector
 * callbacks, never as a return value.
 */
public class LoginLogic implements ILoginLogic {
    /**
     * Passed to LoginActivity.getOnBoardingString for each analytics event and for the
     * signup_method field of new records; it stays 0 until setOnBoardingType is called.
     */
    private int onBoardingType = 0;
    /**
     * Written only by loginWithGoogle and read later by signInToGoogle, createNewUserForGoogle and
     * uploadGoogleProfilePicture. Only signInToGoogle checks it for null; the other two
     * dereference it directly.
     */
    private GoogleSignInAccount googleAccount = null;
    /**
     * Each value picks both the users field that checkIfUserNeedToMigrate queries and the
     * analytics label that createNewUserNode sends.
     */
    public static final int FB_SIGN_IN = 0, MAIL_SIGN_IN = 1, GOOGLE_SIGN_IN = 2;


    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private Resources resources;
    private LoginConnector connector;


    /**
     * Takes the root database reference and the default auth instance once; every later query and
     * write starts from these two.
     */
    public LoginLogic(LoginConnector connector, Resources resources) {
        this.connector = connector;
        this.resources = resources;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
    }

    public void setOnBoardingType(int onBoardingType) {
        this.onBoardingType = onBoardingType;
    }

    @Override
    public void resetPassword(String mail) {
        // A success shows the forgot-password confirmation; a failure passes the library's
        // localized message straight to the connector.
        mAuth.sendPasswordResetEmail(mail)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        connector.showForgotPassword();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        connector.onError(e.getLocalizedMessage());
                    }
                });
    }

    @Override
    public boolean checkIfuserLogged() {
        return FirebaseUtils.isLogged();
    }

    @Override
    public void loginWithFacebook(String userId) {
        // The Facebook user id is matched against fb_id. Password and errorCode are empty because
        // only the email path uses them.
        checkIfUserNeedToMigrate(userId, FB_SIGN_IN, "", "");
    }

    public void loginWithGoogle(GoogleSignInAccount account) {
        // The account is stored before the query starts because the asynchronous Google steps that
        // follow read it from the field rather than from a parameter.
        googleAccount = account;
        checkIfUserNeedToMigrate(account.getId(), GOOGLE_SIGN_IN, "", "");
    }


    @Override
    public void checkUserName(String username) {
        // The name is lowercased because sign-ups store user_name in lower case. Any match means
        // the name is taken and reports true; a cancelled query also reports false, the same
        // result as a free name.
        mDatabase.child("users")
                .orderByChild("user_name")
                .equalTo(username.toLowerCase())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getChildrenCount() > 0) {
                            connector.returnUsernameResults(true);
                        } else {
                            connector.returnUsernameResults(false);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        connector.returnUsernameResults(false);
                    }
                });
    }


    @Override
    public void signUpWithMail(final String mail, final String password, final String userName, final User existUser) {
        // There are two callers: the sign-up screen passes existUser as null, and
        // checkIfUserNeedToMigrate passes a record found by email so that an auth account is
        // created for it.
        if (!TextUtils.isEmpty(mail) && !TextUtils.isEmpty(password)) {
            mAuth.createUserWithEmailAndPassword(mail, password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // The record already exists, so no node is written. need_fb_link
                                // is cleared, the record becomes the active user, and
                                // onSuccess(false) reports an existing user.
                                if (existUser != null) {
                                    updateMigratedUser(existUser);
                                    setActiveUser(existUser);
                                    ZenrilixApplication.analytics.completeSignUp("email",
                                            ZenrilixApplication.analytics.getCurrentUserId(),
                                            DateUtils.getHour(),
                                            LoginActivity.getOnBoardingString(onBoardingType), existUser);
                                    connector.onSuccess(false);
                                } else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(mail)) {
                                    // The uid of the new auth account becomes object_id and later
                                    // the node key; name and mail are lowercased. If userName is
                                    // empty, no callback fires.
                                    String objectId = task.getResult().getUser().getUid();
                                    User user = new User(userName.toLowerCase(), mail.toLowerCase(), objectId, "");
                                    createNewUserNode(user, MAIL_SIGN_IN);
                                }

                            } else {
                                // A failed task with no exception reports nothing.
                                if (task.getException() != null) {
                                    if (task.getException() instanceof FirebaseAuthException) {
                                        connector.onError(FirebaseUtils.returnRightErrorMessage(
                                                ((FirebaseAuthException) task.getException()).getErrorCode(),
                                                "",
                                                resources, task.getException().getLocalizedMessage()));
                                    } else {
                                        connector.onError(task.getException().getLocalizedMessage());
                                    }
                                }
                            }
                        }
                    });
        } else {
            // An empty mail or password never reaches Firebase and gets the generic message.
            connector.onError(resources.getString(R.string.generic_problem));
        }
    }


    @Override
    public void signUpWithFacebook(final String userId, final String userName,
                                   final String fullName, final String gender, final String referred_user_id, final String fb_email) {

        // An empty userName or userId returns without any callback. Otherwise the User is built
        // from the profile fields and signed in as new with the current Facebook token; object_id
        // is filled from the auth uid afterwards.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId)) {
            User user = new User(userName.toLowerCase(), false, userId.toLowerCase(), "", referred_user_id, gender, fullName, "", fb_email, "", false, "", 0);
            signInToFacebook(user, true, false);
        }
    }


    private void getUserAfterLogin(final String mail) {
        // Runs after a successful email sign-in. It matches the typed mail exactly, without
        // lowercasing, against the email field of the records.
        mDatabase.child("users")
                .orderByChild("email")
                .equalTo(mail).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot itemSnapshot : dataSnapshot.getChildren()) {
                        User myUser = null;
                        try {
                            myUser = itemSnapshot.getValue(User.class);

                        } catch (Exception ee) {
                        }
                        // A child that fails to parse leaves myUser null and ends up here. Signing
                        // out keeps an auth session from outliving a missing or broken profile
                        // record.
                        if (myUser == null || myUser.object_id == null || myUser.object_id.isEmpty()) {
                            FirebaseAuth.getInstance().signOut();
                            connector.onError(resources.getString(R.string.user_not_found, mail));
                        } else {
                            setActiveUser(myUser);
                            ZenrilixApplication.analytics.completeSignIn("email",
                                    ZenrilixApplication.analytics.getCurrentUserId(),
                                    DateUtils.getHour(),
                                    LoginActivity.getOnBoardingString(onBoardingType));
                            connector.onSuccess(false);
                        }
                        // Only the first matching child is considered.
                        break;

                    }
                } else {
                    FirebaseAuth.getInstance().signOut();
                    connector.onError(resources.getString(R.string.user_not_found, mail));
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                connector.onError(resources.getString(R.string.generic_problem));
            }
        });
    }


    @Override
    public void loginWithMail(final String mail, final String password) {
        if (!TextUtils.isEmpty(mail) && !TextUtils.isEmpty(password)) {
            mAuth.signInWithEmailAndPassword(mail, password)
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult result) {
                            // Signing in to auth is not enough; the profile record must also be
                            // found before success is reported.
                            getUserAfterLogin(mail);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    String errorCode = "";

                    if (e instanceof FirebaseAuthException) {
                        errorCode = ((FirebaseAuthException) e).getErrorCode();
                    } else if (e instanceof FirebaseAuthInvalidCredentialsException) {
                        errorCode = ((FirebaseAuthInvalidCredentialsException) e).getErrorCode();
                    }

                    if (!TextUtils.isEmpty(errorCode) && errorCode.equals("ERROR_USER_NOT_FOUND")) {
                        checkIfUserNeedToMigrate(mail, MAIL_SIGN_IN, password, errorCode);
                    } else {
                        //show error msg
                        connector.onError(FirebaseUtils.returnRightErrorMessage(errorCode, mail, resources, e.getLocalizedMessage()));
                    }

                }
            });
        } else {
            connector.onError(resources.getString(R.string.generic_problem));

        }
    }


    /* Get mail */
    @Override
    public void getMailFromUsername(final String userName, final GotMailFromUserName callback) {
        // Matches userName exactly, without the lowercasing used by checkUserName, and reads only
        // the first child. A null parse result throws on myUser.email and is reported through
        // callback.onError.
        mDatabase.child("users")
                .orderByChild("user_name")
                .equalTo(userName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() > 0) {
                    for (DataSnapshot itemSnapshot : dataSnapshot.getChildren()) {
                        try {
                            User myUser = itemSnapshot.getValue(User.class);
                            callback.onSuccess(myUser.email);

                        } catch (Exception ee) {
                            callback.onError(resources.getString(R.string.user_not_found, userName));
                        }
                        break;

                    }
                } else {
                    callback.onError(resources.getString(R.string.user_not_found, userName));
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                connector.onError(resources.getString(R.string.generic_problem));
            }
        });
    }


    /*private methods */
    private void updateMigratedUser(User user) {
        // Clears the flag on the node keyed by object_id; the result of the write is not observed.
        mDatabase.child("users").child(user.object_id).child("need_fb_link")
                .setValue(false);
    }


    private void createNewUserForGoogle(final User user) {
        // Runs after a Google auth sign-in, when user.object_id holds the auth uid. It looks for a
        // record whose firebase_id equals that uid before creating one.
        mDatabase.child("users")
                .orderByChild("firebase_id")
                .equalTo(user.object_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                    for (DataSnapshot itemSnapshot : dataSnapshot.getChildren()) {
                        User myUser = itemSnapshot.getValue(User.class);
                        // If the first record fails NullUtils.checkIfUserAlright, the loop breaks
                        // with no callback. Otherwise the Google id is attached and saved, and the
                        // login counts as an existing user.
                        if (NullUtils.checkIfUserAlright(myUser)) {
                            myUser.google_id = googleAccount.getId();
                            FirebaseUtils.updateUser(myUser);
                            setActiveUser(myUser);
                            ZenrilixApplication.analytics.completeSignIn("google",
                                    ZenrilixApplication.analytics.getCurrentUserId(),
                                    DateUtils.getHour(),
                                    LoginActivity.getOnBoardingString(onBoardingType));
                            connector.onSuccess(false);
                        }
                        break;
                    }

                } else {
                    // The display name is used as is for both user_name and full_name, without the
                    // lowercasing applied on the email and Facebook sign-ups.
                    user.user_name = googleAccount.getDisplayName();
                    user.full_name = googleAccount.getDisplayName();
                    user.email = googleAccount.getEmail();
                    user.google_id = googleAccount.getId();
                    String token = googleAccount.getId();
                    createNewUserNode(user, GOOGLE_SIGN_IN);
                    // The photo upload starts alongside the node write and is not awaited; its
                    // failures are silent.
                    uploadGoogleProfilePicture(user);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                connector.onError(resources.getString(R.string.generic_problem));

            }
        });
    }


    private void signInToGoogle(final User user, final boolean isNewUser) {
        // The Google ID token is exchanged for a Firebase credential; the second argument, the
        // access token, is passed as null.
        if (googleAccount != null && !TextUtils.isEmpty(googleAccount.getIdToken())) {
            AuthCredential credential = GoogleAuthProvider.getCredential(googleAccount.getIdToken(), null);
            mAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (!task.isSuccessful()) {
                        if (task.getException() instanceof FirebaseAuthException) {
                            connector.onError(FirebaseUtils.returnRightErrorMessage(
                                    ((FirebaseAuthException) task.getException()).getErrorCode(),
                                    "",
                                    resources, task.getException().getLocalizedMessage()));
                        } else {
                            connector.onError(task.getException().getLocalizedMessage());

                        }
                    } else {
                        // With isNewUser false, user is the record found by google_id. With true,
                        // it is a blank User whose object_id is filled from the auth uid before
                        // createNewUserForGoogle.
                        if (!isNewUser) {
                            setActiveUser(user);
                            ZenrilixApplication.analytics.completeSignIn("google",
                                    ZenrilixApplication.analytics.getCurrentUserId(),
                                    DateUtils.getHour(),
                                    LoginActivity.getOnBoardingString(onBoardingType));
                            connector.onSuccess(false);
                        } else {
                            String ojectId = task.getResult().getUser().getUid();
                            user.object_id = ojectId;
                            createNewUserForGoogle(user);
                        }
                    }

                }
            });
        } else {
            connector.onError(resources.getString(R.string.generic_problem));
        }
    }


    private void signInToFacebook(final User user, final boolean isNewUser, final boolean needLink) {
        // Uses the Facebook SDK's current access token, so the Facebook login must have finished
        // before this runs.
        if (AccessToken.getCurrentAccessToken() != null && !TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getToken())) {
            AuthCredential credential = FacebookAuthProvider.getCredential(AccessToken.getCurrentAccessToken().getToken());
            mAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (!task.isSuccessful()) {
                        if (task.getException() instanceof FirebaseAuthException) {
                            connector.onError(FirebaseUtils.returnRightErrorMessage(
                                    ((FirebaseAuthException) task.getException()).getErrorCode(),
                                    "",
                                    resources, task.getException().getLocalizedMessage()));
                        } else {
                            connector.onError(task.getException().getLocalizedMessage());

                        }
                    } else {
                        if (!isNewUser) {
                            // needLink comes from the record's need_fb_link. Linking clears that
                            // flag and uploads the Facebook picture before the normal sign-in.
                            if (needLink) {
                                updateMigratedUser(user);
                                uploadFbProfilePicture(user);
                            }
                            setActiveUser(user);
                            ZenrilixApplication.analytics.completeSignIn("fb",
                                    ZenrilixApplication.analytics.getCurrentUserId(),
                                    DateUtils.getHour(),
                                    LoginActivity.getOnBoardingString(onBoardingType));
                            connector.onSuccess(false);
                        } else {
                            // For a new user, the auth uid becomes object_id so that
                            // createNewUserNode and the picture upload key on it.
                            String ojectId = task.getResult().getUser().getUid();
                            user.object_id = ojectId;
                            createNewUserNode(user, FB_SIGN_IN);
                            uploadFbProfilePicture(user);
                        }
                    }

                }
            });
        } else {
            connector.onError(resources.getString(R.string.generic_problem));

        }
    }


    private void uploadGoogleProfilePicture(final User user) {
        try {
            // getPhotoUrl can return null. The resulting exception, like a malformed URL, is
            // caught and ignored, so a missing photo never blocks account creation.
            BitmapUtils.getPictureFromUrlInBytes(new URL(googleAccount.getPhotoUrl().toString()),
                    new OnDownloadImageListener() {
                        @Override
                        public void done(byte[] byteString) {
                            // Only the byte form is used; the bitmap and error callbacks do
                            // nothing.
                            uploadPicToServer(user, byteString);
                        }

                        @Override
                        public void doneBitmap(Bitmap bitmap) {

                        }


                        @Override
                        public void error(String result) {

                        }
                    });
        } catch (Exception e) {

        }
    }

    private void uploadFbProfilePicture(final User user) {
        // The picture is fetched by user.fb_id; download errors are ignored.
        FacebookUtils.getFbUserProfilePic(user.fb_id, new OnDownloadImageListener() {
            @Override
            public void done(byte[] byteString) {
                uploadPicToServer(user, byteString);
            }

            @Override
            public void doneBitmap(Bitmap bitmap) {

            }


            @Override
            public void error(String result) {
            }
        });
    }

    private void uploadPicToServer(User user, byte[] picByteString) {
        // The third argument is passed as null.
        FirebaseUtils.uploadPicToServer(user, picByteString, null);
    }

    private void createNewUserNode(final User user, final int type) {
        // The node is written only after the latest terms version arrives, so each new record
        // stores the terms version current at sign-up. object_id must already be set because it
        // becomes the node key.
        FirebaseUtils.getLastTermUpdate(new LongListener() {
            @Override
            public void done(long termsVersion) {
                final String nodeName = user.object_id;
                Map<String, Object> data = user.toMap();
                // ServerValue.TIMESTAMP is a placeholder that the database server replaces with
                // its own clock at write time, so both fields get server time, not device time.
                data.put("created_at", ServerValue.TIMESTAMP);
                data.put("updated_at", ServerValue.TIMESTAMP);
                data.put("device_type", "Android");
                data.put("signup_method", LoginActivity.getOnBoardingString(onBoardingType));
                data.put("signup_from", "Android");
                data.put("terms_version", termsVersion);
                data.put("mp_id", ZenrilixApplication.analytics.getDistinctId());

                // google_id is added only on the Google path, and only when it is non-empty.
                if (type == GOOGLE_SIGN_IN && !TextUtils.isEmpty(user.google_id)) {
                    data.put("google_id", user.google_id);
                }

                // When set, the app-level invitedUserId is written as referred_user_id and
                // replaces any value toMap put under that key.
                if (!TextUtils.isEmpty(ZenrilixApplication.invitedUserId)) {
                    data.put("referred_user_id", ZenrilixApplication.invitedUserId);
                }


                // New records are written without a need_fb_link field.
                data.remove("need_fb_link");
                FirebaseUtils.sendUserToAlgolia(user, false);
                // setValue replaces the whole node at users/<object_id> with this map.
                mDatabase.child("users").child(nodeName).setValue(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // A failed write reports the generic error and stops, so the user is never
                        // made active.
                        if (!task.isSuccessful()) {
                            connector.onError(resources.getString(R.string.generic_problem));
                            return;
                        }
                        setActiveUser(user);
                        switch (type) {
                            case FB_SIGN_IN:
                                ZenrilixApplication.analytics.completeSignUp("fb",
                                        ZenrilixApplication.analytics.getCurrentUserId(),
                                        DateUtils.getHour(),
                                        LoginActivity.getOnBoardingString(onBoardingType), user);
                                break;
                            case MAIL_SIGN_IN:
                                ZenrilixApplication.analytics.completeSignUp("email",
                                        ZenrilixApplication.analytics.getCurrentUserId(),
                                        DateUtils.getHour(),
                                        LoginActivity.getOnBoardingString(onBoardingType), user);
                                break;
                            case GOOGLE_SIGN_IN:
                                ZenrilixApplication.analytics.completeSignUp("google",
                                        ZenrilixApplication.analytics.getCurrentUserId(),
                                        DateUtils.getHour(),
                                        LoginActivity.getOnBoardingString(onBoardingType), user);
                                break;
                        }
                        // true marks a newly created account, while every existing-user path
                        // reports false.
                        connector.onSuccess(true);

                    }
                });
            }
        });
    }


    /**
     * id means an fb_id, an email or a google_id, depending on signInType. password and errorCode
     * matter only on the email path.
     */
    private void checkIfUserNeedToMigrate(final String id, final int signInType,
                                          final String password, final String errorCode) {
        String whereFieldName = "";
        switch (signInType) {
            case FB_SIGN_IN:
                whereFieldName = "fb_id";
                break;
            case MAIL_SIGN_IN:
                whereFieldName = "email";
                break;
            case GOOGLE_SIGN_IN:
                whereFieldName = "google_id";
                break;
        }

        // An exact equality match on the chosen field.
        mDatabase.child("users").orderByChild(whereFieldName).equalTo(id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getChildrenCount() > 0) {
                            // the first child that parses handles the login; unreadable ones are skipped
                            for (DataSnapshot itemSnapshot : dataSnapshot.getChildren()) {
                                try {
                                    User myUser = itemSnapshot.getValue(User.class);
                                    switch (signInType) {
                                        case FB_SIGN_IN:
                                            if (myUser.need_fb_link) {
                                                signInToFacebook(myUser, false, true);
                                            } else {
                                                signInToFacebook(myUser, false, false);
                                            }
                                            break;
                                        case MAIL_SIGN_IN:
                                            // The record's stored email is used rather than the
                                            // typed one, and the record itself is passed so that
                                            // signUpWithMail links instead of creating a node.
                                            signUpWithMail(myUser.email, password, myUser.user_name, myUser);
                                            break;
                                        case GOOGLE_SIGN_IN:
                                            signInToGoogle(myUser, false);
                                            break;
                                    }
                                    // Returning after the first child that parses ignores any
                                    // other matching records.
                                    return;
                                } catch (Exception ee) {
                                    // Facebook users with an unreadable record go to sign-up;
                                    // other types get a mapped error built from the passed
                                    // errorCode and id.
                                    if (signInType == FB_SIGN_IN) {
                                        connector.goToFBSignUpScreen();
                                    } else {
                                        connector.onError(FirebaseUtils.returnRightErrorMessage(errorCode, id, resources, ee.getLocalizedMessage()));
                                    }

                                }

                            }
                        } else {
                            switch (signInType) {
                                case FB_SIGN_IN:
                                    connector.goToFBSignUpScreen();
                                    break;
                                case MAIL_SIGN_IN:
                                    connector.onError(FirebaseUtils.returnRightErrorMessage(errorCode, id,
                                            resources, resources.getString(R.string.generic_problem)));
                                    break;
                                case GOOGLE_SIGN_IN:
                                    // A Google user with no record signs in as new with a blank
                                    // User. createNewUserForGoogle still checks firebase_id before
                                    // it creates a node.
                                    signInToGoogle(new User(), true);
                                    break;
                            }
                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Reports a fixed literal rather than a string resource.
                        connector.onError("problem");
                    }
                });
    }

    /**
     * Each success path calls this before connector.onSuccess, making the user active through
     * ZenrilixUtils.
     */
    private void setActiveUser(User user) {
        ZenrilixUtils.setActiveUser(user);
    }

}
