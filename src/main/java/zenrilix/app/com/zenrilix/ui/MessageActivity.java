/*
 * Shows a message notification as a centred dialog window, with an optional square picture above
 * the text. The message and picture URL come from intent extras; when the text contains both the
 * terms-of-use and privacy-policy phrases, those phrases become tappable links, otherwise the
 * plain text is shown. Reply passes the same message and picture on to
 * ZenrilixUtils.openTalkToUse, and both Close and Back leave with a slide-down animation.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableButton;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

/*
 used for: show a message notification with an optional picture.
 */
public class MessageActivity extends Activity {
    private ImageView item_pic;
    private FontableTextView message;
    private FontableButton close;
    private FontableTextView reply;
    String messageString = "";
    String picUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Here the window feature is requested right before setContentView, as Android requires.
        setContentView(R.layout.notification_message_layout);

        if (ZenrilixApplication.isDebug) {
            //  Setup handler for uncaught exceptions.
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        }

        item_pic = (ImageView) findViewById(R.id.item_pic);
        message = (FontableTextView) findViewById(R.id.message);
        close = (FontableButton) findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        reply = (FontableTextView) findViewById(R.id.reply);
        reply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the fields at tap time, so it gets the values getExtra stored at the end
                // of onCreate.
                ZenrilixUtils.openTalkToUse(MessageActivity.this, messageString, picUrl);
            }
        });
        // Runs after all views are looked up, because it sets the picture and message views
        // directly.
        getExtra();
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        View decorView = getWindow().getDecorView();

        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView
                .getLayoutParams();

        // Only gravity changes; width and height stay as the window already has them, so the
        // dialog stays centred.
        lp.gravity = Gravity.CENTER;

        this.getWindowManager().updateViewLayout(decorView, lp);

    }

    /*
     *  close activity with animation
     */
    private void closeActivity() {
        finish();
        // Must follow finish so the exit uses the slide-down animation instead of the default
        // transition.
        overridePendingTransition(R.anim.nothing, R.anim.slide_down);
    }


    /*
     *  get extra from intent
     */
    private void getExtra() {
        // The message is required: setSpan calls contains on it at once, and a missing extra would
        // leave it null.
        messageString = getIntent().getStringExtra("message_extra");
        picUrl = getIntent().getStringExtra("pic_extra");

        if (TextUtils.isEmpty(picUrl)) {
            item_pic.setVisibility(View.GONE);
        } else {
            item_pic.setVisibility(View.VISIBLE);
            // The picture view is made square before the load, and is hidden entirely when there
            // is no URL.
            BitmapUtils.changeImageViewToSquare(this, item_pic, 0);
            BitmapUtils.setPicFromUrl(this, item_pic, picUrl, null, "", 0, null);
        }

        // setSpan sets the text itself when it adds links, so the plain text is only set when it
        // returns false.
        if (!setSpan()) {
            message.setText(messageString);
        }

    }

    /*
     *  set clickable links for the terms of use and privacy policy in the message
     */
    private boolean setSpan() {

        boolean isSet = false;
        // Both phrases must appear; if only one is present, no links are added and the message
        // stays plain.
        if (messageString.contains(getString(R.string.log_in_agree_term_of_use)) && messageString.contains(getString(R.string.log_in_agree_privacy_policy))) {

            int matchStart = messageString.indexOf(getString(R.string.log_in_agree_term_of_use));
            // The span covers only the first match, end exclusive: a phrase of length 12 found at
            // index 5 spans 5 to 17.
            int matchEnd = matchStart + (getString(R.string.log_in_agree_term_of_use).length());

            int matchStart1 = messageString.indexOf(getString(R.string.log_in_agree_privacy_policy));
            int matchEnd1 = matchStart1 + (getString(R.string.log_in_agree_privacy_policy).length());

            final OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The terms-of-use span passes true and the privacy-policy span passes false
                    // to the same helper.
                    ZenrilixUtils.callPrivacyOrTerms(MessageActivity.this, true);
                }
            };
            final OnClickListener listener1 = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZenrilixUtils.callPrivacyOrTerms(MessageActivity.this, false);
                }
            };
            SpannableString spannableString = new SpannableString(String.format("%s", messageString));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ZenrilixUtils.hideKeyboard(MessageActivity.this);
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                    ds.setColor(Color.BLUE);
                }
            };

            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ZenrilixUtils.hideKeyboard(MessageActivity.this);
                    listener1.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                    ds.setColor(Color.BLUE);
                }
            };
            // and finally, set the clickable span into the text span with the position.
            spannableString.setSpan(clickableSpan, matchStart, matchEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(clickableSpan1, matchStart1, matchEnd1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Clickable spans only get taps when the TextView uses LinkMovementMethod.
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setText(spannableString);
            isSet = true;

        }
        return isSet;
    }

    /*
     *  on Back Pressed
     */
    @Override
    public void onBackPressed() {
        // Sets the slide-down exit animation before the default back handling also finishes the
        // activity.
        closeActivity();
        super.onBackPressed();

    }
}
