/*
 * Checks under Robolectric how the app reacts to push messages. A data message delivered straight
 * to MyFirebaseMessagingService refreshes the bell count on a live MainActivity. A tapped
 * retention push, launched through the launcher intent, ends on NotificationPopUp. Bundles handed
 * to MainActivity under bundle_extra are routed to the screen their type and action pick. The
 * opened helpers drain MainActivity's queue of started activities, so each assertion sees only
 * what the last step opened. Db.settle runs after each step so database callbacks have answered
 * before anything is checked.
 */
package zenrilix.app.com.zenrilix.notifications;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.Host;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.fireBase.MyFirebaseMessagingService;
import zenrilix.app.com.zenrilix.ui.ExploreActivity;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.NotificationPopUp;
import zenrilix.app.com.zenrilix.ui.NotificationsActivity;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrilix.app.com.zenrilix.Db.map;

/**
 * Push receipt (MyFirebaseMessagingService) and a tapped push: its extras go from
 * SplashActivity to MainActivity.dealWithNotifications, which routes by action and type.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Delivers a data message as Google Play services does: the service is started with a
     * MESSAGING_EVENT intent whose extras are the data payload.
     */
    private static void receivePush(String type) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("type", type);
        // The from extra gives the message a sender id; its value plays no part in the assertions.
        push.putExtra("from", "1234");
        // create and then startCommand run the service's start path on the test thread; flags 0
        // and start id 1 are the values a first start would get.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // Lets any database reads the service set off answer before the caller asserts on the
        // screen.
        Db.settle();
    }

    @Test
    public void pushOfANotificationTypeUpdatesTheBellOfTheMainScreen() throws Exception {
        User eli = Accounts.signUp("eli");
        // Signed up second; the rows below are written under dana's id, and the main screen's bell
        // reflects them.
        User me = Accounts.signUp("dana");
        Application app = RuntimeEnvironment.getApplication();
        // Launching through the package's launcher intent follows the same start-up routing as a
        // tap on the icon, and Host.launch returns whichever activity it settles on, hence the
        // instanceof check.
        Activity main = Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(main instanceof MainActivity);
        View bell = main.findViewById(R.id.notifications_alert);
        // The rows below are stamped after this saved date (since + 1000, since + 2000) so they
        // count as unseen; the check that it is above zero shows the screen has recorded one.
        long since = PreferencesUtils.getLastNotificationsDate();
        assertTrue(since > 0);
        assertTrue(bell.getVisibility() != View.VISIBLE);

        // the backend writes the notification row, then sends the push
        Db.put("notifications/" + me.object_id + "/n1", map("type", "like", "created_at", since + 1000,
                "who_sent", map("object_id", eli.object_id, "user_name", "eli")));
        // like is a type the list shows, so this push makes the bell count the one unseen row.
        receivePush("like");

        assertEquals(View.VISIBLE, bell.getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.notifications_text)).getText().toString());

        // a push of a type that has no row in the list leaves the bell as it is
        Db.put("notifications/" + me.object_id + "/n2", map("type", "follow", "created_at", since + 2000,
                "who_sent", map("object_id", eli.object_id, "user_name", "eli")));
        // The follow row n2 is already written, yet the count must stay 1 rather than become 2,
        // which shows a daily_album push did not trigger a recount.
        receivePush("daily_album");
        assertEquals("1", ((TextView) main.findViewById(R.id.notifications_text)).getText().toString());
    }

    @Test
    public void tappedRetentionPushOpensItsPopUpOverTheMainScreen() throws Exception {
        Accounts.signUp("dana");
        Application app = RuntimeEnvironment.getApplication();
        // A tapped push reaches the app as its launcher intent with the data payload as string
        // extras.
        Intent tap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        tap.putExtra("type", "retention");
        tap.putExtra("headline", "We miss you");
        tap.putExtra("text", "Your friends added photos");
        tap.putExtra("object_id", "A1");
        tap.putExtra("retention_type", "2");

        Activity showing = Host.launch(tap);

        // The class name is the failure message, so a wrong route reports which screen showed up.
        assertTrue(showing.getClass().getName(), showing instanceof NotificationPopUp);
        assertEquals("We miss you", ((TextView) showing.findViewById(R.id.headline)).getText().toString());
        assertEquals("Your friends added photos", ((TextView) showing.findViewById(R.id.text)).getText().toString());
        // The popup's type extra is the int 2 parsed from the retention_type string, not the
        // string retention the tap carried, so the popup was opened with an intent built by the
        // routing.
        assertEquals(2, showing.getIntent().getIntExtra("type", -1));
    }

    /**
     * Builds a push bundle from alternating keys and values: push("type", "explore") gives one
     * entry, type set to explore. Arguments must come in pairs; an odd count reads past the end
     * and throws ArrayIndexOutOfBoundsException.
     */
    private static Bundle push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /**
     * The screens the main screen opened since last asked, leaving out its own gallery
     * permission request.
     */
    private static List<Intent> opened(ActivityController<MainActivity> main) {
        List<Intent> opened = new ArrayList<>();
        Intent started;
        // getNextStartedActivity removes each intent it returns, so after the loop later calls
        // only see newer starts.
        while ((started = shadowOf(main.get()).getNextStartedActivity()) != null) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                opened.add(started);
            }
        }
        return opened;
    }

    private static Intent opened(ActivityController<MainActivity> main, Bundle push) {
        // Drains what is already queued so the result reflects this push alone.
        opened(main);
        Intent feed = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        feed.putExtra("bundle_extra", push);
        // newIntent hands the bundle to the running screen, as a tap does when the activity is
        // already on top, instead of building a new MainActivity.
        main.newIntent(feed);
        Db.settle();
        List<Intent> opened = opened(main);
        // Only the first screen opened is returned; null means the push opened nothing, which the
        // type other case expects.
        return opened.isEmpty() ? null : opened.get(0);
    }

    @Test
    public void mainScreenRoutesATappedPushByActionAndType() {
        Accounts.signUp("dana");
        Intent feed = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        feed.putExtra("bundle_extra", push("type", "explore"));
        // setup takes the screen through create, start and resume with the bundle already on its
        // intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, feed).setup();
        Db.settle();
        List<Intent> explore = opened(main);
        assertEquals(1, explore.size());
        assertEquals(ExploreActivity.class.getName(), explore.get(0).getComponent().getClassName());
        // back from explore: the push is not handled a second time
        main.pause().resume();
        Db.settle();
        assertEquals(0, opened(main).size());

        // The album extra is JSON text; the page opened gets a Posts parcel whose album id, A1, is
        // checked below.
        Intent album = opened(main, push("type", "new_posts", "album", "{\"object_id\":\"A1\",\"album_name\":\"Trip\"}"));
        assertEquals(NewAlbumPageActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("A1", ((Posts) album.getParcelableExtra("post_to_view")).album.object_id);

        // With action html the push opens its url as an ACTION_VIEW intent even though its type is
        // album.
        Intent html = opened(main, push("type", "album", "action", "html", "url", "https://news.example/a"));
        assertEquals(Intent.ACTION_VIEW, html.getAction());
        assertEquals("https://news.example/a", html.getDataString());

        Intent list = opened(main, push("type", "follow", "who_sent", "{\"object_id\":\"u2\",\"user_name\":\"eli\"}"));
        assertEquals(NotificationsActivity.class.getName(), list.getComponent().getClassName());
        // The notifications list receives the push type as its own type extra.
        assertEquals("follow", list.getStringExtra("type"));

        assertNull(opened(main, push("type", "other")));
    }
}
