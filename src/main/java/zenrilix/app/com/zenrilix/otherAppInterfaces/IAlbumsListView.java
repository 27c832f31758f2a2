/*
 * Screen contract for album feed items, delivered either as a whole list or as a further page,
 * each with an emptyMode flag.
 */
package zenrilix.app.com.zenrilix.otherAppInterfaces;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface IAlbumsListView {
    void showList(ArrayList<FeedItem> items, boolean emptyMode);

    void addNewPage(ArrayList<FeedItem> items, boolean emptyMode);
}
