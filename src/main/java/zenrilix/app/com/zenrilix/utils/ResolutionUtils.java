/*
 * Static helpers that read screen density, screen-size class and display dimensions from a
 * Resources or an Activity, build a compact device name from Build fields, and animate a view's
 * layout height. The density checks compare the exact densityDpi bucket reported by
 * DisplayMetrics, so a device reporting an in-between value such as 420 matches none of the bucket
 * tests. The width and height getters use Display.getSize on HONEYCOMB_MR2 and later, and the
 * older Display getters before that.
 */
package zenrilix.app.com.zenrilix.utils;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

public class ResolutionUtils {

        public static int getPixels(double dip, Resources res) {
            // Multiplies dp by the display density and truncates with the int cast: 10 dp at
            // density 1.5 gives 15, and 3.5 dp at 1.5 gives 5.25, then 5.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dip, res.getDisplayMetrics());
        }

    public static int getScreenSize(Resources res) {
        // Masks screenLayout down to its size bits, yielding one of the SCREENLAYOUT_SIZE
        // constants such as SCREENLAYOUT_SIZE_XLARGE.
        return (res.getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    public static boolean isScreenSizeXLARGE(Resources res){
        return (getScreenSize(res) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    public static int getMetricsSize(Resources res) {
        return res.getDisplayMetrics().densityDpi;
    }


    public static String getMetricsSizeName(Resources res) {
        // Uses exact float comparison, so only the five listed densities get a name; a density
        // such as 2.625 returns the empty string.
        float density = res.getDisplayMetrics().density;
        if (density == 1.0f)
            return "mdpi";
        if (density == 1.5f)
            return "hdpi";
        if (density == 2.0f)
            return "xhdpi";
        if (density == 3.0f)
            return "xxhdpi";
        if (density == 4.0f)
            return "xxxhdpi";
        return "";
    }

    @SuppressWarnings("deprecation")
    public static boolean isMetricsXLARGE(Resources res){
        return (getMetricsSize(res) == DisplayMetrics.DENSITY_XHIGH);
    }

    public static boolean isMetricsBiggerThenXLARGE(Resources res){
        // Includes XHIGH itself, so this is true for the XHIGH, XXHIGH and XXXHIGH buckets.
        switch (getMetricsSize(res)){
            case DisplayMetrics.DENSITY_XHIGH:
                return true;
            case DisplayMetrics.DENSITY_XXHIGH:
                return true;
            case DisplayMetrics.DENSITY_XXXHIGH:
                return true;
        }
        return false;
    }

    public static boolean isMetricsXXXLARGEOrBigger(Resources res){
        if (getMetricsSize(res) == DisplayMetrics.DENSITY_XXXHIGH)
            return true;

        return false;
    }

    public static boolean isMetricsXXLARGEOrBigger(Resources res){
        switch (getMetricsSize(res)){
            case DisplayMetrics.DENSITY_XXHIGH:
                return true;
            case DisplayMetrics.DENSITY_XXXHIGH:
                return true;
        }
        return false;
    }


    public static boolean isMetricsBiggerThenXLARGEWoXLARGE(Resources res){
        // Matches the same buckets as isMetricsXXLARGEOrBigger: true only for XXHIGH and XXXHIGH.
        switch (getMetricsSize(res)){
            case DisplayMetrics.DENSITY_XXHIGH:
                return true;
            case DisplayMetrics.DENSITY_XXXHIGH:
                return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isMetricsXXLARGE(Resources res){
        return (getMetricsSize(res) == DisplayMetrics.DENSITY_XXHIGH);
    }

    @SuppressWarnings("deprecation")
    public static boolean isMetricsMEDIUM(Resources res){
        return (getMetricsSize(res) == DisplayMetrics.DENSITY_MEDIUM);
    }


    public static boolean isMetricsHighOrMEDIUM(Resources res){
        // True for the HIGH and MEDIUM buckets only; LOW and every higher bucket return false.
        switch (getMetricsSize(res)){
            case DisplayMetrics.DENSITY_HIGH:
                return true;
            case DisplayMetrics.DENSITY_MEDIUM:
                return true;
        }
        return false;
    }


    public static int getScreenHeight(Context c, Resources res) {
        Point size = new Point();
        // The Context must be an Activity, otherwise this cast throws ClassCastException;
        // getScreenWidth has the same requirement.
        WindowManager getDefaultDisplay = ((Activity)c).getWindowManager();
        int height;

        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB_MR2){
            height = getHeight(getDefaultDisplay, size);

            return height;
        }else{
            Display display = getDefaultDisplay.getDefaultDisplay();

            height = display.getHeight();

            return height;

        }

    }



    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Drops the manufacturer prefix when the model already starts with it, then strips spaces.
        // Example: manufacturer "M" with model "M 5" gives "M5", and model "Q 7" gives "MQ7". The
        // prefix test is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model.replace(" ","");
        } else {
            return (manufacturer + " " + model).replace(" ","");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static int getHeight(WindowManager getDefaultDisplay, Point size) {
        int height;
        Display display = getDefaultDisplay.getDefaultDisplay();
        // getSize fills the caller's Point in place; only its y value is returned here.
        display.getSize(size);
        height = size.y;
        return height;
    }

    public static int getScreenWidth(Context c, Resources res) {
        Point size = new Point();
        WindowManager getDefaultDisplay = ((Activity)c).getWindowManager();
        int width;

        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB_MR2){
            width = getWidth(getDefaultDisplay, size);

        }else{
            Display display = getDefaultDisplay.getDefaultDisplay();
            width = display.getWidth();

        }
        return width;

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static int getWidth(WindowManager getDefaultDisplay, Point size) {
        int width;
        Display display = getDefaultDisplay.getDefaultDisplay();
        display.getSize(size);

        width = size.x;
        return width;
    }

    public static void expand(final View v, int duration, int targetHeight) {

        // getHeight returns the last laid-out height, or 0 for a view not yet laid out, and the
        // animation starts from that value.
        v.setVisibility(View.VISIBLE);
        int heigth = v.getHeight();

        v.setVisibility(View.VISIBLE);

        ValueAnimator a = ValueAnimator.ofInt(heigth, targetHeight);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes a fixed pixel height into the LayoutParams and requests a new
                // layout; after the end the view keeps targetHeight instead of wrapping its
                // content.
                v.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                v.requestLayout();

            }
        });
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(duration);
        a.start();

    }


   public static void collapse(final View v, int duration, int targetHeight) {
       // Starts from the current height and leaves the view's visibility unchanged, so a
       // targetHeight of 0 leaves a visible view of zero height.
       ValueAnimator a = ValueAnimator.ofInt(v.getHeight(), targetHeight);
       a.setInterpolator(new DecelerateInterpolator());
       a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
           @Override
           public void onAnimationUpdate(ValueAnimator valueAnimator) {
               v.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
               v.requestLayout();

           }
       });
       a.setInterpolator(new DecelerateInterpolator());
       a.setDuration(duration);

       a.start();
    }

}
