/*
 * Relays the search screen's requests to SearchLogic and passes its results back to the screen.
 * SearchLogic is built with this connector but is held only as ISearchLogic, so only the interface
 * methods are used. The string list given to getFbUsers is forwarded as it is.
 */
package zenrilix.app.com.zenrilix.search;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.SearchItem;
import zenrilix.app.com.zenrilix.fireBase.SearchLogic;

public class SearchConnector implements ISearchConnector {
    private ISearchLogic searchLogic;
    private ISearchView view;


    public SearchConnector(ISearchView view) {
        this.view = view;
        searchLogic = new SearchLogic(this);

    }

    @Override
    public void showFbFriends(ArrayList<SearchItem> webUsers) {
        view.showFbFriends(webUsers);
    }

    @Override
    public void showTrending(ArrayList<FeedItem> albumsList) {
        // The names differ by one letter: showTrending here calls showTrendings on the view.
        view.showTrendings(albumsList);
    }


    @Override
    public void getFbUsers(ArrayList<String> list) {
        searchLogic.getFbUsers(list);
    }

    @Override
    public void getTrending() {
        searchLogic.getTrendingAlbums();
    }


}
