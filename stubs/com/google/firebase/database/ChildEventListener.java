/**
 * Stand-in for Firebase Realtime Database's ChildEventListener: told about each child of a
 * location (or query) that is added, changed or removed, on the main thread. previousChildName is
 * the key of the child before it in the location's order, or null for the first.
 */
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
