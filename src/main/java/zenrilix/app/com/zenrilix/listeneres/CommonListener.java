/*
 * Single-method callback that signals completion and passes no result.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface CommonListener {
    void done();
}
