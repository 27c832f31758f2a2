/*
 * Checks the daily helper job through Settings, a fake MediaStore and simulated time. After the
 * job's window passes, a photo from yesterday that is missing from the saved uploads list leads to
 * notification 222. Nothing is posted when there is no such photo or when the switch is off. Each
 * test adds photos and the uploads list first, then sets the switch, then advances time with
 * Db.passTime.
 */
package zenrilix.app.com.zenrilix.notifications;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.MediaStoreProvider;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ui.SettingsActivity;
import zenrilix.app.com.zenrilix.ui.ZenrilixAlbumsHelper;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily helper job: the unsaved-photos switch of Settings schedules it
 * (ZenrilixUtils.createWorkerTaskForHelper through the job dispatcher); at tomorrow's 11:00 it
 * runs ZenrilixHelperWorker, which asks GalleryClass for yesterday's camera photos and notifies of
 * those not uploaded yet, then schedules itself again.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperJobTest {

    /**
     * More than the longest wait until the job's window (tomorrow 11:00).
     */
    private static final Duration A_DAY_AND_A_HALF = Duration.ofHours(36);

    private Application app;
    private ShadowNotificationManager notifications;

    /**
     * Storage permissions and the fake MediaStore must be in place before the job queries photos;
     * notifications is the shadow used to read posted notifications by id.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Accounts.signUp("dana");
    }

    /**
     * Yesterday in local time at hour:00; the seconds and milliseconds keep the current clock's
     * values.
     */
    private static long yesterdayAt(int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        return day.getTimeInMillis();
    }

    /**
     * Turns the unsaved-photos switch of Settings to the given state.
     */
    private static void setUnsavedPhotosSwitch(boolean on) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View unsaved = settings.findViewById(R.id.notify_unsaved_switch);
        // The switch is always clicked at least once, so its scheduling or cancelling runs even
        // when the preference already holds the wanted state. On true with the preference already
        // true, it clicks twice (away and back); with the preference false, it clicks once.
        if (PreferencesUtils.isUnsavedNotificationEnabled() == on) {
            unsaved.performClick();
        }
        unsaved.performClick();
        assertEquals(on, PreferencesUtils.isUnsavedNotificationEnabled());
    }

    @Test
    public void turnedOnInSettingsItNotifiesEachDayOfYesterdaysPhotosNotUploaded() {
        MediaStoreProvider.addPhoto("Camera", "/sdcard/DCIM/Camera/uploaded.jpg", yesterdayAt(9));
        MediaStoreProvider.addPhoto("Camera", "/sdcard/DCIM/Camera/new.jpg", yesterdayAt(18));
        // the upload service keeps the originals it uploaded
        PreferencesUtils.writeToAllUploads(new ArrayList<>(Collections.singletonList("/sdcard/DCIM/Camera/uploaded.jpg")), app);

        setUnsavedPhotosSwitch(true);
        // 36 hours always passes the next 11:00: starting just after midnight, tomorrow's 11:00 is
        // about 35 hours away.
        Db.passTime(A_DAY_AND_A_HALF);

        // 222 is the id the worker posts under; only new.jpg qualifies, because uploaded.jpg is in
        // the uploads list.
        Notification memories = notifications.getNotification(222);
        assertNotNull(memories);
        assertEquals(app.getString(R.string.new_memories_notification), memories.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(memories.contentIntent).getSavedIntent();
        assertEquals(ZenrilixAlbumsHelper.class.getName(), open.getComponent().getClassName());
        assertEquals("notification", open.getStringExtra("from"));
        // date_extra falls on yesterday, the day whose photos were found.
        assertTrue(DateUtils.isSameDay(new Date(yesterdayAt(0)), new Date(open.getLongExtra("date_extra", 0))));
        // analytics get the day as d/M/yyyy, months counted from 1
        String day = new SimpleDateFormat("d/M/yyyy").format(new Date(open.getLongExtra("date_extra", 0)));
        // The Firebase event is found in the FA log by its name and its chosen_date parameter.
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.startsWith("Logging event: show_quick_uploads_notif") && log.msg.contains("chosen_date=" + day)));

        // the job has scheduled its next run
        app.getSystemService(NotificationManager.class).cancelAll();
        // All notifications were cleared, so 222 can come back only if the job scheduled its next
        // run.
        Db.passTime(A_DAY_AND_A_HALF);
        assertNotNull(notifications.getNotification(222));
    }

    @Test
    public void noPhotoLeftToUploadGivesNoNotificationAndTurningItOffStopsIt() {
        MediaStoreProvider.addPhoto("Camera", "/sdcard/DCIM/Camera/uploaded.jpg", yesterdayAt(9));
        // Two days before yesterday, so outside the day the worker looks at.
        MediaStoreProvider.addPhoto("Camera", "/sdcard/DCIM/Camera/older.jpg", yesterdayAt(9) - 2 * 24 * 3600 * 1000L);
        PreferencesUtils.writeToAllUploads(new ArrayList<>(Collections.singletonList("/sdcard/DCIM/Camera/uploaded.jpg")), app);

        setUnsavedPhotosSwitch(true);
        Db.passTime(A_DAY_AND_A_HALF);
        // Yesterday's only photo is already uploaded, so nothing is posted.
        assertNull(notifications.getNotification(222));

        MediaStoreProvider.addPhoto("Camera", "/sdcard/DCIM/Camera/new.jpg", yesterdayAt(18));
        // A qualifying photo now exists, yet with the switch turned off no run posts the
        // notification.
        setUnsavedPhotosSwitch(false);
        Db.passTime(A_DAY_AND_A_HALF);
        assertNull(notifications.getNotification(222));
    }
}
