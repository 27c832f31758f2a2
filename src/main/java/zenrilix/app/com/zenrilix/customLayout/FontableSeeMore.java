/*
 * Shows HTML text. When the text wraps past two lines, it collapses to the first two lines plus a
 * coloured see more link, and a tap expands it to the full text. The collapse needs the measured
 * layout, so setOriginalText first sets the full text, then waits for one global layout pass, then
 * builds shortText from the line ends. Once shortText exists, later calls show it again and
 * re-attach the tap handler instead of measuring new text.
 */
package zenrilix.app.com.zenrilix.customLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.utils.FontUtils;

@SuppressLint("AppCompatCustomView")
public class FontableSeeMore extends TextView
{
    private static final String SEE_MORE = "\n...see more";

    /**
     * Holds the full HTML text so that a tap can restore it after the collapse.
     */
    private String originalText = "";

    /**
     * Holds the collapsed HTML. It is empty until a measurement finds more than two lines, and
     * nothing here clears it once it is set.
     */
    private String shortText = "";

    /**
     * False while the collapsed text is shown.
     */
    private boolean isFullText = true;

    /**
     * Set after the first layout pass so the measuring branch runs only once.
     */
    private boolean isInit = false;

    public FontableSeeMore(Context context)
    {
        super(context);

        init(context, null);
    }

    public FontableSeeMore(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableTextView, 0);

        init(context, attrs);
    }

    public FontableSeeMore(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableTextView, 0);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontableTextView);
        a.recycle();
    }

    public void setOriginalText(String originalText, String caption)
    {
        // A view that is already collapsed keeps its first text: the new arguments are not used,
        // and the short form is shown again.
        if (!TextUtils.isEmpty(shortText))
        {
            setOnClick();
        }
        else
        {
            this.originalText = originalText;
            setText(Html.fromHtml(this.originalText));

            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // The listener is removed first, so the check runs on this layout pass only
                    // and not on every later one.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    if (!isInit)
                    {
                        if (getLineCount() > 2)
                        {
                            // getLineEnd(1) is the end of the second line. For text of five lines,
                            // it gives the offset just after line two, so the cut keeps exactly
                            // two lines.
                            int lineEndIndex = getLayout().getLineEnd(1);

                            // The text is escaped so that characters such as < in it are not read
                            // as markup when Html.fromHtml parses the string again.
                            shortText = TextUtils.htmlEncode(getText().subSequence(0, lineEndIndex).toString());

                            // Drops trailing whitespace, including the line break at the cut, so
                            // the ellipsis follows the last word directly.
                            shortText = shortText.replaceFirst("\\s++$", "");

                            shortText += "...<font color='#3ca4de'>see more</font>";

                            setOnClick();

                            isInit = true;
                        }
                        else
                        {
                            // The text fits in two lines or fewer, so the full text is set again
                            // and no tap handler is added.
                            setText(Html.fromHtml(FontableSeeMore.this.originalText));
                        }

                        isInit = true;
                    }
                }
            });
        }
    }

    private void setOnClick()
    {
        setText(Html.fromHtml(shortText));

        isFullText = false;

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps only expand; once the full text is shown, nothing here returns it to the
                // collapsed form.
                if (!TextUtils.isEmpty(shortText))
                {
                    if (!isFullText)
                    {
                        isFullText = true;

                        setText(Html.fromHtml(originalText));

                        requestLayout();

                        invalidate();
                    }
                }
            }
        });
    }

    /**
     * Replaces the text directly, without the collapse logic and without changing the stored
     * texts.
     */
    public void setCaption(String caption)
    {
        setText(Html.fromHtml(caption));
    }
}
