/*
 * Pages the current user's albums with the first page delivered through showList and every later
 * page through addNewPage. Each result is converted on a new thread, so the view methods are
 * called outside the Firebase listener, and lastPostId is written from that thread. Next pages end
 * at the stored updated_at cursor, taken from the last converted item.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.otherAppInterfaces.IAlbumsListLogic;
import zenrilix.app.com.zenrilix.otherAppInterfaces.IAlbumsListView;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * Pages the current user's albums by updated_at. uid is read once at construction, so
 * ZenrilixApplication.currentUser must be set before this object is created.
 */
public class AlbumsListLogic implements IAlbumsListLogic {
    /**
     * Select the path in createAlbumFeedFromResult: NEW_FEED for the first page, NEW_PAGE for
     * later pages.
     */
    private final int NEW_PAGE = 0;
    private final int NEW_FEED = 1;
    public static final int NORMAL_PAGE_SIZE = 20;
    /**
     * Limit of the first query; next pages ask for NORMAL_PAGE_SIZE + 1.
     */
    private final int pageNum = NORMAL_PAGE_SIZE;
    private int feedType = NEW_PAGE;
    private long lastPostId = 0;
    private IAlbumsListView view;
    private DatabaseReference mDatabase;
    private String uid = ZenrilixApplication.currentUser.getUid();

    public AlbumsListLogic(IAlbumsListView view, int feedType) {
        this.feedType = feedType;
        this.view = view;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }
    /**
     * An empty album list still produces a list holding only the type 19 header item, marked as
     * the last page.
     */
    @Override
    public void queryMyAlbumsFirstPage() {
       mDatabase.child("my_albums").child(uid).
                orderByChild("updated_at").
                limitToLast(pageNum).
                addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0){
                                    createAlbumFeedFromResult(dataSnapshot,NEW_FEED);
                                }else{
                                    ArrayList<FeedItem> emptyList = new ArrayList<>();
                                    emptyList.add(new FeedItem(19));
                                    view.addNewPage(emptyList,true);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                //Need to show MSG ERROR
                            }
                        });
    }

    /**
     * Asks for 21 because endAt is inclusive and the album at the cursor comes back; an empty
     * result sends an empty, finished page.
     */
    @Override
    public void getMyAlbumsNextPage() {

        mDatabase.child("my_albums").child(uid).
                orderByChild("updated_at").
                endAt(lastPostId).
                limitToLast(NORMAL_PAGE_SIZE+1).
                addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                    createAlbumFeedFromResult(dataSnapshot,NEW_PAGE);
                                }else{
                                    view.addNewPage(new ArrayList<FeedItem>(),true);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                //Need to show MSG ERROR
                            }
                        });
    }
    /**
     * Example: a next page of 21 children is not the last and one of 8 is; a first page of exactly
     * 20 is not. When the converted list is empty, the cursor keeps its previous value.
     */
    private void createAlbumFeedFromResult(DataSnapshot dataSnapshot,int whoToCall){
        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<FeedItem> groupAlbums = new ArrayList<FeedItem>();
                ArrayList<FeedItem> feedItems = ZenrilixUtils.createAlbumFeedFromResults(dataSnapshot,whoToCall==NEW_PAGE);
                boolean isLastPage;
                // This counts the raw children against the query limit, so children dropped during
                // conversion do not end the paging.
                if(dataSnapshot.getChildrenCount() < (whoToCall == NEW_PAGE ? NORMAL_PAGE_SIZE + 1 : pageNum)){
                    isLastPage = true;
                }else{
                    isLastPage = false;
                }
                //Save the last item to be the key you start the next query
                if(whoToCall == NEW_PAGE) {
                    // Both branches take the last converted item; with one item that item is at
                    // index 0.
                    if (feedItems.size() > 1) {
                        lastPostId = feedItems.get(feedItems.size() - 1).getAlbumUpdate().updated_at;
                    }else if(feedItems.size() == 1){
                        lastPostId = feedItems.get(0).getAlbumUpdate().updated_at;
                    }
                    view.addNewPage(feedItems, isLastPage);
                }else if(whoToCall == NEW_FEED){
                    if(feedItems.size() > 0){
                        lastPostId =  feedItems.get(feedItems.size() -1).getAlbumUpdate().updated_at;
                    }

                    // The header goes in after the cursor is read, so it never becomes the cursor.
                    feedItems.add(0,new FeedItem(19));
                    view.showList(feedItems,isLastPage);
                }

            }
        }).start();

    }
}
