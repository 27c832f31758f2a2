package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

/**
 * Popup for a tapped retention push, opened by MainActivity with the extras "headline", "text",
 * "object_id" and the int "type" (the retention type). It shows the headline and the text; an
 * empty headline is hidden.
 */
public class NotificationPopUp extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notification_pop_up);
        if (ZenrilixApplication.isDebug)
        {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        }

        TextView headline = (TextView) findViewById(R.id.headline);
        TextView text = (TextView) findViewById(R.id.text);

        String headlineString = getIntent().getStringExtra("headline");
        String textString = getIntent().getStringExtra("text");

        if (TextUtils.isEmpty(headlineString))
        {
            headline.setVisibility(View.GONE);
        }
        else
        {
            headline.setText(headlineString);
        }
        text.setText(textString != null ? textString : "");

        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
