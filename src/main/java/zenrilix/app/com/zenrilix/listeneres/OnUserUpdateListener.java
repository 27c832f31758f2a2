/*
 * Callback delivering updated bio, full name and picture strings.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface OnUserUpdateListener {
    void done(String bio, String fullName, String pic);
}
