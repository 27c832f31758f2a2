/*
 * Callbacks for an item click with an Album and FeedItem, and for paging; Serializable like
 * FeedAdapterListener.
 */
package zenrilix.app.com.zenrilix.listeneres;

import java.io.Serializable;

import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface UpdateAdapterListener extends Serializable {
    void onItemClick(Album a, FeedItem feedItem);
    void nextPage();
}
