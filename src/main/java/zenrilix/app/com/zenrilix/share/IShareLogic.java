/*
 * Contract for loading a list and then fetching its following pages.
 */
package zenrilix.app.com.zenrilix.share;

public interface IShareLogic {
    void getList();
    void getNextPage();
}
