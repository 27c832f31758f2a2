/*
 * Handles incoming Firebase Cloud Messaging data messages. When a message carries a type that
 * passes the NotificationUtils table check, and the app has both a context and a main activity, it
 * asks that activity to refresh its notification count. Messages without data or without a type
 * are ignored.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import zenrilix.app.com.zenrilix.ZenrilixApplication;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            if (remoteMessage.getData().get("type") != null) {
                String type = remoteMessage.getData().get("type");
                if (ZenrilixApplication.currentUser.getApplicationContext()!=null){
                    if (NotificationUtils.isNotiInTable(type)) {
                        if (ZenrilixApplication.currentUser.getMainActivity() != null) {
                            ZenrilixApplication.currentUser.getMainActivity().updateNotificationsNumber();
                        }

                    }

                }
            }
        }
    }
}
