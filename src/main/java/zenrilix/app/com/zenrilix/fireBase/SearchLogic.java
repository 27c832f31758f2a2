/*
 * Supplies search screen data from the realtime database: users looked up from a list of ids, a
 * one-time read of mvp_users, and trending albums from explore_albums. getFbUsers starts one
 * GetUserFromFbId lookup per id. Those lookups share a response counter and a result list with
 * updateCounterAndCheckIfDone, which shows the users once every lookup has answered. The other two
 * reads run once per call and report nothing on failure.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.AlbumUpdate;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.SearchItem;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.FbUserInteraction;
import zenrilix.app.com.zenrilix.search.ISearchLogic;
import zenrilix.app.com.zenrilix.search.SearchConnector;
import zenrilix.app.com.zenrilix.utils.NullUtils;

public class SearchLogic implements ISearchLogic {
    private ArrayList<SearchItem> fbUsers = new ArrayList<>();
    private SearchConnector connector;
    private DatabaseReference mDatabase;

    /**
     * friendsCounter counts answered lookups, and friendsListSize is the number of lookups
     * expected.
     */
    private int friendsCounter = 0;
    private int friendsListSize = 0;

    private long lastTrendingId = 0;
    private final int PAGE_SIZE = 30;

    public SearchLogic(SearchConnector connector) {
        this.connector = connector;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public void getFbUsers(ArrayList<String> friendsIds) {
        friendsListSize = friendsIds.size();
        for (int i = 0; i < friendsIds.size(); i++) {
            // Each found user becomes a SearchItem of type 4. A missing user adds nothing but
            // still counts, so the display still fires once all ids have answered. For 3 ids with
            // one unknown, showFbFriends receives 2 items on the third answer.
            final GetUserFromFbId getUser = new GetUserFromFbId(new FbUserInteraction() {
                @Override
                public void getUser(User user) {
                    SearchItem userItem = new SearchItem(4);
                    userItem.setUser(user);
                    fbUsers.add(userItem);

                    updateCounterAndCheckIfDone();
                }

                @Override
                public void noUser() {
                    updateCounterAndCheckIfDone();
                }
            }, false);

            getUser.getUser(friendsIds.get(i));
        }
    }

    /**
     * Users appear in the order their lookups answer. An empty id list starts no lookups, so
     * showFbFriends is not reached from that call.
     */
    private void updateCounterAndCheckIfDone() {
        friendsCounter++;

        if (friendsCounter == friendsListSize) {
            connector.showFbFriends(fbUsers);
        }
    }

    @Override
    public void getUsersLists() {
        // Only a non-empty snapshot is processed; an empty result or a failure leads to no call on
        // the connector.
        ValueEventListener resultsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                    createListFromResult(dataSnapshot);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mDatabase.child("mvp_users").addListenerForSingleValueEvent(resultsListener);
    }

    @Override
    public void getTrendingAlbums() {
        // Each child of explore_albums that maps to an Album and passes NullUtils.checkAlbum
        // becomes a FeedItem of type 13, whose AlbumUpdate points at the same Album object.
        mDatabase.child("explore_albums").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    ArrayList<FeedItem> albumList = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Album album = child.getValue(Album.class);
                        if (NullUtils.checkAlbum(album)) {
                            FeedItem albumFeedItem = new FeedItem();
                            albumFeedItem.setAlbum(album);

                            AlbumUpdate albumUpdate = new AlbumUpdate();
                            albumUpdate.album = album;
                            albumFeedItem.setAlbumUpdate(albumUpdate);
                            albumFeedItem.setType(13);
                            albumList.add(albumFeedItem);
                        }
                    }

                    // With no valid album, or on failure, showTrending is not called, so the view
                    // keeps whatever it already had.
                    if (albumList != null && albumList.size() > 0) {
                        connector.showTrending(albumList);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Maps each child to a User wrapped in a SearchItem of type 5 on a new thread, skipping
     * children whose mapping throws.
     */
    private void createListFromResult(final DataSnapshot dataSnapshot) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SearchItem> users = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    try {
                        User user = child.getValue(User.class);
                        SearchItem userItem = new SearchItem(5);
                        userItem.setUser(user);
                        users.add(userItem);
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }
}
