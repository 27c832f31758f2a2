/*
 * Forwards a fetch request from the notifications screen to NotificationsLogic and passes any
 * returned list straight back to the screen unchanged. NotificationsLogic receives this connector
 * at construction, which gives it a route back to showNotifications.
 */
package zenrilix.app.com.zenrilix.notifications;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Notification;
import zenrilix.app.com.zenrilix.fireBase.NotificationsLogic;

public class NotificationsConnector implements INotificationsConnector {

    private INotificationsView view;
    private NotificationsLogic notificationsLogic;
    //initiate the notification logic
    public NotificationsConnector(INotificationsView view) {
        this.view = view;
        notificationsLogic = new NotificationsLogic(this);
    }



    @Override
    public void showNotifications(ArrayList<Notification> notificationItems) {
        view.showNotifications(notificationItems);
    }



    @Override
    public void getNotifications() {
        // The logic call is void, so any list has to come back through showNotifications rather
        // than here.
        notificationsLogic.getUserNotifications();
    }


}
