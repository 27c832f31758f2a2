/*
 * Interface for the screen that receives a batch of feed items to add to an album view, plus one
 * boolean flag.
 */
package zenrilix.app.com.zenrilix.PostsBrowser;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface IPostsBrowserView {
    void addPostsToAlbum(ArrayList<FeedItem> items, boolean fromNotifications);
}
