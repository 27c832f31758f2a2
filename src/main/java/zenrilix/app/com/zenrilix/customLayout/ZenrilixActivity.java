/*
 * Base activity that, when ZenrilixApplication.isDebug is set, installs a TopExceptionHandler as
 * the process-wide default uncaught exception handler each time an activity is created.
 */
package zenrilix.app.com.zenrilix.customLayout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

public class ZenrilixActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The default handler is global to the process, so the handler from the most recently
        // created activity is the one in effect.
        if (ZenrilixApplication.isDebug)
        {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(
                    this, getApplication()));
        }
    }
}
