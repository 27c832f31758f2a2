/*
 * Gathers static helpers that read and write the app's Firebase Realtime Database, Storage and
 * Auth state, and that create, receive and dispatch share and deep links. Nearly every method
 * builds a root DatabaseReference, touches one or more paths (users, posts, albums, comments,
 * followers, timelines, uploads_queue and others) and answers later on the listener it was given,
 * because the Firebase calls complete asynchronously. Many writes also store a task under
 * be_action_queue/tasks, built from a Queue object. Shared state sits in
 * ZenrilixApplication.currentUser, whose uid and loaded User most methods read, so they expect a
 * signed-in, loaded user. Several flows chain calls, for example getAlbumInfoString over
 * getAlbumInfo over updateUsernameAndProfile.
 */
package zenrilix.app.com.zenrilix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.analytics.ZenrilixAnalytics;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.AlbumUpdate;
import zenrilix.app.com.zenrilix.entities.AppVersion;
import zenrilix.app.com.zenrilix.entities.Comment;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.Notification;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.Queue;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.entities.UserToInvite;
import zenrilix.app.com.zenrilix.fireBase.NotificationUtils;
import zenrilix.app.com.zenrilix.listeneres.AddFacebookAccountToZenrilixCallback;
import zenrilix.app.com.zenrilix.listeneres.AppVersionListener;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.CommentsListener;
import zenrilix.app.com.zenrilix.listeneres.CommonListener;
import zenrilix.app.com.zenrilix.listeneres.CounterListener;
import zenrilix.app.com.zenrilix.listeneres.DailyAlbumListener;
import zenrilix.app.com.zenrilix.listeneres.ExploreDatesListener;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumInfoStringAndProfile;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumListener;
import zenrilix.app.com.zenrilix.listeneres.GetAmountOfPeopleJoinedListener;
import zenrilix.app.com.zenrilix.listeneres.GetFollowersListener;
import zenrilix.app.com.zenrilix.listeneres.GetPostCallListener;
import zenrilix.app.com.zenrilix.listeneres.GetPostsListener;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.listeneres.GreetingsListener;
import zenrilix.app.com.zenrilix.listeneres.LiveAlbumsListener;
import zenrilix.app.com.zenrilix.listeneres.LongListener;
import zenrilix.app.com.zenrilix.listeneres.NotificationsListener;
import zenrilix.app.com.zenrilix.listeneres.OnPostSaveListener;
import zenrilix.app.com.zenrilix.listeneres.OnUserUpdateListener;
import zenrilix.app.com.zenrilix.listeneres.UserListener;
import zenrilix.app.com.zenrilix.login.MutualFriendsCallback;

/**
 * Static helpers around Firebase Auth, Realtime Database, Storage and links. Most methods answer
 * asynchronously through the listener passed in, and many of them rely on
 * ZenrilixApplication.currentUser being loaded.
 */
public class FirebaseUtils {


    /**
     * Provider ids compared with UserInfo.getProviderId(): facebook.com is checked in
     * isUserConnectedToFacebookWithFirebase and password in isUserConnectedWithPassword, matching
     * the ids Firebase Auth reports for linked Facebook and email-password sign-ins.
     */
    private static String FB_PROVIDER = "facebook.com";
    private static String PASSWORD_PROVIDER = "password";


