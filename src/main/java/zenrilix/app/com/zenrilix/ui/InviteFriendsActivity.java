/*
 * Shows three invite targets and sends the invite link through whichever one is tapped. onCreate
 * seeds shareString with the full invite link, then asks FirebaseUtils for a short dynamic link
 * that replaces it once its callback runs, so a tap before then sends the long form. The contacts
 * route is a chain: askForContactsPermission, possibly onRequestPermissionsResult, then
 * doLaunchContactPicker, onActivityResult and getPhoneNumberFromIntent, ending in either a direct
 * SMS or alertDialogForPhoneNumbers. Facebook and WhatsApp send straight from onClick, and all
 * three routes read shareString and from.
 */
package zenrilix.app.com.zenrilix.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.List;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.utils.FacebookUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

/**
 * Bottom-anchored invite sheet that shares a link to the current user's profile by SMS to a picked
 * contact, by Facebook, or by WhatsApp. It reads ZenrilixApplication.currentUser throughout, so a
 * signed-in user must exist before launch.
 */
public class InviteFriendsActivity extends Activity implements View.OnClickListener{
    private LinearLayout contactsLayout;
    private LinearLayout facebookLayout;
    private LinearLayout whatsappLayout;
    /**
     * Link text sent by every share; replaced by the long link in onCreate and later by the short
     * link when its callback fires.
     */
    private String shareString = "";
    /**
     * Value of the "enter_from" extra, handed to analytics and to the SMS sender; null when the
     * extra is absent.
     */
    private String from = "";

    /**
     * Created in onCreate and given every activity result so the Facebook share flow receives its
     * callbacks.
     */
    private CallbackManager callbackManager = null;
    /**
     * Line placed before the link in SMS and WhatsApp messages, and passed as the description when
     * the short link is built.
     */
    private String linkDesc = "Follow me on Zenrilix\n";

    /**
     * Request codes that route the picker result in onActivityResult and the permission reply in
     * onRequestPermissionsResult; the two must stay distinct.
     */
    private final static int CONTACT_PICKER_RESULT = 421;
    private static final int CONTACTS_PERMISSION_REQUEST = 422;

    /**
     * Opens the system contact picker; the chosen contact's URI comes back to onActivityResult
     * under CONTACT_PICKER_RESULT.
     */
    public void doLaunchContactPicker() {
        Intent contactPickerIntent =
                new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
    }

