/**
 * Stand-in for Firebase Realtime Database's Transaction: the handler a transaction runs and the
 * result it returns. See DatabaseReference.runTransaction.
 */
package com.google.firebase.database;

public class Transaction {

    private Transaction() {
    }

    /**
     * doTransaction gets the current value and returns the new one; it runs again when the value
     * changed meanwhile. onComplete is told the outcome on the main thread.
     */
    public interface Handler {

        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    /**
     * What doTransaction decided: the value to write.
     */
    public static class Result {

        final Object node;

        private Result(Object node) {
            this.node = node;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData.node);
    }
}
