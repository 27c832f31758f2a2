/*
 * Saves profile edits for the signed-in user through a chain of asynchronous steps. The steps are
 * an optional Firebase Auth email change, an optional username-uniqueness check, and then one
 * multi-path write to users/<object_id>. saveUserUpdate picks the entry point from its two flags,
 * and each step calls the next only on success, so the order is email, then username, then write.
 * When the email change needs a recent login, the user signs in again with Facebook or with the
 * password given through setUserPassword, and the email step is retried. Failures go to
 * connector.showError, and a completed write updates the cached user and calls connector.saved.
 */
package zenrilix.app.com.zenrilix.fireBase;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.editProfile.EditProfileConnector;
import zenrilix.app.com.zenrilix.editProfile.IEditProfileLogic;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class EditProfileLogic implements IEditProfileLogic {
    private EditProfileConnector connector;
    private DatabaseReference mDatabase;
    /**
     * While this is empty, an email-and-password user who needs re-authentication gets no sign-in
     * attempt and no callback.
     */
    private String password = ""; //user will enter pass on failure if not FB user

    public EditProfileLogic(EditProfileConnector connector) {
        this.connector = connector;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public void saveUserUpdate(String email, final String userName, String caption, String like_message, String full_name, String gender, boolean emailChanged, boolean isNeedUsernameUpdate) {
        // The email step comes first because validateEmail itself hands off to validateUsername or
        // saveUserNode once the auth update succeeds.
        if(emailChanged) {
            validateEmail(isNeedUsernameUpdate, email, userName, caption, like_message, full_name, gender);
        } else {
            if(isNeedUsernameUpdate) {
                validateUsername(email, userName, caption, like_message, full_name, gender);
            } else {
                saveUserNode(email, userName, caption, like_message, full_name, gender);
            }
        }
    }

    @Override
    public void setUserPassword(String pass) {
        this.password = pass;
    }

    private void saveUserNode(final String email, final String userName, final String caption, final String like_message, final String full_name, final String gender) {

        // This is the cached user object, and the success callback below mutates it in place.
        final User user = ZenrilixApplication.currentUser.getCurrentUser();


        // The keys are absolute paths from the database root, so the single updateChildren call
        // writes all seven fields together and leaves the node's other fields untouched.
        Map<String, Object> updateObj = new HashMap<>();
        // ServerValue.TIMESTAMP is replaced by the server's own time when the write is applied.
        updateObj.put("/users/" + user.object_id + "/updated_at", ServerValue.TIMESTAMP);
        updateObj.put("/users/" + user.object_id + "/email", email);
        // The name is lowercased so that it matches the lowercase equalTo query in
        // validateUsername.
        updateObj.put("/users/" + user.object_id + "/user_name", userName.toLowerCase());
        updateObj.put("/users/" + user.object_id + "/caption", caption);
        updateObj.put("/users/" + user.object_id + "/like_message", like_message);
        updateObj.put("/users/" + user.object_id + "/gender", gender);
        updateObj.put("/users/" + user.object_id + "/full_name", full_name);

        // The Algolia sync below runs only after this write succeeds.
        mDatabase.updateChildren(updateObj).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // The cached user changes only after the server accepts the write, so a failed
                    // write leaves the local copy as it was.
                    user.caption = caption;
                    user.email = email;
                    user.user_name = userName.toLowerCase();
                    user.like_message = like_message;
                    user.full_name = full_name;
                    user.gender = gender;
                    // The active user is stored and saved() is called only on success. A failed
                    // write reports an error.
                    ZenrilixUtils.setActiveUser(user);
                    connector.saved();

                    //send to algolia
                    FirebaseUtils.sendUserToAlgolia(user,true);
                } else {
                    connector.showError(task.getException().getLocalizedMessage());
                }
            }
        });
    }

    private void validateEmail(final boolean isNeedUsernameUpdate, final String email, final String userName, final String caption, final String like_message, final String full_name, final String gender) {
        // This requires a signed-in Firebase user, and the email update runs against that account.
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseUser.updateEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task1) {
                if (!task1.isSuccessful()) {
                    // Failures that are not FirebaseAuthException get the generic email_error
                    // text, because they carry no error code to map.
                    if (!(task1.getException() instanceof FirebaseAuthException)) {
                        connector.showError(ZenrilixApplication.currentUser.getApplicationContext().getResources().getString(R.string.email_error));
                        return;
                    }
                    FirebaseAuthException exception = (FirebaseAuthException) task1.getException();
                    if (exception.getErrorCode().equals("ERROR_REQUIRES_RECENT_LOGIN")) { //user has to re-authenticate before changing the email
                        if(FirebaseUtils.isUserConnectedToFacebookWithFirebase()) {
                            // The credential is built from the current Facebook access token, so
                            // that token must be available here.
                            AuthCredential credential = FacebookAuthProvider.getCredential(AccessToken.getCurrentAccessToken().getToken());
                            // A failed Facebook sign-in reports an error.
                            FirebaseAuth.getInstance().signInWithCredential(credential).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    // After the new sign-in, the same email update is retried with
                                    // the original arguments, and the chain then continues as
                                    // normal.
                                    validateEmail(isNeedUsernameUpdate, email, userName, caption, like_message, full_name, gender);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    connector.showError(e.getLocalizedMessage());
                                }
                            });
                        } else { // - It means the user is a NORMAL (not FB) user
                            if(!password.isEmpty()) { //user entered password to re-log
                                // The sign-in uses the email stored on the cached user. That is
                                // still the old address, because the cached user is updated only
                                // in saveUserNode.
                                FirebaseAuth.getInstance().signInWithEmailAndPassword(ZenrilixApplication.currentUser.getCurrentUser().email, password)
                                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<AuthResult> task) {
                                                if (task.isSuccessful()) {
                                                    validateEmail(isNeedUsernameUpdate, email, userName, caption, like_message, full_name, gender);
                                                } else {
                                                    connector.showError(task.getException().getLocalizedMessage());
                                                }
                                            }
                                        });
                            }
                        }
                    }
                    else { // An error has occurred
                        // FirebaseUtils maps the auth error code to a message. An empty result
                        // falls back to the email_error string.
                        String errorMsg = FirebaseUtils.returnRightErrorMessage(exception.getErrorCode(), "", ZenrilixApplication.currentUser.getApplicationContext().getResources(), task1.getException().getLocalizedMessage());
                        if (!TextUtils.isEmpty(errorMsg)) connector.showError(errorMsg);
                        else {
                            connector.showError(ZenrilixApplication.currentUser.getApplicationContext().getResources().getString(R.string.email_error));
                        }
                    }
                }
                else {
                    // When the email update succeeds, the chain continues with the same arguments
                    // and the same username flag.
                    if(isNeedUsernameUpdate) {
                        validateUsername(email, userName, caption, like_message, full_name, gender);
                    } else {
                        saveUserNode(email, userName, caption, like_message, full_name, gender);
                    }
                }
            }
        });
    }

    private void validateUsername(final String email, final String userName, final String caption, final String like_message, final String full_name, final String gender) {
        DatabaseReference mFirebaseDatabaseReference = mDatabase;
        // Any node whose user_name equals the lowercased name counts as taken, whichever user owns
        // it.
        mFirebaseDatabaseReference
                .child("users")
                .orderByChild("user_name")
                .equalTo(userName.toLowerCase())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot postSnapshot) {
                        if (postSnapshot.getChildrenCount() > 0) {
                            connector.showError(ZenrilixApplication.currentUser.getApplicationContext().getResources().getString(R.string.user_already_exists));
                        } else {
                            saveUserNode(email, userName, caption, like_message, full_name, gender);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled lookup reports generic_problem and skips the save.
                        connector.showError(ZenrilixApplication.currentUser.getApplicationContext().getResources().getString(R.string.generic_problem));
                    }
                });
    }


}
