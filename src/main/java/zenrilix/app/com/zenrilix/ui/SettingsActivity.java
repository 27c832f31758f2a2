/*
 * Builds the settings screen: rows that open other screens (talk to us, rating, privacy, terms,
 * password change, sign-out) through ZenrilixUtils, plus two switches that store notification
 * choices in PreferencesUtils and report them to analytics. onCreate hides the password row unless
 * FirebaseUtils reports a password login, routes all row clicks into the single onClick switch and
 * both switches into onCheckedChanged. The init flags keep the programmatic setChecked calls in
 * onCreate from being handled as user changes. Sign-out goes through a confirmation dialog first.
 */
package zenrilix.app.com.zenrilix.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class SettingsActivity extends ZenrilixActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private FrameLayout privacy,terms,rate_us,sign_out,change_password,talk_to_us, all_pics, new_users;
    private ImageButton backBtn;
    private FontableTextView version_num;
    public static final int WRITE_PERMISSIONS = 100;
    private SwitchCompat notifications_switch;
    private boolean isSaveInit = true;
    /**
     * True until the first on-event of notifications_switch has been swallowed; onCreate clears it
     * up front when the stored preference is off, because setChecked(false) on a switch that is
     * already unchecked fires no event.
     */
    private boolean isNotificationInit = true;
    private SwitchCompat notify_unsaved_switch;
    /**
     * Same role as isNotificationInit, for notify_unsaved_switch.
     */
    private boolean isUnsavedNotificationInit = true;
    /**
     * Uids that may see the new-users and all-posts rows; the list starts empty here.
     */
    private ArrayList<String> masterUsers = new ArrayList<>();

    private void closeActivity() {
        ZenrilixUtils.closeActivity(this, 1);
    }

    /**
     * Reveals and wires the new-users and all-posts rows only when the current user's uid is in
     * masterUsers; otherwise both rows keep their layout visibility.
     */
    private void fillMasterUsers() {
        if(masterUsers.contains(ZenrilixApplication.currentUser.getUid())) {

            new_users = (FrameLayout)findViewById(R.id.new_users);
            new_users.setVisibility(View.VISIBLE);
            new_users.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZenrilixUtils.callUserListActivity(SettingsActivity.this, ZenrilixApplication.currentUser.getCurrentUser(), "users");
                }
            });


            all_pics = (FrameLayout)findViewById(R.id.all_pics);
            all_pics.setVisibility(View.VISIBLE);
            all_pics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes a fresh empty list, so the posts screen receives no preloaded posts
                    // from here.
                    ZenrilixUtils.callSeeAllPosts(SettingsActivity.this, new ArrayList<>(), "posts");
                }
            });



        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        change_password = (FrameLayout)findViewById(R.id.change_password);
        // For logins without a password the row is removed from the layout and gets no click
        // listener, so it can never reach the password case in onClick.
        if(!FirebaseUtils.isUserConnectedWithPassword()) {
            change_password.setVisibility(View.GONE);
        }
        else {
            change_password.setOnClickListener(this);
        }

        talk_to_us = (FrameLayout)findViewById(R.id.talk_to_us);
        talk_to_us.setOnClickListener(this);

        rate_us = (FrameLayout)findViewById(R.id.rate_us);
        rate_us.setOnClickListener(this);

        privacy = (FrameLayout)findViewById(R.id.privacy);
        privacy.setOnClickListener(this);

        terms = (FrameLayout)findViewById(R.id.terms);
        terms.setOnClickListener(this);

        sign_out = (FrameLayout)findViewById(R.id.sign_out);
        sign_out.setOnClickListener(this);



        notify_unsaved_switch = (SwitchCompat)findViewById(R.id.notify_unsaved_switch);
        notify_unsaved_switch.setOnCheckedChangeListener(this);

        // The listener is attached before setChecked, so the call below fires it when the stored
        // value is on; with isUnsavedNotificationInit still true that first event is swallowed
        // instead of saving again and creating another worker task. Example: stored true gives
        // setChecked(true), onCheckedChanged sees the flag true and only clears it.
        if(!PreferencesUtils.isUnsavedNotificationEnabled())
            isUnsavedNotificationInit = false;
        notify_unsaved_switch.setChecked(PreferencesUtils.isUnsavedNotificationEnabled());


        // Same pattern for notifications: stored on means the first event only clears
        // isNotificationInit, so onUserLogin is not run again; stored off clears the flag now so
        // the user's first turn-on does the full work.
        if(!PreferencesUtils.isNotificationEnabled())
            isNotificationInit = false;
        notifications_switch = (SwitchCompat)findViewById(R.id.notifications_switch);
        notifications_switch.setOnCheckedChangeListener(this);
        notifications_switch.setChecked(PreferencesUtils.isNotificationEnabled());

        backBtn = (ImageButton)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);



        version_num = (FontableTextView)findViewById(R.id.version_num);
        // The label is followed by a fixed number written in the code rather than one read from
        // the package.
        version_num.setText(getResources().getString(R.string.version_num) + String.valueOf(64));
    }

    @Override
    public void onClick(View v) {
        // All rows and the back button share this listener; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.talk_to_us:
                ZenrilixUtils.openTalkToUse(this, "", "");
                break;
            case R.id.rate_us:
                ZenrilixUtils.openGooglePlay(this);
                break;
            case R.id.privacy:
                // The boolean picks the page: false for the privacy row, true for the terms row.
                ZenrilixUtils.callPrivacyOrTerms(this, false);
                break;
            case R.id.terms:
                ZenrilixUtils.callPrivacyOrTerms(this, true);
                break;
            case R.id.sign_out:
                callDialog();
                break;
            case R.id.change_password:
                ZenrilixUtils.callFragmentHolder(this, "Forgot Password");
                break;
            case R.id.backBtn:
                closeActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before signing out; yes records the sign-out in analytics before
     * ZenrilixUtils.logout, and no only dismisses the dialog.
     */
    private void callDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this, R.style.Theme_AppCompat_Light_Dialog);
