/*
 * Callback receiving three longs, named newAmount, maxChars and color.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface CounterListener {
    void done(long newAmount, long maxChars, long color);
}
