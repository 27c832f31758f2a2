/*
 * Button whose custom font comes from its XML attributes through FontUtils when it is inflated
 * from a layout.
 */
package zenrilix.app.com.zenrilix.customLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.utils.FontUtils;

@SuppressLint("AppCompatCustomView")
public class FontableButton extends AppCompatButton
{
    public FontableButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableButton, 0);

        init(context, attrs);
    }

    public FontableButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableButton, 0);

        init(context, attrs);
    }

    public FontableButton(Context context)
    {
        super(context);

        // There are no attributes here, so no custom font is applied and only the init step runs.
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // The styled attributes are obtained and recycled at once, so nothing from them affects
        // the button; recycle returns the array to the pool.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontableButton);
        a.recycle();
    }
}
