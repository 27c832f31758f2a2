/*
 * Pages the albums of the given userId from my_albums ordered by updated_at, converts each result
 * with ZenrilixUtils and sends it to an IHelperInterface. getAlbums loads the newest 20.
 * getMoreAlbums continues from lastPostId, the updated_at of the last converted item of the
 * previous result. The first page gets a header item of type 19 at the front, and isLastPage, once
 * set, is passed with every later result.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixHelper.IHelperInterface;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class AlbumsHelperLogic {
    IHelperInterface view;
    private DatabaseReference mDatabase;
    public static final int NORMAL_PAGE_SIZE = 20;
    /**
     * Holds an updated_at value, not a post id; it is 0 until the first page is converted.
     */
    private long lastPostId = 0;
    String userId = "";
    boolean isLastPage = false;
    public AlbumsHelperLogic(String userId,IHelperInterface view) {
        this.view = view;
        this.userId = userId;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    public void getAlbums(){

        mDatabase.child("my_albums").child(userId).
                orderByChild("updated_at").
                limitToLast(NORMAL_PAGE_SIZE).
                addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0){
                                    createItemFromDataSnapShot(dataSnapshot,false);
                                }else{
                                    view.showAlbums(null,true);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                //Need to show MSG ERROR
                            }
                        });
    }

    /**
     * endAt is inclusive, so the album at the cursor is returned again; asking for 21 leaves room
     * for 20 further albums. With the cursor still 0, it asks for albums with updated_at at or
     * below 0.
     */
    public void getMoreAlbums(){
        mDatabase.child("my_albums").child(userId).
                orderByChild("updated_at").
                endAt(lastPostId).
                limitToLast(NORMAL_PAGE_SIZE+1).
                addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null){
                                    createItemFromDataSnapShot(dataSnapshot,true);
                                }else{
                                    view.showAlbums(null,true);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                //Need to show MSG ERROR
                            }
                        });
    }
    /**
     * Example: a next page with 15 children is below 21, so isLastPage is set, while a first page
     * of exactly 20 is not. The cursor is read before the header is inserted, so the header never
     * becomes the cursor.
     */
    private void createItemFromDataSnapShot(DataSnapshot dataSnapshot,boolean isNextpage){
        ArrayList<FeedItem> feedItems = ZenrilixUtils.createAlbumFeedFromResults(dataSnapshot,isNextpage);
        if(dataSnapshot.getChildrenCount() < (isNextpage ? NORMAL_PAGE_SIZE + 1 : NORMAL_PAGE_SIZE) ){
            isLastPage = true;
        }
        //Save the last item to be the key you start the next query
        //You have to do it even if there is only one item to show, since you limit query to NORMAL_PAGE_SIZE (+1)
        if(feedItems.size() > 0){
            lastPostId =  feedItems.get(feedItems.size() -1).getAlbumUpdate().updated_at;
            FeedItem header = new FeedItem();

            if(!isNextpage) {
                header.setType(19);
                feedItems.add(0, header);
            }
            view.showAlbums(feedItems,isLastPage);
        }else{
            view.showAlbums(null,isLastPage);
        }

    }
}
