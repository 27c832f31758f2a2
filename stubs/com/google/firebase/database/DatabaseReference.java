/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: a location in the stand-in's
 * in-memory JSON tree, to read (see Query), write, push under and run transactions on. Writes
 * change the tree at once; listeners and the returned tasks hear of them on the main thread.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /**
     * The location at a relative path, which may have several segments ("a/b/c").
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, Tree.append(path, Tree.parsePath(pathString)));
    }

    /**
     * The last segment of the path, null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * A new child location with a unique key; keys made later sort after earlier ones.
     */
    public DatabaseReference push() {
        return child(Tree.pushKey());
    }

    /**
     * Replaces the value here: objects are written through their properties (see Exclude), maps
     * and lists as children, ServerValue.TIMESTAMP as the current time; null removes the value.
     */
    public Task<Void> setValue(Object value) {
        return database.write(Collections.singletonMap(path, ClassMapper.toNode(value)));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Writes each value at its path relative to this location, all in one step. A null value
     * removes that path. No path may lie inside another one of the same update.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(Tree.append(path, Tree.parsePath(entry.getKey())), ClassMapper.toNode(entry.getValue()));
        }
        List<List<String>> paths = new ArrayList<>(writes.keySet());
        for (List<String> a : paths) {
            for (List<String> b : paths) {
                if (a != b && Tree.isPrefix(a, b)) {
                    throw new IllegalArgumentException("Path '" + Tree.toString(a) + "' is an ancestor of '"
                            + Tree.toString(b) + "' in an update.");
                }
            }
        }
        return database.write(writes);
    }

    /**
     * Runs handler on the current value and writes what it returns, unless the value changed
     * meanwhile: then it runs again with the new value (25 tries at most).
     */
    public void runTransaction(Transaction.Handler handler) {
        runTransaction(handler, true);
    }

    /**
     * fireLocalEvents only matters where a server answers; listeners here always hear the result.
     */
    public void runTransaction(Transaction.Handler handler, boolean fireLocalEvents) {
        database.runTransaction(this, handler);
    }
}
