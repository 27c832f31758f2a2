/*
 * Covers the invite screen end to end: it is opened from the drawer of the launched app, and the
 * tests wait until the private shareString field, read by reflection, holds a short link. They
 * then check the create_dynamic_link task and send the invite by SMS to a picked contact, by
 * WhatsApp and by Messenger. Other cases check the Facebook share dialog when Messenger is not
 * installed, choosing one number of a two-number contact, and a toast for a contact with no
 * number. Setup starts StandIns without a data file and registers PhoneContacts under the contacts
 * authority, so the uris returned by the picker resolve to contacts the test adds. pickContact
 * runs the permission prompt and the picker result in order.
 */
package zenrilix.app.com.zenrilix.share;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;

import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.Host;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.InviteFriendsActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static zenrilix.app.com.zenrilix.share.ShareAlbumTest.SHORT_LINK_HOST;

/**
 * Invite friends to the app: the invite sheet opened from the drawer sends the user's invite
 * link, shortened by the Branch stand-in, by SMS to a picked contact, by Messenger or by WhatsApp.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @Before
    public void startStandIns() throws Exception {
        // These tests need no search data, so no file is given.
        StandIns.start(null);
        // create() runs onCreate, which clears the static contact map, so contacts from an earlier
        // test are gone; tests add theirs after this.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
    }

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    @Test
    public void inviteFromDrawerSendsTheShortLinkBySmsMessengerAndWhatsapp() throws Exception {
        User me = Accounts.signUp("dana");
        // Contact 7 has one number, so picking it goes straight to SMS with no choice dialog.
        Uri contact = PhoneContacts.add("7", "054-123-4567");
        Application app = RuntimeEnvironment.getApplication();
        Activity main = Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        // The drawer menu must open before the invite row is tapped.
        main.findViewById(R.id.profileMenu).performClick();
        main.findViewById(R.id.inviteLayout).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(InviteFriendsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("menu", opened.getStringExtra("enter_from"));
        final InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class, opened).setup().get();
        // The field holds something else until the shortened link replaces it; polling for the
        // host prefix waits for that swap.
        StandIns.await("the short invite link", () -> ((String) getField(invite, "shareString")).startsWith(SHORT_LINK_HOST));
        String shortLink = getField(invite, "shareString");

        // the link's record for the backend
        List<Map<String, Object>> links = Db.tasks("create_dynamic_link");
        // Exactly one task shows the link is requested once for the screen.
        assertEquals(1, links.size());
        Map<?, ?> task = links.get(0);
        assertEquals("users", task.get("table"));
        assertEquals(me.object_id, task.get("object_id"));

        pickContact(invite, contact);
        Intent sms = shadowOf(invite).getNextStartedActivity();
        // "054-123-4567" arrives as "0541234567", so the dashes are stripped before sending.
        assertEquals("0541234567", sms.getStringExtra("address"));
        // SMS and WhatsApp get the text line plus the link, while Messenger gets the bare link.
        assertEquals("Follow me on Zenrilix\n" + shortLink, sms.getStringExtra("sms_body"));

        invite.findViewById(R.id.whatsappLayout).performClick();
        Intent whatsapp = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("Follow me on Zenrilix\n" + shortLink, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        invite.findViewById(R.id.facebookLayout).performClick();
        Intent messenger = shadowOf(invite).getNextStartedActivity();
        // Without checkActivities, Robolectric records an intent for any package, so the Messenger
        // branch is taken here.
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals(shortLink, messenger.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutMessengerTheFacebookShareDialogTakesTheInviteLink() throws Exception {
        User me = Accounts.signUp("dana");
        // only what the manifests declare can be started: Messenger is not installed
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The same extra the drawer gives, without going through the main screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class).putExtra("enter_from", "menu");
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class, intent).setup().get();

        invite.findViewById(R.id.facebookLayout).performClick();

        // When Messenger cannot be started, the click opens FacebookActivity with the share
        // arguments instead.
        Intent dialog = shadowOf(invite).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        Bundle shared = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        // The click comes without waiting for the short link, and the dialog holds the invite_link
        // resource formatted with the user's object_id.
        assertEquals(invite.getString(R.string.invite_link, me.object_id), shared.getString("link"));
    }

    @Test
    public void contactWithTwoNumbersGetsTheWholeInviteOnTheOnePicked() throws Exception {
        Accounts.signUp("dana");
        // The numbers keep their order, so list position 1 is "03-765-4321".
        Uri contact = PhoneContacts.add("9", "054-123-4567", "03-765-4321");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class).putExtra("enter_from", "menu");
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class, intent).setup().get();

        pickContact(invite, contact);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        Intent sms = shadowOf(invite).getNextStartedActivity();
        // The second number loses its dashes: "03-765-4321" becomes "037654321".
        assertEquals("037654321", sms.getStringExtra("address"));
        // The test does not wait for the short link, so the body is compared with whatever
        // shareString holds at that moment.
        assertEquals("Follow me on Zenrilix\n" + getField(invite, "shareString"), sms.getStringExtra("sms_body"));
    }

    @Test
    public void contactWithoutNumberIsToldSo() throws Exception {
        Accounts.signUp("dana");
        // With no numbers, PhoneContacts reports has_phone_number as "0".
        Uri contact = PhoneContacts.add("8");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class).putExtra("enter_from", "menu");
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class, intent).setup().get();

        pickContact(invite, contact);

        // Only a toast follows the pick.
        assertEquals(invite.getString(R.string.no_phone_number), ShadowToast.getTextOfLatestToast());
        // no SMS after the picker
        assertEquals(Intent.ACTION_PICK, shadowOf(invite).getNextStartedActivity().getAction());
    }

    /**
     * Taps the contacts row, allows the contacts permission when asked, and picks the contact in
     * the picker that opens.
     */
    private static void pickContact(Activity invite, Uri contact) {
        ShadowActivity shadow = shadowOf(invite);
        // The tap asks for the contacts permission first; the picker comes only after the grant.
        invite.findViewById(R.id.contactsLayout).performClick();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // Granting at the application makes later permission checks pass; the callback below then
        // carries the request code the activity chose.
        shadowOf(invite.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        invite.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // Taking the for-result intent here lets receiveResult answer the activity's own request.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The returned data is the contact uri, which the activity then queries through
        // PhoneContacts.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
        // Idling runs the work posted after the result, such as the number dialog, the toast or
        // the SMS start.
        shadowOf(getMainLooper()).idle();
    }
}
