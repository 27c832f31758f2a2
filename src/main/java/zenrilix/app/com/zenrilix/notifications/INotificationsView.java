/*
 * Screen contract for notifications: showing a fetched list and reacting when notifications are
 * clicked.
 */
package zenrilix.app.com.zenrilix.notifications;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Notification;

public interface INotificationsView {
     void showNotifications(ArrayList<Notification> notificationItems);

    void onNotificationsClick();
}
