/*
 * Link between the profile screen and the profile logic: getNextPage requests a page, and
 * sendPictures returns items with a last-page flag.
 */
package zenrilix.app.com.zenrilix.profile;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface INewProfileConnector {
    void sendPictures(ArrayList<FeedItem> list, boolean lastPage);

    void getNextPage(boolean firstPage);
}
