/*
 * Callback delivering a list of PhotoItems, an int and a boolean named more.
 */
package zenrilix.app.com.zenrilix.listeneres;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.PhotoItem;

public interface GalleryListener {
    void nextPage(ArrayList<PhotoItem> items,int i,boolean more);
}
