/*
 * Callbacks for an upload flow: edited items with an upload count, back navigation, an album cover
 * request and album details.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.PhotoItem;

public interface IUploadProcessView {
    void backClick(String pathToUnzipped);
    void doneWithEdit(ArrayList<PhotoItem> list, int numOfUploads);
    void getAlbumCover();
    void setAlbum(String path, String albumName, String description);
}
