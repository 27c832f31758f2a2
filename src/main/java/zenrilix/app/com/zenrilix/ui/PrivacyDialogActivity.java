/*
 * Shows a small dialog-style menu of privacy choices and returns the pick to the caller in a
 * "privacy_status" extra: "PRIVATE", "PUBLIC", or an empty string when the surrounding menu layout
 * is tapped instead.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

public class PrivacyDialogActivity extends Activity{

    private LinearLayout privateLinkLayout;
    private LinearLayout publicLayout;
    private RelativeLayout menuLayout;

    /**
     * Runs once the window is attached, when the decor view has window layout params to edit; it
     * widens the dialog to full width, sizes the height to its content and clears the background.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decorView = this.getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindowManager().updateViewLayout(decorView, lp);
    }

    /**
     * The result is RESULT_OK even for the empty choice, so the caller must tell a choice apart
     * from a dismissal by the string alone.
     */
    private void returnActivityResult(String state) {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("privacy_status",state);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the feature has to come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The custom uncaught exception handler is installed only in debug builds.
        if(ZenrilixApplication.isDebug)
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        setContentView(R.layout.privacy_menu_dialog);
        privateLinkLayout = (LinearLayout) findViewById(R.id.privateLinkLayout);
        publicLayout = (LinearLayout) findViewById(R.id.publicLayout);
        menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnActivityResult("");
            }
        });
        privateLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnActivityResult("PRIVATE");
            }
        });
        publicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnActivityResult("PUBLIC");
            }
        });
    }
}
