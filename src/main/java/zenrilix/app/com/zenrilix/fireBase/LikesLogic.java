/*
 * Builds the list of users who liked a post. getList reads the user ids stored under
 * likes/<pid>/users. queryListByObjectIds then requests each users/<id> record at once. Every
 * reply, successful or not, counts toward friendsCounter, and when the count reaches the number of
 * ids the collected likeList is shown. Only users with both an object_id and a user_name are added
 * to the list.
 */
package zenrilix.app.com.zenrilix.fireBase;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.likes.ILikesLogic;
import zenrilix.app.com.zenrilix.likes.LikesConnector;

public class LikesLogic implements ILikesLogic {
    public static final int PAGE_NUM = 20;

    private LikesConnector connector;
    private DatabaseReference mDatabase;
    /**
     * Number of user reads answered so far; compared against friendsListSize.
     */
    private int friendsCounter = 0;
    private int friendsListSize = 0;
    private String pid = "";
    private ArrayList<Followers> likeList = new ArrayList<>();

    public LikesLogic(LikesConnector connector) {
        this.connector = connector;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Each read callback must call this exactly once, or showList never fires. With 3 ids,
     * showList runs on the third call, whichever read answers last.
     */
    private void updateCounterAndCheckIfDone() {
        friendsCounter++;
        if (friendsCounter == friendsListSize) {
            connector.showList(likeList);
        }
    }

    private void queryListByObjectIds(ArrayList<String> ids) {
        // Set before any request is issued, so the comparison in updateCounterAndCheckIfDone uses
        // this batch's size.
        friendsListSize = ids.size();
        for (int i = 0; i < friendsListSize; i++) {
            // The reads run in parallel, so likeList follows the order in which replies arrive,
            // not the order of ids.
            mDatabase.child("users").child(ids.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        User user = snapshot.getValue(User.class);
                        if (user != null && !TextUtils.isEmpty(user.object_id)) {
                            final Followers follower = new Followers();
                            // A user without a user_name is counted but not added to the list.
                            if (!TextUtils.isEmpty(user.object_id) && !TextUtils.isEmpty(user.user_name)) {
                                follower.object_id = user.object_id;
                                follower.user_name = user.user_name;
                                // profile_pic is copied only when it is non-empty; otherwise the
                                // Followers default stays.
                                if (!TextUtils.isEmpty(user.profile_pic)) {
                                    follower.profile_pic = user.profile_pic;
                                }
                                likeList.add(follower);
                                updateCounterAndCheckIfDone();
                            } else {
                                updateCounterAndCheckIfDone();
                            }
                        } else {
                            updateCounterAndCheckIfDone();
                        }
                    } else {
                        updateCounterAndCheckIfDone();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed read still counts toward the total, so one error cannot block
                    // showList.
                    updateCounterAndCheckIfDone();

                }
            });
        }
    }

    @Override
    public void getList(String pid) {
        this.pid = pid;
        mDatabase.child("likes").child(pid).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                ArrayList<String> ids = new ArrayList<>();
                if (snapshot.getValue() != null) {
                    // Only the child keys, which are user ids, are used; their values are ignored.
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        ids.add(ds.getKey());
                    }
                }
                // A post with no likes shows the empty list.
                if (ids.size() > 0) {
                    queryListByObjectIds(ids);
                } else {
                    connector.showList(likeList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed likes read shows likeList as it currently stands.
                connector.showList(likeList);
            }
        });
    }

    @Override
    public void getNextPage() {

    }
}
