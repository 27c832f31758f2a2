/*
 * Single-method callback reporting a long count of new notifications.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface NotificationsListener {
    void amountOfNewNotifications(long amount);
}
