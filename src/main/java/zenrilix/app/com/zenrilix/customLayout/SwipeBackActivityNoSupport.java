/*
 * Wraps each layout set by resource id in a SwipeBackLayout inside a RelativeLayout, and fades an
 * optional shadow view as the drag advances.
 */
package zenrilix.app.com.zenrilix.customLayout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Same wrapping as SwipeBackActivity but on a plain Activity, so ZenrilixActivity's debug exception
 * handler is not installed.
 */
public class SwipeBackActivityNoSupport extends Activity implements SwipeBackLayout.SwipeBackListener
{
    private SwipeBackLayout swipeBackLayout;
    private ImageView ivShadow;

    @Override
    public void setContentView(int layoutResID)
    {
        // The container is set first because it creates swipeBackLayout, and the inflated view is
        // then added to that.
        super.setContentView(getContainer());

        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container.
        View view = inflater.inflate(layoutResID, null);

        swipeBackLayout.addView(view);
    }

    private View getContainer()
    {
        RelativeLayout rl = new RelativeLayout(this);

        swipeBackLayout = new SwipeBackLayout(this);

        swipeBackLayout.setOnSwipeBackListener(this);

        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        rl.addView(swipeBackLayout);

        return rl;
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge)
    {
        // Valid only after setContentView, which is where swipeBackLayout is created.
        swipeBackLayout.setDragEdge(dragEdge);
    }

    public SwipeBackLayout getSwipeBackLayout()
    {
        return swipeBackLayout;
    }

    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen)
    {
        // The shadow view is never created, so it may be null
        if (ivShadow != null)
        {
            // Alpha falls linearly: fractionScreen 0 gives 1, 0.5 gives 0.5, and 1 gives 0.
            ivShadow.setAlpha(1 - fractionScreen);
        }
    }
}
