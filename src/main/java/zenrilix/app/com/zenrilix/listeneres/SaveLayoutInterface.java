/*
 * Single-method callback, retry, taking no arguments.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface SaveLayoutInterface {
    void retry();
}
