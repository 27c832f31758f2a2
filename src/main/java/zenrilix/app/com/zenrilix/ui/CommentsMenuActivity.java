/*
 * Runs a small bottom-anchored window with a transparent background that toggles whether a post's
 * comments are muted. It needs a "post_id" extra and finishes at once without one. Otherwise it
 * asks Firebase for the current state, picks the label from the answer, and only then makes the
 * row respond to taps; a tap writes the opposite value and closes the window.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

public class CommentsMenuActivity extends Activity {

    private LinearLayout commentLayout;
    private ProgressBar loader;
    private FontableTextView mute;
    String postId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // In debug builds, TopExceptionHandler is installed as the default handler for uncaught
        // exceptions.
        if (ZenrilixApplication.isDebug) {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        }

        setContentView(R.layout.comments_dialog);
        loader = (ProgressBar) findViewById(R.id.loader);
        mute = (FontableTextView) findViewById(R.id.mute);
        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);

        getExtra();

        // A null or empty id closes the window before any Firebase call is made.
        if (postId == null || postId.isEmpty()) {
            finish();
        } else {
            FirebaseUtils.checkMuteComments(postId, new BooleanListener() {
                @Override
                public void done(final boolean isTrue) {
                    loader.setVisibility(View.GONE);

                    // The label is one of two strings chosen by the state read from Firebase.
                    if (isTrue) {
                        mute.setText(getResources().getString(R.string.mute_comments));
                    } else {
                        mute.setText(getResources().getString(R.string.turn_on_comments));
                    }

                    // The click handler is attached only after the answer arrives, so a tap can
                    // never write a toggle based on an unknown state.
                    commentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Writes the inverse of the state that was read, then closes without
                            // waiting for the write.
                            FirebaseUtils.muteComments(postId, !isTrue);
                            finish();
                        }
                    });
                }
            });
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        View decor = this.getWindow().getDecorView();
        WindowManager.LayoutParams param = (WindowManager.LayoutParams) decor.getLayoutParams();
        param.gravity = Gravity.BOTTOM;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindowManager().updateViewLayout(decor, param);
    }

    private void getExtra() {
        postId = getIntent().getStringExtra("post_id");
    }
}
