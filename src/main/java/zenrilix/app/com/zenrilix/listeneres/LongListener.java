/*
 * Single-method callback that delivers one long result.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface LongListener {
    void done(long result);
}
