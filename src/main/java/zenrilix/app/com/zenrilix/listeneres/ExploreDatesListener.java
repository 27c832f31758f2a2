/*
 * Callback receiving a pair of longs, named from and to.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface ExploreDatesListener {
    void done(long from, long to);
}
