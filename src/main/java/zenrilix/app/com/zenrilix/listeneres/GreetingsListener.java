/*
 * Callbacks: done with a notification title and message, or noGreetings.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface GreetingsListener {
    void done(String pushNotificationTitle, String pushNotificationMessage);
    void noGreetings();
}
