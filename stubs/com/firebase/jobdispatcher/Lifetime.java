/**
 * Stand-in for Firebase JobDispatcher's Lifetime (com.firebase.jobdispatcher): how long a
 * scheduled job is kept. The stand-in keeps jobs for as long as the app's process lives.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {

    /**
     * The job is kept until it has run or is cancelled.
     */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
