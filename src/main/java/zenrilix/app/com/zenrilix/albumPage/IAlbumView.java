/*
 * View contract for the album screen: showOtherPosts displays a page with flags, and addPrevPosts
 * accepts another list.
 */
package zenrilix.app.com.zenrilix.albumPage;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface IAlbumView {

    public void addPrevPosts(ArrayList<FeedItem> list);

    public void showOtherPosts(ArrayList<FeedItem> posts, boolean wasOtherUserPics, boolean needToClear);
}
