/*
 * Callbacks for a click carrying a position and FeedItem, and for paging.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface AlbumListInterface {
    void onItemClick(int pos, FeedItem feedItem);
    void nextPage();
}
