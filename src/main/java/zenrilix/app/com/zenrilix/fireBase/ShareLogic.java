/*
 * Pages through the current user's connections in users_connections, highest rank first, and
 * resolves each one to a full User record for an invite list. getList loads the top 50.
 * dealWithResults reverses them, records the lowest-ranked entry as the cursor, and passes the
 * entries to queryListByObjectIds, which fetches each user and hands listToSend to the view once
 * all lookups answer. getNextPage depends on the cursor that an earlier page set, so getList must
 * run first.
 */
package zenrilix.app.com.zenrilix.fireBase;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.entities.UserToInvite;
import zenrilix.app.com.zenrilix.share.IShareLogic;
import zenrilix.app.com.zenrilix.share.IShareView;

public class ShareLogic implements IShareLogic {
    private IShareView view;
    private DatabaseReference mDatabase;
    /**
     * Response count and expected count for the current batch of user lookups.
     */
    private int friendsCounter = 0;
    private int friendsListSize = 0;
    private ArrayList<UserToInvite> usersList = new ArrayList<>();

    /**
     * Holds the resolved users of the current page only. It is cleared for each batch, and the
     * same instance is passed to the view every time.
     */
    final ArrayList<UserToInvite> listToSend = new ArrayList<>();

    private boolean isLastPage = false;
    /**
     * Together with lastRate, forms the cursor: the key and rank of the lowest-ranked entry on the
     * previous page.
     */
    private String lastObjectId = "";
    private long lastRate = 0;
    private boolean didAddSection = false;

    public static final int PAGE_NUM = 50;

    public ShareLogic(IShareView view) {
        this.view = view;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Every lookup path calls this once, so the view is updated after the last answer arrives,
     * with users in answer order rather than rank order.
     */
    private void updateCounterAndCheckIfDone() {
        friendsCounter++;
        if (friendsCounter == friendsListSize) {
            view.addUsersToList(listToSend, isLastPage);
        }
    }

    /**
     * The current user's own record is counted but not added, so a page can hold one user fewer
     * than it had entries.
     */
    private void queryListByObjectIds(ArrayList<UserToInvite> friendsIds) {
        friendsListSize = friendsIds.size();
        listToSend.clear();

        for (int i = 0; i < friendsListSize; i++) {
            final UserToInvite userToInvite = friendsIds.get(i);
            mDatabase.child("users").child(userToInvite.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        User user = dataSnapshot.getValue(User.class);
                        if (user != null && !TextUtils.isEmpty(user.object_id)) {
                            if (!user.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
                                userToInvite.user = user;
                                listToSend.add(userToInvite);
                            }
                            updateCounterAndCheckIfDone();
                        } else {
                            updateCounterAndCheckIfDone();
                        }
                    } else {
                        updateCounterAndCheckIfDone();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    updateCounterAndCheckIfDone();
                }
            });
        }
    }

    @Override
    public void getList() {
        usersList.clear();
        friendsCounter = 0;
        // limitToLast on a rank ordering yields the 50 highest ranks, in ascending order.
        mDatabase.child("users_connections").child(ZenrilixApplication.currentUser.getUid()). orderByChild("rank").limitToLast(PAGE_NUM).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                dealWithResults(dataSnapshot, true);
            }

            // A failed read calls nothing on the view.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Each child is inserted at index 0, so ascending rank becomes descending. With ranks 3, 7 and
     * 9 the list becomes 9, 7, 3, and its last entry, rank 3, becomes the cursor. When
     * includeFirst is false, index 0 is dropped, because it is the cursor entry the previous page
     * already showed.
     */
    private void dealWithResults(DataSnapshot dataSnapshot, boolean includeFirst) {
        if (dataSnapshot.getValue() != null) {
            for (DataSnapshot child: dataSnapshot.getChildren()) {
                final UserToInvite userToInvite = child.getValue(UserToInvite.class);
                if (userToInvite != null) {
                    userToInvite.user_id = child.getKey();
                    userToInvite.itemType = 1;
                    usersList.add(0, userToInvite);
                }
            }

            if (usersList.size() > 0) {
                // The cursor is read before the repeated entry is removed. When that entry was the
                // page's only one, the list becomes empty and the end is reported.
                lastObjectId = usersList.get(usersList.size() - 1).user_id;
                lastRate = usersList.get(usersList.size() - 1).rank;
                if (!includeFirst) {
                    usersList.remove(0);
                }
                if (usersList.isEmpty()) {
                    isLastPage = true;
                    view.addUsersToList(new ArrayList<UserToInvite>(), isLastPage);
                } else {
                    queryListByObjectIds(usersList);
                }
            } else {
                // isLastPage becomes true only when a page brings no new entries. A short but
                // non-empty page leaves it false, so the view learns of the end from a later,
                // empty page.
                isLastPage = true;
                view.addUsersToList(new ArrayList<UserToInvite>(), isLastPage);
            }
        } else {
            isLastPage = true;
            view.addUsersToList(new ArrayList<UserToInvite>(), isLastPage);
        }
    }

    /** Get next page of results from where we stopped */
    @Override
    public void getNextPage() {
        usersList.clear();
        friendsCounter = 0;
        // endAt with a rank and a key is inclusive and breaks ties on rank by key, so this page
        // ends with the cursor entry itself.
        mDatabase.child("users_connections").child(ZenrilixApplication.currentUser.getUid()). orderByChild("rank").endAt(lastRate, lastObjectId).limitToLast(PAGE_NUM).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                dealWithResults(dataSnapshot, false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
