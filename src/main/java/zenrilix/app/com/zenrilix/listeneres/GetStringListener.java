/*
 * Single-method callback that delivers one String.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface GetStringListener {
    void done(String someString);
}
