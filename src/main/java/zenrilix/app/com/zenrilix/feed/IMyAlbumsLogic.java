/*
 * Feed requests: initial load by id, next page, daily album, refresh.
 */
package zenrilix.app.com.zenrilix.feed;

public interface IMyAlbumsLogic {

    void getFeed(String id);

    void getNextPage();

    void getDailyAlbum();

    void refreshPage();
}
