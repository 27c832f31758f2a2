/*
 * Loads the current user's most recent notifications from the realtime database once and hands
 * them to the connector, newest first. getUserNotifications runs the query and passes a non-empty
 * snapshot to dealWithResults. dealWithResults maps the children to Notification objects, starts
 * asynchronous refreshes of the sender's and target user's names and pictures on those same
 * objects, and stores the newest timestamp in preferences. The connector receives null when the
 * query finds nothing or fails, and a list, possibly empty, otherwise.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.Notification;
import zenrilix.app.com.zenrilix.listeneres.OnUserUpdateListener;
import zenrilix.app.com.zenrilix.notifications.INotificationsConnector;
import zenrilix.app.com.zenrilix.notifications.INotificationsLogic;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class NotificationsLogic implements INotificationsLogic {
    private INotificationsConnector connector;
    private DatabaseReference mDatabase;

    public NotificationsLogic(INotificationsConnector connector) {
        this.connector = connector;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Children arrive in ascending created_at order, so inserting each kept notification at index
     * 0 reverses them. With stamps 100, 200, 300 the list becomes 300, 200, 100, and index 0 holds
     * the newest. Only notifications with a sender and a type are kept.
     */
    private void dealWithResults(DataSnapshot dataSnapshot) {
        final ArrayList<Notification> notifications = new ArrayList<>();
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            final Notification notification = child.getValue(Notification.class);
            //User who sent notification
            if (notification != null && notification.who_sent != null && notification.type != null) {
                // The refresh writes into the notification already placed in the list, so the
                // connector can receive the list before names and pictures are filled in.
                FirebaseUtils.updateUsernameAndProfile(notification.who_sent.object_id, new OnUserUpdateListener() {
                    @Override
                    public void done(String username, String userProfileImage, String userObjectId) {
                        notification.who_sent.setUserAfterUpdate(userProfileImage, username, userObjectId);
                    }
                });

                // The target user is optional, and its refresh runs only when NullUtils accepts
                // it.
                if (NullUtils.checkIfUserAlright(notification.user)) {
                    FirebaseUtils.updateUsernameAndProfile(notification.user.object_id, new OnUserUpdateListener() {
                        @Override
                        public void done(String username, String userProfileImage, String userObjectId) {
                            notification.user.setUserAfterUpdate(userProfileImage, username, userObjectId);
                        }
                    });
                }

                notifications.add(0, notification);
            }

            if (NullUtils.checkPosts(notification.post) && NullUtils.checkAlbumInPost(notification.post)) {
                notification.post.album.getPrivacyStatus();
            }

            if (NullUtils.checkAlbum(notification.album)) {
                notification.album.getPrivacyStatus();
            }
        }

        // The saved date is the newest kept notification's created_at, stored as a string. An
        // empty list, a stamp of zero or less, or a missing application context skips the save.
        if (!notifications.isEmpty() && notifications.get(0).created_at > 0 && ZenrilixApplication.currentUser.getApplicationContext() != null) {
            PreferencesUtils.saveLastNotificationsDate(String.valueOf(notifications.get(0).created_at));
        }
        connector.showNotifications(notifications);
    }

    @Override
    public void getUserNotifications() {
        String currentUserId = ZenrilixApplication.currentUser.getUid();
        DatabaseReference notificationsRef = mDatabase.child("notifications").child(currentUserId);
        // limitToLast on a created_at ordering returns the 60 most recent notifications, still in
        // ascending order.
        notificationsRef.orderByChild("created_at").limitToLast(60).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null || dataSnapshot.getChildrenCount() <= 0) {
                    connector.showNotifications(null);
                } else {
                    dealWithResults(dataSnapshot);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                connector.showNotifications(null);
            }
        });
    }
}