    /**
     * Once the decor view is attached, its params are window params, so they can be set to full
     * width, wrapped height and bottom gravity.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View rootView = getWindow().getDecorView();
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        WindowManager.LayoutParams wParams = (WindowManager.LayoutParams) params;
        wParams.gravity = Gravity.BOTTOM;
        wParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        wParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindowManager().updateViewLayout(rootView, wParams);
    }

    /**
     * Rebuilds the same long link as onCreate and requests a short dynamic link with linkDesc and
     * the profile picture, or an empty string if there is none; shareString changes only when the
     * listener runs.
     */
    private void getShortLinkForInvite()
    {
        String linkStr = getResources().getString(R.string.invite_link,ZenrilixApplication.currentUser.getUid());


        String profilePic = "";
        if(!TextUtils.isEmpty(ZenrilixApplication.currentUser.getCurrentUser().profile_pic)){
            profilePic = ZenrilixApplication.currentUser.getCurrentUser().profile_pic;
        }

        FirebaseUtils.getShortDynamicLink(linkStr, linkDesc, profilePic, new GetStringListener() {
            @Override
            public void done(String link) {
                shareString = link;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (ZenrilixApplication.isDebug) {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this,getApplication()));
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        from = getIntent().getStringExtra("enter_from");

        // Set before the short link is requested so a share made before that request returns still
        // carries a working link.
        shareString = getResources().getString(R.string.invite_link,ZenrilixApplication.currentUser.getUid());
        getShortLinkForInvite();
        // Must exist before any result arrives, since onActivityResult calls it unconditionally.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.invite_dialog);
        contactsLayout = (LinearLayout) findViewById(R.id.contactsLayout);
        contactsLayout.setOnClickListener(this);
        facebookLayout = (LinearLayout) findViewById(R.id.facebookLayout);
        facebookLayout.setOnClickListener(this);
        whatsappLayout = (LinearLayout) findViewById(R.id.whatsappLayout);
        whatsappLayout.setOnClickListener(this);

        String profilePic = "";
        if(!TextUtils.isEmpty(ZenrilixApplication.currentUser.getCurrentUser().profile_pic)){
            profilePic = ZenrilixApplication.currentUser.getCurrentUser().profile_pic;
        }

        // Stores deep-link data for this user's profile under "users", using the same empty-string
        // fallback for the picture as the short link.
        FirebaseUtils.saveDeepLink(ZenrilixApplication.currentUser.getCurrentUser().user_name,profilePic,"users",ZenrilixApplication.currentUser.getUid(),null);
    }

    @Override
    public void onClick(View v) {
        // Contacts logs analytics only after a number is texted; Facebook and WhatsApp log before
        // sending.
        switch (v.getId()) {
            case R.id.contactsLayout:
                askForContactsPermission();
                break;
            case R.id.facebookLayout:
                ZenrilixApplication.analytics.inviteFriends("fb",from);
                FacebookUtils.shareWithMessage(shareString,this,callbackManager);
                break;
            case R.id.whatsappLayout:
                ZenrilixApplication.analytics.inviteFriends("wa",from);
                // Prepends the "Follow me on Zenrilix" line to the link sent to WhatsApp.
                ZenrilixUtils.sendMessageFromWhatsapp(linkDesc + shareString, this,null,null);
                break;
        }
    }

    /**
     * Reads the picked contact's id and HAS_PHONE_NUMBER flag, queries that contact's phone rows,
     * strips dashes and keeps each distinct number. For example, 555-0100 and 5550100 collapse
     * into a single entry, so the contact gets a direct SMS instead of a chooser.
     */
    private void getPhoneNumberFromIntent(Intent data) {
        Uri contactData = data.getData();
        Cursor c =  getContentResolver().query(contactData, null, null, null, null);
        List<String> allNumbers = new ArrayList<String>();
        // Only the first row of the picker result is used; if the cursor is empty, nothing further
        // happens and no message is shown.
        if (c.moveToNext()) {
            String id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            String hasNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

            try {
                if (hasNumber.equalsIgnoreCase("1")) {
                    Cursor phones = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=" + id, null, null);
                    while (phones.moveToNext()) {
                        String number = phones.getString(phones.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        number = number.replace("-", "");
                        if(!allNumbers.contains(number))
                            allNumbers.add(number);
                    }
                    phones.close();
                }
                else
                    Toast.makeText(this,getResources().getString(R.string.no_phone_number),Toast.LENGTH_LONG);
            } catch (Exception ae) {

            }
            finally {
                // Runs even when the phone query throws, so the cursor is closed and the numbers
                // collected so far still decide the outcome: a chooser for two or more, a direct
                // SMS for exactly one, a toast for none.
                c.close();
                if(allNumbers.size() > 1) {
                    alertDialogForPhoneNumbers(allNumbers);
                }
                else if(allNumbers.size() == 1){
                    ZenrilixUtils.sendSmsToContact(allNumbers.get(0),linkDesc + shareString,this,from);
                    ZenrilixApplication.analytics.inviteFriends("contacts",from);
                }
                else {
                    Toast.makeText(this,getResources().getString(R.string.no_phone_number),Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Lists the numbers in the order they were collected; the tapped index selects the number to
     * text, and the send is logged as a contacts invite.
     */
    private void alertDialogForPhoneNumbers(final List<String> allNumbers){
        CharSequence[] items = allNumbers.toArray(new CharSequence[allNumbers.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle("Pick a phone number")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        ZenrilixUtils.sendSmsToContact(allNumbers.get(which),linkDesc + shareString,InviteFriendsActivity.this,from);
                        ZenrilixApplication.analytics.inviteFriends("contacts",from);
                    }
                });
        // A failure to create or show the dialog is swallowed, so the activity stays open without
        // a chooser.
        try
        {
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first; the picker result is handled
        // only on RESULT_OK, so a cancelled pick does nothing.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CONTACT_PICKER_RESULT:
                    getPhoneNumberFromIntent(data);
                    break;
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install, so the picker opens directly; on newer
     * versions an ungranted permission is requested first and the picker opens from
     * onRequestPermissionsResult.
     */
    private void askForContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        CONTACTS_PERMISSION_REQUEST);
            else {
                doLaunchContactPicker();
            }
        }
        else
            doLaunchContactPicker();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CONTACTS_PERMISSION_REQUEST:
                // An empty grantResults counts as a denial and is only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doLaunchContactPicker();
                }
                else {
                    ZenrilixApplication.analytics.contactsPermission();
                }
                break;
            // Replies to other request codes go to the framework.
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
