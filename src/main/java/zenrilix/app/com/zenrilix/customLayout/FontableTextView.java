/*
 * Text view whose custom font comes from its XML attributes through FontUtils when it is inflated
 * from a layout.
 */
package zenrilix.app.com.zenrilix.customLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.utils.FontUtils;

@SuppressLint("AppCompatCustomView")
public class FontableTextView extends TextView
{
    public FontableTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableTextView, 0);

        init(context, attrs);
    }

    public FontableTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableTextView, 0);

        init(context, attrs);
    }

    public FontableTextView(Context context)
    {
        super(context);

        // There are no attributes here, so no custom font is applied and only the init step runs.
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // Obtained and recycled at once, so no attribute value is read here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontableTextView);
        a.recycle();
    }
}
