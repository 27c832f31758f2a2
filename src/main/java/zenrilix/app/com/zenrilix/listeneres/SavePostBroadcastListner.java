/*
 * Callback for a save broadcast; MyBroadcastReceiver fills its arguments from intent extras.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.Posts;

public interface SavePostBroadcastListner {
    void done(boolean status, Posts id,boolean saved,boolean uploadFailed);
}
