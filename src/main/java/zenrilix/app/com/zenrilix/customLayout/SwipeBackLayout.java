package zenrilix.app.com.zenrilix.customLayout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds a screen's content and lets the user drag it away from one edge (the drag edge, LEFT by
 * default) to go back. Released past FINISH_FRACTION of the screen, or flung that way, the
 * content slides out and the activity finishes; otherwise it slides back. Drags the content
 * could scroll itself in that direction stay with the content. The listener follows the drag.
 * The previous screen shows through only when the activity's window is translucent.
 */
public class SwipeBackLayout extends ViewGroup
{
    /**
     * The edge the content is dragged away from: LEFT drags it to the right, TOP drags it down.
     */
    public enum DragEdge
    {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    public interface SwipeBackListener
    {
        /**
         * Called on every move of the content.
         *
         * @param fractionAnchor drag distance over the distance that finishes on release, at most 1
         * @param fractionScreen drag distance over the width (or height) of the layout, 0 to 1
         */
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);
    }

    /**
     * Share of the width (or height) past which a release finishes the activity.
     */
    private static final float FINISH_FRACTION = 0.3f;
    /**
     * Fling speed in dp per second that finishes whatever the distance.
     */
    private static final int FLING_VELOCITY_DP = 1000;

    private final ViewDragHelper dragHelper;
    private final int touchSlop;
    private final float flingVelocity;

    private DragEdge dragEdge = DragEdge.LEFT;
    private SwipeBackListener swipeBackListener;

    /**
     * How far the content is dragged from its place, in pixels, never negative.
     */
    private int dragOffset = 0;
    private float downX;
    private float downY;
    private boolean finishing = false;

    public SwipeBackLayout(Context context)
    {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingVelocity = FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setDragEdge(DragEdge dragEdge)
    {
        this.dragEdge = dragEdge != null ? dragEdge : DragEdge.LEFT;
    }

    public void setOnSwipeBackListener(SwipeBackListener listener)
    {
        this.swipeBackListener = listener;
    }

    private boolean isHorizontal()
    {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    /**
     * The dragged view: the first child.
     */
    private View getContentView()
    {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private int getDragRange()
    {
        return isHorizontal() ? getWidth() : getHeight();
    }

    //region layout

    /**
     * Children added without layout params fill the layout.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Takes all the room it is offered, whatever its own layout params say, and gives it to the
     * children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE)
            {
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * The content keeps its dragged position across layout passes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        View content = getContentView();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
            {
                continue;
            }
            int left = getPaddingLeft();
            int top = getPaddingTop();
            if (child == content)
            {
                left += offsetX(dragOffset);
                top += offsetY(dragOffset);
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int offsetX(int offset)
    {
        if (dragEdge == DragEdge.LEFT)
        {
            return offset;
        }
        return dragEdge == DragEdge.RIGHT ? -offset : 0;
    }

    private int offsetY(int offset)
    {
        if (dragEdge == DragEdge.TOP)
        {
            return offset;
        }
        return dragEdge == DragEdge.BOTTOM ? -offset : 0;
    }
    //endregion

    //region touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        View content = getContentView();
        if (!isEnabled() || content == null || finishing)
        {
            dragHelper.cancel();
            return false;
        }

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)
                {
                    // A move across the drag axis, towards the edge, or one the content can
                    // scroll itself, is left to the content.
                    if (!isBackGesture(dx, dy) || canScroll(content, false, dx, dy, (int) event.getX(), (int) event.getY()))
                    {
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled() || getContentView() == null || finishing)
        {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll()
    {
        if (dragHelper.continueSettling(true))
        {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * True for a move away from the drag edge, mostly along the drag axis.
     */
    private boolean isBackGesture(float dx, float dy)
    {
        switch (dragEdge)
        {
            case LEFT:
                return dx > 0 && Math.abs(dx) > Math.abs(dy);
            case RIGHT:
                return dx < 0 && Math.abs(dx) > Math.abs(dy);
            case TOP:
                return dy > 0 && Math.abs(dy) > Math.abs(dx);
            default:
                return dy < 0 && Math.abs(dy) > Math.abs(dx);
        }
    }

    /**
     * Whether v (when checkV) or a descendant under the point x, y (in v's coordinates) can
     * scroll along the drag axis against the finger's move.
     */
    private boolean canScroll(View v, boolean checkV, float dx, float dy, int x, int y)
    {
        if (v instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--)
            {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, dy, x + scrollX - child.getLeft(), y + scrollY - child.getTop()))
                {
                    return true;
                }
            }
        }
        if (!checkV)
        {
            return false;
        }
        if (isHorizontal())
        {
            return v.canScrollHorizontally(dx > 0 ? -1 : 1);
        }
        return v.canScrollVertically(dy > 0 ? -1 : 1);
    }
    //endregion

    private void finishActivity()
    {
        if (finishing)
        {
            return;
        }
        finishing = true;
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity))
        {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            activity.finish();
            // The content has already left the screen, so no exit animation is wanted.
            activity.overridePendingTransition(0, 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback
    {
        @Override
        public boolean tryCaptureView(View child, int pointerId)
        {
            return child == getContentView() && !finishing;
        }

        @Override
        public int getViewHorizontalDragRange(View child)
        {
            return isHorizontal() ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child)
        {
            return isHorizontal() ? 0 : getHeight();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx)
        {
            int start = getPaddingLeft();
            if (dragEdge == DragEdge.LEFT)
            {
                return Math.min(Math.max(left, start), start + getWidth());
            }
            if (dragEdge == DragEdge.RIGHT)
            {
                return Math.max(Math.min(left, start), start - getWidth());
            }
            return start;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy)
        {
            int start = getPaddingTop();
            if (dragEdge == DragEdge.TOP)
            {
                return Math.min(Math.max(top, start), start + getHeight());
            }
            if (dragEdge == DragEdge.BOTTOM)
            {
                return Math.max(Math.min(top, start), start - getHeight());
            }
            return start;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
        {
            dragOffset = isHorizontal() ? Math.abs(left - getPaddingLeft()) : Math.abs(top - getPaddingTop());
            int range = getDragRange();
            if (swipeBackListener != null && range > 0)
            {
                float fractionScreen = Math.min(1f, (float) dragOffset / range);
                float fractionAnchor = Math.min(1f, fractionScreen / FINISH_FRACTION);
                swipeBackListener.onViewPositionChanged(fractionAnchor, fractionScreen);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel)
        {
            int range = getDragRange();
            float velocity;
            switch (dragEdge)
            {
                case LEFT:
                    velocity = xvel;
                    break;
                case RIGHT:
                    velocity = -xvel;
                    break;
                case TOP:
                    velocity = yvel;
                    break;
                default:
                    velocity = -yvel;
                    break;
            }
            boolean finish = dragOffset > range * FINISH_FRACTION || velocity > flingVelocity;
            int target = finish ? range : 0;
            if (dragHelper.settleCapturedViewAt(getPaddingLeft() + offsetX(target), getPaddingTop() + offsetY(target)))
            {
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            }
            else if (finish)
            {
                finishActivity();
            }
        }

        @Override
        public void onViewDragStateChanged(int state)
        {
            if (state == ViewDragHelper.STATE_IDLE && dragOffset > 0 && dragOffset >= getDragRange())
            {
                finishActivity();
            }
        }
    }
}
