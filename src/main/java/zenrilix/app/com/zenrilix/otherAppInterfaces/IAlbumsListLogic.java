/*
 * Paging for the user's own albums: load the first page, then request the following pages.
 */
package zenrilix.app.com.zenrilix.otherAppInterfaces;

public interface IAlbumsListLogic {
    void getMyAlbumsNextPage();

    void queryMyAlbumsFirstPage();
}
