/*
 * Two-way contract for the album feed: send methods push loaded pages and the daily album outward,
 * while get and refresh methods request data.
 */
package zenrilix.app.com.zenrilix.feed;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface IMyAlbumsConnector {


    void sendFeedToView(ArrayList<FeedItem> feedItems, boolean isLastPage);

    void sendNewPageToFeed(ArrayList<FeedItem> feedItems, boolean isLastPage);

    void sendDailyAlbumToFeed(FeedItem todaysFeedItem);

    void getUserFeed(String userId);

    void getNextPage();

    void getDailyAlbum();

    void refreshFeed();
}
