/*
 * Screen callbacks that receive a first page, a following page, or an MVP list with a flag saying
 * more can be fetched.
 */
package zenrilix.app.com.zenrilix.followersAndFollowing;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.MvpItem;

public interface IFollowersView {
    void showFollowersList(ArrayList<Followers> list);
    void nextPage(ArrayList<Followers> list);
    void showMvpList(ArrayList<MvpItem> list, boolean fetchMore);


}
