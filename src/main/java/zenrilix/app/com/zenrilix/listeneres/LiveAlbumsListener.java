/*
 * Single-method callback that delivers a list of Album objects.
 */
package zenrilix.app.com.zenrilix.listeneres;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Album;

public interface LiveAlbumsListener {
    void done(ArrayList<Album> albums);
}
