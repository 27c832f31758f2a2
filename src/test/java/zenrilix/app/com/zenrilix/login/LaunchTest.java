/*
 * Checks what a start with a signed-in user does in SplashActivity. A start from the launcher must
 * open MainActivity and update the users row with the device token, the upper-cased SIM country, a
 * login time, fixed app values and the auth and analytics ids, and it must queue a timezone task.
 * A start from a tapped push message must go straight to MainActivity with the push data bundled,
 * and the splash must finish without the main looper's clock moving.
 */
package zenrilix.app.com.zenrilix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TimeZone;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Host;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.SplashActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start and routing for a signed-in user (SplashActivity): the login record it writes, and
 * the launch from a tapped push message.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void signedInStartRecordsTheLogin() throws Exception {
        User me = Accounts.signUp("dana");
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is set in lower case; the row is expected to hold it upper-cased.
        shadowOf(phone).setSimCountryIso("il");

        Activity showing = Host.launch(Screens.launcher());

        assertTrue(showing instanceof MainActivity);
        // The stored token must equal the token currently held by the instance id task.
        Task<InstanceIdResult> instanceId = FirebaseInstanceId.getInstance().getInstanceId();
        Map<String, Object> row = Screens.row("users/" + me.object_id);
        assertEquals(instanceId.getResult().getToken(), row.get("device_token"));
        assertEquals("IL", row.get("country_code"));
        assertTrue(row.get("last_login") instanceof Long);
        // These three fixed values are compared exactly as the test expects them.
        assertEquals(1L, row.get("zenrilix_version"));
        assertEquals("Android", row.get("device_type"));
        assertEquals(64L, row.get("version_num"));
        assertEquals(FirebaseAuth.getInstance().getUid(), row.get("firebase_id"));
        assertEquals(ZenrilixApplication.analytics.getDistinctId(), row.get("mp_id"));
        // Every queued task is scanned; a match needs the timezone_changed type, the default
        // zone's id and this user's id in the same task.
        boolean timezoneQueued = false;
        for (Object task : Screens.row("be_action_queue/tasks").values()) {
            Map<?, ?> fields = (Map<?, ?>) task;
            timezoneQueued |= "timezone_changed".equals(fields.get("type"))
                    && TimeZone.getDefault().getID().equals(fields.get("timezone"))
                    && me.object_id.equals(fields.get("user_id"));
        }
        assertTrue(timezoneQueued);
    }

    @Test
    public void pushTapRoutesAtOnceWithItsData() {
        Accounts.signUp("dana");
        // The launcher intent gains the push's type and object_id as top-level extras.
        Intent tap = Screens.launcher().putExtra("type", "like").putExtra("object_id", "post1");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // no time passes: neither the link service's answer nor the 2 s fallback is waited for
        shadowOf(getMainLooper()).idle();

        // The push extras must come out inside bundle_extra, no deep_link_extra may be added, and
        // the splash must already be finishing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Bundle push = next.getBundleExtra("bundle_extra");
        assertEquals("like", push.getString("type"));
        assertEquals("post1", push.getString("object_id"));
        assertFalse(next.hasExtra("deep_link_extra"));
        assertTrue(splash.isFinishing());
    }
}
