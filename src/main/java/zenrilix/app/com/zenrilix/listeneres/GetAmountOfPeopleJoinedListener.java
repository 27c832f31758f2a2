/*
 * Callbacks: done with a long value, or error with no details.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface GetAmountOfPeopleJoinedListener {
    void done(long r);
    void error();
}
