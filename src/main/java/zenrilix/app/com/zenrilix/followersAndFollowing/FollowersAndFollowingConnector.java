/*
 * Connects a followers screen to its data logic. Requests from the view go out through the get
 * methods to an IFollowersLogic, and result lists come back through the show methods to the
 * IFollowersView. The connector keeps no list state of its own and forwards each call unchanged.
 */
package zenrilix.app.com.zenrilix.followersAndFollowing;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.MvpItem;
import zenrilix.app.com.zenrilix.fireBase.FollowersLogic;

public class FollowersAndFollowingConnector implements IFollowersConnector {
    private IFollowersView view;
    private IFollowersLogic logic;


    public FollowersAndFollowingConnector (IFollowersView view){
        this.view = view;
        // The logic is built with this connector, so it has a reference through which it can call
        // the show and nextPage methods.
        logic = new FollowersLogic(this);
    }

    @Override
    public void showList(ArrayList<Followers> list) {
        view.showFollowersList(list);
    }

    @Override
    public void nextPage(ArrayList<Followers> list) {
        view.nextPage(list);
    }

    @Override
    public void showUsers(ArrayList<Followers> list) {
        // Uses the same view method as showList, so the followers path and the users path render
        // into one list.
        view.showFollowersList(list);
    }

    @Override
    public void showUsersNextPage(ArrayList<Followers> list) {
        view.nextPage(list);
    }

    @Override
    public void showMvpUsers(ArrayList<MvpItem> list, boolean hasMore) {
        view.showMvpList(list, hasMore);
    }

    @Override
    public void getFollowersList(boolean isClearList, String chosenUser) {
        logic.getList(isClearList, chosenUser);
    }

    @Override
    public void getNextPage() {
        logic.getNextPage();
    }

    @Override
    public void getUsers() {
        logic.getUsers();
    }

    @Override
    public void getMvpUsers() {
        logic.getMvpUsers();
    }

}
