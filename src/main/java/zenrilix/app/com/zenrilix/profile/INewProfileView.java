/*
 * Receives a page of profile items, the last-page flag, and the profileType the connector was
 * built with.
 */
package zenrilix.app.com.zenrilix.profile;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface INewProfileView {
    void showPictures(ArrayList<FeedItem> list, boolean lastPage, int profileType);
}
