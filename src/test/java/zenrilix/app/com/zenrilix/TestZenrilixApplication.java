package zenrilix.app.com.zenrilix;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;

/**
 * The host's part of the application under Robolectric. Android creates the manifest's content
 * providers before Application.onCreate (Facebook's SDK starts from its provider); Robolectric
 * does not, so they are created here first. Fresco's SoLoader has no native library folder on
 * the JVM, so it is put in test mode before ZenrilixApplication starts Fresco.
 */
public class TestZenrilixApplication extends ZenrilixApplication {

    @Override
    public void onCreate() {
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
}
