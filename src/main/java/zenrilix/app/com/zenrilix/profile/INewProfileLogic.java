/*
 * Loads profile items page by page; firstPage marks a request for the first page.
 */
package zenrilix.app.com.zenrilix.profile;

public interface INewProfileLogic {
    void getNextPage(boolean firstPage);
}
