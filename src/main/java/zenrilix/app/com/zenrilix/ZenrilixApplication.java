/*
 * Application subclass that keeps process-wide mutable state in static fields and starts
 * third-party services. onCreate runs in a fixed order: Branch referral setup, filling the shared
 * user, analytics, the Fresco image pipeline, and Facebook app events. It then starts a
 * foreground/background monitor that flips appRunning and reports session duration, and last it
 * creates the notification channel. Any code in the process can read and change the statics, and
 * they return to their initial values only when the process restarts.
 */
package zenrilix.app.com.zenrilix;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AlertDialog;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jenzz.appstate.AppStateListener;
import com.jenzz.appstate.AppStateMonitor;
import com.jenzz.appstate.RxAppStateMonitor;

import io.branch.referral.Branch;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.analytics.ZenrilixAnalytics;
import zenrilix.app.com.zenrilix.entities.ZenrilixUser;
import zenrilix.app.com.zenrilix.fireBase.NotificationUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class ZenrilixApplication  extends MultiDexApplication {

    public static boolean needToRefresh = false;
    public static boolean isDebug = false;
    public static String fromWhere = "";
    public static String fromAlbumId = "";
    public static String invitedUserId = "";
    public static ArrayList<String> uploadingImages = new ArrayList<>();
    public static boolean showUploadOnAlbumPage = false;
    public static long maxPhotos = 20;
    public static ZenrilixUser currentUser;
    public static boolean appRunning = true;
    public static boolean shareShortLink = true;
    public static ZenrilixAnalytics analytics;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes from secondary dex files load
        // for the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Branch.setPlayStoreReferrerCheckTimeout(5L);
        Branch.getAutoInstance(this);

        // The singleton is fetched first, loadUser then fills it using this context, and then it
        // receives the application context. The background listener below reads currentUser, so it
        // must be set before the monitor starts.
        currentUser = ZenrilixUser.getInstance();
        ZenrilixUtils.loadUser(this);
        currentUser.setApplicationContext(this);

        analytics = ZenrilixAnalytics.getInstance();

        Fresco.initialize(this);

        AppEventsLogger.activateApp(this);

        AppStateMonitor appStateMonitor = RxAppStateMonitor.create(this);
        appStateMonitor.addListener(new AppStateListener() {
            @Override
            public void onAppDidEnterForeground() {
                appRunning = true;
                // Each transition reports to analytics, with true for entering background and
                // false for returning to foreground.
                analytics.appDuration(false);
            }
            @Override
            public void onAppDidEnterBackground() {
                appRunning = false;
                analytics.appDuration(true);

                // Posts still counted as uploading at the moment the app goes to background are
                // reported as a separate analytics event.
                if(currentUser.getCountOfPostsDuringUpload() > 0){
                    analytics.closeAppDuringUpload();
                }
            }
        });
        appStateMonitor.start();

        NotificationUtils.createNotificationChannel(getApplicationContext());
    }


    /**
     * Builds and shows the dialog in one call, so callers can pass a configured builder without
     * holding the dialog.
     */
    public static void showBuilder(AlertDialog.Builder builder) {
        builder.create().show();
    }

}
