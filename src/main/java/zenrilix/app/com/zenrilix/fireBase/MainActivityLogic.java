/*
 * Watches the signed-in user's realtime flags in the Firebase Realtime Database and reports
 * changes to the two callbacks given at construction. addListeners attaches three listeners under
 * realtime_updates/<uid>, one each for the updates, my_albums and explore_albums children. Each
 * listener passes its own child name to the string callback whenever that child holds true.
 * addUploadListener attaches one listener to uploads_queue/<uid> and reports how many entries are
 * queued to the long callback. removeListeners detaches the three realtime listeners by rebuilding
 * the same paths, so it relies on the current user id being unchanged since they were attached.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.listeneres.LongListener;

public class MainActivityLogic {
    /**
     * Root reference of the default database instance, set once in the constructor and used to
     * build every realtime path.
     */
    private DatabaseReference mDatabase = null;
    ValueEventListener realTimeExploreListener;
    ValueEventListener realTimeMyAlbumsListener;
    ValueEventListener realTimeUpdatesListener;
    /**
     * Stays null until addUploadListener runs; a non-null value marks that the uploads listener is
     * already attached.
     */
    ValueEventListener uploadsListener = null;

    private GetStringListener callback;
    LongListener uploadsCallback;

    public MainActivityLogic(GetStringListener callback,LongListener uploadsCallback) {
        this.callback = callback;
        this.uploadsCallback = uploadsCallback;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Attaches a persistent listener at realtime_updates/<current uid>/<type>, so the listener
     * fires once with the current value and again on every change until it is removed.
     */
    private void listenTo(String type, ValueEventListener callback) {
        mDatabase.child("realtime_updates").child(ZenrilixApplication.currentUser.getUid()).child(type).addValueEventListener(callback);
    }

    /**
     * Detaching needs the same path and the same listener object that listenTo used, which is why
     * the fields keep the instances; the null checks make a call before addListeners do nothing.
     */
    public void removeListeners(){
        if (realTimeUpdatesListener!=null){
            mDatabase.child("realtime_updates").child(ZenrilixApplication.currentUser.getUid()).child("updates").removeEventListener(realTimeUpdatesListener);
        }
        if (realTimeMyAlbumsListener!=null){
            mDatabase.child("realtime_updates").child(ZenrilixApplication.currentUser.getUid()).child("my_albums").removeEventListener(realTimeMyAlbumsListener);
        }
        if (realTimeExploreListener!=null){
            mDatabase.child("realtime_updates").child(ZenrilixApplication.currentUser.getUid()).child("explore_albums").removeEventListener(realTimeExploreListener);
        }
    }

    public void addUploadListener(){
        // The guard makes repeat calls create and attach nothing, so counts are not delivered
        // twice.
        if (uploadsListener==null){
            uploadsListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (uploadsCallback!=null){
                        // A missing node is reported as zero, while a node that exists but has no
                        // children, such as a plain leaf value, reports nothing.
                        if (dataSnapshot.getValue() == null){
                            uploadsCallback.done(0L);
                        }else {
                            if (dataSnapshot.getChildrenCount() > 0){
                                // The count is the number of direct children, e.g. three queued
                                // entries under the user's node give 3.
                                uploadsCallback.done(dataSnapshot.getChildrenCount());
                            }
                        }
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            // Uses a fresh root reference rather than mDatabase; the path is
            // uploads_queue/<current uid>.
            FirebaseDatabase.getInstance().getReference().child("uploads_queue").child(ZenrilixApplication.currentUser.getUid()).
                    addValueEventListener(uploadsListener);
        }

    }

    /**
     * Call at most once between removeListeners calls, since the fields hold only the latest
     * listener objects and removeListeners detaches only those.
     */
    public void addListeners(){
        // All three listeners share one pattern: a null or false value is ignored, and true calls
        // back with the child name so the caller can tell which section changed; the stored value
        // must be a boolean for the cast.
        realTimeUpdatesListener= new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue()!=null) {
                    if ((boolean) dataSnapshot.getValue()) {
                        if (callback != null) {
                            callback.done("updates");
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        realTimeMyAlbumsListener= new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue()!=null) {
                    if ((boolean) dataSnapshot.getValue()) {
                        if (callback != null) {
                            callback.done("my_albums");
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        realTimeExploreListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue()!=null) {
                    if ((boolean) dataSnapshot.getValue()) {
                        if (callback != null) {
                            callback.done("explore_albums");
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Each listener fires immediately with the current value, so a flag that is already true
        // when attached is reported right away.
        listenTo("updates", realTimeUpdatesListener);
        listenTo("my_albums", realTimeMyAlbumsListener);
        listenTo("explore_albums", realTimeExploreListener);
    }

    public void checkUploads(){

    }

}
