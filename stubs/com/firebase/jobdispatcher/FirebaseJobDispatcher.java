/**
 * Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (com.firebase.jobdispatcher):
 * schedules and cancels jobs. Instead of Google Play services it uses Android's own scheduling
 * on the main looper (a Handler, see ScheduledJobs): a job runs its JobService when its
 * execution window opens, as long as the app's process lives. All dispatchers of one app share
 * the same jobs, so a job scheduled through one can be cancelled through another.
 */
package com.firebase.jobdispatcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class FirebaseJobDispatcher {

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.getContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job; throws ScheduleFailedException when the job's service is not declared in
     * the app's manifest.
     */
    public void mustSchedule(Job job) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, job.service), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ScheduleFailedException(job.service.getName() + " is not declared in the manifest");
        }
        ScheduledJobs.forContext(context).schedule(job);
    }

    /**
     * Removes every pending run and stops every running job of the app.
     */
    public void cancelAll() {
        ScheduledJobs.forContext(context).cancelAll();
    }

    public static final class ScheduleFailedException extends RuntimeException {

        public ScheduleFailedException(String message) {
            super(message);
        }
    }
}
