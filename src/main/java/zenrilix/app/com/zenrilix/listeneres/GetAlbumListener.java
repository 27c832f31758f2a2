/*
 * Callback delivering an Album together with a User in one call.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.User;

public interface GetAlbumListener {
    void done(Album album, User u);
}
