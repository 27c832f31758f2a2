/*
 * Link between the search screen and the search logic: getFbUsers and getTrending start queries,
 * and showFbFriends and showTrending return the results to the screen.
 */
package zenrilix.app.com.zenrilix.search;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.SearchItem;

public interface ISearchConnector {

    void showFbFriends(ArrayList<SearchItem> searchFbItems);

    void showTrending(ArrayList<FeedItem> albumsList);

    void getFbUsers(ArrayList<String> list);


    void getTrending();
}
