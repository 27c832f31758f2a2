/*
 * Callback that delivers a list of FeedItems through getPosts.
 */
package zenrilix.app.com.zenrilix.listeneres;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface GetPostsFromDb {
    void getPosts(ArrayList<FeedItem> posts);
}
