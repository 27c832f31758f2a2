/*
 * Loads the user's album feed page by page from the Firebase Realtime Database, together with the
 * daily album, and hands the results to a connector. getFeed fetches the newest items under
 * my_albums/<userId> ordered by updated_at, and getNextPage continues from lastPostId, the
 * updated_at of the last item converted. Both routes end in createAlbumFeedFromResult, which
 * builds FeedItems on a background thread. refreshPage resets the cursor and reloads from the top.
 * getDailyAlbum listens to today's country-specific and GLOBAL albums and prefers the country one
 * when it is valid. getFeed stores userId, so getNextPage and refreshPage must run after it.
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
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.feed.IMyAlbumsLogic;
import zenrilix.app.com.zenrilix.feed.MyAlbumsConnector;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class MyAlbumsLogic implements IMyAlbumsLogic {

    public static final int NORMAL_PAGE_SIZE = 20;
    public static final int NORMAL_RECOMMANDED_POSTS_SIZE = 4;

    /**
     * Values of whoToCall in createAlbumFeedFromResult, choosing which connector method receives
     * the items.
     */
    private final int NEW_PAGE = 0;
    private final int NEW_FEED = 1;
    private final int pageNum = NORMAL_PAGE_SIZE;

    /**
     * Paging cursor holding the updated_at of the last item produced by the latest page; 0 means
     * no page has been loaded yet.
     */
    private long lastPostId = 0;
    private MyAlbumsConnector connector;
    private DatabaseReference mDatabase = null;

    Album globalChllenge = null;
    Album localAlbum = null;

    /**
     * Both flags start true and getDailyAlbum only ever sets them to true, so the global
     * listener's doneWithLocal test passes and only the validity of localAlbum decides.
     */
    boolean doneWithLocal = true;
    boolean doneWithGlobal = true;

    String userId = "";


    public MyAlbumsLogic(MyAlbumsConnector conn) {
        this.connector = conn;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }


    @Override
    public void getFeed(final String userId) {
        // Kept so that getNextPage and refreshPage query the same user.
        this.userId = userId;
        // limitToLast on the updated_at ordering keeps the pageNum entries with the highest
        // timestamps, i.e. the newest 20 albums.
        mDatabase.child("my_albums").child(userId).orderByChild("updated_at").
                limitToLast(pageNum).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Runs before the result is checked, so it also runs for empty results.
                FirebaseUtils.setRealTimeUpdatesToFalse("my_albums");
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                    createAlbumFeedFromResult(dataSnapshot, NEW_FEED);
                } else {
                    // An empty list with isLastPage true tells the view that there is nothing to
                    // page through.
                    connector.sendFeedToView(new ArrayList<FeedItem>(), true);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                connector.sendFeedToView(new ArrayList<FeedItem>(), true);
            }
        });
    }

    @Override
    public void getNextPage() {
        // endAt includes the item whose updated_at equals lastPostId, which the previous page
        // already produced, so one extra entry is requested; e.g. a previous page ending at 500
        // yields up to 21 items with updated_at at or below 500.
        mDatabase.child("my_albums").child(userId).orderByChild("updated_at").endAt(lastPostId).
                limitToLast(pageNum + 1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    createAlbumFeedFromResult(dataSnapshot, NEW_PAGE);
                } else {

                    // A missing node ends paging, sending null items with isLastPage true.
                    connector.sendNewPageToFeed(null, true);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                connector.sendNewPageToFeed(null, true);
            }
        });
    }

    @Override
    public void getDailyAlbum() {
        // The date key comes from today's date formatted as ddMMyyyy and passed through
        // getDailyAlbumDate; both references sit under today_album/<date>.
        String currentDate = DateUtils.getDailyAlbumDate(DateUtils.getCurrentDate("ddMMyyyy"));
        DatabaseReference globalRef = mDatabase.child("today_album").child(currentDate).child("GLOBAL");
        DatabaseReference localRef;
        String countrtyCode = ZenrilixUtils.getPhoneCountryCode();
        // Without a phone country code, only the GLOBAL album is queried.
        if (!TextUtils.isEmpty(countrtyCode)) {
            localRef = mDatabase.child("today_album").child(currentDate).child(countrtyCode);
        } else {
            localRef = null;
            doneWithLocal = true;
        }

        if (localRef != null) {
            // This is a persistent listener, so a later change to the country album sends it
            // again.
            localRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    doneWithLocal = true;
                    // The album is sent only if it deserializes and passes checkAlbum; otherwise
                    // localAlbum is cleared so that the global listener may send its album
                    // instead.
                    if (dataSnapshot.getValue() != null && NullUtils.checkAlbum(dataSnapshot.getValue(Album.class))) {
                        localAlbum = dataSnapshot.getValue(Album.class);
                        setAlbumAndSend(localAlbum);
                    } else {
                        localAlbum = null;
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    localAlbum = null;
                    doneWithLocal = true;
                }
            });
        }

        globalRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                doneWithGlobal = true;
                if (dataSnapshot.getValue() != null && NullUtils.checkAlbum(dataSnapshot.getValue(Album.class))) {
                    globalChllenge = dataSnapshot.getValue(Album.class);
                    // The global album is sent only when the local one is not valid, so a valid
                    // country album wins; if the local listener answers later, its album is sent
                    // after the global one.
                    if (doneWithLocal && !NullUtils.checkAlbum(localAlbum)) {
                        setAlbumAndSend(globalChllenge);
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    private void setAlbumAndSend(Album album) {
        FeedItem todayItem = new FeedItem(album);
        connector.sendDailyAlbumToFeed(todayItem);
    }

    @Override
    public void refreshPage() {
        // getFeed overwrites the cursor once items arrive; resetting it here also covers a refresh
        // that returns nothing.
        lastPostId = 0;
        getFeed(userId);
    }

    private void createAlbumFeedFromResult(final DataSnapshot dataSnapshot, final int whoToCall) {
        // Conversion runs off the main thread, so the connector methods are called from this
        // background thread and lastPostId is written from it as well.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isNewPage = whoToCall == NEW_PAGE;
                ArrayList<FeedItem> result = ZenrilixUtils.createAlbumFeedFromResults(dataSnapshot, isNewPage);
                if (whoToCall == NEW_PAGE) {
                    // The raw child count includes the boundary item on next pages; e.g. 21
                    // returned means this is not the last page, while 19 means it is.
                    boolean isLastPage = dataSnapshot.getChildrenCount() < pageNum;
                    if (result.size() > 0) {
                        // The cursor is taken from the last item in the list as ordered by
                        // createAlbumFeedFromResults.
                        lastPostId = result.get(result.size() - 1).getAlbumUpdate().updated_at;
                    }
                    connector.sendNewPageToFeed(result, isLastPage);
                } else if (whoToCall == NEW_FEED) {
                    boolean isLastPage = dataSnapshot.getChildrenCount() < pageNum;
                    if (result.size() > 0) {
                        lastPostId = result.get(result.size() - 1).getAlbumUpdate().updated_at;
                    }

                    // Saves the first item's updated_at as the last posts date, skipped when the
                    // timestamp is 0 or the user has no application context.
                    if (result.get(0).getAlbumUpdate().updated_at > 0 && ZenrilixApplication.currentUser.getApplicationContext() != null) {
                        PreferencesUtils.saveLastPostsDate(String.valueOf(result.get(0).getAlbumUpdate().updated_at));
                    }

                    if (connector != null) {
                        connector.sendFeedToView(result, isLastPage);
                    }
                }

            }
        }).start();
    }
}
