/*
 * Contract for a gallery screen: it pages through a folder, exposes all items queried so far, and
 * receives each page of pictures with its page number.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.PhotoItem;

public interface IGalleryInterface {
    void queryNextGalleryPage(String folder, boolean clearAllList);
    ArrayList<PhotoItem> getAllQueriedItems();
    void setPictures(ArrayList<PhotoItem> pics, int pageNumber);
    void backClick(String pathToUnzipped);

}
