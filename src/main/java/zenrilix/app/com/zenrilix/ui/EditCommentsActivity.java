/*
 * Shows one comment's text for editing in a window pinned to the bottom of the screen, and returns
 * the edited comment to the caller. onCreate binds the views, then getExtra reads the position and
 * comment from the Intent and closes the screen at once if either is missing. Save sends the
 * comment and its position back under the same extra keys with RESULT_OK, but only when the
 * trimmed text changed and is not blank. Cancel, or a save with nothing to change, finishes
 * without setting a result.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.entities.Comment;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

public class EditCommentsActivity extends Activity implements View.OnClickListener {
    public final static int EDIT_COMMENT_REQUEST_CODE = 530;

    FontableEditText commentEditText;
    FrameLayout cancelLayout;
    FrameLayout saveLayout;
    Comment comment;
    /**
     * -1 means no position was supplied; getExtra uses the same default, so a missing extra closes
     * the screen.
     */
    int position = -1;

    private void sendCommentAndSave() {
        Intent intent = new Intent();
        intent.putExtra("comment_id_extra", comment);
        intent.putExtra("comment_position", position);
        setResult(RESULT_OK, intent);
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    private void getExtra() {
        position = getIntent().getIntExtra("comment_position", -1);
        if (position == -1) {
            // Position not found close activity
            closeActivity();
        } else {
            // The comment is read only after a valid position is found, so either missing extra
            // ends the screen before any view is filled.
            comment = getIntent().getParcelableExtra("comment_id_extra");
            if (comment == null) {
                // Comment not found close activity
                closeActivity();
            } else {
                // Fill in the comment and focus the input
                commentEditText.setText(comment.text);
                commentEditText.setFocusableInTouchMode(true);
                commentEditText.requestFocus();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = this.getWindow();

        View decor = window.getDecorView();
        WindowManager.LayoutParams decorParams = (WindowManager.LayoutParams) decor.getLayoutParams();

        // Bottom gravity, full width and wrapped height place the window as a strip along the
        // bottom edge; updateViewLayout applies the new parameters to the decor view, which is
        // already attached.
        decorParams.gravity = Gravity.BOTTOM;
        decorParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        decorParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        WindowManager windowManager = this.getWindowManager();
        windowManager.updateViewLayout(decor, decorParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ZenrilixApplication.isDebug) {
            // Initiate error handler
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        }

        setContentView(R.layout.edit_comment);

        commentEditText = (FontableEditText) findViewById(R.id.commentEditText);
        cancelLayout = (FrameLayout) findViewById(R.id.cancelLayout);
        // The cast requires the cancel button's background in the layout to be a GradientDrawable;
        // setColor changes its fill and keeps its shape.
        GradientDrawable shape =  (GradientDrawable) cancelLayout.getBackground();
        shape.setColor(FontUtils.getColor(R.color.white,this));
        saveLayout = (FrameLayout) findViewById(R.id.saveLayout);
        saveLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // Must run after the findViewById calls, because it writes into commentEditText.
        getExtra();

        // A transparent window background lets only the layout's own drawables show in the bottom
        // strip.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelLayout:
                closeActivity();
                break;
            case R.id.saveLayout:
                // Example: original "hi" and typed "hi  " trim to the same text, so the screen
                // just closes. Typed "   " trims to empty and also closes, so the caller never
                // receives a blank comment. Otherwise the trimmed text is written into the comment
                // before it is returned.
                if (!comment.text.trim().equals(commentEditText.getText().toString().trim())
                        && commentEditText.getText().toString().trim().length() > 0) {
                    comment.text = commentEditText.getText().toString().trim();
                    sendCommentAndSave();
                } else{
                    closeActivity();
                }
                break;
        }
    }


}
