/*
 * Single-method callback that delivers one User object.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.User;

public interface UserListener {
    void done(User user);
}
