package zenrilix.app.com.zenrilix.customLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that shows its picture cut to the largest circle that fits inside its padding, as
 * used for profile pictures. Pictures fill the circle: the default scale type is CENTER_CROP
 * unless the layout asks for another one.
 */
public class CircleImageView extends AppCompatImageView
{
    private final Path circle = new Path();

    public CircleImageView(Context context)
    {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // FIT_CENTER is ImageView's default, so it means the layout did not choose one.
        if (getScaleType() == ScaleType.FIT_CENTER)
        {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCircle(w, h);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        super.setPadding(left, top, right, bottom);
        updateCircle(getWidth(), getHeight());
    }

    private void updateCircle(int w, int h)
    {
        circle.reset();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
        {
            return;
        }
        float radius = Math.min(width, height) / 2f;
        circle.addCircle(left + width / 2f, top + height / 2f, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (circle.isEmpty())
        {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
