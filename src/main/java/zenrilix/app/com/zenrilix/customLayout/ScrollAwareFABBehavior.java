/*
 * CoordinatorLayout behavior that hides a floating action button while content scrolls down and
 * shows it again when content scrolls up.
 */
package zenrilix.app.com.zenrilix.customLayout;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior
{
    /**
     * A constructor with Context and AttributeSet lets CoordinatorLayout build this behavior when
     * a layout names it.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs)
    {

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                       View directTargetChild, View target, int nestedScrollAxes)
    {
        // The behavior must accept vertical scrolls; otherwise no onNestedScroll calls reach this
        // button.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
    {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // A scroll of 30 pixels downward gives dyConsumed 30, which hides a visible button. A
        // value of -30 shows a hidden one, and 0 changes nothing.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE)
        {
            child.hide();
        }
        else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE)
        {
            child.show();
        }
    }
}
