/*
 * Reads follower, following and user lists from the Firebase Realtime Database one page at a time
 * and passes each page to the connector. getList must run first, because it stores the user and
 * the node ("followers" or "following") that getNextPage reuses. createListFromResults leaves the
 * last key it read in lastObjectId, and the next page resumes from that key. getUsers pages the
 * users node by created_at, newest first, and uses lastUserId as its cursor. getMvpUsers starts
 * two separate reads, and each one hands its own list to showMvpUsers.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.MvpItem;
import zenrilix.app.com.zenrilix.followersAndFollowing.FollowersAndFollowingConnector;
import zenrilix.app.com.zenrilix.followersAndFollowing.IFollowersLogic;

public class FollowersLogic implements IFollowersLogic {
    /**
     * Page size. The next-page queries ask for one extra item because startAt and endAt include
     * the boundary item, which the previous page already returned.
     */
    public static final int PAGE_NUM = 20;

    private FollowersAndFollowingConnector connector;
    private DatabaseReference mDatabase;
    /**
     * Cursor for getNextPage: the key of the last child createListFromResults walked over, whether
     * or not that child became a Followers entry.
     */
    private String lastObjectId = "";
    private String user = "";
    /**
     * Cursor for getUsers: the created_at value of the oldest user on the last users page. Zero
     * means no users page has been loaded yet.
     */
    private long lastUserId = 0;
    private ArrayList<String> userIds = new ArrayList<>();
    /**
     * Set by getList and read by getNextPage.
     */
    private String childNode = "";

    public FollowersLogic(FollowersAndFollowingConnector connector) {
        this.connector = connector;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public void getList(boolean isFollowers, String user) {
        this.user = user;
        childNode = "following";
        if (isFollowers) {
            childNode = "followers";
        }
        mDatabase.child(childNode).child(this.user).orderByKey().limitToFirst(PAGE_NUM).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // The snapshot is converted on a new thread, so connector.showList runs off the
                // thread that delivered the database callback.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                            if (connector != null) {
                                connector.showList(createListFromResults(dataSnapshot, false));
                            }
                        } else {
                            if (connector != null) {
                                // The first page reports "nothing" as null, while getNextPage
                                // reports it as an empty list.
                                connector.showList(null);
                            }
                        }
                    }
                });
                thread.start();
            }

            // Errors are reported like an empty first page.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (connector != null) {
                    connector.showList(null);
                }
            }
        });
    }

    @Override
    public void getNextPage() {
        // startAt returns the cursor key again. With a first page of keys k1..k20, lastObjectId is
        // k20, so this query returns k20..k40 and k20 is removed, leaving 20 new entries.
        mDatabase.child(childNode).child(user).orderByKey().limitToFirst(PAGE_NUM + 1).startAt(lastObjectId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                            if (connector != null) {
                                connector.nextPage(createListFromResults(dataSnapshot, true));
                            }
                        } else {
                            if (connector != null) {
                                // An empty list, not null, tells the connector that no further
                                // page came back.
                                connector.nextPage(new ArrayList<Followers>());
                            }
                        }
                    }
                });
                thread.start();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (connector != null) {
                    connector.nextPage(new ArrayList<Followers>());
                }
            }
        });
    }

    @Override
    public void getUsers() {
        if (lastUserId == 0) {
            // limitToLast on created_at returns the PAGE_NUM newest users in ascending created_at
            // order. createUserListsFromResults reverses them so the newest comes first.
            mDatabase.child("users").orderByChild("created_at").limitToLast(PAGE_NUM).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot snapshot) {
                    if (snapshot.getValue() != null && snapshot.getChildrenCount() > 0) {
                        connector.showUsers(createUserListsFromResults(snapshot, false));
                    }
                }

                // On a failed read the connector is not called at all.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            // endAt includes users whose created_at equals the cursor, hence PAGE_NUM + 1. For
            // example, a cursor of 101 returns created_at values up to 101, and 101 itself is then
            // skipped.
            mDatabase.child("users").orderByChild("created_at").limitToLast(PAGE_NUM + 1).endAt(lastUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot snapshot) {
                    if (snapshot.getValue() != null && snapshot.getChildrenCount() > 0) {
                        connector.showUsersNextPage(createUserListsFromResults(snapshot, true));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    private void getNewUsers() {
        // Reads the ten newest users. A title item is put in front of them before they are shown.
        mDatabase.child("users").orderByChild("created_at").limitToLast(10).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {
                if (snapshot.getValue() != null && snapshot.getChildrenCount() > 0) {
                    ArrayList<MvpItem> list = createMvpListFromResults(snapshot);
                    // Type 1 with a text title, placed at index 0. The user rows from
                    // createMvpListFromResults use type 0.
                    MvpItem mvpItem = new MvpItem(1, "New Zenrilix Users");
                    list.add(0, mvpItem);
                    connector.showMvpUsers(list, true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void getMvpUsers() {
        // The two reads run independently, so the new-users list (flag true) and the mvp list
        // (flag false) can reach the connector in either order.
        getNewUsers();
        mDatabase.child("mvp_users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {
                if (snapshot.getValue() != null && snapshot.getChildrenCount() > 0) {
                    ArrayList<MvpItem> list = createMvpListFromResults(snapshot);
                    connector.showMvpUsers(list, false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Each entry is inserted at index 0, so the result is the snapshot's child order reversed.
     * Each key is also appended to userIds.
     */
    private ArrayList<MvpItem> createMvpListFromResults(DataSnapshot snapshot) {
        ArrayList<MvpItem> list = new ArrayList<>();
        for (DataSnapshot ds : snapshot.getChildren()) {
            if (ds.getValue(Followers.class) != null) {
                Followers follower = ds.getValue(Followers.class);
                follower.object_id = ds.getKey();
                list.add(0, new MvpItem(0, follower));
                userIds.add(ds.getKey());
            }
        }
        return list;
    }

    /**
     * Children arrive in ascending created_at order. Those with created_at are inserted at the
     * front, giving newest first; those without it are appended at the end. The first child kept,
     * which is the oldest on the page, becomes lastUserId. Example: a page of 101..120 sets
     * lastUserId to 101. The next page returns 81..101, drops 101 and sets lastUserId to 81.
     */
    private ArrayList<Followers> createUserListsFromResults(DataSnapshot snapshot, boolean isNextPage) {
        ArrayList<Followers> followers = new ArrayList<>();
        boolean gotLastKey = false;
        long key = 0;
        for (DataSnapshot ds : snapshot.getChildren()) {
            if (ds.getValue(Followers.class) != null) {
                // Reads the raw value as a map just to get created_at. The cast to Long below
                // requires created_at to be stored as an integer number.
                HashMap<String, Object> user = (HashMap<String, Object>) ds.getValue();
                if (user.get("created_at") != null) {
                    boolean isToSkip = false;
                    long childKey = (Long) user.get("created_at");
                    // the boundary user was already shown on the previous page
                    if (isNextPage && childKey == lastUserId) {
                        isToSkip = true;
                    } else if (!gotLastKey) {
                        key = childKey;
                        gotLastKey = true;
                    }
                    if (!isToSkip) {
                        Followers follower = ds.getValue(Followers.class);
                        follower.object_id = ds.getKey();
                        followers.add(0, follower);
                        userIds.add(ds.getKey());
                    }
                } else {
                    Followers follower = ds.getValue(Followers.class);
                    follower.object_id = ds.getKey();
                    followers.add(follower);
                    userIds.add(ds.getKey());
                }
            }
        }
        // key stays 0 when no kept child had created_at; lastUserId then keeps its previous value.
        if (key > 0) {
            lastUserId = key;
        }
        return followers;
    }

    private ArrayList<Followers> createListFromResults(DataSnapshot ds, boolean isToSkip) {
        ArrayList<Followers> followers = new ArrayList<>();
        // Holds the cursor from before this page, so the repeated boundary child can be recognised
        // after lastObjectId has been overwritten.
        String previousKey = lastObjectId;
        boolean keptBoundary = false;
        for (DataSnapshot child : ds.getChildren()) {
            lastObjectId = child.getKey();
            if (child.getValue(Followers.class) != null) {
                Followers follower = child.getValue(Followers.class);
                follower.object_id = child.getKey();
                followers.add(follower);
                if (child.getKey().equals(previousKey)) {
                    keptBoundary = true;
                }
            }
        }
        // startAt includes the last item of the previous page
        if (isToSkip && keptBoundary) {
            // startAt makes the boundary key the smallest one returned, so if it was kept it sits
            // at index 0.
            followers.remove(0);
        }
        return followers;
    }
}
