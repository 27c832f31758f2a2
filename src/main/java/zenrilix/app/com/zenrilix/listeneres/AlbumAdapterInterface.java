/*
 * Callbacks for item click and delete by position, paging, reporting a post, and album edit,
 * report, share, close, menu and cover-photo actions.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;

public interface AlbumAdapterInterface {
    void onItemClick(int pos);
    void deleteItem(int pos);
    void nextPage();
    void reportPost(Posts p);
    void editAlbum();
    void reportAlbum(Album a);
    void shareAlbum(Album a);
    void closeAlbum();
    void showAlbumMenu(Album album);
    void removeCoverPhoto();
}
