/*
 * Callback that delivers a list of FeedItems through getPosts, with the same shape as
 * GetPostsFromDb.
 */
package zenrilix.app.com.zenrilix.listeneres;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface GetPostsListener {
    void getPosts(ArrayList<FeedItem> posts);
}
