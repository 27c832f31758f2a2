/*
 * Callback that receives a list of feed items to show as albums, with one boolean flag.
 */
package zenrilix.app.com.zenrilix.ZenrilixHelper;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface IHelperInterface {
    void showAlbums(ArrayList<FeedItem> items, boolean fromNotifications);
}