// set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.signout_sure))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, sign the user out
                        ZenrilixApplication.analytics.signOut();
                        ZenrilixUtils.logout(SettingsActivity.this);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.dismiss();

                    }
                });

// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
// show it
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first and closeActivity still runs after it, so the back key
        // and the back button both end in closeActivity.
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning a switch off always saves false and notifies analytics; turning it on does so
        // only once its init flag is cleared, so the single programmatic check from onCreate is
        // skipped.
        switch(buttonView.getId()) {

            case R.id.notifications_switch:
                if (isChecked) {

                    // The toggle is enabled
                    if (!isNotificationInit) {
                        ZenrilixApplication.analytics.showNotifications(ZenrilixApplication.analytics.getCurrentUserId(), true);
                        PreferencesUtils.saveNotificationStatus(true);
                        FirebaseUtils.onUserLogin(false);
                    } else {
                        isNotificationInit = false;
                    }
                } else {
                    ZenrilixApplication.analytics.showNotifications(ZenrilixApplication.analytics.getCurrentUserId(), false);
                    PreferencesUtils.saveNotificationStatus(false);
                    // Turning notifications off also removes the notifications token rather than
                    // only storing the flag.
                    FirebaseUtils.removeNotificationsToken(this);
                }

                break;
            case R.id.notify_unsaved_switch:
                if (isChecked) {
                    // The toggle is enabled
                    if (!isUnsavedNotificationInit) {
                        ZenrilixApplication.analytics.changeHelperNotificationSettings(true);
                        PreferencesUtils.saveUnsavedNotificationStatus(true);
                        // Only turning the unsaved reminder on schedules the helper worker; the
                        // off branch saves false and cancels nothing here.
                        ZenrilixUtils.createWorkerTaskForHelper();
                    } else {
                        isUnsavedNotificationInit = false;
                    }
                } else {
                    ZenrilixApplication.analytics.changeHelperNotificationSettings(false);
                    PreferencesUtils.saveUnsavedNotificationStatus(false);
                }
                break;
        }
    }
}
