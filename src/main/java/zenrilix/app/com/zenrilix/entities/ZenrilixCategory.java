/*
 * Plain holder pairing a category name with its icon drawable.
 */
package zenrilix.app.com.zenrilix.entities;

import android.graphics.drawable.Drawable;

public class ZenrilixCategory {
    public String categoryname;
    public Drawable icon;
}
