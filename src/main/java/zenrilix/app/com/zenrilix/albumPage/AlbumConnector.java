/*
 * Links the album screen to AlbumLogic. Each constructor builds the logic from the view and an id
 * string, and paging requests from either bring method go to queryNextPage. Posts reach the view
 * through sendPostsToView, which passes them to showOtherPosts unchanged. The logic receives the
 * view itself, not this connector.
 */
package zenrilix.app.com.zenrilix.albumPage;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.fireBase.AlbumLogic;

public class AlbumConnector implements IAlbumConnector {

    private IAlbumView view;
    private AlbumLogic logic;

    public AlbumLogic getLogic() {
        return logic;
    }

    public AlbumConnector(IAlbumView view, String userId) {
       this.view = view;
       logic = new AlbumLogic(view, userId);

    }

    /**
     * Calls resetQuery on the current logic instance.
     */
    public void resetLogic(){
        logic.resetQuery();
    }

    /**
     * Builds the logic keyed by albumId, then hands it the given album.
     */
    public AlbumConnector(IAlbumView view, String albumId, int albumDb, Album album, String otherUserId, String currentUser, String logicSource) {
        this.view = view;
        logic = new AlbumLogic(view, albumId);
        setAlbumInLogic(album);
    }

    public void setAlbumInLogic(Album album) {
        logic.setAlbum(album);
    }

    @Override
    public void sendPostsToView(ArrayList<FeedItem> posts, boolean wasOtherUserPics, boolean needToClear) {
        view.showOtherPosts(posts, wasOtherUserPics, needToClear);

    }

    @Override
    public void bringAlbumPosts(String albumId, String userId) {
        // Makes the same paging call as bringNextPage.
        logic.queryNextPage();
    }

    @Override
    public void bringNextPage() {
        logic.queryNextPage();

    }
}
