/*
 * Single-method callback that delivers one int value.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface GetIntListener {
    void done(int i);
}
