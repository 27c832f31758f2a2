/*
 * Builds local Android notifications for finished uploads and newly found photos, sends a tapped
 * push bundle to the right screen, turns notification JSON into entity objects, and writes social
 * notifications to the Firebase Realtime Database. Each send method starts its own thread and
 * usually writes two things per recipient: a record under "notifications/<recipientId>" for the
 * in-app list, and a task under "be_action_queue/tasks" built by getNotificationHashMap, holding a
 * localized title and body plus a data payload. For challenges, notifiyPeopleWhoInvited looks up
 * the album's creator and notifies them, then checkInvites splits the remaining recipients into
 * "joined_album" and "invite" notifications. Follow, like and comment records use fixed keys, so
 * the matching remove methods can rebuild the same path and delete them. Both local builders post
 * to CHANNEL_ID, so createNotificationChannel must run before them on Android O and later.
 */
package zenrilix.app.com.zenrilix.fireBase;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Comment;
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.Notification;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.ZenrilixAlbumsHelper;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

/**
 * Static-only helper; the only state shared across calls is the likeNotifications list, and every
 * send method reads the signed-in user through ZenrilixApplication.currentUser, which must already
 * be set.
 */
public class NotificationUtils {

    /**
     * Must match between createNotificationChannel and both NotificationCompat builders; on API
     * 26+ a notification posted to a channel that was never created is not shown.
     */
    public static final String CHANNEL_ID = "zenrilix_channel";
    /**
     * A fixed notify id, so a new upload-completed notification replaces the one already showing
     * instead of stacking beside it.
     */
    public static final int UPLOAD_COMPLETED_ID = 111;
    /**
     * A fixed id for the new-photos notification, so only the latest one is visible.
     */
    public static final int NEW_PHOTOS_ID = 222;

    /**
     * Post ids that have already had a "like" push task queued in this process. It is guarded by
     * synchronized in sendLikeNotification because each send runs on its own thread. Nothing here
     * removes entries, so each post gets at most one like push task per process lifetime.
     */
    private static final ArrayList<String> likeNotifications = new ArrayList<>();

