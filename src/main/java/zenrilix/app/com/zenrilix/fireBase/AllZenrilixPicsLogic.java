/*
 * Loads pages of posts from a Firebase node named by the caller and hands each page to the
 * connector, newest first. Each bringMorePosts call runs one single-value query ordered by
 * created_at. With 0 it takes the newest PAGE_SIZE posts; otherwise it takes posts at or below the
 * given created_at and drops the anchor post. The class keeps no paging state, so the caller
 * supplies the anchor on every call. Each call ends in exactly one sendPics call, whether the
 * query delivers data or is cancelled.
 */
package zenrilix.app.com.zenrilix.fireBase;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;

import zenrilix.app.com.zenrilix.allPics.AllZenrilixPicsConnector;
import zenrilix.app.com.zenrilix.allPics.IAllPicsLogic;
import zenrilix.app.com.zenrilix.entities.Posts;

public class AllZenrilixPicsLogic implements IAllPicsLogic {
    private AllZenrilixPicsConnector connector;
    private DatabaseReference mDatabase;
    private String nodeNameToQuery = "";
    /**
     * CategoryLogic.checkIfLastPage also compares against this value.
     */
    public static final int PAGE_SIZE = 20;

    public AllZenrilixPicsLogic(AllZenrilixPicsConnector connector, String nodeNameToQuery) {
        this.connector = connector;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        this.nodeNameToQuery = nodeNameToQuery;
    }

    @Override
    public void bringMorePosts(long firstPostObjectCreatedAt) {
        // An anchor of 0 selects the newest page. Any other value is an upper bound on created_at,
        // so later pages walk toward older posts.
        if(firstPostObjectCreatedAt == 0) { //FIRST TIME
            mDatabase.child(nodeNameToQuery).orderByChild("created_at").limitToLast(PAGE_SIZE).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    ArrayList<Posts> pics = new ArrayList<>();
                    if(snapshot.getValue() != null && snapshot.getChildrenCount() > 0) { //has posts
                        DataSnapshot d;
                        for (Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator(); iterator.hasNext(); ) {
                            d = iterator.next();
                            Posts p = d.getValue(Posts.class);
                            // Posts without an object_id or thumbnail are skipped, so a page can
                            // hold fewer than PAGE_SIZE posts even when more exist.
                            if (p != null && !TextUtils.isEmpty(p.object_id) && !TextUtils.isEmpty(p.thumbnail)) {
                                // Children arrive in ascending created_at order. Inserting each
                                // one at index 0 reverses them, so the newest post comes first.
                                pics.add(0, p);
                            }
                        }
                    }

                    connector.sendPics(pics);
                }

                // A cancelled query sends an empty list.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    connector.sendPics(new ArrayList<Posts>());
                }
            });
        } else {
            long thisPageAnchor = firstPostObjectCreatedAt;
            // one extra item is requested because the anchor post itself is included and dropped below
            mDatabase.child(nodeNameToQuery).orderByChild("created_at").limitToLast(PAGE_SIZE + 1).endAt(thisPageAnchor).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    ArrayList<Posts> pics = new ArrayList<>();
                    boolean anchorAtTop = false;
                    if(snapshot.getValue() != null && snapshot.getChildrenCount() > 0) { //has posts
                        DataSnapshot d;
                        for (Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator(); iterator.hasNext(); ) {
                            d = iterator.next();
                            Posts p = d.getValue(Posts.class);
                            if (p != null && !TextUtils.isEmpty(p.object_id) && !TextUtils.isEmpty(p.thumbnail)) {
                                pics.add(0, p);
                                // This flag is overwritten for each accepted post, so only the
                                // last accepted post counts, and that post is the newest. Example:
                                // with anchor 1000 and accepted posts 980 to 1000, it ends true,
                                // and the 21 posts shrink to 20.
                                anchorAtTop = p.created_at == thisPageAnchor;
                            }
                        }
                    }
                    // After the reversal the anchor post, which has the largest created_at, sits
                    // at index 0. It is removed whenever it passed the filter.
                    if(anchorAtTop) pics.remove(0);
                    connector.sendPics(pics);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    connector.sendPics(new ArrayList<Posts>());
                }
            });
        }
    }
}