    /**
     * Returns true only when Firebase Auth has a user with a non-empty uid and the app-side user
     * is either already in memory or can be restored through ZenrilixUtils.loadUser. Because of
     * the || short-circuit, loadUser runs only when getCurrentUser() is null. It differs from
     * checkIfuserLogged only by the extra non-empty uid test.
     */
    public static boolean isLogged() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null &&
                !TextUtils.isEmpty(FirebaseAuth.getInstance().getUid())) {
            if (ZenrilixApplication.currentUser.getCurrentUser() != null ||
                    ZenrilixUtils.loadUser(ZenrilixApplication.currentUser.getApplicationContext()))
                return true;
        }
        return false;
    }


    /**
     * Reads the whole be_action_queue/tasks node once and gathers the keys of tasks whose stored
     * map carries an _error_details entry. A cancelled read does nothing.
     */
    public static void cleanBeActionQueue() {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        final ArrayList<String> toExclude = new ArrayList<>();
        firebaseDatabase.child("be_action_queue/tasks").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    Map<String, Object> mapBeacause = (Map<String, Object>) data.getValue();
                    // A task counts as failed only when the _error_details key is present with a
                    // non-null value.
                    if (mapBeacause.get("_error_details") != null) {
                        toExclude.add(data.getKey());
                    }
                }

                for (int i = 0; i < toExclude.size(); i++) {
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Maps a Firebase Auth error code to a user-facing string from resources. Empty input or any
     * code not listed yields defaultError. For example, "ERROR_USER_NOT_FOUND" formats
     * R.string.user_not_found with callerString as its argument, while
     * "ERROR_EMAIL_ALREADY_IN_USE" and "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL" both give
     * R.string.email_exists.
     */
    public static String returnRightErrorMessage(String errorMessage, String callerString, Resources resources, String defaultError) {

        if (TextUtils.isEmpty(errorMessage))
            return defaultError;

        if (errorMessage.equals("ERROR_USER_NOT_FOUND"))
            return resources.getString(R.string.user_not_found, callerString);
        else if (errorMessage.equals("ERROR_WRONG_PASSWORD"))
            return resources.getString(R.string.wrong_password);
        else if (errorMessage.equals("ERROR_EMAIL_ALREADY_IN_USE"))
            return resources.getString(R.string.email_exists);
        else if (errorMessage.equals("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL"))
            return resources.getString(R.string.email_exists);
        else if (errorMessage.equals("ERROR_WEAK_PASSWORD"))
            return resources.getString(R.string.password_short);

        return defaultError;
    }


    /**
     * Overwrites comments/<post_id>/comments/<object_id> with comment.toMap(). setValue replaces
     * the whole node, so any field that toMap() does not produce is removed from the comment.
     * Unlike addNewComment it neither stamps created_at nor touches num_of_comments, so it only
     * suits a comment that already exists.
     */
    public static void editComment(Comment comment) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("comments").child(comment.post_id).child("comments").child(comment.object_id).setValue(comment.toMap());

    }


    /**
     * Reads user_counters/<user_id> once and reports followers, following and my_albums, each
     * defaulting to 0 when absent. A missing node, an empty map or a failed cast all end in
     * done(0, 0, 0). A counter stored as a non-integer does not unbox to long and lands in the
     * catch. A cancelled read calls nothing back, so a caller waiting for counters gets no answer
     * in that case.
     */
    public static void getUserCounters(String user_id, final CounterListener callback) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();

        firebaseDatabase.child("user_counters").child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getChildrenCount() > 0 rules out a leaf value, which could not be cast to a map
                // below.
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                    try {
                        // The Realtime Database returns object nodes as maps and whole numbers as
                        // Long, which is what the HashMap and (long) casts rely on.
                        HashMap<String, Object> hashMap = (HashMap<String, Object>) dataSnapshot.getValue();

                        if (callback != null && hashMap != null && hashMap.size() > 0) {

                            long followers = 0;
                            long following = 0;
                            long my_albums = 0;

                            // Each counter is read separately, so a node holding only followers
                            // still reports following and my_albums as 0.
                            if (hashMap.get("followers") != null)
                                followers = (long) hashMap.get("followers");

                            if (hashMap.get("following") != null)
                                following = (long) hashMap.get("following");

                            if (hashMap.get("my_albums") != null)
                                my_albums = (long) hashMap.get("my_albums");

                            callback.done(followers, following, my_albums);
                        } else {
                            if (callback != null)
                                callback.done(0, 0, 0);
                        }
                    } catch (Exception e) {
                        if (callback != null)
                            callback.done(0, 0, 0);
                    }
                } else {
                    if (callback != null)
                        callback.done(0, 0, 0);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Deletes one comment. object_id is the post id and comment.object_id is the comment's own
     * key. Only after the delete succeeds does it remove the comment notification, lower the
     * post's num_of_comments through setCommentsTransaction and queue a delete_respond task. If
     * the delete fails nothing else happens and no caller is told.
     */
    public static void removeNewComment(final String object_id, final Comment comment, final String userCommentId) {
        final DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("comments").child(object_id).child("comments").child(comment.object_id).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Gating on success keeps the counter and the notification in step with the
                // comment that is actually stored.
                if (task.isSuccessful()) {
                    NotificationUtils.removeCommentFromNotification(comment, userCommentId);
                    setCommentsTransaction(comment, object_id, false);
                    Queue beAction = new Queue(object_id, comment.object_id, "delete_respond");
                    firebaseDatabase.child("be_action_queue/tasks").push().setValue(beAction);
                }
            }
        });
    }


    /**
     * Uses addValueEventListener, so callback fires once now and again on every later change of
     * num_of_comments, for as long as the listener stays registered. An absent value and a
     * cancelled listen both report 0. The (long) cast expects an integer to be stored.
     */
    public static void getCommentsCounter(String object_id, final LongListener callback) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("comments").child(object_id).child("num_of_comments").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && callback != null)
                    callback.done((long) dataSnapshot.getValue());
                else if (callback != null)
                    callback.done(0);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null)
                    callback.done(0);
            }
        });
    }


    /**
     * Writes the comment with a server-side created_at. On success it sends the comment
     * notification, raises num_of_comments, calls callback.done() and pushes a respond task built
     * from the post, the current user and the comment key. On failure callback.failed(comment)
     * receives the same comment back, so the caller can show or retry it.
     */
    public static void addNewComment(final Posts posts, final Comment comment, final CommentsListener callback) {

        Runnable run = new Runnable() {
            @Override
            public void run() {
                final DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
                Map<String, Object> comments = comment.toMap();
                // ServerValue.TIMESTAMP is a marker that the server replaces with its own clock in
                // milliseconds, so created_at does not depend on the device clock.
                comments.put("created_at", ServerValue.TIMESTAMP);
                firebaseDatabase.child("comments").child(posts.object_id).child("comments").child(comment.object_id)
                        .setValue(comments)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    NotificationUtils.sendCommentNotification(posts.user, ZenrilixApplication.currentUser.getCurrentUser(), posts, comment);
                                    setCommentsTransaction(comment, posts.object_id, true);
                                    if (callback != null)
                                        callback.done();
                                    // The task is built after callback.done() and stored as its
                                    // respond map under a fresh push() key. A failure of this
                                    // write is not reported to the caller.
                                    Queue beAction = new Queue(posts, ZenrilixApplication.currentUser.getCurrentUser(), comment.object_id);
                                    firebaseDatabase.child("be_action_queue/tasks").push().setValue(beAction.toRespondMap());

                                } else if (callback != null)
                                    callback.failed(comment);
                            }
                        });
            }
        };

        // The runnable only starts the Firebase write. The completion listener is attached without
        // an executor, so Firebase delivers it on the main thread.
        Thread thread = new Thread(run);
        thread.start();


    }


    /**
     * Takes the 40 albums with the highest updated_at values and keeps those that pass
     * NullUtils.checkAlbum. They arrive in ascending updated_at order, because getChildren()
     * follows the query order. When the albums node has no data, callback is never called. When
     * every album is filtered out, callback gets an empty list. A cancel is silent.
     */
    public static void getLiveAlbums(final LiveAlbumsListener callback) {


        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("albums").orderByChild("updated_at")
                .limitToLast(40).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    ArrayList<Album> albums = new ArrayList<Album>();
                    for (DataSnapshot newSnapshot : dataSnapshot.getChildren()) {
                        Album album = newSnapshot.getValue(Album.class);
                        if (NullUtils.checkAlbum(album))
                            albums.add(album);
                    }

                    if (callback != null)
                        callback.done(albums);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Answers with new FeedItem(album) in every branch. For an album that passes
     * NullUtils.checkAlbum, this answer comes only after a one-time read of up to three
     * posts_for_albums entries has completed or been cancelled, so it is asynchronous. An album
     * that fails the check is answered at once, without any read.
     */
    public static void setAlbumPicAndSendBack(final DailyAlbumListener callback, final Album album) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        // limitToFirst(3) without an orderBy takes the first three children in key order.
        if (NullUtils.checkAlbum(album))
            firebaseDatabase.child("posts_for_albums").child(album.object_id).limitToFirst(3).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    ArrayList<FeedItem> feedItems = ZenrilixUtils.createFeedFromResults(dataSnapshot, false);

                    if (feedItems != null && feedItems.size() > 0) {
                        FeedItem feedItem = new FeedItem(album);
                        if (callback != null)
                            callback.done(feedItem);
                    } else {
                        FeedItem feedItem = new FeedItem(album);
                        if (callback != null)
                            callback.done(feedItem);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    FeedItem feedItem = new FeedItem(album);
                    if (callback != null)
                        callback.done(feedItem);
                }
            });
        else {
            FeedItem feedItem = new FeedItem(album);
            if (callback != null)
                callback.done(feedItem);
        }

    }


    /**
     * Changes comments/<object_id>/num_of_comments atomically: add chooses +1 and otherwise the
     * counter goes down by 1. Firebase may run doTransaction several times, first against a local
     * cache that can be null, and runs it again when the server value differs. The new value must
     * therefore be derived only from mutableData. The completion result is not used.
     */
    public static void setCommentsTransaction(Comment comment, String object_id, final boolean add) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("comments").child(object_id).child("num_of_comments").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // An absent counter becomes 1 on add. On a decrement it is left absent rather than
                // being set to 0 or a negative number.
                if (mutableData.getValue() == null) {
                    if (add)
                        mutableData.setValue(1);

                } else {

                    // The stored counter is expected to be a whole number, which comes back as
                    // Long and unboxes here.
                    long counter = (long) mutableData.getValue();

                    if (add) {
                        counter += 1;
                    } else {
                        // Decrements stop at 0: 3 becomes 2, while 0 stays 0.
                        if (counter > 0)
                            counter -= 1;
                    }

                    mutableData.setValue(counter);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });
    }


    /**
     * Builds the one-entry map {name: ServerValue.TIMESTAMP}. Writing it lets the server fill its
     * current time under that key.
     */
    public static HashMap<String, Object> getCreatedAtDate(String name) {
        HashMap<String, Object> postValue = new HashMap<String, Object>();
        postValue.put(name, ServerValue.TIMESTAMP);
        return postValue;
    }


    /**
     * Writes like_message and updated_at for the current uid in one updateChildren call, which
     * applies both paths atomically. Only on success is the in-memory user changed and saved again
     * through ZenrilixUtils.setActiveUser. The listener is called in both cases and cannot tell
     * them apart.
     */
    public static void saveLikeMsg(final String likeMessage, final CommonListener listener) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/users/" + ZenrilixApplication.currentUser.getUid() + "/" + "updated_at", ServerValue.TIMESTAMP);
        childUpdates.put("/users/" + ZenrilixApplication.currentUser.getUid() + "/" + "like_message", likeMessage);
        firebaseDatabase.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // The local copy is changed only after the server accepted the write, so a
                    // failed save leaves the old message on screen.
                    ZenrilixApplication.currentUser.getCurrentUser().like_message = likeMessage;
                    ZenrilixUtils.setActiveUser(ZenrilixApplication.currentUser.getCurrentUser());
                }
                if (listener != null)
                    listener.done();
            }
        });
    }


    /**
     * Reads users/<objcetId> once on a new thread and reports user_name, profile_pic and
     * like_message, with the last two turned into "" when empty. Nothing is reported when the node
     * is missing, when it fails NullUtils.checkIfUserAlright, or when the read is cancelled.
     * Callers that chain on it, such as getAlbumInfo, then get no answer either. listener must be
     * non-null whenever a user is found.
     */
    public static void updateUsernameAndProfile(final String objcetId, final OnUserUpdateListener listener) {


        Runnable run = new Runnable() {
            @Override
            public void run() {

                DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
                firebaseDatabase.child("users").child(objcetId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {

                            User newUser = dataSnapshot.getValue(User.class);
                            // user_name is passed through as stored. Only profile_pic and
                            // like_message get the empty-string default.
                            if (NullUtils.checkIfUserAlright(newUser)) {
                                String userName = newUser.user_name;
                                String profilePic = "";
                                String likeMessage = "";
                                if (!TextUtils.isEmpty(newUser.profile_pic))
                                    profilePic = newUser.profile_pic;

                                if (!TextUtils.isEmpty(newUser.like_message))
                                    likeMessage = newUser.like_message;

                                listener.done(userName, profilePic, likeMessage);
                            }

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        };

        Thread thread = new Thread(run);
        thread.start();

    }


    /**
     * setValue with the User object replaces the whole users/<object_id> node with the object's
     * serialized fields. Any value kept only in the database under that node is removed.
     */
    public static void updateUser(User user) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("users").child(user.object_id).setValue(user);
    }


    /**
     * Resolves the storage bucket from Constants.getBucketName() and points at profile_pics/,
     * where uploadPicToServer stores each picture as <object_id>.jpg.
     */
    public static StorageReference returnRefToProfilePics() {
        return FirebaseStorage.getInstance().getReferenceFromUrl(Constants.getBucketName()).child("profile_pics/");
    }


    /**
     * Points at posts_pics/, the folder deletePic removes files from. It also sets the upload
     * retry window to 5000 ms on the shared FirebaseStorage instance, which affects later uploads
     * made through that instance, not only uploads made through this reference.
     */
    public static StorageReference returnRefToPictures() {
        FirebaseStorage.getInstance().setMaxUploadRetryTimeMillis(5000);
        return FirebaseStorage.getInstance().getReferenceFromUrl(Constants.getBucketName()).child("posts_pics/");
    }


    /**
     * Same as returnRefToPictures, but for the cover_pics/ folder, and with the same 5000 ms retry
     * setting.
     */
    public static StorageReference returnRefToCoverPhotos() {
        FirebaseStorage.getInstance().setMaxUploadRetryTimeMillis(5000);
        return FirebaseStorage.getInstance().getReferenceFromUrl(Constants.getBucketName()).child("cover_pics/");
    }


    /**
     * Copies name and picture into a Followers record, passing 0 as the third constructor
     * argument. A null user_name or profile_pic becomes "" in the record.
     */
    public static Followers createFollowerEntity(User person) {
        String uName = person.user_name != null ? person.user_name : "";
        String prifile_pic = person.profile_pic != null ? person.profile_pic : "";
        Followers followers = new Followers(uName, prifile_pic, 0);
        // object_id is copied only when it is non-empty. Otherwise the record keeps whatever the
        // Followers constructor set.
        if (!TextUtils.isEmpty(person.object_id))
            followers.object_id = person.object_id;
        return followers;
    }


    /**
     * Refreshes ZenrilixApplication.currentUser from users/<object_id>, but only when the stored
     * record deserializes with a non-null object_id. Otherwise, and on cancel, the in-memory user
     * stays as it was. The id passed in is not compared with the signed-in uid.
     */
    public static void updateUserInfo(String object_id) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("users").child(object_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    User user = dataSnapshot.getValue(User.class);
                    if (user != null && user.object_id != null) {
                        ZenrilixApplication.currentUser.setCurrentUser(user);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Reads following/<me>/<userObject> once. The answer is true only when that node has at least
     * one child, so a leaf value such as true would count as not following. A cancelled read
     * reports false.
     */
    public static void isFollow(String me, String userObject, final BooleanListener listener) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("following").child(me).child(userObject).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // addFollower stores a map built by Followers.toMap() here, which is what the
                // child count test expects.
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() != 0) {
                    if (listener != null)
                        listener.done(true);
                } else {
                    if (listener != null)
                        listener.done(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listener != null)
                    listener.done(false);
            }
        });
    }


    /**
     * Calls addFollower only when the current user's following entry for whoToFollow is missing or
     * has no children. This avoids a second follow notification and a second add_new_follower task
     * for someone already followed. A cancelled read also goes on to addFollower.
     */
    public static void checkIfFollowBeforeFollowing(final User whoToFollow) {
        final DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("following").child(ZenrilixApplication.currentUser.getUid()).child(whoToFollow.object_id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The same child-count test as isFollow, so both methods agree on what
                        // counts as following.
                        if (dataSnapshot.getValue() == null || dataSnapshot.getChildrenCount() == 0) {
                            addFollower(whoToFollow);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        addFollower(whoToFollow);
                    }
                });
    }


    /**
     * Runs addFollower for every entry on a new thread, turning each Followers record into a User
     * through setUserFromFollower. No existing-follow check is made here, unlike in
     * checkIfFollowBeforeFollowing.
     */
    public static void followListOfUsers(final ArrayList<Followers> followers) {

        Runnable run = new Runnable() {


            @Override
            public void run() {
                for (int i = 0; i < followers.size(); i++) {
                    User userToFollow = new User();
                    // A fresh User per entry, because addFollower keeps its argument for the
                    // asynchronous success callback.
                    userToFollow.setUserFromFollower(followers.get(i));
                    addFollower(userToFollow);
                }
            }
        };

        Thread thread = new Thread(run);
        thread.start();

    }


    /**
     * Stores both sides of a follow. Only after success does it send the notification, raise the
     * analytics follow count and queue an add_new_follower task. userToFollow.object_id must be
     * non-null, since equals is called on it.
     */
    public static void addFollower(final User userToFollow) {
        // Following oneself is skipped by comparing the target's id with the current uid. In that
        // case nothing is written or sent.
        if (!userToFollow.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
            final DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            final User user = ZenrilixApplication.currentUser.getCurrentUser();
            Followers you = createFollowerEntity(user);
            Followers meFollower = createFollowerEntity(userToFollow);

            // One updateChildren call writes followers/<target>/<me> (the current user's record)
            // and following/<me>/<target> (the target's record) atomically, so the two lists never
            // disagree.
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("/followers/" + userToFollow.object_id + "/" + user.object_id, you.toMap());
            childUpdates.put("/following/" + user.object_id + "/" + userToFollow.object_id, meFollower.toMap());
            firebaseDatabase.updateChildren(childUpdates).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    NotificationUtils.sendFollowNotification(userToFollow, user);
                    ZenrilixApplication.analytics.incUserValue("people followed", 1);
                    Queue beAction = new Queue(user.object_id, userToFollow.object_id, "add_new_follower");
                    firebaseDatabase.child("be_action_queue/tasks").push().setValue(beAction);
                }
            });
        }
    }


    /**
     * Creates a short link through the Branch library, titled with the current user's name, and
     * sets the desktop, Android, iOS, fallback and universal_link parameters to link. The deepview
     * and always_deeplink flags are set to "false". callback hears only about success: when a
     * BranchError comes back, nothing is called.
     */
    public static void getShortDynamicLink(String link, String description, String thumbnail, final GetStringListener callback) {

        BranchUniversalObject branchUniversalObject = new BranchUniversalObject();
        branchUniversalObject.setTitle("Invite from " + ZenrilixApplication.currentUser.getCurrentUser().user_name);
        branchUniversalObject.setContentDescription(description);

        LinkProperties linkProperties = new LinkProperties();
        // Each addControlParameter returns the same LinkProperties, which lets the calls chain.
        linkProperties.addControlParameter("$desktop_url", link)
                .addControlParameter("$ios_deepview", "false")
                .addControlParameter("$android_deepview", "false")
                .addControlParameter("$desktop_deepview", "false")
                .addControlParameter("$android_passive_deepview", "false")
                .addControlParameter("$ios_passive_deepview", "false")
                .addControlParameter("$always_deeplink", "false")
                .addControlParameter("$fallback_url", link)
                .addControlParameter("$android_url", link)
                .addControlParameter("$ios_url", link).addControlParameter("universal_link", link);

        branchUniversalObject.generateShortUrl(ZenrilixApplication.currentUser.getApplicationContext(), linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                // On success the generated short URL is passed on exactly as Branch returned it.
                if (callback != null && error == null) {
                    callback.done(url);
                }
            }
        });
    }


    /**
     * Asks Firebase Dynamic Links for a short link that wraps link, with default Android
     * parameters and iOS parameters. When callback is set it always gets a usable string, because
     * on failure it receives the original long link.
     */
    public static void getShortDynamicLinkFirebase(final String link, final GetStringListener callback) {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDynamicLinkDomain("YOUR_DYNAMIC_LINK_DOMAIN.app.goo.gl")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .build())

                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.picokapp.picokalbums")
                                .build())

                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {

                        // getResult() is read only inside the success branch, where the task has a
                        // value.
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();

                            if (callback != null)
                                callback.done(shortLink.toString());

                        } else if (callback != null)
                            callback.done(link.toString());
                    }
                });
    }


    /**
     * Undoes addFollower. Writing null at both paths in one updateChildren deletes them
     * atomically. On success the analytics follow count drops by one, a remove_follower task is
     * queued and the follow notification is removed from its table. No self-follow check is made
     * here.
     */
    public static void removeFollower(final User userToFollow) {
        final DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        final User user = ZenrilixApplication.currentUser.getCurrentUser();
        Map<String, Object> childUpdates = new HashMap<>();
        // A null value in an updateChildren map deletes that path.
        childUpdates.put("/followers/" + userToFollow.object_id + "/" + user.object_id, null);
        childUpdates.put("/following/" + user.object_id + "/" + userToFollow.object_id, null);
        firebaseDatabase.updateChildren(childUpdates).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                ZenrilixApplication.analytics.incUserValue("people followed", -1);
                Queue beAction = new Queue(user.object_id, userToFollow.object_id, "remove_follower");
                firebaseDatabase.child("be_action_queue/tasks").push().setValue(beAction);
                NotificationUtils.removeFollowNotificationFromTable(user, userToFollow);
            }
        });


    }


    /**
     * Pushes a report {email, reason, user_id} under one target only, chosen in this order:
     * comment if non-empty, else album if non-empty, else post. For example, comment "" and album
     * "A1" store the report under reports/albums/A1/<push key>. The session argument becomes the
     * reason field.
     */
    public static void sendReport(String session, String post, String comment, String album) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        User user = ZenrilixApplication.currentUser.getCurrentUser();
        Map<String, String> report = new HashMap<String, String>();
        report.put("email", user.email);
        report.put("reason", session);
        report.put("user_id", user.object_id);
        DatabaseReference reportsRef = firebaseDatabase.child("reports");
        // Because of the order, a report that names both a comment and its post is filed only
        // under the comment.
        if (!TextUtils.isEmpty(comment))
            reportsRef.child("comments").child(comment).push().setValue(report);
        else if (!TextUtils.isEmpty(album))
            reportsRef.child("albums").child(album).push().setValue(report);
        else
            reportsRef.child("posts").child(post).push().setValue(report);
    }


    /**
     * Pushes one feedback entry with email, text and user_id for the loaded current user.
     * original_message and pic_url are added only when non-empty, so readers of feedback must
     * treat them as optional.
     */
    public static void sendFeedback(String text, String zenrilixTranslation, String pic_url) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        User user = ZenrilixApplication.currentUser.getCurrentUser();
        Map<String, String> report = new HashMap<String, String>();
        report.put("email", user.email);
        report.put("text", text);
        report.put("user_id", user.object_id);
        // TextUtils.isEmpty treats null and "" alike, so neither adds the key.
        if (!TextUtils.isEmpty(zenrilixTranslation))
            report.put("original_message", zenrilixTranslation);
        if (!TextUtils.isEmpty(pic_url))
            report.put("pic_url", pic_url);

        firebaseDatabase.child("feedback").push().setValue(report);
    }


    /**
     * Uploads the JPEG bytes as profile_pics/<object_id>.jpg. On success it stores the download
     * URL on the user, writes it to users/<id>/profile_pic and saves the user as active. The
     * listener is called either way and cannot tell success from failure.
     */
    public static void uploadPicToServer(final User user, byte[] data, CommonListener listener) {

        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType("image/jpeg")
                .build();
        final StorageReference reference = returnRefToProfilePics().child(user.object_id + ".jpg");


        // continueWithTask chains getDownloadUrl after the upload. Rethrowing the upload's
        // exception fails the chained task, so the single onComplete below sees both upload and
        // URL failures.
        reference.putBytes(data, metadata).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return reference.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();

                    // The user object passed in is changed in place, so the caller's reference
                    // also holds the new URL.
                    user.profile_pic = downloadUri.toString();
                    DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
                    firebaseDatabase.child("users").child(user.object_id).child("profile_pic").setValue(user.profile_pic);
                    ZenrilixUtils.setActiveUser(user);

                    if (listener != null)
                        listener.done();
                } else {
                    // Handle failures
                    if (listener != null)
                        listener.done();
                }
            }
        });
    }


    /**
     * An empty argument means "reset my own address", and only when the loaded user has an email.
     * Any other value is used as given. emailReset must be non-null, since isEmpty() is called on
     * it. The returned task is not observed, so callers get no result.
     */
    public static void resetPassword(String emailReset) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Only "" takes this branch. A string of spaces is sent to sendPasswordResetEmail as it
        // is.
        if (emailReset.isEmpty()) {
            if (ZenrilixApplication.currentUser.getCurrentUser().email != null)
                auth.sendPasswordResetEmail(ZenrilixApplication.currentUser.getCurrentUser().email);
        } else
            auth.sendPasswordResetEmail(emailReset);
    }


    /**
     * Moves albums/<object_id>/people_joined by one, atomically. Decrements stop at 0: 1 becomes 0
     * and 0 stays 0. hidePostFromPublic uses the decrement after removing a post.
     */
    public static void updatePeopleJoined(final String object_id, final boolean add) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("albums").child(object_id).child("people_joined").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                if (mutableData.getValue() == null) {
                    // An absent counter is written as 1 on add and as 0 on remove.
                    mutableData.setValue(add ? 1 : 0);
                } else {

                    long counter = (long) mutableData.getValue();

                    // The stored counter is expected to be a whole number, which comes back as
                    // Long, so the cast unboxes it.
                    if (add)
                        counter += 1;
                    else
                        counter = counter - 1 < 0 ? 0 : counter - 1;

                    mutableData.setValue(counter);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });
    }


    /**
     * Queues one task prepared by Queue.setQueueForAlbumCreated and stores its mapToSave under a
     * new push key. saveAlbum calls it only after the album node itself has been written.
     */
    public static void sendNewAlbum(Album album) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();

        Queue beAction = new Queue();
        beAction.setQueueForAlbumCreated(album);
        firebaseDatabase.child("be_action_queue/tasks").push().setValue(beAction.mapToSave);
    }


    /**
     * Queues one task prepared by setQueueForAlgoliaUser from the user and the isSignup flag,
     * stored as mapToSave.
     */
    public static void sendUserToAlgolia(User user, boolean isSignup) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();

        Queue beAction = new Queue();
        beAction.setQueueForAlgoliaUser(user, isSignup);
        firebaseDatabase.child("be_action_queue/tasks").push().setValue(beAction.mapToSave);

    }


    /**
     * Pushes the task from setQueueForJoinedAlbum on a new thread. The Firebase client queues the
     * write locally and sends it when a connection is available.
     */
    public static void joinedAlbum(final Album album, final Posts posts) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
                Queue beAction = new Queue();
                beAction.setQueueForJoinedAlbum(posts, album);
                firebaseDatabase.child("be_action_queue/tasks").push().setValue(beAction.mapToSave);
            }
        };

        Thread thread = new Thread(run);
        thread.start();
    }


    /**
     * Collects the ids of followers that pass NullUtils.checkIfFollowerAlright into a map of id →
     * true, then pushes one setQueueForInviteYourFriends task that carries that map with the post
     * and album. Everything runs on a new thread.
     */
    public static void sendAlbum(final ArrayList<Followers> followers, final Album album, final Posts posts) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
                Map<String, Object> usersToNotify = new HashMap<>();
                for (int i = 0; i < followers.size(); i++) {
                    // Keying by object_id turns duplicate followers into a single key.
                    if (NullUtils.checkIfFollowerAlright(followers.get(i))) {

                        usersToNotify.put(followers.get(i).object_id, true);
                    }
                }

                Queue beAction = new Queue();
                beAction.setQueueForInviteYourFriends(usersToNotify, posts, album);

                firebaseDatabase.child("be_action_queue/tasks").push().setValue(beAction.mapToSave);

            }
        };

        Thread thread = new Thread(run);
        thread.start();
    }


    /**
     * On a new thread, writes two paths per follower in one atomic updateChildren.
     * challenge_received/<follower>/<album>/<me>/ receives challengeObjectId.
     * followers/<me>/<follower>/invites_count becomes that follower's count plus one. The success
     * branch of the completion listener takes no action.
     */
    public static void inviteFriends(final ArrayList<Followers> followers, final String albumObjectId, final String challengeObjectId) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
                String challengeReceived = "/challenge_received/";
                String followersFollower = "/followers/";
                Map<String, Object> challengeReceivedMap = new HashMap<String, Object>();
                for (int i = 0; i < followers.size(); i++) {
                    String pathCRM = challengeReceived + followers.get(i).object_id + "/" + albumObjectId + "/" + ZenrilixApplication.currentUser.getUid() + "/";
                    String pathFF = followersFollower + ZenrilixApplication.currentUser.getUid() + "/" + followers.get(i).object_id + "/invites_count";
                    challengeReceivedMap.put(pathCRM, challengeObjectId);
                    // The new count is computed from the Followers object passed in, not read from
                    // the database. For example, invites_count 2 on that object stores 3.
                    challengeReceivedMap.put(pathFF, followers.get(i).invites_count + 1);

                }

                // An empty follower list sends an empty update map.
                firebaseDatabase.updateChildren(challengeReceivedMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {

                        }
                    }
                });
            }
        };

        Thread thread = new Thread(run);
        thread.start();

    }


    /**
     * push().getKey() creates a new unique, time-ordered key on the client without writing
     * anything. That lets a key be reserved before its task is written, as editAlbumQueue,
     * saveDeepLink, sendInvitesToUsers, onUserLogin and saveNewStory do.
     */
    public static String returnKeyForNewQueue() {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        return firebaseDatabase.child("be_action_queue/tasks").push().getKey();
    }


    /**
     * Reserves a key under comments/<post>/comments the same way, without writing.
     */
    public static String returnKeyForNewComment(String post) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        return firebaseDatabase.child("comments").child(post).child("comments").push().getKey();
    }


    /**
     * Reserves a key under notifications without writing.
     */
    public static String returnKeyForNewNotification() {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        return firebaseDatabase.child("notifications").push().getKey();
    }


    /**
     * Reserves a key under posts without writing.
     */
    public static String returnKeyForNewPost() {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        return firebaseDatabase.child("posts").push().getKey();
    }

    /**
     * Reserves a key under albums without writing. saveAlbum later writes the album under its
     * object_id.
     */
    public static String returnKeyForNewAlbum() {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        return firebaseDatabase.child("albums").push().getKey();
    }


    /**
     * posts is the post id and cid the album id. The post leaves posts_for_albums/<cid>, and only
     * if that removal succeeds does updatePeopleJoined lower the album's people_joined by one.
     */
    public static void hidePostFromPublic(String posts, final String cid) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("posts_for_albums").child(cid).child(posts).removeValue().
                addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful())
                            FirebaseUtils.updatePeopleJoined(cid, false);
                    }
                });
    }


    /**
     * Records an invite under albums_invites/<current uid>/<album id>: the album map under album,
     * and the inviter's name keyed by the inviter's id under inviting_users. Several inviters of
     * one album therefore gather as separate keys. The two setValue calls are separate writes, not
     * one atomic update. Nothing is written unless both album and inviter pass their NullUtils
     * checks.
     */
    public static void insertInviteToAlbumInvites(Album album, User inviter) {

        if (NullUtils.checkAlbum(album) && NullUtils.checkIfUserAlright(inviter)) {
            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            firebaseDatabase.child("albums_invites").child(ZenrilixApplication.currentUser.getUid()).child(album.object_id).child("album").setValue(album.AlbumDictionaryToMap());
            firebaseDatabase.child("albums_invites").child(ZenrilixApplication.currentUser.getUid()).child(album.object_id).child("inviting_users").child(inviter.object_id).setValue(inviter.user_name);

        }
    }


    /**
     * Writes an edit-album task and reports how it ends. A child of the task being changed reports
     * false, and a child being removed reports true. After a report, and on cancel, the listener
     * unregisters itself, so it reports at most once. A failed write reports false.
     */
    public static void editAlbumQueue(final Album album, BooleanListener callback) {

        final DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();

        Queue beAction = new Queue();
        beAction.setQueueForEditAlbum(album);

        // The key is reserved first so the listener can watch the exact node before the task
        // exists.
        String key = returnKeyForNewQueue();
        // The listener is added before setValue so that no change made after the write can be
        // missed. The onChildAdded events caused by the write itself are ignored.
        firebaseDatabase.child("be_action_queue/tasks").child(key).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // The listener removes itself through the same path so that later edits on this
                // node do not call back again.
                firebaseDatabase.child("be_action_queue/tasks").child(key).removeEventListener(this);
                if (callback != null)
                    callback.done(false);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                firebaseDatabase.child("be_action_queue/tasks").child(key).removeEventListener(this);
                if (callback != null)
                    callback.done(true);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                firebaseDatabase.child("be_action_queue/tasks").child(key).removeEventListener(this);
                if (callback != null)
                    callback.done(false);
            }
        });


        // Only failure is handled here. A successful write is reported through the child listener
        // above.
        firebaseDatabase.child("be_action_queue/tasks").child(key).setValue(beAction.mapToSave).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful())
                    if (callback != null)
                        callback.done(false);
            }
        });

    }


    /**
     * Queues one task prepared by setQueueForChangeCoverPhoto from the album and picture id.
     */
    public static void changeCoverPhotoQueue(Album album, String picId) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();

        Queue beAction = new Queue();
        beAction.setQueueForChangeCoverPhoto(album, picId);
        firebaseDatabase.child("be_action_queue/tasks").push().setValue(beAction.mapToSave);
    }


    /**
     * Pushes a delete task built from the post's deletePostMap, removes the post from its album
     * list right away, and lowers the analytics completed count by one. Unlike deletePost, it
     * deletes only this one database entry and no storage files.
     */
    public static void newDeletePost(Posts posts, Album album) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        Queue beAction = new Queue();

        beAction.setQueueForDeletePost(posts);
        firebaseDatabase.child("be_action_queue/tasks").push().setValue(beAction.deletePostMap());
        // The album id is taken from posts.album, so that field must be set.
        firebaseDatabase.child("posts_for_albums").child(posts.album.object_id).child(posts.object_id).removeValue();

        ZenrilixApplication.analytics.incUserValue("challenges completed", -1);

    }


    /**
     * Deletes a post everywhere it is stored: posts, posts_by_users, posts_for_albums, the
     * author's timelines and its likes. Each is a separate write, not one atomic update. It then
     * queues a timeline_delete_post task, lowers the analytics count and deletes both stored image
     * files. ZenrilixApplication.needToRefresh is set to true before any write.
     */
    public static void deletePost(Posts posts, Album album) {


        ZenrilixApplication.needToRefresh = true;

        // privacy comes from the album
        String objectId = posts.object_id;
        String albumId = album.object_id;
        String userId = posts.user.object_id;
        // Privacy is copied from the album into the queued task and falls back to "PUBLIC" when
        // the album has none.
        String privacy = "PUBLIC";
        if (!TextUtils.isEmpty(album.privacy_status))
            privacy = album.privacy_status;


        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        // posts.user must be set, because its object_id picks the posts_by_users and timelines
        // entries.
        firebaseDatabase.child("posts").child(objectId).removeValue();
        firebaseDatabase.child("posts_by_users").child(userId).child(objectId).removeValue();
        firebaseDatabase.child("posts_for_albums").child(albumId).child(objectId).removeValue();
        firebaseDatabase.child("timelines").child(userId).child(objectId).removeValue();
        firebaseDatabase.child("likes").child(objectId).removeValue();
        Queue beAction = new Queue();

        beAction.setAddOrRemovePost(userId, albumId, objectId, "timeline_delete_post", privacy, posts.created_at, false);
        firebaseDatabase.child("be_action_queue/tasks").push().setValue(beAction);

        ZenrilixApplication.analytics.incUserValue("challenges completed", -1);

        // Storage files are named after the post id, so deletePic removes <id>.jpeg and
        // <id>_thumbnail.jpeg.
        deletePic(objectId);


    }


    /**
     * Same as isLogged, without the non-empty uid test.
     */
    public static boolean checkIfuserLogged() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (ZenrilixApplication.currentUser.getCurrentUser() != null ||
                    ZenrilixUtils.loadUser(ZenrilixApplication.currentUser.getApplicationContext()))
                return true;
        }
        return false;
    }


    /**
     * Writes only fb_id through updateChildren, which leaves the rest of the user node untouched.
     * It saves the whole user locally right away, without waiting for the write.
     */
    public static void updateUserFbid(User user) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/users/" + user.object_id + "/" + "fb_id", user.fb_id);
        firebaseDatabase.updateChildren(childUpdates);
        ZenrilixUtils.setActiveUser(user);

    }


    /**
     * Scans the signed-in Firebase user's provider data for the password provider. With no
     * signed-in user the answer is false.
     */
    public static boolean isUserConnectedWithPassword() {

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {

            if (FirebaseAuth.getInstance().getCurrentUser().getProviderData() != null)
                for (UserInfo userInfo : FirebaseAuth.getInstance().getCurrentUser().getProviderData()) {
                    if (userInfo.getProviderId().equals(PASSWORD_PROVIDER))
                        return true;
                }
        }
        return false;
    }


    /**
     * Any value at users_in_albums/<user_id>/<album> counts as membership. A cancelled read calls
     * nothing back.
     */
    public static void isUserInAlbum(String album, String user_id, final BooleanListener listener) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("users_in_albums").child(user_id).child(album).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (listener != null) {

                    if (dataSnapshot.getValue() != null) {
                        listener.done(true);
                    } else
                        listener.done(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Needs a signed-in Firebase user, since getCurrentUser() is used without a null check.
     * Returns true when any linked provider has the id facebook.com.
     */
    public static boolean isUserConnectedToFacebookWithFirebase() {

        for (UserInfo userInfo : FirebaseAuth.getInstance().getCurrentUser().getProviderData()) {
            if (userInfo.getProviderId().equals(FB_PROVIDER))
                return true;
        }

        return false;
    }


    /**
     * Links the current Facebook session to the Firebase user. When Facebook is already linked it
     * only calls callback.done(). On success it applies userUpdateMap, saves the user as active
     * and calls callback.done(). callback and userUpdateMap must be non-null.
     */
    public static void connectFbAccountToUser(final User user, final AddFacebookAccountToZenrilixCallback callback,
                                              final HashMap<String, Object> userUpdateMap) {

        if (!isUserConnectedToFacebookWithFirebase()) {

            // AccessToken.getCurrentAccessToken() must be non-null here, so a Facebook login has
            // to have finished first.
            final AuthCredential credential = FacebookAuthProvider.getCredential(AccessToken.getCurrentAccessToken().getToken());
            FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
                    // The map keys are full paths from the database root, applied together as one
                    // multi-path update. An empty map skips the write.
                    if (userUpdateMap.size() > 0)
                        firebaseDatabase.updateChildren(userUpdateMap);
                    ZenrilixUtils.setActiveUser(user);
                    callback.done();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (e instanceof FirebaseAuthException) {
                        String errorCode = ((FirebaseAuthException) e).getErrorCode();
                        // When the Facebook credential already belongs to another Firebase
                        // account, the Facebook session is logged out before the error goes back.
                        // Every failure still ends in callback.error with the localized message.
                        if (errorCode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE"))
                            LoginManager.getInstance().logOut();
                        callback.error(e.getLocalizedMessage());

                    } else
                        callback.error(e.getLocalizedMessage());
                }
            });


        } else
            callback.done();
    }


    /**
     * Reports the user only when the node exists and passes NullUtils.checkIfUserAlright. A
     * missing or invalid user, or a cancelled read, calls nothing back.
     */
    public static void getUser(String object_id, final UserListener callback) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("users").child(object_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    User user = dataSnapshot.getValue(User.class);
                    if (NullUtils.checkIfUserAlright(user)) {
                        if (callback != null)
                            callback.done(user);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Blanks device_token to "" for the current uid and leaves the key in place.
     * removeNotificationsToken deletes the key instead. logout calls this first, before any
     * sign-out.
     */
    private static void removeNotificationToken(Activity base) {
        if (ZenrilixApplication.currentUser != null && ZenrilixApplication.currentUser.getUid() != null
                && !ZenrilixApplication.currentUser.getUid().isEmpty()) {

            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            Map<String, Object> childUpdates = new HashMap<>();
            // The key is a full path, so updateChildren touches only this one field.
            childUpdates.put("/users/" + ZenrilixApplication.currentUser.getUid() + "/" + "device_token", "");
            firebaseDatabase.updateChildren(childUpdates);

        }
    }


    /**
     * Deletes users/<id>/device_token, taking the id from the loaded User. Once the uid test
     * passes, getCurrentUser() must be non-null.
     */
    public static void removeNotificationsToken(final Activity base) {


        if (ZenrilixApplication.currentUser != null && ZenrilixApplication.currentUser.getUid() != null
                && !ZenrilixApplication.currentUser.getUid().isEmpty()) {

            final User user = ZenrilixApplication.currentUser.getCurrentUser();

            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            firebaseDatabase.child("users").child(user.object_id).child("device_token").removeValue();


        }
    }


    /**
     * Reports full_name only when it is a non-empty string. Otherwise, and on cancel, nothing is
     * called.
     */
    public static void getUserFullName(String object_id, final GetStringListener callback) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("users").child(object_id).child("full_name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    String fullName = (String) dataSnapshot.getValue();
                    if (!TextUtils.isEmpty(fullName)) {
                        if (callback != null)
                            callback.done(fullName);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Orders the current user's timeline by created_at and keeps the last entry, the one with the
     * highest created_at, so callback runs at most once. The deserialized post is passed on
     * without a NullUtils check.
     */
    public static void getLatestPost(final GetPostCallListener callback) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("timelines").child(ZenrilixApplication.currentUser.getUid())
                .orderByChild("created_at").limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.getValue() != null)
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Posts post = snapshot.getValue(Posts.class);
                        if (callback != null)
                            callback.done(post);
                    }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Stores an invited-type update for the current user under the key <album id>_invited.
     * Repeated invites to the same album overwrite that one entry instead of adding more. The
     * update is skipped when the inviter is the current user or when either object fails its
     * NullUtils check.
     */
    public static void addInvitedToUpdates(Album album, User inviter) {

        if (NullUtils.checkAlbum(album) && NullUtils.checkIfUserAlright(inviter) && !ZenrilixUtils.isCurrentUser(inviter.object_id)) {

            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            AlbumUpdate albumUpdate = new AlbumUpdate();
            albumUpdate.album = album;
            albumUpdate.user = inviter;
            // AlbumUpdate.toInvitedType() decides the stored shape. Only album and user are set on
            // it here.
            firebaseDatabase.child("updates").child(ZenrilixApplication.currentUser.getUid()).child(album.object_id + "_invited").setValue(albumUpdate.toInvitedType());

        }
    }


    /**
     * Reads today_album/<date>/GLOBAL and reports the album with its created_user when it passes
     * NullUtils.checkAlbum. It uses addValueEventListener, so callback fires again whenever that
     * node changes, for as long as the listener is registered.
     */
    public static void getDailyAlbum(final GetAlbumListener callback) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        String language = "GLOBAL";
        // The key comes from DateUtils.getDailyAlbumDate applied to today's date in ddMMyyyy form,
        // so the device date picks the node.
        String formattedDate = DateUtils.getDailyAlbumDate(DateUtils.getCurrentDate("ddMMyyyy"));
        firebaseDatabase.child("today_album").child(formattedDate).child(language).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    if (NullUtils.checkAlbum(dataSnapshot.getValue(Album.class))) {
                        final Album album = dataSnapshot.getValue(Album.class);

                        if (callback != null)
                            callback.done(album, album.created_user);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * When callback is set, it always gets a string: the cover URL, or "" when the value is
     * missing or empty. A cancelled read is silent.
     */
    public static void getAlbumCoverPhoto(String albumId, final GetStringListener callback) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("albums").child(albumId).child("cover_photo").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (callback != null) {
                    if (dataSnapshot.getValue() != null) {
                        String photoUrl = (String) dataSnapshot.getValue();
                        if (TextUtils.isEmpty(photoUrl))
                            callback.done("");
                        else
                            callback.done(photoUrl);
                    } else
                        callback.done("");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Takes the post with the lowest created_at in the album. It reports that post, or null when
     * the album has none or the post fails NullUtils.checkPosts. A cancel is silent.
     */
    public static void getFirstAlbumPost(String albumId, final GetPostCallListener callback) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("posts_for_albums").child(albumId).orderByChild("created_at")
                .limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        final Posts post = snapshot.getValue(Posts.class);
                        if (NullUtils.checkPosts(post)) {
                            if (callback != null)
                                callback.done(post);
                        } else if (callback != null)
                            callback.done(null);
                    }
                } else if (callback != null)
                    callback.done(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


    /**
     * Reports posts/<postId>, or null when the post is missing, fails NullUtils.checkPosts or the
     * read is cancelled. A set callback always gets exactly one answer.
     */
    public static void getPostForDeepLink(String postId, final GetPostCallListener callback) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("posts").child(postId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    final Posts post = dataSnapshot.getValue(Posts.class);
                    if (NullUtils.checkPosts(post)) {
                        if (callback != null)
                            callback.done(post);
                    } else if (callback != null)
                        callback.done(null);
                } else if (callback != null)
                    callback.done(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null)
                    callback.done(null);
            }
        });


    }


    /**
     * Reports the current user's terms_version, or -1 when it was never set or the read is
     * cancelled. -1 is below any stored version, and getLastTermUpdate relies on that in its
     * comparison.
     */
    public static void getUserLastTermVersion(final LongListener callback) {


        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();


        firebaseDatabase.child("users").child(ZenrilixApplication.currentUser.getUid()).child("terms_version").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    long version = (long) dataSnapshot.getValue();
                    if (callback != null)
                        callback.done(version);
                } else {
                    if (callback != null)
                        callback.done(-1);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null)
                    callback.done(-1);
            }
        });

    }


    /**
     * Stores the accepted terms version for the current uid. getUserLastTermVersion reads it back.
     */
    public static void updateUserTermsVersionNum(long lastTermsVersion) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("users").child(ZenrilixApplication.currentUser.getUid())
                .child("terms_version")
                .setValue(lastTermsVersion);
    }


    /**
     * Reports a terms version the user still has to accept, or -1. It reads
     * app_versions/terms_of_use/version_num. With a loaded user, that value is compared with the
     * user's terms_version, and only a newer one is cached and reported: server 3 with user 2
     * gives 3 and caches it, server 3 with user 3 gives -1. Without a loaded user the server value
     * is reported without caching.
     */
    public static void getLastTermUpdate(final LongListener callback) {

        long savedTermVersion = PreferencesUtils.getTermsVersion();

        // A cached version above 0 is returned at once, without any read. With a null callback the
        // method goes on to the read instead.
        if (savedTermVersion > 0 && callback != null)
            callback.done(savedTermVersion);

        else {


            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            firebaseDatabase.child("app_versions").child("terms_of_use").child("version_num")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                long lastVersionNum = (long) dataSnapshot.getValue();
                                // The comparison needs a loaded current user, because
                                // getUserLastTermVersion reads that user's node.
                                if (ZenrilixApplication.currentUser != null && NullUtils.checkIfUserAlright(ZenrilixApplication.currentUser.getCurrentUser())) {
                                    getUserLastTermVersion(new LongListener() {
                                        @Override
                                        public void done(long version) {
                                            // Only a strictly newer server version is cached, so a
                                            // cached value always stands for terms not yet
                                            // accepted.
                                            if (lastVersionNum > version) {
                                                PreferencesUtils.saveTermsVersion(lastVersionNum);
                                                if (callback != null)
                                                    callback.done(lastVersionNum);
                                            } else {
                                                if (callback != null)
                                                    callback.done(-1);
                                            }
                                        }
                                    });
                                } else if (callback != null)
                                    callback.done(lastVersionNum);
                            } else {
                                if (callback != null)
                                    callback.done(-1);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            callback.done(-1);
                        }
                    });


        }
    }


    /**
     * Reports the album with its stored created_user, or (null, null) when the album is missing,
     * invalid or the read is cancelled. Unlike getAlbumInfo, it does not refresh the creator from
     * users.
     */
    public static void getAlbumById(String object_id, final GetAlbumListener callback) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("albums").child(object_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && NullUtils.checkAlbum(dataSnapshot.getValue(Album.class))) {
                    Album post = dataSnapshot.getValue(Album.class);

                    if (callback != null)
                        callback.done(post, post.created_user);
                } else if (callback != null)
                    callback.done(null, null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null)
                    callback.done(null, null);
            }
        });


    }


    /**
     * Builds one text line for an album through getAlbumInfo: creator text, then, when
     * people_joined is 1 or more, " | " and a photo count. For example, people_joined 5 appends "
     * | " and just_photos formatted with 5, and 0 appends nothing. An album that fails
     * NullUtils.checkAlbum never calls back.
     */
    public static void getAlbumInfoString(Context context, String albumObjectId, GetAlbumInfoStringAndProfile callback) {

        getAlbumInfo(albumObjectId, new GetAlbumListener() {
            @Override
            public void done(Album album, User creator) {
                if (NullUtils.checkAlbum(album)) {

                    String creatorName = "Zenrilix";
                    // A fixed default User and creator name are used whenever the creator fails
                    // NullUtils.checkIfUserAlright, so the callback never receives a null user.
                    User user = null, dummy = new User("gpKCbZcDsg", "Zenrilix", "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET.appspot.com/o/profile_pics%2FgpKCbZcDsg.png?alt=media&token=YOUR_DOWNLOAD_TOKEN");
                    if (NullUtils.checkIfUserAlright(creator)) {
                        user = creator;
                        // The current user sees R.string.you_lable instead of their own name.
                        creatorName = user.object_id.equals(ZenrilixApplication.currentUser.getUid()) ? context.getResources().getString(R.string.you_lable) : user.user_name;

                    } else
                        user = dummy;

                    String albumInfoText = "" + context.getResources().getString(R.string.creator_text, creatorName);

                    // Exactly 1 uses the singular one_photo string, and larger counts use
                    // just_photos with the number.
                    if (album.people_joined > 1)
                        albumInfoText += " | " + context.getString(R.string.just_photos, album.people_joined);
                    else if (album.people_joined == 1)
                        albumInfoText += " | " + context.getString(R.string.one_photo);


                    if (callback != null)
                        callback.done(albumInfoText, user);
                }
            }
        });
    }


    /**
     * Setting null deletes my_albums/<uid>/<content>/new_posts. clearTimelineUpdates removes this
     * same child as well as posted_by and the notifications bundle entry.
     */
    public static void emptyPostsFromTimelineObject(String mContentId) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("my_albums").child(ZenrilixApplication.currentUser.getUid()).child(mContentId).child("new_posts").setValue(null);
    }


    /**
     * Reads the album once. For a valid album with a created_user_id, it waits for
     * updateUsernameAndProfile to fetch that user's current name and picture, builds a new User,
     * stores it in album.created_user and reports both. An album without a creator id is reported
     * with a null user. An invalid album is not reported.
     */
    public static void getAlbumInfo(String mAlbumObjectId, final GetAlbumListener callback) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("albums").child(mAlbumObjectId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    final Album album = dataSnapshot.getValue(Album.class);
                    if (NullUtils.checkAlbum(album)) {

                        // If the creator lookup finds no usable user, updateUsernameAndProfile
                        // does not answer, and neither does this callback.
                        if (!TextUtils.isEmpty(album.created_user_id)) {
                            updateUsernameAndProfile(album.created_user_id, new OnUserUpdateListener() {
                                @Override
                                public void done(String userName, String profilePicUrl, String likeMessage) {
                                    User user = new User(album.created_user_id, userName, profilePicUrl);
                                    album.created_user = user;
                                    if (callback != null)
                                        callback.done(album, user);
                                }
                            });
                        } else if (callback != null)
                            callback.done(album, null);
                    }
                } else {
                    if (callback != null)
                        callback.done(null, null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.done(null, null);
            }
        });


    }


    /**
     * Live listener on album_users_counter/<keyId>/<uid>/counter: the listener fires now and on
     * every change, reporting 0 when the value is absent. An empty keyId registers nothing and
     * never answers.
     */
    public static void getPeopleJoinedForPost(String keyId, final GetAmountOfPeopleJoinedListener listener) {

        if (!TextUtils.isEmpty(keyId)) {

            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            firebaseDatabase.child("album_users_counter").child(keyId).child(ZenrilixApplication.currentUser.getUid()).child("counter").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        long counter = (long) dataSnapshot.getValue();
                        if (listener != null)
                            listener.done(counter);
                    } else if (listener != null)
                        listener.done(0);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }


    /**
     * One-time read of albums/<albumId>/people_joined, reporting 0 when absent or cancelled. The
     * listener's error() is not called from here. An empty albumId means no read and no answer.
     */
    public static void getNumOfPeopleJoined(String albumId, final GetAmountOfPeopleJoinedListener listener) {
        if (!TextUtils.isEmpty(albumId)) {
            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            firebaseDatabase.child("albums").child(albumId).child("people_joined").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        long counter = (long) dataSnapshot.getValue();
                        if (listener != null)
                            listener.done(counter);
                    } else if (listener != null)
                        listener.done(0);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    listener.done(0);
                }
            });
        }
    }


    /**
     * Builds one setQueueForInvite task per invitee, from the current user, that invitee's user
     * and the album. Each task goes under its own newly reserved key, and all are written in a
     * single updateChildren, so either every task is stored or none is.
     */
    public static void sendInvitesToUsers(ArrayList<UserToInvite> userToInvitesList, Album album) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> map = new HashMap<>();

        for (int i = 0; i < userToInvitesList.size(); i++) {
            Queue beAction = new Queue();
            beAction.setQueueForInvite(ZenrilixApplication.currentUser.getCurrentUser(), userToInvitesList.get(i).user, album);
            // returnKeyForNewQueue is called inside the loop, so each invitee gets a distinct key.
            String path = "/be_action_queue/tasks/" + returnKeyForNewQueue() + "/";
            map.put(path, beAction.mapToSave);
        }

        firebaseDatabase.updateChildren(map);

    }


    /**
     * Fetches the instance-id token, then, for a known uid, writes one batch of user fields. login
     * also triggers saveFbFriends as a separate step. Once the batch completes, whatever its
     * result, getLastLoginDate runs when PreferencesUtils has no last notifications date (-1).
     */
    public static void onUserLogin(final boolean login) {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            String newToken = task.getResult().getToken();


                            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();

                            if (ZenrilixApplication.currentUser != null && ZenrilixApplication.currentUser.getUid() != null
                                    && !ZenrilixApplication.currentUser.getUid().isEmpty()) {

                                Map<String, Object> childUpdates = new HashMap<>();
                                // With notifications disabled, the token is not written, so any
                                // token stored earlier stays as it was.
                                if (PreferencesUtils.isNotificationEnabled())
                                    childUpdates.put("/users/" + ZenrilixApplication.currentUser.getUid() + "/" + "device_token", newToken);

                                // On login the batch also holds country_code, last_login as server
                                // time, the constants 1 and 64 for zenrilix_version and
                                // version_num, device_type, firebase_id and mp_id from the
                                // analytics distinct id.
                                if (login) {

                                    FirebaseUtils.saveFbFriends();

                                    childUpdates.put("/users/" + ZenrilixApplication.currentUser.getUid() + "/" + "country_code", ZenrilixUtils.getPhoneCountryCode());
                                    childUpdates.put("/users/" + ZenrilixApplication.currentUser.getUid() + "/" + "last_login", ServerValue.TIMESTAMP);
                                    childUpdates.put("/users/" + ZenrilixApplication.currentUser.getUid() + "/" + "zenrilix_version", 1);
                                    childUpdates.put("/users/" + ZenrilixApplication.currentUser.getUid() + "/" + "device_type", "Android");
                                    childUpdates.put("/users/" + ZenrilixApplication.currentUser.getUid() + "/" + "version_num", 64);
                                    childUpdates.put("/users/" + ZenrilixApplication.currentUser.getUid() + "/" + "firebase_id", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                    String id = ZenrilixAnalytics.getInstance().getDistinctId();
                                    childUpdates.put("/users/" + ZenrilixApplication.currentUser.getUid() + "/" + "mp_id", id);


                                    TimeZone tz = TimeZone.getDefault();
                                    // A timezone task joins the same batch only when
                                    // PreferencesUtils.saveTimezone returns true for the device's
                                    // current zone id.
                                    if (PreferencesUtils.saveTimezone(tz.getID())) {
                                        Queue beAction = new Queue();
                                        beAction.setQueueForTimezoneChanged(tz.getID(), ZenrilixApplication.currentUser.getUid());
                                        String path = "/be_action_queue/tasks/" + returnKeyForNewQueue() + "/";
                                        childUpdates.put(path, beAction.toTimeZone());
                                    }

                                }

                                // All paths go in one updateChildren, so the profile fields and
                                // the optional timezone task are stored together or not at all.
                                firebaseDatabase.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                        // -1 from PreferencesUtils triggers a one-time fill from
                                        // users/<uid>/last_login.
                                        long last_login = PreferencesUtils.getLastNotificationsDate();
                                        if (last_login == -1)
                                            FirebaseUtils.getLastLoginDate();
                                    }
                                });
                            }
                        }

                    }
                });
    }


    /**
     * Takes the three posts with the highest created_at and turns them into feed items with
     * ZenrilixUtils.createFeedFromResults, without the NullUtils filtering. An empty album, a null
     * callback or a cancel produces no call.
     */
    public static void getAlbumLatestPosts(String object_id, final GetPostsListener callback) {


        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("posts_for_albums").child(object_id).orderByChild("created_at").limitToLast(3).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null && callback != null) {
                    ArrayList<FeedItem> feedItems = ZenrilixUtils.createFeedFromResults(dataSnapshot, false);
                    callback.getPosts(feedItems);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * removeNotificationToken reads the uid from ZenrilixApplication.currentUser, so it runs
     * first, before any sign-out and before cleanActiveUser. Facebook, Firebase and Google
     * sessions are then signed out.
     */
    public static void logout(final Activity base) {
        removeNotificationToken(base);
        LoginManager.getInstance().logOut();
        FirebaseAuth.getInstance().signOut();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(base.getResources().getString(R.string.server_client_id))
                .build();
        GoogleSignInClient gsc = GoogleSignIn.getClient(base, gso);

        // The Google client is built with requestIdToken(server_client_id) before signOut is
        // called on it.
        gsc.signOut();
        ZenrilixUtils.cleanActiveUser();
    }


    /**
     * Copies users/<uid>/last_login into PreferencesUtils as a string. A missing value (null
     * unboxing) or a value that is not a whole number throws inside the try and is ignored, so
     * preferences stay unchanged.
     */
    public static void getLastLoginDate() {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("users").child(ZenrilixApplication.currentUser.getUid()).child("last_login").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null) {
                    try {
                        // The cast works because a whole number comes back as Long.
                        long last_login_data = (long) dataSnapshot.getValue();
                        PreferencesUtils.saveLastNotificationsDate(String.valueOf(last_login_data));
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Adding also puts the post in trending through addPostToTrending, writes it to best_posts
     * with a fresh server created_at and sends the best-post notification. Removing deletes it
     * from both lists. A null post or a null object_id does nothing.
     */
    public static void addPostToBest(Posts posts, boolean add) {
        if (posts != null && posts.object_id != null) {

            addPostToTrending(posts, add);

            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            if (add) {
                Map<String, Object> post = posts.toMap();
                post.put("created_at", ServerValue.TIMESTAMP);
                firebaseDatabase.child("best_posts").child(posts.object_id).setValue(post);

                NotificationUtils.sendBestPostNotification(posts.user, posts);

            } else
                firebaseDatabase.child("best_posts").child(posts.object_id).removeValue();


        }
    }


    /**
     * Adding stamps timestamps/last_explore_update and last_trending_update through
     * setExploreTimestamp(1), then writes the post with a fresh server created_at. Removing
     * deletes the entry and leaves the timestamps alone.
     */
    public static void addPostToTrending(Posts posts, boolean add) {
        if (posts != null && posts.object_id != null) {

            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            if (add) {
                setExploreTimestamp(1);
                Map<String, Object> post = posts.toMap();
                post.put("created_at", ServerValue.TIMESTAMP);
                firebaseDatabase.child("trending_posts").child(posts.object_id).setValue(post);
            } else
                firebaseDatabase.child("trending_posts").child(posts.object_id).removeValue();

        }
    }


    /**
     * The answer is true when trending_posts holds a node with children for the id, and false
     * otherwise or on cancel. checkIfSavedCallback must be non-null.
     */
    public static void isPostInTrending(final String objectId, final BooleanListener checkIfSavedCallback) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("trending_posts").child(objectId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0)
                    checkIfSavedCallback.done(true);
                else
                    checkIfSavedCallback.done(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                checkIfSavedCallback.done(false);
            }
        });


    }


    /**
     * Same test as isPostInTrending, against best_posts.
     */
    public static void isPostInBest(final String objectId, final BooleanListener checkIfSavedCallback) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("best_posts").child(objectId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0)
                    checkIfSavedCallback.done(true);
                else
                    checkIfSavedCallback.done(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                checkIfSavedCallback.done(false);
            }
        });


    }


    /**
     * Queries one fixed album key ordered by num_of_likes. It ends at likes 0, with the given key
     * as the tie-breaker among 0-like entries, and takes the last four. Each result becomes
     * "<object_id> <num_of_likes>", inserted at the front of a local list, which leaves the list
     * in descending like order.
     */
    public static void getPostsByLikesNextPage() {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        // endAt(0, key) includes entries below 0 likes, plus 0-like entries whose key sorts at or
        // before the given key.
        firebaseDatabase.child("posts_for_albums").child("-Kn9VtRs2-oaHkWfEpeX")
                .orderByChild("num_of_likes").endAt(0, "-KnUrXSdGt0ezR06sBmh")
                .limitToLast(4).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {

                    ArrayList<String> likes = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Posts posts = snapshot.getValue(Posts.class);
                        Map<String, Object> likesCountMap = (Map<String, Object>) snapshot.getValue();
                        // Each post must have num_of_likes stored, or toString() is called on
                        // null.
                        likes.add(0, posts.object_id + " " + likesCountMap.get("num_of_likes").toString());
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Same formatting as getPostsByLikesNextPage, without the end bound, so it takes the four
     * posts with the most likes.
     */
    public static void getPostsByLikes() {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("posts_for_albums").child("-Kn9VtRs2-oaHkWfEpeX")
                .orderByChild("num_of_likes")
                .limitToLast(4).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {

                    ArrayList<String> likes = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Posts posts = snapshot.getValue(Posts.class);
                        Map<String, Object> likesCountMap = (Map<String, Object>) snapshot.getValue();
                        likes.add(0, posts.object_id + " " + likesCountMap.get("num_of_likes").toString());
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Always stamps last_explore_update. postType 0 also stamps last_featured_update and 1 stamps
     * last_trending_update; any other value stamps nothing more. getNewestFeaturedAndTrendingDates
     * and getNewestExploreUpdate read these values.
     */
    public static void setExploreTimestamp(int postType) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("timestamps").child("last_explore_update").setValue(ServerValue.TIMESTAMP);
        switch (postType) {
            case 0:
                firebaseDatabase.child("timestamps").child("last_featured_update").setValue(ServerValue.TIMESTAMP);
                break;
            case 1:
                firebaseDatabase.child("timestamps").child("last_trending_update").setValue(ServerValue.TIMESTAMP);
                break;
        }
    }


    /**
     * The userName argument is used as the album id: the read goes to
     * albums/<userName>/privacy_status. Only a present value is reported, and a cancel is silent.
     */
    public static void getPrivacyStatusFromAlbum(String userName, final GetStringListener callback) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("albums").child(userName).child("privacy_status").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    String pic = (String) dataSnapshot.getValue();
                    if (callback != null)
                        callback.done(pic);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Takes the first child of posts_for_albums/<userName> in key order and reports its thumbnail.
     * It reports "" when the album is empty, the post fails NullUtils.checkPosts or the thumbnail
     * is empty.
     */
    public static void getFirstPicFromAlbum(String userName, final GetStringListener albumPicCallback) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("posts_for_albums").child(userName).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Posts posts = snapshot.getValue(Posts.class);
                        if (NullUtils.checkPosts(posts) && !TextUtils.isEmpty(posts.thumbnail)) {
                            if (albumPicCallback != null)
                                albumPicCallback.done(posts.thumbnail);
                        } else if (albumPicCallback != null)
                            albumPicCallback.done("");
                    }

                } else if (albumPicCallback != null)
                    albumPicCallback.done("");

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Same as getFirstPicFromAlbum, but with the last child in key order.
     */
    public static void getLastPicFromAlbum(String userName, final GetStringListener albumPicCallback) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("posts_for_albums").child(userName).limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Posts posts = snapshot.getValue(Posts.class);
                        if (NullUtils.checkPosts(posts) && !TextUtils.isEmpty(posts.thumbnail)) {
                            if (albumPicCallback != null)
                                albumPicCallback.done(posts.thumbnail);
                        } else if (albumPicCallback != null)
                            albumPicCallback.done("");
                    }

                } else if (albumPicCallback != null)
                    albumPicCallback.done("");

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Scans the children of timestamps and picks the featured and trending update times, each -1
     * when absent. Other keys, such as last_explore_update, are skipped. An empty node or a cancel
     * gives no call.
     */
    public static void getNewestFeaturedAndTrendingDates(final ExploreDatesListener listener) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("timestamps").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {

                    long featured = -1;
                    long trending = -1;
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                        // Each matched value is expected to be a whole number, which comes back as
                        // Long.
                        if (snapshot.getKey().equals("last_featured_update"))
                            featured = (long) snapshot.getValue();
                        else if (snapshot.getKey().equals("last_trending_update"))
                            trending = (long) snapshot.getValue();
                    }

                    if (listener != null)
                        listener.done(featured, trending);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


    /**
     * Reports timestamps/last_explore_update only when present. An absent value or a cancel gives
     * no call.
     */
    public static void getNewestExploreUpdate(final LongListener listener) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("timestamps").child("last_explore_update").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    long lastExploreUpdate = (long) dataSnapshot.getValue();
                    if (listener != null)
                        listener.done(lastExploreUpdate);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Counts entries in the current user's timeline whose created_at is at least the given time.
     * listener must be non-null, and an empty result makes no call.
     */
    public static void getNewFeedItemsAmount(final LongListener listener, final long created_at, final Context context) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("timelines").child(ZenrilixApplication.currentUser.getUid()).
                orderByChild("created_at").startAt(created_at).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {

                    boolean alreadyExists = false;
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Posts posts = snapshot.getValue(Posts.class);
                        // startAt is inclusive, so the item the caller already holds at exactly
                        // created_at is in the result. Finding one such item is enough to stop the
                        // scan.
                        if (NullUtils.checkPosts(posts) && posts.created_at == created_at) {
                            alreadyExists = true;
                            break;
                        }
                    }

                    // For example, created_at 1000 with entries at 1000, 1005 and 1010 reports 3 -
                    // 1 = 2.
                    if (alreadyExists)
                        listener.done(dataSnapshot.getChildrenCount() - 1);
                    else
                        listener.done(dataSnapshot.getChildrenCount());


                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Resets realtime_updates/<uid>/<path> to false. listenToMainScreenUpdates reacts only to
     * true, so the path is reported again only after something sets it back to true.
     */
    public static void setRealTimeUpdatesToFalse(String path) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("realtime_updates").child(ZenrilixApplication.currentUser.getUid())
                .child(path).setValue(false);
    }


    /**
     * Registers two live listeners under realtime_updates/<uid>, one on my_albums and one on
     * updates. Each one calls cb with its own name every time its flag reads true. Both stay
     * registered, so a second call to this method adds two more.
     */
    public static void listenToMainScreenUpdates(final GetStringListener cb) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("realtime_updates").child(ZenrilixApplication.currentUser.getUid())
                .child("my_albums").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    boolean updates = (boolean) dataSnapshot.getValue();
                    if (updates) {
                        if (cb != null)
                            cb.done("my_albums");
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // The second listener is independent of the first, so cb can be called with both names, in
        // either order.
        firebaseDatabase.child("realtime_updates").child(ZenrilixApplication.currentUser.getUid())
                .child("updates").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    boolean updates = (boolean) dataSnapshot.getValue();
                    if (updates) {
                        if (cb != null)
                            cb.done("updates");
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Adds the count stored in PreferencesUtils to the number of the current user's notifications
     * whose created_at is at least the given time, and subtracts one when one of them has exactly
     * that created_at, because startAt is inclusive. For example, a stored count of 4 and three
     * results, one at created_at, gives 4 + 3 - 1 = 6. No results gives the stored count alone.
     */
    public static void getNewNotificationAmount(final NotificationsListener listener, final long created_at, final Context context) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("notifications").child(ZenrilixApplication.currentUser.getUid()).
                orderByChild("created_at").startAt(created_at).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {

                    boolean alreadyExists = false;
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Notification posts = snapshot.getValue(Notification.class);
                        if (posts.created_at == created_at) {
                            alreadyExists = true;
                            break;
                        }
                    }

                    // The same inclusive-bound subtraction as in getNewFeedItemsAmount.
                    if (alreadyExists)
                        listener.amountOfNewNotifications(PreferencesUtils.getNumberOfNotifications() + dataSnapshot.getChildrenCount() - 1);
                    else
                        listener.amountOfNewNotifications(PreferencesUtils.getNumberOfNotifications() + dataSnapshot.getChildrenCount());


                } else
                    listener.amountOfNewNotifications(PreferencesUtils.getNumberOfNotifications());

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Reads daily_greetings once. A missing node calls noGreetings. A present node calls
     * done(text, image) only when greetings_text is non-empty, and otherwise calls nothing.
     * greetings_image may be null. listener must be non-null, and a cancel is silent.
     */
    public static void getGreetings(final GreetingsListener listener) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("daily_greetings").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {

                    Map<String, Object> greetings = (Map<String, Object>) dataSnapshot.getValue();
                    if (greetings == null)
                        listener.noGreetings();
                    else {
                        String greetingsText = (String) greetings.get("greetings_text");
                        String greetingsImage = (String) greetings.get("greetings_image");
                        if (!TextUtils.isEmpty(greetingsText))
                            listener.done(greetingsText, greetingsImage);
                    }


                } else
                    listener.noGreetings();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Deletes a single post's marker from the current user's uploads_queue.
     */
    public static void cleanSpecificAlbumUploadQueue(String postsId) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("uploads_queue").child(ZenrilixApplication.currentUser.getUid()).child(postsId).removeValue();
    }


    /**
     * Deletes the current user's whole uploads_queue node, which makes listenToUploads see no
     * node.
     */
    public static void cleanUserUploadsQueue() {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("uploads_queue").child(ZenrilixApplication.currentUser.getUid()).removeValue();
    }


    /**
     * Removes uploads_queue/<uid>/<obaectId>. newSavePost calls it after a successful save.
     */
    public static void removePostFromUploadsQueue(String obaectId, String alubModelId) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("uploads_queue").child(ZenrilixApplication.currentUser.getUid())
                .child(obaectId).removeValue();
    }


    /**
     * limitToFirst(1) keeps the read to one entry. Any entry under my_albums/<uid> gives true, and
     * nothing or a cancel gives false.
     */
    public static void doesUserHasAlbums(String uid, final BooleanListener listener) {


        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("my_albums").child(uid).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (listener != null) {
                    if (dataSnapshot.getValue() != null) {
                        if (dataSnapshot.getChildrenCount() > 0)
                            listener.done(true);
                        else
                            listener.done(false);

                    } else
                        listener.done(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listener != null)
                    listener.done(false);
            }
        });

    }


    /**
     * Blanks cover_photo to "", which getAlbumCoverPhoto reports the same way as a missing value,
     * and deletes the storage files for picId.
     */
    public static void removeAlbumCoverPhoto(String albumId, String picId) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("albums").child(albumId).child("cover_photo").setValue("");
        deletePic(picId);
    }


    /**
     * Sends two independent delete requests under posts_pics/: <id>_thumbnail.jpeg and <id>.jpeg.
     * Neither depends on the other, and their results lead to no further action.
     */
    public static void deletePic(String postObjectId) {

        StorageReference reference = returnRefToPictures();
        StorageReference thumbsReference = returnRefToPictures();

        thumbsReference.child(postObjectId + "_thumbnail.jpeg").delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                }
            }
        });
        reference.child(postObjectId + ".jpeg").delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                }
            }
        });

    }


    /**
     * Reports posts/<id>/created_at only when it is present and positive. A missing node, 0 or a
     * cancel gives no call. When that happens, savePost's follow-up queue task is not pushed.
     */
    public static void getPostCreatedAt(String objectId, final LongListener listener) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("posts").child(objectId).child("created_at").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The null test comes first, so the cast never runs on an absent value.
                if (dataSnapshot.getValue() != null && (long) dataSnapshot.getValue() > 0) {
                    long created_at = (long) dataSnapshot.getValue();
                    if (listener != null)
                        listener.done(created_at);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Reports the post when NullUtils.checkPosts accepts it, and null otherwise or on cancel. The
     * cancel path calls callback without a null test, so callback must be set.
     */
    public static void getPostByObjectId(Activity base, String post, final GetPostCallListener callback) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("posts").child(post).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    final Posts post = dataSnapshot.getValue(Posts.class);
                    if (NullUtils.checkPosts(post)) {
                        if (callback != null)
                            callback.done(post);
                    } else if (callback != null)
                        callback.done(null);
                } else
                    callback.done(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.done(null);
            }
        });


    }


    /**
     * Formats participants_and_photos with (posts, participants) when there is at least one
     * participant, and just_photos with posts alone otherwise. For example, 12 and 3 gives
     * participants_and_photos(12, 3), while 12 and 0 gives just_photos(12).
     */
    private static void getAlbumPhotosAndParticipantsString(final long posts, final long participants, GetStringListener callback) {
        Context context = ZenrilixApplication.currentUser.getApplicationContext();
        String text = participants > 0 ? context.getString(R.string.participants_and_photos, posts, participants)
                : context.getString(R.string.just_photos, posts);

        if (callback != null)
            callback.done(text);
    }


    /**
     * Reads albums_participants/<album>/<uid>, the value addUserToParticipantsIfNotExists seeds
     * with 0. A missing entry gives -1, so -1 means no entry while 0 is the seeded value. A cancel
     * is silent.
     */
    public static void getAmountOfPhotosForUser(String postsObjectId, final LongListener longListener, String uid) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("albums_participants").child(postsObjectId).child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && longListener != null) {

                    long counter = (long) dataSnapshot.getValue();
                    longListener.done(counter);

                } else if (longListener != null)
                    longListener.done(-1);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * num_of_participants sits beside the per-user keys under the same albums_participants node. A
     * missing value or a cancelled read gives 0.
     */
    public static void getParticipantsNum(String postsObjectId, final LongListener longListener) {

        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("albums_participants").child(postsObjectId).child("num_of_participants").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    long counter = (long) dataSnapshot.getValue();
                    if (longListener != null)
                        longListener.done(counter);
                } else if (longListener != null)
                    longListener.done(0);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (longListener != null)
                    longListener.done(0);
            }
        });

    }


    /**
     * Chains two reads: people_joined through getNumOfPeopleJoined, then num_of_participants, and
     * formats both into one string. A missing or cancelled participants read counts as 0
     * participants. An empty postsObjectId stops at the first step, so no text is produced.
     */
    public static void getAlbumPhotosAndParticipants(final String postsObjectId, final GetStringListener callback) {

        getNumOfPeopleJoined(postsObjectId, new GetAmountOfPeopleJoinedListener() {
            @Override
            public void done(final long posts) {
                DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
                firebaseDatabase.child("albums_participants").child(postsObjectId).child("num_of_participants").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            long participants = (long) dataSnapshot.getValue();
                            getAlbumPhotosAndParticipantsString(posts, participants, callback);
                        } else {
                            getAlbumPhotosAndParticipantsString(posts, 0, callback);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        getAlbumPhotosAndParticipantsString(posts, 0, callback);
                    }
                });
            }

            @Override
            public void error() {

            }
        });

    }


    /**
     * Clears the album's posted_by and new_posts markers in my_albums and its notifications_bundle
     * entry for the current user, as three separate removals.
     */
    public static void clearTimelineUpdates(String mContentId) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("my_albums").child(ZenrilixApplication.currentUser.getUid()).child(mContentId).child("posted_by").removeValue();
        firebaseDatabase.child("my_albums").child(ZenrilixApplication.currentUser.getUid()).child(mContentId).child("new_posts").removeValue();

        firebaseDatabase.child("notifications_bundle").child(ZenrilixApplication.currentUser.getUid()).child("my_albums").child(mContentId).removeValue();
    }


    /**
     * Marks the current user's timelines_by_albums entry for this album as seen.
     */
    public static void setSeenOnPostsFromFriendsPerAlbum(String mContentId) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("timelines_by_albums").child(ZenrilixApplication.currentUser.getUid()).child(mContentId).child("seen").setValue(true);
    }


    /**
     * Reserves one key and uses it as the story id in two places: stories/<album>/<key>/ and
     * my_stories/<uid>/<key>/. All paths go in one atomic updateChildren, so the story appears in
     * both places or in neither. The listener gets the key on success and "" on failure.
     */
    public static void saveNewStory(Album album, HashMap<String, Object> items, final GetStringListener listener) {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> childUpdates = new HashMap<>();
        String key = returnKeyForNewQueue();
        for (Map.Entry<String, Object> entry : items.entrySet()) {
            String postKey = entry.getKey();
            Object postObject = entry.getValue();
            // Each item keeps its own key under the story node. An empty items map still writes
            // the my_stories entry.
            childUpdates.put("/stories/" + album.object_id + "/" + key + "/" + postKey + "/", postObject);
        }

        String myStoriesPath = "/my_stories/" + ZenrilixApplication.currentUser.getUid() + "/" + key + "/";
        childUpdates.put(myStoriesPath + "album", album);
        childUpdates.put(myStoriesPath + "created_at", ServerValue.TIMESTAMP);
        childUpdates.put(myStoriesPath + "creator", ZenrilixApplication.currentUser.getCurrentUser().postsUserToMap());
        reference.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task1) {
                if (listener != null) {
                    if (task1.isSuccessful())
                        listener.done(key);
                    else
                        listener.done("");
                }
            }
        });

    }


    /**
     * Looks for users whose user_name equals the lower-cased input, so only names stored in lower
     * case can match. Any match gives true. A cancelled query reports false, the same answer as
     * for a name that is free.
     */
    public static void checkUserNameExists(String userName, final BooleanListener listener) {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("users").orderByChild("user_name").equalTo(userName.toLowerCase()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() > 0) {
                    if (listener != null)
                        listener.done(true);
                } else {
                    if (listener != null)
                        listener.done(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listener != null)
                    listener.done(false);
            }
        });
    }


    /**
     * Queues a story task for one recipient. Nothing is queued unless the album and recipient pass
     * their NullUtils checks and objectId is non-empty.
     */
    public static void sendStoryNotification(User recipent, User currentUser, String objectId, Album album) {

        if (NullUtils.checkAlbum(album) && !TextUtils.isEmpty(objectId) && NullUtils.checkIfUserAlright(recipent)) {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            Queue beAction = new Queue();
            beAction.setQueueForStory(album.object_id, recipent.object_id, objectId, currentUser);
            reference.child("be_action_queue/tasks").push().setValue(beAction.mapToSave);
        }
    }


    /**
     * Queues one task from setQueueForAddOrRemoveAlbum, where add picks the direction.
     */
    public static void addOrRemoveAlbum(Album album, boolean add) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Queue queue = new Queue();
        queue.setQueueForAddOrRemoveAlbum(album, add);
        reference.child("be_action_queue/tasks").push().setValue(queue.mapToSave);

    }


    /**
     * Following writes the current user's follower map at albums_followers/<album>/<uid>, and
     * unfollowing deletes that key. isFollowAlbum reads the same path.
     */
    public static void followAndUnfollowAlbums(String mAlbumObjectId, boolean follow) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        if (follow)
            reference.child("albums_followers").child(mAlbumObjectId).child(ZenrilixApplication.currentUser.getUid()).setValue(ZenrilixApplication.currentUser.getCurrentUser().toFollowerMap());
        else
            reference.child("albums_followers").child(mAlbumObjectId).child(ZenrilixApplication.currentUser.getUid()).removeValue();
    }


    /**
     * Any value at my_albums/<uid>/<albumId> gives true and a missing one gives false. A cancel is
     * silent.
     */
    public static void isAlbumInProfile(String albumId, final BooleanListener listener) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("my_albums").child(ZenrilixApplication.currentUser.getUid()).child(albumId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (listener != null) {
                    if (dataSnapshot.getValue() != null)
                        listener.done(true);
                    else
                        listener.done(false);
                } else if (listener != null)
                    listener.done(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Any value at albums_followers/<album>/<uid> gives true. A missing value or a cancel gives
     * false.
     */
    public static void isFollowAlbum(String mAlbumObjectId, final BooleanListener listener) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("albums_followers").child(mAlbumObjectId).child(ZenrilixApplication.currentUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    if (listener != null)
                        listener.done(true);
                } else if (listener != null)
                    listener.done(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listener != null)
                    listener.done(false);
            }
        });
    }


    /**
     * Dispatches on the link's encoded path: /share opens the album popup and /invite opens the
     * follow popup for object_id. Other paths do nothing. Any exception, for example from a null
     * dataString, is caught and ignored.
     */
    public static void handleDeepLink(Activity base, String dataString) {

        try {
            Uri uri = Uri.parse(dataString);
            String scheme = uri.getEncodedPath();

            // For /share, a non-empty album_id is passed with the flag true, and otherwise
            // object_id with false. user_id is passed in both cases. A link with path /share
            // carrying only object_id=P1 and user_id=U1 calls callAlbumPopUp(base, "P1", "U1",
            // false, "", "").
            if (scheme.equals("/share")) {
                if (TextUtils.isEmpty(uri.getQueryParameter("album_id")))
                    ZenrilixUtils.callAlbumPopUp(base, uri.getQueryParameter("object_id"), uri.getQueryParameter("user_id"), false, "", "");
                else
                    ZenrilixUtils.callAlbumPopUp(base, uri.getQueryParameter("album_id"), uri.getQueryParameter("user_id"), true, "", "");
            } else if (scheme.equals("/invite")) {
                ZenrilixUtils.callFollowPopup(base, uri.getQueryParameter("object_id"));
            }
        } catch (Exception e) {

        }
    }


    /**
     * An ACTION_VIEW intent with data is answered at once with its data string. Otherwise Firebase
     * Dynamic Links is asked for a pending link, and the callback receives its link, or "" when
     * there is none or the lookup fails. deepLinkCallback must be non-null.
     */
    public static void getDeepLinkBack(final Activity base, final GoogleApiClient client, final GetStringListener deepLinkCallback) {
        String action = base.getIntent().getAction();
        final String dataString = base.getIntent().getDataString();
        // The constant comparison is written this way round so that a null action gives false
        // instead of throwing.
        if ("android.intent.action.VIEW".equals(action) && dataString != null) {

            deepLinkCallback.done(dataString);


        } else {
            final ArrayList<String> result = new ArrayList<>();
            FirebaseDynamicLinks.getInstance().getDynamicLink(base.getIntent()).addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                @Override
                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                    String returnLink = "";
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        if (deepLink != null && !TextUtils.isEmpty(deepLink.toString()))
                            returnLink = deepLink.toString();

                    }
                    deepLinkCallback.done(returnLink);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    deepLinkCallback.done("");
                }
            });
        }
    }


    /**
     * Same first branch as getDeepLinkBack, but it goes straight to handleDeepLink. Otherwise it
     * asks the App Invite API through client, with false as its last argument, and handles the
     * invitation's deep link only when the lookup succeeds.
     */
    public static void receiveDeepLink(final Activity base, final GoogleApiClient client) {
        String action = base.getIntent().getAction();
        String dataString = base.getIntent().getDataString();


        if ("android.intent.action.VIEW".equals(action) && dataString != null) {

            handleDeepLink(base, dataString);

        } else {
            // A failed invitation lookup does nothing and reports nothing.
            AppInvite.AppInviteApi.getInvitation(client, base, false).setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                @Override
                public void onResult(@NonNull AppInviteInvitationResult result) {
                    if (result.getStatus().isSuccess()) {
                        String deepLink = AppInviteReferral.getDeepLink(result.getInvitationIntent());
                        handleDeepLink(base, deepLink);
                    }
                }
            });
        }


    }


    /**
     * Reads app_versions/android into an AppVersion. It reports that version only when version_num
     * is above -1 and PreferencesUtils.isNewVersionAvailable agrees. Otherwise, and on cancel,
     * nothing is called.
     */
    public static void shouldShowNewVersionPopup(final AppVersionListener callback) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("app_versions").child("android")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            AppVersion appVersion = dataSnapshot.getValue(AppVersion.class);
                            if (appVersion != null && appVersion.version_num > -1) {
                                if (callback != null && PreferencesUtils.isNewVersionAvailable(appVersion))
                                    callback.done(appVersion);

                            }
                        }

                    }


                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }


    /**
     * Stores mute as a boolean at comments/<post>/subscribers/<uid>. checkMuteComments reads the
     * same flag.
     */
    public static void muteComments(String post_id, boolean mute) {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("comments").child(post_id).child("subscribers").child(ZenrilixApplication.currentUser.getUid()).setValue(mute);
    }


    /**
     * Reports the stored flag, with false when it is absent or the read is cancelled.
     */
    public static void checkMuteComments(String object_id, final BooleanListener listener) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("comments").child(object_id).child("subscribers").child(ZenrilixApplication.currentUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    boolean saved = (boolean) dataSnapshot.getValue();
                    if (listener != null)
                        listener.done(saved);
                } else if (listener != null)
                    listener.done(false);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                if (listener != null)
                    listener.done(false);
            }
        });
    }


    /**
     * Seeds albums_participants/<album>/<uid> with 0 only when it is missing, so an existing count
     * is never reset. The read and the write are two steps, not a transaction.
     */
    public static void addUserToParticipantsIfNotExists(String mAlbumObjectId) {

        final DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("albums_participants").child(mAlbumObjectId).child(ZenrilixApplication.currentUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null)
                    firebaseDatabase.child("albums_participants").child(mAlbumObjectId).child(ZenrilixApplication.currentUser.getUid()).setValue(0);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Writes one queue task under a reserved key, and from picks its shape. "posts" calls
     * setQueueForSharePostDeepLink(objectId, ownerId, title, uid). "albums" calls
     * setQueueForShareAlbumDeepLink(objectId, title, uid, ownerId), with the owner last. Any other
     * value goes to the four-argument constructor, with from first.
     */
    public static void saveDeepLink(String objectId, String ownerId, String from, String title, GetStringListener callback) {


        String key = returnKeyForNewQueue();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Queue queue;

        if (from.equals("posts")) {
            queue = new Queue();
            queue.setQueueForSharePostDeepLink(objectId, ownerId, title, ZenrilixApplication.currentUser.getUid());
        } else if (from.equals("albums")) {
            queue = new Queue();
            queue.setQueueForShareAlbumDeepLink(objectId, title, ZenrilixApplication.currentUser.getUid(), ownerId);
        } else
            queue = new Queue(from, objectId, ownerId, title);

        // The Queue object itself is stored here, not a prepared map, so Firebase serializes its
        // public fields and getters.
        reference.child("be_action_queue/tasks").child(key).setValue(queue);

    }


    /**
     * Orders followers/<uid> by invites_count and inserts each entry at the front, so the list
     * ends with the highest invites_count first. No children, or a cancelled read, calls
     * noFollowers. The cancel path does not test listener for null.
     */
    public static void queryFollowers(String uid, final GetFollowersListener listener) {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("followers").child(uid).orderByChild("invites_count").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final ArrayList<Followers> followers = new ArrayList<>();
                if (dataSnapshot.getChildrenCount() > 0) {

                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        try {
                            Followers dataFollower = data.getValue(Followers.class);
                            dataFollower.object_id = data.getKey();
                            // The key is copied into object_id because the stored record is keyed
                            // by it. An entry that fails to deserialize is skipped by the catch.
                            followers.add(0, dataFollower);
                        } catch (Exception e) {

                        }
                    }
                    if (listener != null)
                        listener.done(followers);


                } else if (listener != null)
                    listener.noFollowers();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.noFollowers();
            }
        });

    }


    /**
     * Pushes the bare path string as a new entry under files_to_convert.
     */
    public static void addFileToConvert(String path) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("files_to_convert").push().setValue(path);
    }


    /**
     * Pushes {created_at: server time, pic_path: path} under files_to_convert.
     */
    public static void addFileToConvertNew(String path, String mContentId) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

        HashMap<String, Object> map = new HashMap<>();
        map.put("created_at", ServerValue.TIMESTAMP);
        map.put("pic_path", path);
        reference.child("files_to_convert").push().setValue(map);

    }


    /**
     * Replaces my_albums/<uid>/<album id> with the post's own fields plus updated_at, a nested
     * copy under post, type "invite" and a fixed English text. Any earlier entry for that album is
     * overwritten.
     */
    public static void addInvitedAlbumToTimeline(Posts post) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> updatesMap = post.toMap();
        updatesMap.put("updated_at", ServerValue.TIMESTAMP);
        updatesMap.put("post", post.toMap());
        updatesMap.put("type", "invite");
        updatesMap.put("text", "You have been invited to join this album");
        reference.child("my_albums").child(ZenrilixApplication.currentUser.getUid()).child(post.album.object_id).setValue(updatesMap);
    }


    /**
     * Writes the album with server-side created_at and updated_at. Only after success is the
     * album-created task queued through sendNewAlbum. callback receives the success flag either
     * way.
     */
    public static void saveAlbum(final Album album, final BooleanListener callback) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> albumMap = album.AlbumDictionaryToMap();
        albumMap.put("created_at", ServerValue.TIMESTAMP);
        albumMap.put("updated_at", ServerValue.TIMESTAMP);
        reference.child("albums").child(album.object_id).setValue(albumMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful())
                    sendNewAlbum(album);

                if (callback != null)
                    callback.done(task.isSuccessful());
            }
        });

    }


    /**
     * On a new thread, loads the bitmap for the item, crops and rotates it as needed, compresses
     * it with ImageScailing.compressImage2 and uploads it as <photoKey>.jpeg under
     * referenceToSave. The callback receives the download URL, or "" when the bitmap cannot be
     * built or the upload or URL lookup fails.
     */
    public static void uploadPhotoToStorage(final StorageReference referenceToSave,
                                            final String photoKey, final PhotoItem item, final Context context, final GetStringListener callback) {


        Runnable run = new Runnable() {
            @Override
            public void run() {
                StorageMetadata metadata = new StorageMetadata.Builder()
                        .setContentType("image/jpeg")
                        .build();

                final StorageReference reference = referenceToSave.child(photoKey + ".jpeg");

                Bitmap bitmapFromPhotoItem = BitmapUtils.getBitmapFromPhotoItem(item, context);
                if (bitmapFromPhotoItem != null) {

                    // Cropping comes before rotation, so crop coordinates refer to the unrotated
                    // image. The rectangle must lie inside the bitmap, or createBitmap throws.
                    if (item.getCropRect() != null)
                        bitmapFromPhotoItem = Bitmap.createBitmap(bitmapFromPhotoItem, item.getCropRect().left, item.getCropRect().top, item.getCropRect().width(), item.getCropRect().height());

                    // A rotation of 0 skips rotateBitmap and keeps the cropped bitmap as it is.
                    if (item.getRotateDagrees() != 0)
                        bitmapFromPhotoItem = BitmapUtils.rotateBitmap(bitmapFromPhotoItem, item.getRotateDagrees());


                    // The bitmap's own height and width are passed, so scaling decisions are left
                    // to compressImage2.
                    byte[] data = ImageScailing.compressImage2(bitmapFromPhotoItem.getHeight(), bitmapFromPhotoItem.getWidth(), bitmapFromPhotoItem, false, true);

                    reference.putBytes(data, metadata).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                            if (!task.isSuccessful()) {
                                throw task.getException();
                            }

                            // Continue with the task to get the download URL
                            return reference.getDownloadUrl();
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (task.isSuccessful()) {
                                Uri downloadUri = task.getResult();
                                String picUrl = downloadUri.toString();
                                if (callback != null)
                                    callback.done(picUrl);
                            } else {
                                if (callback != null)
                                    callback.done("");
                            }
                        }
                    });

                } else {
                    if (callback != null)
                        callback.done("");
                }
            }
        };

        Thread thread = new Thread(run);
        thread.start();


    }


    /**
     * Runs only with a Facebook session and the friends permission. It fetches mutual friends and
     * merges each id as true under fb_friends_by_users/<uid>. updateChildren adds keys without
     * removing existing ones. An empty list or noFriends writes nothing.
     */
    public static void saveFbFriends() {

        if (FacebookUtils.isUserConnectedWIthFacebook() && FacebookUtils.checkForFriendsPermission()) {


            FacebookUtils.getMutualFriends(new MutualFriendsCallback() {
                @Override
                public void listOfFriends(ArrayList<String> friends) {

                    if (friends != null && friends.size() > 0) {
                        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
                        Map<String, Object> fbFriends = new HashMap<>();
                        for (int i = 0; i < friends.size(); i++)
                            fbFriends.put(friends.get(i), true);

                        if (fbFriends != null && fbFriends.size() > 0) {
                            firebaseDatabase.child("fb_friends_by_users").child(ZenrilixApplication.currentUser.getUid()).updateChildren(fbFriends);
                        }
                    }

                }

                @Override
                public void noFriends() {

                }
            });


        }
    }


    /**
     * Live listener on uploads_queue/<uid>. It reports 0 when the node is gone and currentUser's
     * in-progress upload count is 0, and the number of queued posts when any exist. When the node
     * is gone but uploads are still in progress, nothing is reported.
     */
    public static void listenToUploads(final LongListener callback) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("uploads_queue").child(ZenrilixApplication.currentUser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (callback != null) {
                    if (dataSnapshot.getValue() == null && ZenrilixApplication.currentUser.getCountOfPostsDuringUpload() == 0)
                        callback.done(0);
                    else if (dataSnapshot.getChildrenCount() > 0)
                        callback.done(dataSnapshot.getChildrenCount());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Marks one post as pending with true under uploads_queue/<uid>. newSavePost clears the mark.
     */
    public static void addPostToUploads(Posts post) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("uploads_queue").child(ZenrilixApplication.currentUser.getUid()).child(post.object_id).setValue(true);
    }


    /**
     * Marks many posts as pending in one atomic updateChildren. An empty list writes nothing.
     */
    public static void addPostsToUploadQueue(ArrayList<Posts> posts) {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < posts.size(); i++) {
            String updatePath = "/uploads_queue/" + ZenrilixApplication.currentUser.getUid() + "/" + posts.get(i).object_id;
            map.put(updatePath, true);
        }

        if (map.size() > 0)
            reference.updateChildren(map);
    }


    /**
     * Saves a post in one atomic updateChildren that also stores its new-post task and clears its
     * upload marker. On success it deletes the local copy through ZenrilixUtils.deletePostFromDb,
     * removes the marker again through removePostFromUploadsQueue and calls done(). Otherwise it
     * calls error().
     */
    public static void newSavePost(final Posts posts, final Album album, final OnPostSaveListener listener, String picPath, boolean tempNewAlbum) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Queue beAction = new Queue();
        beAction.setQueueForNewPost(posts, tempNewAlbum);

        Map<String, Object> childUpdates = new HashMap<>();
        // The task key is the post id rather than a push key, so a repeated save overwrites one
        // task instead of adding another.
        childUpdates.put("/be_action_queue/tasks/" + posts.object_id, beAction.savePostMap());
        childUpdates.put("/posts/" + posts.object_id, posts.toMap());
        childUpdates.put("/posts_for_albums/" + posts.album.object_id + "/" + posts.object_id, posts.toMap());
        childUpdates.put("/uploads_queue/" + ZenrilixApplication.currentUser.getUid() + "/" + posts.object_id, null);

        reference.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task1) {
                if (task1.isSuccessful()) {
                    ZenrilixUtils.deletePostFromDb(posts);
                    removePostFromUploadsQueue(posts.object_id, posts.album.object_id);
                    if (listener != null)
                        listener.done();
                } else if (listener != null)
                    listener.error();
            }
        });
    }


    /**
     * Writes the post with server-side created_at and updated_at to posts, posts_by_users,
     * posts_for_albums and the author's timelines, in one atomic updateChildren. On success the
     * listener is told at once and the analytics count goes up by one.
     */
    public static void savePost(final Posts posts, final Album album, final OnPostSaveListener listener, String picPath, boolean tempNewAlbum) {
        final DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> post = posts.toMap();
        post.put("created_at", ServerValue.TIMESTAMP);
        post.put("updated_at", ServerValue.TIMESTAMP);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/posts/" + posts.object_id, post);
        childUpdates.put("/posts_by_users/" + posts.user.object_id + "/" + posts.object_id, post);
        childUpdates.put("/posts_for_albums/" + posts.album.object_id + "/" + posts.object_id, post);
        childUpdates.put("/timelines/" + posts.user.object_id + "/" + posts.object_id, post);
        firebaseDatabase.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // getPostCreatedAt completes asynchronously. The queue entry is built once
                    // the server's created_at has been read.
                    getPostCreatedAt(posts.object_id, new LongListener() {
                        @Override
                        public void done(long counter) {
                            // The server time replaces the local created_at on the post object, so
                            // the queued task carries the stored value.
                            posts.created_at = counter;
                            Queue beAction = new Queue();
                            // Privacy falls back to "PUBLIC" when the album has none, as in
                            // deletePost.
                            String privacy = !TextUtils.isEmpty(posts.album.privacy_status) ? posts.album.privacy_status : "PUBLIC";
                            beAction.setAddOrRemovePost(posts.user.object_id, posts.album.object_id, posts.object_id, "timeline_add_post", privacy, posts.created_at, tempNewAlbum);
                            firebaseDatabase.child("be_action_queue/tasks").push().setValue(beAction);
                        }
                    });
                    ZenrilixApplication.analytics.incUserValue("challenges completed", 1);

                    if (listener != null)
                        listener.done();
                } else if (listener != null)
                    listener.error();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure is reported to listener from onComplete.
            }
        });

    }

}
