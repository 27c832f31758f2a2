/*
 * Reads and changes the current user's follow and like state in the Firebase Realtime Database and
 * reports results through a PostInteractionListener. The follow check is a one-shot read, while
 * like status and like count are live listeners. Each listener setter detaches its previous
 * listener first, so one instance watches one post at a time. doLike changes likes/<postId> in a
 * transaction that adds or removes the user and adjusts num_of_likes. The canLike flag allows only
 * one such transaction at a time, and after a commit the count is copied into the album's post
 * entry.
 */
package zenrilix.app.com.zenrilix.fireBase;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.Like;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.PostInteractionListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;

public class UserInteractionLogic {

    private DatabaseReference mDatabase;
    /**
     * False from the start of a like transaction until its onComplete runs; doLike calls made
     * meanwhile are ignored and report nothing.
     */
    private boolean canLike = true;
    private PostInteractionListener callback;
    /**
     * Reference and listener are kept as a pair so the next setIsLikeListener call can detach
     * exactly this listener.
     */
    private DatabaseReference isLikeRef;
    private ValueEventListener isLikeListener;
    private DatabaseReference numOfLikesRef;
    private ValueEventListener numOfLikesListener;

    /**
     * Leaves callback unset, which fits callers that only use the follow changes or doLike, since
     * those never report through it.
     */
    public UserInteractionLogic() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    public UserInteractionLogic(PostInteractionListener callback) {
        this.callback = callback;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    public void addFollower(User user) {
        FirebaseUtils.addFollower(user);
    }

    public void removeFollower(User user) {
        FirebaseUtils.removeFollower(user);
    }

    public void setFollowerListener(String followingId) {
        mDatabase.child("followers").child(followingId).child(ZenrilixApplication.currentUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {
                // The entry must hold children to count as a follow: a plain value such as true at
                // that path has zero children and reports false.
                if (snapshot.getValue() != null && snapshot.getChildrenCount() > 0)
                    callback.isUserFollows(true);
                else
                    callback.isUserFollows(false);
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {
                callback.isUserFollows(false);
            }
        });
    }

    public void setIsLikeListener(String uid, String postId) {
        // Detaching first keeps a single live like-status listener; otherwise earlier posts would
        // keep firing isUserLiked.
        if (isLikeRef != null)
            isLikeRef.removeEventListener(isLikeListener);
        isLikeRef = mDatabase.child("likes").child(postId).child("users").child(uid);
        isLikeListener = isLikeRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {
                // Any stored value under the user's id counts as liked, whatever it contains.
                if (snapshot.getValue() != null)
                    callback.isUserLiked(true);
                else
                    callback.isUserLiked(false);
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {
                callback.isUserLiked(false);
            }
        });
    }

    public void setNumOfLikes(String postId) {
        if (numOfLikesRef != null)
            numOfLikesRef.removeEventListener(numOfLikesListener);
        numOfLikesRef = mDatabase.child("likes").child(postId).child("num_of_likes");
        numOfLikesListener = numOfLikesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {
                if (snapshot.getValue() != null)
                    try {
                        // Firebase delivers whole numbers as Long; a fractional or text value
                        // fails this cast and is reported as 0.
                        long amountOfLikes = (long) snapshot.getValue();
                        callback.setAmountOflikes(amountOfLikes);
                    } catch (Exception e) {
                        callback.setAmountOflikes(0);
                    }
                else
                    callback.setAmountOflikes(0);
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {
                callback.setAmountOflikes(0);
            }
        });
    }

    /**
     * TextUtils.isEmpty also covers null, so likes on posts without an album skip this mirror
     * write.
     */
    private void setLikeInAlbum(long amountOfLikes, String imageUrl, String albumId) {
        if (!TextUtils.isEmpty(albumId)) {
            mDatabase.child("posts_for_albums").child(albumId).child(imageUrl).child("num_of_likes").setValue(amountOfLikes);
        }
    }

    public void doLike(final String uid, final String postId, final String albumId, final boolean isLike, final long numOfLikesIfNew) {
        if (canLike) {
            canLike = false;
            // The handler may run more than once against fresher data, so it computes only from
            // currentData; the false argument suppresses local events for intermediate states.
            mDatabase.child("likes").child(postId).runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData currentData) {
                    // When liking, an empty node is seeded with this user's like and a count of 1.
                    if (currentData.getValue() == null) {
                        // Unliking a post that has no like node leaves it absent.
                        if (isLike)
                            currentData.setValue(addNewLike(uid));
                    } else {
                        HashMap<String, Object> currentLikeObject = (HashMap<String, Object>) currentData.getValue();
                        // A node without num_of_likes is written back unchanged.
                        if (currentLikeObject.get("num_of_likes") != null) {
                            long numOfLike = (long) currentLikeObject.get("num_of_likes");

                            HashMap<String, Object> likeUsersObject = (HashMap<String, Object>) currentLikeObject.get("users");
                            if (isLike) {
                                numOfLike++;
                                Like like = getLikeObject();
                                likeUsersObject.put(uid, like.toMap());
                            } else {
                                numOfLike--;
                                likeUsersObject.remove(uid);
                            }

                            // When the last user is removed the whole map is cleared, and writing
                            // an empty map deletes the node. Example: {num_of_likes: 1, users:
                            // {u1}} unliked by u1 leaves users empty, so likes/<postId> disappears
                            // instead of storing a count of 0.
                            if (likeUsersObject.size() > 0) {
                                currentLikeObject.put("users", likeUsersObject);
                                currentLikeObject.put("num_of_likes", numOfLike);
                            } else
                                currentLikeObject.clear();

                            currentData.setValue(currentLikeObject);
                        }
                    }
                    return Transaction.success(currentData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                    canLike = true;
                    // b is the committed flag; a deleted node yields a null count, which is
                    // mirrored as 0, and postId serves as the child key under the album.
                    if (databaseError == null && b && dataSnapshot != null) {
                        Object count = dataSnapshot.child("num_of_likes").getValue();
                        setLikeInAlbum(count != null ? (long) count : 0, postId, albumId);
                    }
                }
            }, false);
        }
    }

    /**
     * Fills the Like with the current profile's user name and picture, using empty strings when no
     * profile is loaded or the picture is null.
     */
    private Like getLikeObject() {
        String current_user = "";
        String profile_pic = "";
        if (ZenrilixApplication.currentUser.getCurrentUser() != null) {
            current_user = ZenrilixApplication.currentUser.getCurrentUser().user_name;
            if (ZenrilixApplication.currentUser.getCurrentUser().profile_pic != null)
                profile_pic = ZenrilixApplication.currentUser.getCurrentUser().profile_pic;
        }
        return new Like(current_user, profile_pic);
    }

    /**
     * Builds the seed for a first like; the count 1 is an int here but comes back as a Long on
     * later reads, which is what the casts in doLike expect.
     */
    private HashMap<String, Object> addNewLike(String currentUserId) {
        Like like = getLikeObject();

        HashMap<String, Object> likeUsersObject = new HashMap<>();
        likeUsersObject.put(currentUserId, like);

        HashMap<String, Object> newLikeObject = new HashMap<>();
        newLikeObject.put("users", likeUsersObject);
        newLikeObject.put("num_of_likes", 1);

        return newLikeObject;
    }

    /**
     * Removes the post's whole like record, the count and the user list together.
     */
    private void deleteLikes(String postId) {
        mDatabase.child("likes").child(postId).removeValue();

    }
}
