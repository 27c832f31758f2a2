/*
 * Pages through the albums of one category stored under albums_categories/<categoryName>, newest
 * first. bringAlbumsForCategory loads the newest 20 albums and records the created_at of the
 * oldest accepted one in lastAlbumId. bringNextPage queries up to that value, inclusive, and
 * records a new anchor, so it depends on an earlier first-page load. Each page is reversed and
 * passed to showAlbums with a first-page flag and a last-page flag. Empty results and cancelled
 * reads produce no callback.
 */
package zenrilix.app.com.zenrilix.fireBase;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import zenrilix.app.com.zenrilix.categories.CategoryConnector;
import zenrilix.app.com.zenrilix.categories.ICategoryLogic;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.utils.NullUtils;

public class CategoryLogic implements ICategoryLogic {
    private CategoryConnector connector;
    private DatabaseReference mDatabase;
    /**
     * This is the created_at of the oldest accepted album on the latest page. It stays 0 until a
     * page has loaded.
     */
    private long lastAlbumId = 0;
    /**
     * This is reset before each page, so only the first accepted child, which is the oldest, sets
     * lastAlbumId.
     */
    boolean didTakeAlbumId = false;
    String categoryName = "";

    public CategoryLogic(CategoryConnector connector, String categoryName) {
        this.connector = connector;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        this.categoryName = categoryName;
    }

    @Override
    public void bringAlbumsForCategory() {
        mDatabase.child("albums_categories").child(categoryName).orderByChild("created_at").limitToLast(20).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                    ArrayList<Album> albums = new ArrayList<>();
                    // The last-page test counts raw children before NullUtils.checkAlbum
                    // filtering, so albums that get dropped still count toward a full page.
                    boolean isLastPage = checkIfLastPage(dataSnapshot);
                    DataSnapshot d;
                    didTakeAlbumId = false;
                    for (Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator(); iterator.hasNext(); ) {
                        d = iterator.next();
                        Album a = d.getValue(Album.class);
                        if(NullUtils.checkAlbum(a)) {
                            albums.add(0, a);
                            if(!didTakeAlbumId) {
                                // created_at is read from the raw map of the child, where Firebase
                                // stores integer values as Long. Because the query is ascending,
                                // the first accepted child is the oldest on the page.
                                lastAlbumId = (long) ((HashMap) d.getValue()).get("created_at");
                                didTakeAlbumId = true;
                            }
                        }
                    }
                    connector.showAlbums(albums, true, isLastPage);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private boolean checkIfLastPage(DataSnapshot dataSnapshot) {
        boolean isLastPage = true;
        // Example: 20 children means not the last page, and 12 children means the last page.
        if(dataSnapshot.getChildrenCount() < AllZenrilixPicsLogic.PAGE_SIZE) isLastPage = true;
        else isLastPage = false;
        return isLastPage;
    }

    @Override
    public void bringNextPage(){
        // The anchor is captured at call time, because the callback below overwrites lastAlbumId.
        final long anchor = lastAlbumId;
        mDatabase.child("albums_categories").child(categoryName).orderByChild("created_at").endAt(anchor).limitToLast(20).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                    ArrayList<Album> albums = new ArrayList<>();
                    DataSnapshot d;
                    boolean isLastPage = checkIfLastPage(dataSnapshot);
                    didTakeAlbumId = false;
                    for (Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator(); iterator.hasNext(); ) {
                        d = iterator.next();
                        Album a = d.getValue(Album.class);
                        if (NullUtils.checkAlbum(a)) {
                            if(!TextUtils.isEmpty(a.cover_photo)) a.getCoverPhoto();
                            albums.add(0, a);
                            if(!didTakeAlbumId) {
                                lastAlbumId = (long) ((HashMap) d.getValue()).get("created_at");
                                didTakeAlbumId = true;
                            }
                        }
                    }
                    // Index 0 holds the newest album of the page. Because endAt is inclusive, that
                    // is the album at the anchor carried over from the previous page. The query
                    // asks for 20 including that album, so a full page delivers 19 new ones.
                    if(albums != null && albums.size() > 0) albums.remove(0);
                    connector.showAlbums(albums, false, isLastPage);
                }
            }

            // A cancelled read sends nothing to the connector.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
