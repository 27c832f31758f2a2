package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import zenrilix.app.com.zenrilix.utils.DeviceUtils;

/**
 * GridLayoutManager that lays out extra space beyond the visible area (one screen height by default),
 * so that items just off screen are created and their images loaded ahead of time.
 */
public class PreCachingGridLayoutManager extends GridLayoutManager {

    private int extraLayoutSpace = -1;
    /**
     * Every constructor replaces 600 with the screen height, so one screen height of extra space
     * is laid out.
     */
    private int DEFAULT_EXTRA_LAYOUT_SPACE = 600;
    private Context context;

    public PreCachingGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        DEFAULT_EXTRA_LAYOUT_SPACE= DeviceUtils.getScreenHeight(context);
    }

    public PreCachingGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        DEFAULT_EXTRA_LAYOUT_SPACE= DeviceUtils.getScreenHeight(context);
    }

    public PreCachingGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        DEFAULT_EXTRA_LAYOUT_SPACE= DeviceUtils.getScreenHeight(context);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // A positive extraLayoutSpace wins; zero or the initial -1 falls back to the default.
        if (extraLayoutSpace > 0) {
            return extraLayoutSpace;
        }
        return DEFAULT_EXTRA_LAYOUT_SPACE;
    }
}
