/*
 * Callbacks for adding a Followers entry at a position, or removing one.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.Followers;

public interface PassItOnAdapterInterface {
    void addUser(Followers u, int pos);
    void removeUser(Followers u);
}
