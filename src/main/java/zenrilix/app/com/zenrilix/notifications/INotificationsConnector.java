/*
 * Link between the notifications screen and its logic: getNotifications starts a fetch, and
 * showNotifications passes the results back.
 */
package zenrilix.app.com.zenrilix.notifications;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Notification;

public interface INotificationsConnector {
    void showNotifications(ArrayList<Notification> notificationItems);

     void getNotifications();
}
