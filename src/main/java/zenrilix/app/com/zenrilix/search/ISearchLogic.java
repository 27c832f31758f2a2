/*
 * Search queries: user lists, trending albums, and users for a given list of strings.
 */
package zenrilix.app.com.zenrilix.search;

import java.util.ArrayList;

public interface ISearchLogic {
    void getUsersLists();

    void getTrendingAlbums();

    void getFbUsers(ArrayList<String> list);
}
