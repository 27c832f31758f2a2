/*
 * Hosts one of two fragments, forgot-password or my-stories, chosen by the "fragment_extra" intent
 * string. The same tag picks both the fragment that is added and the layout that is set. The back
 * button finishes with a slide-right exit, and the my-stories close button simply finishes.
 */
package zenrilix.app.com.zenrilix.ui;

import android.os.Bundle;
import android.view.View;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.SwipeBackActivity;
import zenrilix.app.com.zenrilix.ui.fragments.ForgotPassword;
import zenrilix.app.com.zenrilix.ui.fragments.MyStoriesFragment;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;

/**
 * The type Fragment holder activity.
 */
public class FragmentHolderActivity extends SwipeBackActivity
{
    /**
     * The constant FORGOT_PASSWORD_TAG.
     */
    public static final String FORGOT_PASSWORD_TAG = "Forgot Password";
    private String tag="";

    private void getExtrasAndShowScreen(Bundle savedInstanceState) {
        tag = getIntent().getStringExtra("fragment_extra");

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            if (tag.equals(FORGOT_PASSWORD_TAG)) {
                FirebaseUtils.resetPassword("");
                // commit() is asynchronous, so the transaction runs after onCreate has called
                // setContentView and fragment_container exists.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, ForgotPassword.newInstance(), tag).commit();
            }
	        else if (tag.equals(MyStoriesFragment.TAG)){
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container, MyStoriesFragment.newInstance(null), MyStoriesFragment.TAG).commit();
			}
        }
    }

	@Override
	public void onBackPressed() {
		finish();
		// Replaces the default exit animation: nothing for the screen being revealed, and a slide
		// to the right for this one.
		overridePendingTransition(R.anim.nothing, R.anim.slide_right);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtrasAndShowScreen(savedInstanceState);

	    // The layout is chosen from the same tag; any other tag sets no layout.
	    if (tag.equals(FORGOT_PASSWORD_TAG)) {
		    setContentView(R.layout.join_album_activity);
	    }
	    else if (tag.equals(MyStoriesFragment.TAG)) {
		    setContentView(R.layout.my_stories_activity);
		    findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
				    finish();
			    }
		    });
	    }

    }
}
