/*
 * Reads the whole best_albums node once and passes the albums that have a non-empty object_id to
 * the connector, in the node's key order. A missing or childless node is reported as null rather
 * than as an empty list. A cancelled read produces no callback.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;

import zenrilix.app.com.zenrilix.bestAlbums.BestAlbumsConnector;
import zenrilix.app.com.zenrilix.bestAlbums.IBestAlbumsLogic;
import zenrilix.app.com.zenrilix.entities.BestAlbums;

public class BestAlbumsLogic implements IBestAlbumsLogic {
    private BestAlbumsConnector connector;
    private DatabaseReference mDatabase;

    public BestAlbumsLogic(BestAlbumsConnector connector) {
        this.connector = connector;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public void bringBestAlbums() {
        mDatabase.child("best_albums").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node must exist and have children. Otherwise the else branch reports null.
                if(dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0){
                    ArrayList<BestAlbums> bestAlbums = new ArrayList<>();
                    DataSnapshot d;
                    for (Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator(); iterator.hasNext(); ) {
                        d = iterator.next();
                        BestAlbums ba = d.getValue(BestAlbums.class);
                        // Entries that fail to map or that lack an object_id are skipped. A node
                        // whose children all fail this check still yields a non-null, empty list.
                        if(ba != null && ba.object_id != null && !ba.object_id.isEmpty()) {
                            bestAlbums.add(ba);
                        }
                    }
                    connector.showBestAlbums(bestAlbums);
                }
                else {
                    // Null here means the node held no data, which is different from an empty list
                    // of filtered-out entries.
                    connector.showBestAlbums(null);
                }
            }

            // A cancelled read leaves the connector without any showBestAlbums call.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
