package zenrilix.app.com.zenrilix.utils;

import android.content.Context;

/**
 * Screen size and density helpers that work with any Context, not only an Activity.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Width of the display in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the display in pixels, in the current orientation.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Truncates like ResolutionUtils.getPixels, which does the conversion.
     */
    public static int dpToPx(int dp, Context context) {
        return ResolutionUtils.getPixels(dp, context.getResources());
    }
}
