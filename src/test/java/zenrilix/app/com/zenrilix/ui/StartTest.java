/*
 * Robolectric tests of routing at app start: each test asks the package manager for the manifest's
 * launch intent, runs it with Host.launch and checks which activity ends up showing. A fresh
 * install leads to the welcome screen, and a signed-in account leads to the main screen.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Host;
import zenrilix.app.com.zenrilix.ui.fragments.WelcomeFragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * App start and routing: the launcher of the manifest, on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallRoutesToWelcomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest rather than a named class, so the test follows
        // whichever activity the app declares as its launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        Activity showing = Host.launch(launcher);

        // The welcome screen is a fragment inside LoginActivity, found by its tag.
        assertTrue(showing instanceof LoginActivity);
        assertNotNull(((LoginActivity) showing).getSupportFragmentManager().findFragmentByTag(WelcomeFragment.TAG));
    }

    @Test
    public void signedInUserRoutesToMainScreen() throws Exception {
        // Signing up leaves dana signed in, which changes where the same launch intent leads.
        Accounts.signUp("dana");
        Application app = RuntimeEnvironment.getApplication();

        Activity showing = Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        assertTrue(showing instanceof MainActivity);
    }
}
