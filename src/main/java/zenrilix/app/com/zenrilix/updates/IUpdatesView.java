/*
 * Two callbacks, each given a FeedItem list and a stories flag: one for the shown list, one for a
 * new page.
 */
package zenrilix.app.com.zenrilix.updates;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;

public interface IUpdatesView {

    void showUpdates(ArrayList<FeedItem> items, boolean hasStories);

    void addNewPage(ArrayList<FeedItem> items, boolean hasStories);
}
