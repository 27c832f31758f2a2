/*
 * Relays between a feed view and a MyAlbumsLogic instance. Request methods forward straight to the
 * logic, and send methods hand results to the view unchanged, adding no state of their own. The
 * constructor stores the view before it builds the logic with this connector, so the view is
 * already in place for anything the logic sends back through it.
 */
package zenrilix.app.com.zenrilix.feed;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.fireBase.MyAlbumsLogic;

public class MyAlbumsConnector implements IMyAlbumsConnector {

    private IMyAlbumsView view;
    private MyAlbumsLogic logic;

    public MyAlbumsConnector(IMyAlbumsView view) {
        this.view = view;
        logic = new MyAlbumsLogic(this);
    }

    @Override
    public void sendFeedToView(ArrayList<FeedItem> feedItems, boolean isLastPage) {
        view.showFeed(feedItems, isLastPage);
    }

    @Override
    public void sendNewPageToFeed(ArrayList<FeedItem> feedItems, boolean isLastPage) {
        view.addNewPage(feedItems, isLastPage);
    }

    @Override
    public void sendDailyAlbumToFeed(FeedItem todaysFeedItem) {
       view.refreshDailyAlbum(todaysFeedItem);
    }

    @Override
    public void getUserFeed(String id) {
        logic.getFeed(id);
    }

    @Override
    public void getNextPage() {
        logic.getNextPage();
    }

    @Override
    public void getDailyAlbum() {
        logic.getDailyAlbum();
    }

    @Override
    public void refreshFeed() {
        logic.refreshPage();
    }
}
