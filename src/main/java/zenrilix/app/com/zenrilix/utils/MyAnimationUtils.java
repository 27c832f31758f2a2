package zenrilix.app.com.zenrilix.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

/**
 * Height animations that open and close a panel, such as the error banner of the sign-up and
 * edit-profile screens.
 */
public final class MyAnimationUtils {

    /**
     * How long an automatically collapsing panel stays open.
     */
    private static final int AUTO_COLLAPSE_DELAY = 2500;

    private MyAnimationUtils() {
    }

    /**
     * Makes the view VISIBLE at once, then, after delay ms, grows it from zero to its wrap_content
     * height over duration ms. The height goes back to wrap_content at the end, so later text
     * changes resize it. With autoCollapse, collapseView follows AUTO_COLLAPSE_DELAY ms after the
     * panel is open.
     */
    public static void expandView(final int duration, int delay, final LinearLayout view, final boolean autoCollapse) {
        view.setVisibility(View.VISIBLE);

        int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = view.getMeasuredHeight();

        setHeight(view, 0);

        ValueAnimator animator = heightAnimator(view, 0, targetHeight, duration, delay);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (autoCollapse) {
                    collapseView(duration, AUTO_COLLAPSE_DELAY, view);
                }
            }
        });
        animator.start();
    }

    /**
     * After delay ms, shrinks the view from its current height to zero over duration ms, then
     * sets it GONE and puts its height back to wrap_content for the next expandView.
     */
    public static void collapseView(int duration, int delay, final LinearLayout view) {
        ValueAnimator animator = heightAnimator(view, view.getHeight(), 0, duration, delay);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                setHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        animator.start();
    }

    /**
     * Animates the view's height from one value to another over duration ms, after delay ms.
     */
    private static ValueAnimator heightAnimator(final View view, int from, int to, int duration, int delay) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.setStartDelay(Math.max(0, delay));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(view, (Integer) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    /**
     * Does nothing for a view without layout params, that is, one not attached to a parent.
     */
    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
