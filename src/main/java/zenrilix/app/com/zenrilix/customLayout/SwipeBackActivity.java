/*
 * Base activity that wraps every layout set through setContentView(int) in a SwipeBackLayout held
 * inside a RelativeLayout, and follows drag progress through the swipe listener. setDragEdge and
 * getSwipeBackLayout need setContentView to have run first, because swipeBackLayout is created
 * there.
 */
package zenrilix.app.com.zenrilix.customLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SwipeBackActivity extends ZenrilixActivity implements SwipeBackLayout.SwipeBackListener
{
    private SwipeBackLayout swipeBackLayout;
    private ImageView ivShadow;

    @Override
    public void setContentView(int layoutResID)
    {
        // The container must be built first, because it creates swipeBackLayout, and the inflated
        // view is added to that next.
        super.setContentView(getContainer());

        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated with no parent, so the root's layout_ attributes are not resolved against the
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

        rl.addView(swipeBackLayout, ll);

        return rl;
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge)
    {
        swipeBackLayout.setDragEdge(dragEdge);
    }

    public SwipeBackLayout getSwipeBackLayout()
    {
        return swipeBackLayout;
    }

    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen)
    {
        if (ivShadow != null)
        {
            // The shadow fades as the drag advances: with fractionScreen at 0.25, alpha is 0.75.
            ivShadow.setAlpha(1 - fractionScreen);
        }
    }
}
