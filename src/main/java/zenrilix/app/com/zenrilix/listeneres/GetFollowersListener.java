/*
 * Callbacks: done with a list of Followers, or noFollowers instead.
 */
package zenrilix.app.com.zenrilix.listeneres;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Followers;

public interface GetFollowersListener {
    void done(ArrayList<Followers> r);
    void noFollowers();
}
