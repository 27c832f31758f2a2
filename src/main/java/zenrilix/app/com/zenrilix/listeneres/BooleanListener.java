/*
 * Single-method callback that delivers one boolean result.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface BooleanListener {
    void done(boolean result);
}
