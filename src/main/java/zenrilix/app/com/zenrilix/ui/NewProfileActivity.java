package zenrilix.app.com.zenrilix.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.customLayout.SwipeBackActivity;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.fragments.NewProfileFragment;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * Profile screen opened by ZenrilixUtils.callProfile. It hosts NewProfileFragment and hands it the
 * intent's extras: "profile_user_id" (the User), "enter_from" and "search text". The screen
 * closes to the right: by back, by the close button, or by swiping the content away.
 */
public class NewProfileActivity extends SwipeBackActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_profile_activity);

        Bundle extras = getIntent().getExtras();
        User user = extras != null ? (User) extras.getParcelable("profile_user_id") : null;
        // Without a user there is no profile to show.
        if (!NullUtils.checkIfUserAlright(user))
        {
            finish();
            return;
        }

        if (savedInstanceState == null)
        {
            // On recreation the fragment manager restores the fragment instead.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, NewProfileFragment.newInstance(new Bundle(extras)), NewProfileFragment.TAG)
                    .commit();

            String from = extras.getString("enter_from");
            ZenrilixApplication.analytics.enterProfilePage(TextUtils.isEmpty(from) ? "" : from,
                    ZenrilixUtils.isCurrentUser(user.object_id));
        }

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Closes with the slide-right exit, the reverse of callProfile's slide-in.
     */
    @Override
    public void onBackPressed()
    {
        ZenrilixUtils.closeActivity(this, ZenrilixUtils.BACK_RIGHT);
    }
}
