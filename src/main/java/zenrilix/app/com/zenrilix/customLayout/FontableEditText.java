/*
 * Edit text whose font comes from XML attributes through FontUtils. When the back key is released
 * during input method handling, it reports this to a registered listener along with the current
 * text, and normal handling then continues.
 */
package zenrilix.app.com.zenrilix.customLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.utils.FontUtils;

@SuppressLint("AppCompatCustomView")
public class FontableEditText extends AppCompatEditText
{
    /**
     * Stays null until setOnEditTextImeBackListener is called; while null, the back key passes
     * straight through.
     */
    private EditTextImeBackListener mOnImeBack;

    public FontableEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableEditText, 0);

        init(context, attrs);
    }

    public FontableEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableEditText, 0);

        init(context, attrs);
    }

    public FontableEditText(Context context)
    {
        super(context);

        init(context, null);
    }

    private void init(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontableEditText);
        a.recycle();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Only the release of back is reported, so one press notifies once rather than on both
        // down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (mOnImeBack != null)
            {
                mOnImeBack.onImeBack(this, this.getText().toString());
                // The listener does not consume the event, so the superclass's default handling
                // still runs and decides the return value.
                return super.onKeyPreIme(keyCode, event);
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener)
    {
        mOnImeBack = listener;
    }


    @Override
    public boolean performClick()
    {
        super.performClick();

        // Always reports the click as handled, whatever the superclass returned.
        return true;
    }
}
