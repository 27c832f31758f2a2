/*
 * Single-method callback that delivers one Posts object.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.Posts;

public interface GetPostCallListener {
    void done(Posts post);
}
