/*
 * Callbacks for picture clicks by position, naming a new album, toggling an album's selection,
 * paging and stepping dates.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.Album;

public interface AlbumHelperInterface {
    void clickedOnPicture(int pos);
    void newAlbumWithName(String name);
    void setNewDate();
    void selectedAlbum(Album a ,boolean selected);
    void moreAlbums();
    void nextDate();
    void prevDate();
}
