/*
 * Robolectric tests of the edit-profile screen for a freshly signed-up user. Each test opens the
 * screen, types into its fields and presses done. It then checks Db, the queued tasks, the error
 * line, the finishing state and the current user held by ZenrilixApplication. Changing the email
 * first shows a password dialog, which enterPassword fills in and confirms. The picture test feeds
 * a file back through the chooser result.
 */
package zenrilix.app.com.zenrilix.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.EditProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edit profile: EditProfileActivity (the drawer's actionButton starts it without extras) ->
 * EditProfileConnector -> EditProfileLogic, and the picture through FirebaseUtils.uploadPicToServer.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * The plain intent has no extras, as when the screen is started from the drawer. Db.settle
     * lets the profile load into the fields before the test uses them.
     */
    private static EditProfileActivity open() {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)).setup().get();
        Db.settle();
        return edit;
    }

    /**
     * The cast to TextView also covers the EditText inputs.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void done(Activity screen) {
        screen.findViewById(R.id.done_button).performClick();
        Db.settle();
    }

    private static String error(Activity screen) {
        return ((TextView) screen.findViewById(R.id.error_message_text)).getText().toString();
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null if there is
     * none. The password dialog's field is found this way, because the test has no id for it.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Answers the password dialog the way the user does.
     */
    private static void enterPassword(Activity screen, String password) {
        // The latest dialog must be the password prompt; its message is checked before anything is
        // typed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.enter_password),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        editTextIn(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Db.settle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void changedFieldsAreSavedInOneUpdateWithTheSearchTask() {
        User me = Accounts.signUp("dana");
        EditProfileActivity edit = open();
        assertEquals("dana", ((TextView) edit.findViewById(R.id.username_input)).getText().toString());
        assertEquals("dana@example.com", ((TextView) edit.findViewById(R.id.emailInput)).getText().toString());

        type(edit, R.id.username_input, "Dana_B");
        type(edit, R.id.full_name_input, "Dana Bell");
        type(edit, R.id.mottoInput, "Carpe diem");
        type(edit, R.id.like_input, "Thanks for the like");
        edit.findViewById(R.id.gender_input).performClick();
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the list's second entry, at position 1, which the save stores as "male".
        genders.getListView().performItemClick(null, 1, 1);
        Db.settle();
        done(edit);

        Map<String, Object> user = (Map<String, Object>) Db.get("users/" + me.object_id);
        // The name is stored lowercased, so "Dana_B" becomes "dana_b".
        assertEquals("dana_b", user.get("user_name"));
        assertEquals("Dana Bell", user.get("full_name"));
        assertEquals("Carpe diem", user.get("caption"));
        assertEquals("Thanks for the like", user.get("like_message"));
        assertEquals("male", user.get("gender"));
        assertEquals("dana@example.com", user.get("email"));
        assertTrue(user.get("updated_at") instanceof Long);
        boolean indexed = false;
        // Passes if any queued new_user task has edit set and carries both new names.
        for (Map<String, Object> task : Db.tasks("new_user")) {
            indexed |= Boolean.TRUE.equals(task.get("edit")) && "dana_b".equals(task.get("user_name"))
                    && "Dana Bell".equals(task.get("full_name"));
        }
        assertTrue(indexed);
        assertEquals("dana_b", ZenrilixApplication.currentUser.getCurrentUser().user_name);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void aNewEmailAsksForThePasswordAndSignsInAgainWhenTheSignInIsOld() {
        User me = Accounts.signUp("dana");
        // more than the 5 minutes after which Firebase wants a recent sign-in
        Db.passTime(Duration.ofMinutes(6));
        EditProfileActivity edit = open();
        type(edit, R.id.emailInput, "dana.bell@example.com");

        done(edit);
        // An empty password saves nothing and leaves done visible for another try.
        enterPassword(edit, "");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.done_button).getVisibility());
        done(edit);
        // A wrong password shows the error line, and the stored email stays the old one.
        enterPassword(edit, "wrong-password");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.error_message_layout).getVisibility());
        assertEquals("dana@example.com", Db.get("users/" + me.object_id + "/email"));

        done(edit);
        enterPassword(edit, Accounts.PASSWORD);

        assertEquals("dana.bell@example.com", Db.get("users/" + me.object_id + "/email"));
        assertTrue(edit.isFinishing());
        // Signing in with the new address succeeds, which shows the account's email changed as
        // well as the Db entry.
        Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword("dana.bell@example.com", Accounts.PASSWORD);
        Db.settle();
        assertTrue(signIn.isSuccessful());
    }

    @Test
    public void emptyBadOrTakenValuesAreRefusedAndNothingChangedCloses() {
        Accounts.signUp("olive");
        User me = Accounts.signUp("dana");
        EditProfileActivity edit = open();

        // A username of only spaces counts as empty.
        type(edit, R.id.username_input, "  ");
        done(edit);
        assertEquals(edit.getString(R.string.empty_field), error(edit));

        type(edit, R.id.username_input, "dana");
        type(edit, R.id.emailInput, "dana-at-example");
        done(edit);
        assertEquals(edit.getString(R.string.mail_validation), error(edit));

        type(edit, R.id.emailInput, "dana@example.com");
        // "Olive" is refused even though olive signed up in lower case, so names collide
        // regardless of case.
        type(edit, R.id.username_input, "Olive");
        done(edit);
        assertEquals(edit.getString(R.string.user_already_exists), error(edit));
        assertEquals("dana", Db.get("users/" + me.object_id + "/user_name"));

        type(edit, R.id.username_input, "dana");
        type(edit, R.id.emailInput, "olive@example.com");
        done(edit);
        // A taken email is only reported after the password prompt. The screen stays open and the
        // email is unchanged.
        enterPassword(edit, Accounts.PASSWORD);
        assertEquals(edit.getString(R.string.email_exists), error(edit));
        assertEquals("dana@example.com", Db.get("users/" + me.object_id + "/email"));
        assertFalse(edit.isFinishing());

        type(edit, R.id.emailInput, "dana@example.com");
        // "dana " trims to the current name, so nothing has changed and the screen closes without
        // a new value.
        type(edit, R.id.username_input, "dana ");
        done(edit);
        assertTrue(edit.isFinishing());
        assertEquals("dana", Db.get("users/" + me.object_id + "/user_name"));
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheProfilePicture() throws Exception {
        User me = Accounts.signUp("dana");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        // Writes a real 300x200 JPEG into the cache so the upload has bytes to store.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        EditProfileActivity edit = open();

        edit.findViewById(R.id.change_photo_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser's result is delivered by hand, carrying the file's Uri as the picked image.
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Db.settle();

        String url = (String) Db.get("users/" + me.object_id + "/profile_pic");
        // The stored URL is read as a file path, which must end in profile_pics/<user id>.jpg and
        // hold a non-empty file.
        File stored = new File(Uri.parse(url).getPath());
        assertTrue(stored.getPath(), stored.getPath().endsWith("profile_pics/" + me.object_id + ".jpg"));
        assertTrue(stored.length() > 0);
        // The active user's profile_pic matches the stored URL.
        assertEquals(url, ZenrilixApplication.currentUser.getCurrentUser().profile_pic);
        // After the upload the done button is visible again.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.done_button).getVisibility());
    }
}
