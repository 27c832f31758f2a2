package zenrilix.app.com.zenrilix;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.facebook.AccessTokenManager;
import com.facebook.FacebookSdk;
import com.facebook.ProfileManager;
import com.facebook.login.LoginManager;
import com.facebook.soloader.SoLoader;

import io.branch.referral.Branch;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.analytics.ZenrilixAnalytics;
import zenrilix.app.com.zenrilix.entities.ZenrilixUser;
import zenrilix.app.com.zenrilix.fireBase.NotificationUtils;
import zenrilix.app.com.zenrilix.ui.MenuActivity;
import zenrilix.app.com.zenrilix.utils.TutorialUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/**
 * The host's part of the application under Robolectric. Android creates the manifest's content
 * providers before Application.onCreate (Facebook's SDK starts from its provider); Robolectric
 * does not, so they are created here first. Fresco's SoLoader has no native library folder on
 * the JVM, so it is put in test mode before ZenrilixApplication starts Fresco. Robolectric keeps
 * static fields from one test to the next, where Android would start a new process: the app's
 * and Branch's process-wide state is set back to what a new process has.
 */
public class TestZenrilixApplication extends ZenrilixApplication {

    @Override
    public void onCreate() {
        newProcess();
        // This device has no Google Play services: binding to its advertising-id service fails, as
        // on Android. (Robolectric would bind and never connect, and Facebook's SDK would wait for
        // it forever on AsyncTask's shared pool, one thread per start, until no AsyncTask runs.)
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SoLoader.setInTestMode();
        super.onCreate();
    }

    private static void newProcess() {
        setStaticField(ZenrilixUser.class, "instance", null);
        setStaticField(ZenrilixAnalytics.class, "instance", null);
        setStaticField(TutorialUtils.class, "instance", null);
        setStaticField(ZenrilixUtils.class, "dailyAlbumId", null);
        setStaticField(MenuActivity.class, "listener", null);
        ReflectionHelpers.<ArrayList<String>>getStaticField(NotificationUtils.class, "likeNotifications").clear();
        ZenrilixUtils.colors.clear();
        ZenrilixUtils.grads.clear();
        ZenrilixApplication.needToRefresh = false;
        ZenrilixApplication.isDebug = false;
        ZenrilixApplication.fromWhere = "";
        ZenrilixApplication.fromAlbumId = "";
        ZenrilixApplication.invitedUserId = "";
        ZenrilixApplication.uploadingImages = new ArrayList<>();
        ZenrilixApplication.showUploadOnAlbumPage = false;
        ZenrilixApplication.maxPhotos = 20;
        ZenrilixApplication.appRunning = true;
        ZenrilixApplication.shareShortLink = true;
        setStaticField(Branch.class, "isActivityLifeCycleCallbackRegistered_", false);
        for (String[] singleton : new String[][]{{"Branch", "branchReferral_"}, {"PrefHelper", "prefHelper_"},
                {"ServerRequestQueue", "SharedInstance"}, {"DeviceInfo", "thisInstance_"}, {"UniversalResourceAnalyser", "instance"}}) {
            setStaticField(ReflectionHelpers.loadClass(Branch.class.getClassLoader(), "io.branch.referral." + singleton[0]), singleton[1], null);
        }
        // Facebook's SDK initializes once per process, for the context it is first given, and keeps
        // the access token, profile and login manager of that process.
        setStaticField(FacebookSdk.class, "sdkInitialized", Boolean.FALSE);
        setStaticField(AccessTokenManager.class, "instance", null);
        setStaticField(ProfileManager.class, "instance", null);
        setStaticField(LoginManager.class, "instance", null);
        // NineOldAndroids (YoYo's animations) keeps its running animations and their frame handler
        // per thread; the main thread outlives a test, the frame messages queued for it do not.
        for (String animations : new String[]{"sAnimationHandler", "sAnimations", "sPendingAnimations", "sDelayedAnims",
                "sEndingAnims", "sReadyAnims"}) {
            ReflectionHelpers.<ThreadLocal<?>>getStaticField(com.nineoldandroids.animation.ValueAnimator.class, animations).remove();
        }
    }
}
