/*
 * Callbacks for an item click by position and for loading the next page.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface CommonAdapterInterface {
    void onItemClick(int pos);
    void nextPage();
}
