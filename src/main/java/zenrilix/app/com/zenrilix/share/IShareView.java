/*
 * View callback receiving batches of users to invite, each passed with a boolean flag.
 */
package zenrilix.app.com.zenrilix.share;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.UserToInvite;

public interface IShareView {
    void addUsersToList(ArrayList<UserToInvite> invite, boolean isOnPage);
}
