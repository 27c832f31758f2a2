/**
 * Stand-in for Firebase Realtime Database's Query: the children of a location, ordered by key or
 * by the value of a child, cut by startAt / endAt / equalTo on that ordered value (ties broken by
 * key) and by limitToFirst / limitToLast. Listeners added here get their calls on the main thread.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final int ORDER_BY_KEY = 0;
    private static final int ORDER_BY_CHILD = 1;

    final FirebaseDatabase database;
    final List<String> path;

    private int orderBy = ORDER_BY_KEY;
    private List<String> orderChild;
    private boolean hasStart;
    private Object startValue;
    private String startKey;
    private boolean hasEnd;
    private Object endValue;
    private String endKey;
    private int limit;
    private boolean limitFromEnd;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderBy = orderBy;
        query.orderChild = orderChild;
        query.hasStart = hasStart;
        query.startValue = startValue;
        query.startKey = startKey;
        query.hasEnd = hasEnd;
        query.endValue = endValue;
        query.endKey = endKey;
        query.limit = limit;
        query.limitFromEnd = limitFromEnd;
        return query;
    }

    DatabaseReference reference() {
        return new DatabaseReference(database, path);
    }

    /**
     * Calls listener with the current value now and after every change, until removed.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(this, listener, false);
        return listener;
    }

    /**
     * Calls listener once with the current value.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addValueListener(this, listener, true);
    }

    /**
     * Calls onChildAdded for each current child, then reports every child added, changed or
     * removed until removed.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(this, listener);
        return listener;
    }

    /**
     * Stops the calls to a listener added at this location; calls already due are dropped too.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(path, listener);
    }

    public Query orderByChild(String path) {
        Query query = copy();
        query.orderBy = ORDER_BY_CHILD;
        query.orderChild = Tree.parsePath(path);
        return query;
    }

    public Query orderByKey() {
        Query query = copy();
        query.orderBy = ORDER_BY_KEY;
        query.orderChild = null;
        return query;
    }

    public Query startAt(String value) {
        return startAt(value, null, false);
    }

    public Query startAt(double value) {
        return startAt(value, null, false);
    }

    public Query startAt(String value, String key) {
        return startAt(value, key, true);
    }

    public Query endAt(double value) {
        return endAt(value, null, false);
    }

    public Query endAt(double value, String key) {
        return endAt(value, key, true);
    }

    public Query endAt(String value, String key) {
        return endAt(value, key, true);
    }

    /**
     * Only children whose ordered value equals value (null: children without that value).
     */
    public Query equalTo(String value) {
        return startAt(value, null, false).endAt(value, null, false);
    }

    public Query limitToFirst(int limit) {
        return limit(limit, false);
    }

    public Query limitToLast(int limit) {
        return limit(limit, true);
    }

    private Query startAt(Object value, String key, boolean withKey) {
        Query query = copy();
        query.hasStart = true;
        query.startValue = value;
        query.startKey = withKey ? checkedKey(key) : null;
        return query;
    }

    private Query endAt(Object value, String key, boolean withKey) {
        Query query = copy();
        query.hasEnd = true;
        query.endValue = value;
        query.endKey = withKey ? checkedKey(key) : null;
        return query;
    }

    private static String checkedKey(String key) {
        return key == null ? null : Tree.checkKey(key, key);
    }

    private Query limit(int limit, boolean fromEnd) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        Query query = copy();
        query.limit = limit;
        query.limitFromEnd = fromEnd;
        return query;
    }

    /**
     * The children of node in this query's order (all of them, no bounds applied).
     */
    @SuppressWarnings("unchecked")
    List<Map.Entry<String, Object>> sortedChildren(Object node) {
        if (!(node instanceof Map)) {
            return Collections.emptyList();
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                if (orderBy == ORDER_BY_CHILD) {
                    int byValue = Tree.compareValues(Tree.getAt(a.getValue(), orderChild),
                            Tree.getAt(b.getValue(), orderChild));
                    if (byValue != 0) {
                        return byValue;
                    }
                }
                return Tree.compareKeys(a.getKey(), b.getKey());
            }
        });
        return children;
    }

    /**
     * What this query selects from the node at its location: the node itself when nothing is cut,
     * else a map of the children within the bounds and the limit.
     */
    Object select(Object node) {
        if (!(node instanceof Map) || (!hasStart && !hasEnd && limit == 0)) {
            return node;
        }
        List<Map.Entry<String, Object>> inRange = new ArrayList<>();
        for (Map.Entry<String, Object> child : sortedChildren(node)) {
            if (afterStart(child) && beforeEnd(child)) {
                inRange.add(child);
            }
        }
        if (limit > 0 && inRange.size() > limit) {
            inRange = limitFromEnd
                    ? inRange.subList(inRange.size() - limit, inRange.size())
                    : inRange.subList(0, limit);
        }
        Map<String, Object> selected = new HashMap<>();
        for (Map.Entry<String, Object> child : inRange) {
            selected.put(child.getKey(), child.getValue());
        }
        return selected.isEmpty() ? null : selected;
    }

    private boolean afterStart(Map.Entry<String, Object> child) {
        if (!hasStart) {
            return true;
        }
        int compared = compareToBound(child, startValue, startKey);
        return compared > 0 || (compared == 0 && (startKey == null || Tree.compareKeys(child.getKey(), startKey) >= 0));
    }

    private boolean beforeEnd(Map.Entry<String, Object> child) {
        if (!hasEnd) {
            return true;
        }
        int compared = compareToBound(child, endValue, endKey);
        return compared < 0 || (compared == 0 && (endKey == null || Tree.compareKeys(child.getKey(), endKey) <= 0));
    }

    /**
     * Compares a child's ordered value with a bound. Ordered by key, the bound is a key.
     */
    private int compareToBound(Map.Entry<String, Object> child, Object bound, String boundKey) {
        if (orderBy == ORDER_BY_KEY) {
            return bound == null ? 1 : Tree.compareKeys(child.getKey(), String.valueOf(bound));
        }
        return Tree.compareValues(Tree.getAt(child.getValue(), orderChild), bound);
    }
}
