package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * Popup that MainActivity shows when the terms of use changed, with the new terms version in the
 * "version_num" extra. Accepting stores that version on the user (users/&lt;uid&gt;/terms_version)
 * and clears the version waiting in preferences, so the popup is not shown again. Closing it
 * without accepting leaves the version waiting, and the next main screen shows it again.
 */
public class NewTermsPopUp extends Activity
{
    private long versionNum = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_terms_pop_up);
        if (ZenrilixApplication.isDebug)
        {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        }

        versionNum = getIntent().getLongExtra("version_num", -1);
        // MainActivity sends only versions above -1; anything else has nothing to accept.
        if (versionNum < 0)
        {
            finish();
            return;
        }

        findViewById(R.id.readTermsText).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ZenrilixUtils.callPrivacyOrTerms(NewTermsPopUp.this, true);
            }
        });

        findViewById(R.id.acceptButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                acceptTerms();
            }
        });
    }

    /**
     * clickOkOnTerms also stores -1 as the waiting terms version, which getLastTermUpdate reads as
     * nothing waiting.
     */
    private void acceptTerms()
    {
        FirebaseUtils.updateUserTermsVersionNum(versionNum);
        ZenrilixApplication.analytics.clickOkOnTerms();
        finish();
    }
}
