/*
 * Centered pop-up where the user types a message. saveLike sends it once through FirebaseUtils,
 * shows the progress bar and closes from the completion callback. Each exit (back, the close icon
 * or a finished save) goes through closeActivity, which logs whether a message was saved before
 * finishing with a custom exit animation.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.listeneres.CommonListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

public class LikePopUp extends Activity {
    private FontableEditText like_input;
    private RelativeLayout doneButton;
    private ImageView x_icon;
    private ProgressBar loadingDialog;
    private LinearLayout likeMainLayout;
    /**
     * Set before the save starts and never cleared, so repeated taps on done cannot send twice,
     * and closeActivity reports a saved message.
     */
    private boolean didSave = false;

    private void closeActivity(){
        if(didSave)
            ZenrilixApplication.analytics.showPopUpThankYouMsg("add thank you msg");
        else
            ZenrilixApplication.analytics.showPopUpThankYouMsg("close popup");
        likeMainLayout.setBackgroundColor(ContextCompat.getColor(LikePopUp.this,R.color.transparent));
        finish();
        // Overrides the default exit animation; it takes effect because it is called right after
        // finish().
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    private void saveLike() {
      // The done button already filters empty text; this check repeats it and adds the send-once
      // guard.
      if(!didSave && like_input.getText().length() > 0){
          didSave = true;
          loadingDialog.setVisibility(View.VISIBLE);
          FirebaseUtils.saveLikeMsg(like_input.getText().toString(),new CommonListener() {
              @Override
              public void done() {
                  closeActivity();
              }
          });
      }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Only gravity is changed here, so the window keeps its layout size but is centered.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View rootView = getWindow().getDecorView();
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        WindowManager.LayoutParams wParams = (WindowManager.LayoutParams) params;
        wParams.gravity = Gravity.CENTER;
        getWindowManager().updateViewLayout(rootView, wParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.like_pop_up);
        if (ZenrilixApplication.isDebug) {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this,getApplication()));
        }
        doneButton = (RelativeLayout) findViewById(R.id.doneButton);
        loadingDialog = (ProgressBar) findViewById(R.id.loadingDialog);
        likeMainLayout = (LinearLayout) findViewById(R.id.likeMainLayout);
        x_icon = (ImageView) findViewById(R.id.x_icon);
        x_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is not saved; instead the hint turns to the error colour and the
                // field shakes for 300 ms.
                if(like_input.getText().length() > 0) {
                    saveLike();
                } else {
                    like_input.setHintTextColor(ContextCompat.getColor(LikePopUp.this,R.color.errorMsgBgLight));
                    YoYo.with(Techniques.Shake).duration(300).playOn(like_input);
                }
            }
        });

        // Assigned after the listeners are set, which works because they read it only on a click,
        // after onCreate returns.
        like_input = (FontableEditText) findViewById(R.id.like_input);
    }
}
