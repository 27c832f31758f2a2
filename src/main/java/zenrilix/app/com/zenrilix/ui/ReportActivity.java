/*
 * Shows one text-entry screen that works either as an abuse report on a post or comment or as a
 * feedback message, chosen by the integer in the "feedback_type" extra. onCreate wires the done
 * button, looks up the views and then lets getExtra fill in the ids, hint and headline for the
 * chosen mode. Pressing done sends non-empty text through FirebaseUtils for the current mode and
 * then runs the closing animation, which finishes the activity.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

public class ReportActivity extends Activity {

    FontableEditText report_text;
    /**
     * These stay empty strings unless getExtra's branch for the current mode overwrites them; a
     * missing extra replaces them with null, since getStringExtra returns null when the key is
     * absent.
     */
    String originalMessage = "";
    String picUrl = "";
    String commentId = "";
    String albumId = "";
    String pid = "";
    RelativeLayout doneButton;
    FontableTextView doneText;
    FontableTextView headline;
    /**
     * -1 means no mode and is also getIntExtra's default, so an intent without "feedback_type"
     * keeps the layout's own hint and headline and makes done send nothing.
     */
    int screenType = -1;
    public static final int REPORT_POST = 0;
    public static final int TALK_TO_US = 1;

    /**
     * Hides the keyboard and plays a 300 ms Tada on doneText; the text turns to the thank-you
     * string when the animation starts, and the activity finishes with a slide-out exit one second
     * after it ends, so the screen closes about 1.3 s after done.
     */
    private void closeActivity() {
        ZenrilixUtils.hideKeyboard(this);

        YoYo.with(Techniques.Tada)
                .duration(300)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        doneText.setText(getResources().getString(R.string.thank_you));
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ReportActivity.this.finish();
                                ReportActivity.this.overridePendingTransition(R.anim.nothing, R.anim.slide_out);

                                handler.removeCallbacks(this);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(doneText);

    }

    /**
     * Must run after the view lookups in onCreate, because each branch writes to report_text and
     * headline. Only the extras of the chosen mode are read; the other mode's fields keep their
     * defaults.
     */
    private void getExtra() {
        screenType = getIntent().getIntExtra("feedback_type", -1);
        if(screenType == REPORT_POST) {
            albumId = getIntent().getStringExtra("album");
            commentId = getIntent().getStringExtra("comment_id_extra");
            pid = getIntent().getStringExtra("post_id_extra");
            report_text.setHint(getResources().getString(R.string.report_hint));
            headline.setText(getResources().getString(R.string.report_abuse));
        }
        else if(screenType == TALK_TO_US) {
            picUrl = getIntent().getStringExtra("pic_extra");
            originalMessage = getIntent().getStringExtra("message_extra");
            report_text.setHint(getResources().getString(R.string.talk_to_us_hint));
            headline.setText(getResources().getString(R.string.talk_to_us_headline));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.report_dialog);

        // In debug builds TopExceptionHandler becomes the default handler for uncaught exceptions.
        if (ZenrilixApplication.isDebug) {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        }

        doneButton = (RelativeLayout) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text skips sending but still closes the screen; the sender is picked by
                // screenType, and screenType -1 sends nothing.
                if(report_text != null && report_text.getText().length() > 0 ) {
                    if(screenType == REPORT_POST )
                        FirebaseUtils.sendReport(report_text.getText().toString(), pid, commentId, albumId);
                    else if(screenType == TALK_TO_US)
                        FirebaseUtils.sendFeedback(report_text.getText().toString(), originalMessage, picUrl);
                }
                closeActivity();

            }
        });


        report_text = (FontableEditText) findViewById(R.id.report_text);
        doneText = (FontableTextView) findViewById(R.id.doneText);
        headline = (FontableTextView) findViewById(R.id.headline);

        // Runs last because it needs report_text and headline to have been found already.
        getExtra();
    }
}
