/*
 * Callbacks: getUser delivering a User, or noUser with nothing.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.User;

public interface FbUserInteraction {
    void getUser(User user);
    void noUser();
}
