/*
 * Single-method callback that delivers one AppVersion object.
 */
package zenrilix.app.com.zenrilix.listeneres;

import zenrilix.app.com.zenrilix.entities.AppVersion;

public interface AppVersionListener {
    void done(AppVersion appVersion);
}
