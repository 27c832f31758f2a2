/**
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase.jobdispatcher): in the
 * library it hands jobs to Google Play services; here it only carries the app's context to
 * FirebaseJobDispatcher, which runs the jobs on the app's own main looper (see ScheduledJobs).
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {

    private final Context context;

    /**
     * Accepts any context (an activity included); only its application context is kept.
     */
    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    Context getContext() {
        return context;
    }
}
