/*
 * Result of a mutual-friends query: a list of friend strings, or a signal that there are none.
 */
package zenrilix.app.com.zenrilix.login;

import java.util.ArrayList;

public interface MutualFriendsCallback {
    void listOfFriends(ArrayList<String> friendsList);

     void noFriends();
}
