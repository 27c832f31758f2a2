/*
 * Two-way contract for the followers connector: the show and nextPage methods carry results toward
 * the screen, and the get methods ask the logic layer for a first or a further page.
 */
package zenrilix.app.com.zenrilix.followersAndFollowing;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.MvpItem;

public interface IFollowersConnector {
    void showList(ArrayList<Followers> list);
    void nextPage(ArrayList<Followers> list);
    void showUsers(ArrayList<Followers> list);
    void showUsersNextPage(ArrayList<Followers> list);
    void showMvpUsers(ArrayList<MvpItem> list, boolean fetchMore);
    void getFollowersList(boolean isClearList, String chosenUser);
    void getNextPage();
    void getUsers();
    void getMvpUsers();
}
