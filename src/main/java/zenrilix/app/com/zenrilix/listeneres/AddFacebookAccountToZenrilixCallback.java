/*
 * Callback with done for success and error carrying a message string.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface AddFacebookAccountToZenrilixCallback {
    void done();
    public void error(String message);
}
