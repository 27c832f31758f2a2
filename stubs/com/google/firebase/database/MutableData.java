/**
 * Stand-in for Firebase Realtime Database's MutableData: the value a transaction handler reads
 * and replaces.
 */
package com.google.firebase.database;

public class MutableData {

    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    /**
     * A fresh copy of the current value (see DataSnapshot.getValue()), so it may be changed and
     * set back.
     */
    public Object getValue() {
        return Tree.toJava(node);
    }

    /**
     * Replaces the value with the given one (null removes it), converted as setValue converts.
     */
    public void setValue(Object value) {
        node = ClassMapper.toNode(value);
    }
}
