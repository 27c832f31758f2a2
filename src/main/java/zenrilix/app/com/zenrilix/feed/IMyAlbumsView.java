/*
 * Feed display callbacks: show the whole list, append a page with its last-page flag, or update
 * the daily album.
 */
package zenrilix.app.com.zenrilix.feed;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface IMyAlbumsView {

    void showFeed(ArrayList<FeedItem> feedItems, boolean isLastPage);
    void addNewPage(ArrayList<FeedItem> feedItems, boolean isLastPage);
    void refreshDailyAlbum(FeedItem todayFeedItem);

}
