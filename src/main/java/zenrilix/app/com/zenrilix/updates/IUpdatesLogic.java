/*
 * Declares calls to load, refresh and page updates and stories.
 */
package zenrilix.app.com.zenrilix.updates;

public interface IUpdatesLogic {

    void getUpdates();

    void refreshPage(boolean fromPush);

    void getNextPage();

    void getStories();

    void getStoriesNextPage();
}
