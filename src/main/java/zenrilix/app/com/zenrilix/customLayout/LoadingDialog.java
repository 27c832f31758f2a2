/*
 * Full-screen dialog with a spinning circular progress bar and an optional message. Text set
 * before the first show is stored in messageText and applied in onCreate, because the views exist
 * only after setContentView; after that, setText and showText change the view directly.
 * showLoadingDialog goes through the activity's UI thread, and isBackPressed tells a caller
 * whether the back key closed the dialog.
 */
package zenrilix.app.com.zenrilix.customLayout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

import zenrilix.app.com.zenrilix.R;

public class LoadingDialog extends Dialog
{
    private CircularProgressBar loadingDialogBigImg;
    private FontableTextView message;
    private Context mContext;
    private boolean isBackPressed = false;
    private String messageText = "";

    public LoadingDialog(Activity context, int theme)
    {
        super(context, theme);

        // Because the dialog is not cancelable, the default back handling does nothing;
        // onBackPressed below dismisses it explicitly instead.
        setCancelable(false);
        // The constructor takes an Activity, so the casts to Activity below hold.
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window fills the screen so the layout can cover the activity while loading.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        getWindow().setGravity(Gravity.BOTTOM);

        setContentView(R.layout.loading_dialog_layout);

        loadingDialogBigImg = (CircularProgressBar) findViewById(R.id.loadingDialogBigImg);
        message = (FontableTextView) findViewById(R.id.message);

        // setText may have stored messageText before onCreate ran. An empty or null value hides
        // the message view.
        if (!TextUtils.isEmpty(messageText))
        {
            message.setVisibility(View.VISIBLE);
            message.setText(messageText);
        }
        else
        {
            message.setVisibility(View.GONE);
            message.setText("");
        }

        ((Activity)mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The indeterminate drawable is cast and started so that the spinner animates.
                CircularProgressDrawable wrapper = (CircularProgressDrawable) loadingDialogBigImg.getIndeterminateDrawable();

                wrapper.start();
            }
        });
    }

    public void initLoadingDialog()
    {
        // Installs a dismiss listener with an empty body, replacing any earlier one.
        setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
            }
        });
    }

    public void showText(boolean show)
    {
        // message is null until onCreate has run, so this call has no effect before the first
        // show.
        if (message != null)
        {
            if (show)
            {
                message.setVisibility(View.VISIBLE);
            }
            else
            {
                message.setVisibility(View.GONE);
            }
        }
    }

    public void setText(String text)
    {
        // Stored so that onCreate can apply it if the view does not exist yet.
        messageText = text;

        if (message != null)
        {
            message.setText(text);
        }
    }

    /**
     * The empty body means focus changes run no handling here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Recorded before dismiss so that a caller can tell a back-key close from
        // closeLoadingDialog.
        isBackPressed = true;

        dismiss();
    }

    /**
     * show() is posted to the activity's UI thread, so this may be called from a background
     * thread.
     */
    public void showLoadingDialog()
    {
        if (this != null)
        {
            ((Activity)mContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    show();
                }
            });
        }
    }

    public void closeLoadingDialog()
    {
        // Dismisses only while showing, and clears the flag so that isBackPressed reads false
        // after a normal close.
        if (this != null && isShowing())
        {
            isBackPressed = false;
            dismiss();
        }
    }

    public boolean isBackPressed()
    {
        return isBackPressed;
    }
}
