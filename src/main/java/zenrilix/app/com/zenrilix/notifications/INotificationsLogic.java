/*
 * Single entry point for fetching the current user's notifications.
 */
package zenrilix.app.com.zenrilix.notifications;

public interface INotificationsLogic {
     void getUserNotifications();
}
