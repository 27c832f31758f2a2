/*
 * Loads the followers of a user for the join-album screen and sends them to the connector.
 * queryFollowers starts two things without waiting for either: a one-child read that sends an
 * empty list when the user has no followers, and a new thread that runs
 * FirebaseUtils.queryFollowers and sends its list, or null from noFollowers. For a user with no
 * followers, the connector can therefore get both an empty list and null, in no fixed order.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.joinAlbum.IJoinAlbumLogic;
import zenrilix.app.com.zenrilix.joinAlbum.JoinAlbumConnector;
import zenrilix.app.com.zenrilix.listeneres.GetFollowersListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;

public class JoinAlbumLogic implements IJoinAlbumLogic {

    private JoinAlbumConnector connector;
    private DatabaseReference mDatabase;
    /**
     * Set to true only when the existence check finds no followers.
     */
    private boolean isCheckedFollowers = false;

    public JoinAlbumLogic(JoinAlbumConnector connector) {
        this.connector = connector;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    private void isFollowerExists(String uid) {
        DatabaseReference followers = FirebaseDatabase.getInstance().getReference().child("followers").child(uid);
        // Fetching at most one child is enough to tell whether any follower exists.
        followers.limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getChildrenCount() == 0) {
                    // If the node has children, nothing is sent from this check; the full list
                    // comes from the other query.
                    isCheckedFollowers = true;
                    connector.sendFollowersToActivity(new ArrayList<Followers>());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void queryFollowers(final String uid) {
        isFollowerExists(uid);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FirebaseUtils.queryFollowers(uid, new GetFollowersListener() {
                    @Override
                    public void done(ArrayList<Followers> followersList) {
                        if (connector != null) {
                            connector.sendFollowersToActivity(followersList);

                        }
                    }

                    @Override
                    public void noFollowers() {
                        // This path sends null, while isFollowerExists sends an empty list for the
                        // same situation.
                        connector.sendFollowersToActivity(null);
                    }
                });
            }
        });
        thread.start();
    }

}
