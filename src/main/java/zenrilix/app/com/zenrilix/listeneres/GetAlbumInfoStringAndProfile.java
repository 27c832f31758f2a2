/*
 * Callback delivering a String together with a User in one call.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.User;

public interface GetAlbumInfoStringAndProfile {
    void done(String s, User u);
}
