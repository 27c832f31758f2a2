/*
 * Static helpers for text styling: color lookup, capitalisation of strings, and applying typefaces
 * from the app's assets to TextView-based widgets. Each setCustomFont overload resolves a font
 * asset path (from styled attributes, a string resource or directly) and ends in the String
 * overload, which loads the Typeface through getFont. getFont keeps a process-wide cache of soft
 * references keyed by asset path and locks on that cache, so repeated loads reuse one Typeface
 * until memory pressure clears it.
 */
package zenrilix.app.com.zenrilix.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * Utility for applying default fonts to any defined widgets on the screen dynamically.
 *
 */

public class FontUtils {

    private static final String TAG = "UiUtil";

    /**
     * Simple cache for fonts, so that no new ones are created
     */
    private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<>();

    public static int getColor(int id , Context context){
        return ContextCompat.getColor(context , id);
    }

    /**
     * Uppercases the first character and lowercases the rest, so "hELLO" becomes "Hello"; null and
     * "" come back unchanged.
     */
    public static String capatilizeString(String string) {
        if (!TextUtils.isEmpty(string)) {
            if (string.length() > 0) {
                return string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase();
            }
        }
        return string;
    }

    /**
     * Splits on single spaces and capitalises each piece; every word, the last included, is
     * followed by a space, so "hello WORLD" becomes "Hello World ".
     */
    public static String capatilizeFirstLetterOfEachWord(String words){
        if (!TextUtils.isEmpty(words)){
            String [] singleWords = words.split(" ");
            String result = "";
            for (int i=0; i<singleWords.length;i++){
                result += capatilizeString(singleWords[i])+ " ";
            }
            return result;
        }
        return words;
    }

    /**
     * Sets individual fonts for the layout
     */
    public static void setCustomFont(View view, Context context, AttributeSet attrs,
                                      int[] attributeSet, int attrId) {
        TypedArray ta = context.obtainStyledAttributes(attrs, attributeSet);
        String customFont = ta.getString(attrId);
        setCustomFont(view, context, customFont);
        // The font name is read before recycle, because the TypedArray cannot be used after it is
        // returned.
        ta.recycle();
    }

    public static void setCustomFont(View view, Context context, int resourceId){
        String font = context.getResources().getString(resourceId);
        setCustomFont(view, context, font);
    }

    public static boolean setCustomFont(View view, Context context, String customFont) {
        if (TextUtils.isEmpty(customFont)) {
            // Don't make changes
            return false;
        }

        try {
            Typeface font = getFont(context, customFont);
            if (view instanceof TextView) {
                ((TextView)view).setTypeface(font);
            } else if (view instanceof Button) {
                ((Button)view).setTypeface(font);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + customFont, e);
            // false means the asset could not be loaded; the view keeps its previous typeface.
            return false;
        }
        return true;
    }

    /**
     * Returns a loaded custom font based on the name of the font
     * in the "assets" directory of app
     *
     * @param assetPath
     *            - The name of the font
     * @return The {@link Typeface} instance
     */
    public static Typeface getFont(Context context, String assetPath) {
        synchronized (fontCache) {
            if (fontCache.get(assetPath) != null) {
                SoftReference<Typeface> ref = fontCache.get(assetPath);
                // The garbage collector can clear a soft reference, so a present entry may still
                // need reloading below.
                if (ref.get() != null) {
                    return ref.get();
                }
            }

            Typeface typeface =
                    Typeface.createFromAsset(context.getAssets(), assetPath);
            fontCache.put(assetPath, new SoftReference<>(typeface));

            return typeface;
        }
    }

}
