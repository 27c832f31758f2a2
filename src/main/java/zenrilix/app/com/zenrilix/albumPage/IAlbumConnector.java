/*
 * Connector contract: two methods request album posts, and sendPostsToView passes a page to the
 * view with its flags.
 */
package zenrilix.app.com.zenrilix.albumPage;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface IAlbumConnector {

    public void sendPostsToView(ArrayList<FeedItem> posts, boolean wasOtherUserPics, boolean needToClear);


    public void bringAlbumPosts(String albumId, String userId);

    public void bringNextPage();


}
