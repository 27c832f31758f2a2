/*
 * Sits between a view and a PostsBrowserLogic. Paging and exclusion requests go down to the logic,
 * and results come back up to the view unchanged. The logic is built with this connector so that
 * it can call back.
 */
package zenrilix.app.com.zenrilix.PostsBrowser;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.fireBase.PostsBrowserLogic;

public class PostsBrowserConnector {
    private PostsBrowserLogic logic;
    private IPostsBrowserView view;

    public PostsBrowserConnector(IPostsBrowserView view) {
        this.view = view;
        // The logic gets a reference to this connector before the constructor returns, so the view
        // field must be assigned first.
        logic = new PostsBrowserLogic(this);
    }

    public void addPostsToAlbum(ArrayList<FeedItem> items, boolean fromPagination) {
        view.addPostsToAlbum(items, fromPagination);
    }

    public void bringMoreAlbumPosts(String albumId, long page) {
        logic.getNextAlbumPage(albumId, page);
    }

    public void addPostToExclude(String objectId) {
        logic.addPostToExclude(objectId);
    }

    public void addPostsToExclude(ArrayList<FeedItem> postsToExclude) {
        logic.addPostsToexclude(postsToExclude);
    }
}
