/**
 * Stand-in for Firebase Realtime Database's DataSnapshot: the value at a location (or the
 * children a query selected) at one moment. It does not change when the database changes later.
 * Children come in the query's order, or in key order.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;
    private final Query order;

    /**
     * order sorts the children; null sorts them by key.
     */
    DataSnapshot(DatabaseReference ref, Object node, Query order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    /**
     * The key of the location, null for the root.
     */
    public String getKey() {
        return ref.getKey();
    }

    /**
     * A fresh copy of the value: HashMap for objects (ArrayList when the keys are 0, 1, ...),
     * Long, Double, Boolean or String for leaves, null when there is no value.
     */
    public Object getValue() {
        return Tree.toJava(node);
    }

    /**
     * The value as an object of the given class (see {@link Exclude}), null when there is none.
     */
    public <T> T getValue(Class<T> valueType) {
        return ClassMapper.fromJava(Tree.toJava(node), valueType);
    }

    /**
     * The value at a path below this location, as it was in this snapshot.
     */
    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Tree.getAt(node, Tree.parsePath(path)), null);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        Query sorting = order != null ? order : ref;
        for (Map.Entry<String, Object> child : sorting.sortedChildren(node)) {
            children.add(new DataSnapshot(ref.child(child.getKey()), child.getValue(), null));
        }
        return children;
    }
}
