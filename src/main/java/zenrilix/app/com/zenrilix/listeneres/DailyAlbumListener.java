/*
 * Single-method callback that delivers one FeedItem.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface DailyAlbumListener {
    void done(FeedItem feedItem);
}
