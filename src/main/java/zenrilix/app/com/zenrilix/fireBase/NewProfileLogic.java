/*
 * Pages through a user's albums in the Firebase Realtime Database, newest first by updated_at, and
 * delivers each page to the connector. getNextPage is the single entry point: it loads the first
 * page when the cursor lastPostId is 0, either initially or after a refresh, and otherwise
 * continues below the cursor. The signed-in user's own profile is read from
 * user_profile/<uid>/all_albums, and any other uid from public_user_profile/<uid>/all_albums.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.profile.INewProfileConnector;
import zenrilix.app.com.zenrilix.profile.INewProfileLogic;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class NewProfileLogic implements INewProfileLogic {

    public static final int PROFILE_PAGE_SIZE = 20;
    /**
     * Cursor holding the updated_at of the last item delivered; 0 means start again from the
     * newest page.
     */
    private long lastPostId = 0;
    private INewProfileConnector connector;
    private String nodeToQuery = "all_albums";
    private String tableToQuery = "public_user_profile";
    private int profileType;
    private String uid;
    private DatabaseReference mDatabase = null;

    public NewProfileLogic(INewProfileConnector con, int profileType, String uid) {
        this.connector = con;
        this.profileType = profileType;
        this.uid = uid;
        // Only the signed-in user's own profile reads user_profile; every other uid keeps
        // public_user_profile.
        if (ZenrilixUtils.isCurrentUser(uid)){
            tableToQuery = "user_profile";
        }
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public void getNextPage(boolean refresh) {
        if (refresh){
            lastPostId = 0;
        }
        // An empty first page leaves the cursor at 0, so the next call loads the first page again.
        if (lastPostId == 0){
            getFirstPage();
        }else {
            queryNextPage();
        }
    }

    private void getFirstPage(){
        mDatabase.child(tableToQuery).
                child(uid).
                child(nodeToQuery).
                orderByChild("updated_at").limitToLast(PROFILE_PAGE_SIZE).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null){
                    // For example, 12 children give isLastPage true, while exactly 20 give false
                    // even when no more exist, and the next query then returns only the boundary
                    // item.
                    boolean isLastPage = dataSnapshot.getChildrenCount() < PROFILE_PAGE_SIZE;
                    ArrayList<FeedItem> result = ZenrilixUtils.createAlbumFeedFromResults(dataSnapshot, false);
                    saveLastPostId(result);
                    connector.sendPictures(result, isLastPage);
                }else {
                    connector.sendPictures(new ArrayList<FeedItem>(), true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                connector.sendPictures(new ArrayList<FeedItem>(), true);
            }
        });
    }

    private void queryNextPage(){
        // endAt includes the item at the cursor, which was already delivered, so one extra entry
        // is requested and the last-page test compares against PROFILE_PAGE_SIZE + 1.
        mDatabase.child(tableToQuery).
                child(uid).
                child(nodeToQuery).orderByChild("updated_at").endAt(lastPostId).
                limitToLast(PROFILE_PAGE_SIZE + 1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null){
                    // For example, 21 children mean more may follow, while 8 mean this is the end.
                    boolean isLastPage = dataSnapshot.getChildrenCount() < PROFILE_PAGE_SIZE + 1;
                    ArrayList<FeedItem> result = ZenrilixUtils.createAlbumFeedFromResults(dataSnapshot, true);
                    saveLastPostId(result);
                    connector.sendPictures(result, isLastPage);
                }else {
                    connector.sendPictures(new ArrayList<FeedItem>(), true);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                connector.sendPictures(new ArrayList<FeedItem>(), true);
            }
        });
    }



    /**
     * A null or empty result keeps the previous cursor.
     */
    private void saveLastPostId(ArrayList<FeedItem> result) {
        if (result != null && result.size() > 0) {
            lastPostId = result.get(result.size() - 1).getAlbumUpdate().updated_at;
        }
    }

}
