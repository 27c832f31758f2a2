/*
 * Callbacks for an item click, sharing a link by position, and paging.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface ShareAdapterInterface {
    void onItemClick(int pos);
    void shareLink(int position);
    void nextPage();
}
