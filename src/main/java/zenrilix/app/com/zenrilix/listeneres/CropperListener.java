/*
 * Callback receiving a PhotoItem together with a Posts object.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.entities.Posts;

public interface CropperListener {
    void done(PhotoItem f, Posts p);
}
