/**
 * Stand-in for Firebase JobDispatcher's JobService (com.firebase.jobdispatcher): an
 * android.app.Service that runs scheduled jobs. FirebaseJobDispatcher creates the subclass named
 * by the job when its window opens, gives it the application as base context, calls onCreate and
 * then onStartJob on the main thread.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /**
     * Starts the job on the main thread. Returns true when work goes on after this method
     * returns; jobFinished must then be called once that work is done. Returns false when the
     * job is already done.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Called when a running job is cancelled before it called jobFinished. Returns whether the
     * job should be retried.
     */
    public abstract boolean onStopJob(JobParameters job);

    /**
     * Tells the dispatcher that the job started by onStartJob is done. May be called from any
     * thread. needsReschedule asks for the job to be run again after a back-off.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        ScheduledJobs.forContext(getApplicationContext()).onJobFinished(this, job, needsReschedule);
    }

    /**
     * The jobs are not bound to; the dispatcher calls the service directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Gives the service instance created by the dispatcher its base context.
     */
    void attachContext(Context base) {
        attachBaseContext(base);
    }
}