    /**
     * Decides which screen a tapped push opens. A "follow" type goes to the sender's profile; any
     * other type opens the notifications screen with the whole bundle. Nothing opens if the sender
     * payload cannot be parsed or lacks a name or id.
     */
    public static void dealWithNotificationBundle(Bundle bundle, Activity activity) {
        String notiType = bundle.getString("type");

        try {
            // A malformed "who_sent" string throws here. A null "type" throws at the equals below.
            // Both are caught at the end, so the tap opens nothing instead of crashing.
            JSONObject whoSentObj = new JSONObject(bundle.getString("who_sent"));
            User whoSent = NotificationUtils.getWhoSentFromNotification(whoSentObj);

            if (whoSent != null) {
                if (notiType.equals("follow")) {
                    ZenrilixUtils.callProfile(activity, whoSent, "notifications", "");
                } else {
                    ZenrilixUtils.callNotificationsWithBundle(activity, bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the "upload completed" notification. Tapping it opens NewAlbumPageActivity on the
     * album, which is wrapped in an otherwise empty Posts so it fits the activity's "post_to_view"
     * extra.
     */
    public static void createANotificationAboutUploadCompleted(Context context, Album album) {
        Intent notiIntent = new Intent(context, NewAlbumPageActivity.class);

        notiIntent.putExtra("type", 0);
        notiIntent.putExtra("enter_from", "upload completed");
        notiIntent.putExtra("origin", "upload completed");

        Posts postToView = new Posts();

        postToView.album = album;

        notiIntent.putExtra("post_to_view", postToView);

        // The album id extra is added only when NullUtils.checkAlbum accepts the album; the
        // wrapped post is sent either way.
        if (NullUtils.checkAlbum(album)) {
            notiIntent.putExtra("object_id_extra", album.object_id);
        }

        notiIntent.putExtra("from_notification", true);

        // The request code comes from PreferencesUtils.getNextUniqueInt. PendingIntent matching
        // ignores extras, so reusing a request code with flags 0 would return an earlier
        // PendingIntent that still carries the earlier album's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, PreferencesUtils.getNextUniqueInt(), notiIntent, 0);

        // Analytics
        ZenrilixApplication.analytics.uploadCompletedNotification();

        // Sound and vibration set on the builder only apply below API 26; on newer systems the
        // channel's settings decide.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // An Android vibration pattern: wait 500 ms, then vibrate for 1000 ms, once.
        long[] vibrate = new long[]{500, 1000};

        // The big text repeats the content text so the expanded view shows all of it. The action
        // button reuses the same PendingIntent, so tapping the body or the button opens the same
        // album page. Auto-cancel dismisses the notification on tap.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getResources().getString(R.string.upload_completed_notification))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getResources().getString(R.string.upload_completed_notification_text)))
                .setContentText(context.getResources().getString(R.string.upload_completed_notification_text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(soundUri)
                .setVibrate(vibrate)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .addAction(R.drawable.share_icon, context.getResources().getString(R.string.watch_album), pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        notificationManager.notify(UPLOAD_COMPLETED_ID, mBuilder.build());
    }

    /**
     * Does nothing, not even analytics, unless the user's unsaved-photos notification preference
     * is on.
     */
    public static void createANotificationAboutNewPicture(Context context, Calendar date, int numberOfPhotos, Bitmap bitmap) {
        if (PreferencesUtils.isUnsavedNotificationEnabled()) {
            Intent notiIntent = new Intent(context, ZenrilixAlbumsHelper.class);
            // Starts the helper activity in a fresh task and clears whatever that task already
            // held, so the back stack does not lead to stale screens.
            notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The date is passed as epoch milliseconds (Calendar to Date to long), so the receiver
            // must rebuild it from a long.
            notiIntent.putExtra("date_extra", date.getTime().getTime());
            notiIntent.putExtra("from", "notification");

            // Same reason as the upload notification: a separate request code per notification, so
            // this date extra is not replaced by an older PendingIntent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, PreferencesUtils.getNextUniqueInt(), notiIntent, 0);

            // Analytics
            ZenrilixApplication.analytics.showQuickUploadNotif(DateUtils.calendarToString(date), numberOfPhotos);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            long[] vibrate = new long[]{500, 1000};

            NotificationCompat.Builder mBuilder;

            // With a bitmap, the expanded notification shows the picture through BigPictureStyle.
            // A null bitmap falls back to BigTextStyle with the same texts. Apart from the style,
            // the two builders are identical.
            if (bitmap != null) {
                mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(context.getResources().getString(R.string.new_memories_notification))
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                        .setContentText(context.getResources().getString(R.string.new_memories_notification_text))
                        .setSound(soundUri)
                        .setVibrate(vibrate)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .addAction(R.drawable.upload_photo_icon, context.getResources().getString(R.string.new_memories_action), pendingIntent);
            } else {
                mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(context.getResources().getString(R.string.new_memories_notification))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.new_memories_notification_text)))
                        .setContentText(context.getResources().getString(R.string.new_memories_notification_text))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(soundUri)
                        .setVibrate(vibrate)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .addAction(R.drawable.upload_photo_icon, context.getResources().getString(R.string.new_memories_action), pendingIntent);
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // The fixed NEW_PHOTOS_ID replaces any earlier new-photos notification.
            notificationManager.notify(NEW_PHOTOS_ID, mBuilder.build());
        }
    }

    /**
     * Channels exist only from API 26 (O), so older versions skip this. Calling it again with the
     * same id is allowed, but the system then changes only the name and description, never the
     * importance.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Helper";
            String description = "Zenrilix helper notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns an Album holding only the id and name, or null unless both are non-empty. A missing
     * "album_name" throws before "object_id" is read, and the empty catch leaves the defaults; for
     * example {"album_name":"A"} gives null.
     */
    public static Album getAlbumFromNotification(JSONObject albumObj) {
        String album_name = "";
        String object_id = "";

        try {
            album_name = albumObj.getString("album_name");
            object_id = albumObj.getString("object_id");
        } catch (Exception e) {
        }

        Album albumFromNoti = new Album();

        if (!TextUtils.isEmpty(album_name) && !TextUtils.isEmpty(object_id)) {
            albumFromNoti.object_id = object_id;
            albumFromNoti.album_name = album_name;
        } else {
            albumFromNoti = null;
        }

        return albumFromNoti;
    }

    /**
     * Despite the parameter name, this reads user fields. "user_name" and "object_id" are
     * required, while "profile_pic" is optional and defaults to an empty string. Returns null when
     * either required field is missing or empty.
     */
    public static User getUserFromNotification(JSONObject albumObj) {
        String user_name = "";
        String object_id = "";
        String profile_pic = "";

        try {
            user_name = albumObj.getString("user_name");
            object_id = albumObj.getString("object_id");
            if (albumObj.has("profile_pic")) {
                profile_pic = albumObj.getString("profile_pic");
            }
        } catch (Exception e) {
        }

        User userFromNoti = new User();

        if (!TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(object_id)) {
            userFromNoti.object_id = object_id;
            userFromNoti.profile_pic = profile_pic;
            userFromNoti.user_name = user_name;
        } else {
            userFromNoti = null;
        }

        return userFromNoti;
    }

    /**
     * Uses the same rules as getUserFromNotification. dealWithNotificationBundle relies on the
     * null result to decide that it cannot open anything.
     */
    public static User getWhoSentFromNotification(JSONObject albumObj) {
        String user_name = "";
        String object_id = "";
        String profile_pic = "";

        try {
            user_name = albumObj.getString("user_name");
            object_id = albumObj.getString("object_id");
            if (albumObj.has("profile_pic")) {
                profile_pic = albumObj.getString("profile_pic");
            }
        } catch (Exception e) {
        }

        User userFromNoti = new User();

        if (!TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(object_id)) {
            userFromNoti.object_id = object_id;
            userFromNoti.profile_pic = profile_pic;
            userFromNoti.user_name = user_name;
        } else {
            userFromNoti = null;
        }

        return userFromNoti;
    }

    /**
     * "caption" is optional. "object_id", "pic" and "thumbnail" are read in that order, and the
     * first missing one stops the rest, which keep their empty defaults. The result is null only
     * when both id and pic are empty. For example {"object_id":"p1"} gives a post with id p1 and
     * an empty pic and thumbnail.
     */
    public static Posts getPostFromNotification(JSONObject albumObj) {
        String caption = "";
        String object_id = "";
        String pic = "";
        String thumbnail = "";

        try {
            if (albumObj.has("caption")) {
                caption = albumObj.getString("caption");
            }
            object_id = albumObj.getString("object_id");
            pic = albumObj.getString("pic");
            thumbnail = albumObj.getString("thumbnail");
        } catch (Exception e) {
        }

        Posts userFromNoti = new Posts();

        if (TextUtils.isEmpty(object_id) && TextUtils.isEmpty(pic)) {
            userFromNoti = null;
        } else {
            userFromNoti.caption = caption;
            userFromNoti.pic = pic;
            userFromNoti.thumbnail = thumbnail;
            userFromNoti.object_id = object_id;
        }

        return userFromNoti;
    }

    /**
     * A linear search returning the index of the first follower whose non-empty id equals
     * object_id, or -1. Null entries are skipped, and a null object_id never matches.
     */
    private static int isUserIdExistsInList(ArrayList<Followers> peopleToInvite, String object_id) {
        for (int i = 0; i < peopleToInvite.size(); i++) {
            Followers followers = peopleToInvite.get(i);

            if (followers != null && !TextUtils.isEmpty(followers.object_id) && followers.object_id.equals(object_id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Runs a single read of challenge_received/<currentUid>/<albumId>, where each child key is a
     * user id. Every id other than createdUserId gets "joined_album", and any id found in
     * peopleToInvite is removed from that caller-owned list, so nobody gets both notifications.
     * Example: children A, B, C, creator B, invite list [C, D] gives joined_album to A and C and
     * an invite to D. Firebase delivers the callback on the main thread, so the list is changed
     * there.
     */
    private static void checkInvites(final Posts post, final ArrayList<Followers> peopleToInvite, final String createdUserId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child("challenge_received")
                        .child(ZenrilixApplication.currentUser.getUid())
                        .child(post.album.object_id)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // No node means no one has received this challenge yet, so every
                                // selected person is simply invited.
                                if (dataSnapshot.getValue() != null) {
                                    ArrayList<String> usersToInvite = new ArrayList<String>();

                                    for (DataSnapshot userSnapShot : dataSnapshot.getChildren()) {
                                        String userId = userSnapShot.getKey();

                                        // createdUserId is "" when the creator is unknown or is
                                        // the current user, and then no child is filtered out.
                                        if (!userId.equals(createdUserId)) {
                                            usersToInvite.add(userId);
                                        }

                                        // This removal runs even for the creator's id, so a
                                        // creator listed in peopleToInvite gets no invite; they
                                        // have already been sent the creator notification.
                                        int index = isUserIdExistsInList(peopleToInvite, userId);

                                        if (index > -1) {
                                            peopleToInvite.remove(index);
                                        }
                                    }

                                    if (usersToInvite.size() > 0) {
                                        sendCompletedNotifications(usersToInvite, ZenrilixApplication.currentUser.getCurrentUser(), post);
                                    }

                                    if (peopleToInvite.size() > 0) {
                                        sendInviteNotifications(peopleToInvite, post);
                                    }
                                } else {
                                    if (peopleToInvite.size() > 0) {
                                        sendInviteNotifications(peopleToInvite, post);
                                    }
                                }
                            }

                            // If the read fails, the completed notifications are skipped, but the
                            // invites still go out.
                            @Override
                            public void onCancelled(DatabaseError error) {
                                if (peopleToInvite.size() > 0) {
                                    sendInviteNotifications(peopleToInvite, post);
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * This is for people who got CHALLENGED in an album.
     */
    public static void notifiyPeopleWhoInvited(final Posts post, final ArrayList<Followers> peopleToInvite) {
        // Does nothing at all, not even invites, when the post has no album or album id. Otherwise
        // it reads the album's created_user_id once, and the callback always hands off to
        // checkInvites unless the read is cancelled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (post.album != null && post.album.object_id != null) {
                    FirebaseDatabase.getInstance()
                            .getReference()
                            .child("albums")
                            .child(post.album.object_id)
                            .child("created_user_id")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // The creator is notified only when their id is known and is
                                    // not the current user's, so users who join their own album
                                    // are not told about it. That id is passed on so checkInvites
                                    // leaves the creator out of joined_album.
                                    if (dataSnapshot != null) {
                                        String created_user_id = (String) dataSnapshot.getValue();

                                        if (created_user_id != null && !created_user_id.isEmpty()
                                                && !created_user_id.equals(ZenrilixApplication.currentUser.getUid())) {
                                            User userToSend = new User();

                                            userToSend.object_id = created_user_id;

                                            sendCreatorNotification(userToSend, ZenrilixApplication.currentUser.getCurrentUser(), post);

                                            checkInvites(post, peopleToInvite, created_user_id);
                                        } else {
                                            checkInvites(post, peopleToInvite, "");
                                        }
                                    } else {
                                        checkInvites(post, peopleToInvite, "");
                                    }
                                }

                                // A cancelled read skips both the creator notification and the
                                // challenge_received check, and only sends the invites.
                                @Override
                                public void onCancelled(DatabaseError error) {
                                    if (peopleToInvite.size() > 0) {
                                        sendInviteNotifications(peopleToInvite, post);
                                    }
                                }
                            });
                }
            }
        }).start();
    }

    /**
     * Gathers every recipient's queue task and notification record into one multi-path
     * updateChildren call, which Firebase applies as a single atomic write. Keys come from
     * FirebaseUtils instead of push(). The stored notification also carries post.user as its final
     * argument.
     */
    public static void sendInviteNotifications(final ArrayList<Followers> registeredUsers, final Posts post) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> childUpdates = new HashMap<>();

                for (int i = 0; i < registeredUsers.size(); i++) {
                    Followers followers = registeredUsers.get(i);
                    User user = new User();
                    user.object_id = followers.object_id;

                    // Create a notification
                    Notification notification = new Notification(post.album, post, "invite",
                            ZenrilixApplication.currentUser.getCurrentUser(), 0L, post.user);

                    // Create be_action_queue node
                    String beActionQueueKey = FirebaseUtils.returnKeyForNewQueue();
                    // The queue task's sender is always the signed-in user, whatever sender the
                    // post records.
                    Map<String, Object> beActionQueueMapRef =
                            getNotificationHashMap("invite", user, ZenrilixApplication.currentUser.getCurrentUser(), post, null);
                    childUpdates.put("/be_action_queue/tasks/" + beActionQueueKey + "/", beActionQueueMapRef);

                    Map<String, Object> notificationMapRef = notification.toNotificationDictionary();
                    String notificationKey = FirebaseUtils.returnKeyForNewNotification();

                    // Post each notification
                    childUpdates.put("/notifications/" + user.object_id + "/" + notificationKey + "/", notificationMapRef);
                }

                // An empty recipient list builds an empty map, and no write is issued.
                if (childUpdates.size() > 0) {
                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
                }
            }
        }).start();
    }

    /**
     * With this we send a notification to user about that he has been followed.
     */
    public static void sendFollowNotification(final User userToReceive, final User userWhoSent) {
        // Self-follows are skipped. The record key "<senderId>_follow" means repeated follows
        // overwrite a single entry, which removeFollowNotificationFromTable can later delete. The
        // queue task uses push(), so every call queues a new push task even when the record is
        // only overwritten.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!userToReceive.object_id.equals(userWhoSent.object_id)) {
                    DatabaseReference notificationsTable = FirebaseDatabase.getInstance().getReference();

                    // Create be_action_queue node
                    notificationsTable.child("be_action_queue/tasks")
                            .push().setValue(getNotificationHashMap("follow", userToReceive, userWhoSent, null, null));

                    // Create a notification
                    Notification notification = new Notification(null, null, "follow", userWhoSent, 0L, null);

                    Map<String, Object> notificationMapRef = notification.toNotificationDictionary();

                    notificationsTable.child("notifications").child(userToReceive.object_id)
                            .child(userWhoSent.object_id + "_follow")
                            .setValue(notificationMapRef);
                }
            }
        }).start();
    }

    /**
     * check if notification is one of the table notifications
     */
    public static boolean isNotiInTable(String type) {
        // True only for "like", "comment", "respond", "follow" and "message". Null, empty and
        // every other type, such as "invite", "joined_album" or "best_post", give false.
        if (!TextUtils.isEmpty(type) &&
                (type.equals("like") || type.equals("comment") || type.equals("respond") || type.equals("follow") || type.equals("message"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * remove the follow notification that whoSent's follow stored under the receiver.
     */
    public static void removeFollowNotificationFromTable(User whoSent, User receiver) {
        // Rebuilds the exact key written by sendFollowNotification; the two must change together
        // or unfollows will leave stale entries.
        FirebaseDatabase.getInstance().getReference()
                .child("notifications")
                .child(receiver.object_id)
                .child(whoSent.object_id + "_follow")
                .removeValue();
    }

    /**
     * With this we send a notification to users about someone joining an album.
     */
    public static void sendCompletedNotifications(final ArrayList<String> usersToReceive, final User userWhoSent, final Posts post) {
        // Writes a "joined_album" notification per recipient id. The stored record names
        // userWhoSent as its sender, but the queue task names the signed-in user; checkInvites
        // passes the same user for both.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseReference notificationsTable = FirebaseDatabase.getInstance().getReference();

                Map<String, Object> childUpdates = new HashMap<>();

                for (int i = 0; i < usersToReceive.size(); i++) {
                    String object_id = usersToReceive.get(i);
                    User userToReceive = new User();
                    userToReceive.object_id = object_id;

                    // Create a notification
                    Notification notification = new Notification(post.album, post, "joined_album",
                            userWhoSent, 0L, null);

                    Map<String, Object> notificationMapRef = notification.toNotificationDictionary();

                    // Create be_action_queue node
                    String beActionQueueKey = FirebaseUtils.returnKeyForNewQueue();
                    Map<String, Object> beActionQueueMapRef =
                            getNotificationHashMap("joined_album", userToReceive, ZenrilixApplication.currentUser.getCurrentUser(), post, null);
                    childUpdates.put("/be_action_queue/tasks/" + beActionQueueKey + "/", beActionQueueMapRef);

                    String notificationKey = FirebaseUtils.returnKeyForNewNotification();

                    // Post each notification
                    childUpdates.put("/notifications/" + object_id + "/" + notificationKey + "/", notificationMapRef);

                    // This runs on every pass with the map built so far, so the final pass writes
                    // every recipient's entries. An empty list issues no write.
                    notificationsTable.updateChildren(childUpdates);
                }
            }
        }).start();
    }

    /**
     * With this we send a notification to user about his album being accepted by others.
     */
    private static void sendCreatorNotification(final User userToReceive, final User userWhoSent, final Posts post) {
        // There is no self-check here, because the only caller already excludes the current user.
        // push() gives each join a new key, so repeated joins add separate records instead of
        // overwriting one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseReference notificationsTable = FirebaseDatabase.getInstance().getReference();

                // Create be_action_queue node
                notificationsTable.child("be_action_queue/tasks")
                        .push().setValue(getNotificationHashMap("joined_creator", userToReceive, userWhoSent, post, null));

                // Create a notification
                Notification notification = new Notification(post.album, post, "joined_creator", userWhoSent, 0L, null);

                Map<String, Object> notificationMapRef = notification.toNotificationDictionary();

                notificationsTable.child("notifications").child(userToReceive.object_id).push().setValue(notificationMapRef);
            }
        }).start();
    }

    /**
     * With this we send a notification to user about a comment on his post.
     */
    public static void sendCommentNotification(final User userToReceive, final User userWhoSent, final Posts post, final Comment comment) {
        // Sends only when the commenter is not the post owner and both the post and the comment
        // have ids. The record key "<postId>_<commentId>_comment" is what
        // removeCommentFromNotification rebuilds from comment.post_id, so that field must equal
        // post.object_id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!userToReceive.object_id.equals(userWhoSent.object_id) && post != null
                        && !TextUtils.isEmpty(post.object_id) && comment != null && !TextUtils.isEmpty(comment.object_id)) {
                    DatabaseReference notificationsTable = FirebaseDatabase.getInstance().getReference();

                    // Create a notification
                    Notification notification = new Notification(post, "comment", userWhoSent, comment, 0L, null);

                    // The album is attached only when present, so a comment on a post without an
                    // album still produces a record.
                    if (post.album != null) {
                        notification.album = post.album;
                    }

                    Map<String, Object> notificationMapRef = notification.toNotificationDictionary();

                    // Create a notification
                    notificationsTable.child("notifications").child(userToReceive.object_id)
                            .child(post.object_id + "_" + comment.object_id + "_comment")
                            .setValue(notificationMapRef);

                    // Create be_action_queue node
                    notificationsTable.child("be_action_queue/tasks")
                            .push().setValue(getNotificationHashMap("comment", userToReceive, userWhoSent, post, comment));
                }
            }
        }).start();
    }

    /**
     * With this we send a notification to user about a LIKE appears on his post.
     *
     * @param userToReceive who to send to
     * @param userWhoSent   who is sending
     */
    public static void sendLikeNotification(final User userToReceive, final User userWhoSent, final Posts likedPost) {
        // The record key "<senderId>_<postId>_like" makes a repeated like overwrite one entry,
        // which removeLikeNotificationFromTable deletes on unlike. The push task is queued only
        // for the first like on that post id in this process, so unliking and liking again
        // rewrites the record but queues no new push.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!userToReceive.object_id.equals(userWhoSent.object_id) && likedPost != null
                        && !TextUtils.isEmpty(likedPost.object_id)) {
                    DatabaseReference notificationsTable = FirebaseDatabase.getInstance().getReference();

                    // Create a notification
                    Notification notification = new Notification(likedPost.album, likedPost, "like", userWhoSent, 0L, null);

                    Map<String, Object> notificationMapRef = notification.toNotificationDictionary();

                    notificationsTable.child("notifications").child(userToReceive.object_id)
                            .child(userWhoSent.object_id + "_" + likedPost.object_id + "_like")
                            .setValue(notificationMapRef);

                    boolean firstLike;
                    // The contains check and the add happen under one lock, so two threads liking
                    // the same post cannot both treat it as the first. ArrayList.add always
                    // returns true, so firstLike equals "not yet listed".
                    synchronized (likeNotifications) {
                        firstLike = !likeNotifications.contains(likedPost.object_id)
                                && likeNotifications.add(likedPost.object_id);
                    }
                    if (firstLike) {

                        // Create be_action_queue node for like
                        notificationsTable.child("be_action_queue/tasks")
                                .push().setValue(getNotificationHashMap("like", userToReceive, userWhoSent, likedPost, null));
                    }
                }
            }
        }).start();
    }

    /**
     * remove comment from table using comment object id..
     */
    public static void removeCommentFromNotification(Comment comment, String receivedUserId) {
        // receivedUserId must be the post owner under whom sendCommentNotification stored the
        // record, and comment.post_id must match the post id used in that key.
        FirebaseDatabase.getInstance().getReference()
                .child("notifications")
                .child(receivedUserId)
                .child(comment.post_id + "_" + comment.object_id + "_comment")
                .removeValue();
    }

    /**
     * The sender is a fixed app account built in place, not the signed-in user. The picture is set
     * only when non-empty. With no post or comment, the data payload carries only type, sender and
     * the fixed style fields.
     */
    public static void sendMessageNotification(final User receivedUser, final String message, final String pic) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final User zenrilix = new User("gpKCbZcDsg", "Zenrilix", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/profile_pics%2FgpKCbZcDsg.png?alt=media&token=YOUR_STORAGE_TOKEN");
                // Create a message notification
                Notification notification = new Notification();

                if (!TextUtils.isEmpty(pic)) {
                    notification.pic = pic;
                }

                notification.message = message;
                notification.who_sent = zenrilix;
                notification.type = "message";

                DatabaseReference notificationsTable = FirebaseDatabase.getInstance().getReference();

                Map<String, Object> notificationMapRef = notification.toNotificationDictionary();

                notificationsTable.child("notifications").child(receivedUser.object_id).push().setValue(notificationMapRef);

                // Create be_action_queue node
                notificationsTable.child("be_action_queue/tasks").push().setValue(getNotificationHashMap("message", receivedUser, zenrilix, null, null));
            }
        }).start();
    }

    /**
     * Sends nothing unless the post has an id. Like sendMessageNotification, it names the fixed
     * app account as sender, and push() gives every call a new record.
     */
    public static void sendBestPostNotification(final User receivedUser, final Posts bestPost) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final User zenrilix = new User("gpKCbZcDsg", "Zenrilix", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/profile_pics%2FgpKCbZcDsg.png?alt=media&token=YOUR_STORAGE_TOKEN");
                if (bestPost != null && !TextUtils.isEmpty(bestPost.object_id)) {
                    DatabaseReference notificationsTable = FirebaseDatabase.getInstance().getReference();

                    Notification notification = new Notification(bestPost.album, bestPost, "best_post", zenrilix, 0L, null);
                    Map<String, Object> notificationMapRef = notification.toNotificationDictionary();

                    notificationsTable.child("notifications").child(receivedUser.object_id).push().setValue(notificationMapRef);

                    // Create be_action_queue node for best post
                    notificationsTable.child("be_action_queue/tasks")
                            .push().setValue(getNotificationHashMap("best_post", receivedUser, zenrilix, bestPost, null));
                }
            }
        }).start();
    }

    /**
     * Removes the LIKE notification that a user's like created on a post.
     *
     * @param userWhoSent who liked the post
     * @param likedPost   the liked post
     */
    public static void removeLikeNotificationFromTable(User userWhoSent, Posts likedPost) {

        // The receiver is taken from likedPost.user. That must be set and must be the same user
        // passed as userToReceive in sendLikeNotification, or the path will not match and nothing
        // is removed.
        FirebaseDatabase.getInstance().getReference()
                .child("notifications")
                .child(likedPost.user.object_id)
                .child(userWhoSent.object_id + "_" + likedPost.object_id + "_like")
                .removeValue();
    }

    /**
     * The queue task holds the recipient id, a "notification" node with the display text, a "data"
     * node with the payload, and the constant type "notification".
     */
    private static Map<String, Object> getNotificationHashMap(String type, User userToReceive, User userWhoSent,
                                                              Posts post, Comment comment) {
        Map<String, Object> hashMap = new HashMap<>();

        hashMap.put("user_id", userToReceive.object_id);
        hashMap.put("notification", getNotificationNode(type, userWhoSent));
        hashMap.put("data", getDataNode(type, userWhoSent, post, comment));
        hashMap.put("type", "notification");

        return hashMap;
    }

    /**
     * Album, post and the post's user are included only when NullUtils accepts the post and its
     * album; the user also needs NullUtils.checkIfUserAlright. A comment is added whenever it is
     * non-null. The style, sound and vibrate fields are always set.
     */
    private static Map<String, Object> getDataNode(String type, User userWhoSent, Posts posts, Comment comment) {
        Map<String, Object> data = new HashMap<>();

        data.put("type", type);
        data.put("who_sent", userWhoSent.whoSent());

        if (NullUtils.checkPosts(posts) && NullUtils.checkAlbumInPost(posts)) {
            data.put("album", posts.album.AlbumDictionaryToMap());
            data.put("post", posts.postForNotifications());

            if (NullUtils.checkPosts(posts) && NullUtils.checkIfUserAlright(posts.user)) {
                data.put("user", posts.user.postsUserToMap());
            }
        }

        if (comment != null) {
            data.put("comment", comment.toNotificationMap());
        }

        data.put("style", "inbox");
        data.put("sound", "default");
        data.put("vibrate", true);

        return data;
    }

    /**
     * Picks the title and body strings for the type, formatting the sender's name into some
     * bodies. Unknown types, such as "respond", leave both empty and return an empty map. Because
     * the text is resolved here, it follows the sender device's language, not the recipient's.
     */
    private static Map<String, Object> getNotificationNode(String type, User userWhoSent) {
        Map<String, Object> notificationMapRef;

        String body = "";
        String title = "";

        // This needs ZenrilixApplication.currentUser to be set, since every string resource below
        // is resolved through it.
        Context applicationContext = ZenrilixApplication.currentUser.getApplicationContext();

        if (type.equals("like")) {
            title = applicationContext.getResources().getString(R.string.like_title);
            body = applicationContext.getResources().getString(R.string.like_body, userWhoSent.user_name);
        } else if (type.equals("follow")) {
            title = applicationContext.getResources().getString(R.string.follower_title);
            body = applicationContext.getResources().getString(R.string.follower_body);
        } else if (type.equals("joined_creator")) {
            title = applicationContext.getResources().getString(R.string.joined_title);
            body = applicationContext.getResources().getString(R.string.joined_body, userWhoSent.user_name);
        } else if (type.equals("joined_album")) {
            title = applicationContext.getResources().getString(R.string.completed_title);
            body = applicationContext.getResources().getString(R.string.completed_body, userWhoSent.user_name);
        } else if (type.equals("invite")) {
            title = applicationContext.getResources().getString(R.string.challenged_title);
            body = applicationContext.getResources().getString(R.string.challenged_body, userWhoSent.user_name);
        } else if (type.equals("comment")) {
            title = applicationContext.getResources().getString(R.string.comment_title);
            body = applicationContext.getResources().getString(R.string.comment_body, userWhoSent.user_name);
        } else if (type.equals("best_post")) {
            title = applicationContext.getResources().getString(R.string.best_title);
            body = applicationContext.getResources().getString(R.string.best_body);
        } else if (type.equals("message")) {
            title = applicationContext.getResources().getString(R.string.message_title);
            body = applicationContext.getResources().getString(R.string.message_body);
            // For messages the title is replaced by the body, so both lines show the same text;
            // "story" below does the same.
            title = body;
        } else if (type.equals("story")) {
            title = applicationContext.getResources().getString(R.string.story_title);
            body = applicationContext.getResources().getString(R.string.story_body, userWhoSent.user_name);
            title = body;
        }

        notificationMapRef = new HashMap<>();

        // All three keys are added only when both strings are non-empty, so the node holds either
        // everything or nothing.
        if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(title)) {
            notificationMapRef.put("body", body);
            notificationMapRef.put("title", title);
            notificationMapRef.put("tag", type);
        }

        return notificationMapRef;
    }
}
