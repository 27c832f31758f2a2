package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import zenrilix.app.com.zenrilix.utils.DeviceUtils;

/**
 * LinearLayoutManager that lays out extra space beyond the visible area (one screen height unless
 * set), so that rows just off screen are created and their images loaded ahead of time.
 */
public class PreCachingLayoutManager extends LinearLayoutManager {

    private int extraLayoutSpace = -1;
    /**
     * The constructor replaces 600 with the screen height.
     */
    private int DEFAULT_EXTRA_LAYOUT_SPACE = 600;

    public PreCachingLayoutManager(Context context) {
        super(context);
        DEFAULT_EXTRA_LAYOUT_SPACE = DeviceUtils.getScreenHeight(context);
    }

    /**
     * Pixels laid out beyond the visible area. Zero or less goes back to the default.
     */
    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (extraLayoutSpace > 0) {
            return extraLayoutSpace;
        }
        return DEFAULT_EXTRA_LAYOUT_SPACE;
    }
}
