/*
 * Screen contract for search results: Facebook friend items and a list of trending albums.
 */
package zenrilix.app.com.zenrilix.search;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.SearchItem;

public interface ISearchView {
     void showFbFriends(ArrayList<SearchItem> searchFbItems);

     void showTrendings(ArrayList<FeedItem> albumsList);
}
