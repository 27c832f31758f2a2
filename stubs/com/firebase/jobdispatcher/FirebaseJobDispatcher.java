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

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_BAD_SERVICE = 4;
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.getContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job. Returns SCHEDULE_RESULT_BAD_SERVICE when the job's service is not
     * declared in the app's manifest.
     */
    public int schedule(Job job) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, job.service), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return SCHEDULE_RESULT_BAD_SERVICE;
        }
        ScheduledJobs.forContext(context).schedule(job);
        return SCHEDULE_RESULT_SUCCESS;
    }

    /**
     * Like schedule, but throws ScheduleFailedException when the job can't be scheduled.
     */
    public void mustSchedule(Job job) {
        int result = schedule(job);
        if (result != SCHEDULE_RESULT_SUCCESS) {
            throw new ScheduleFailedException(result);
        }
    }

    /**
     * Removes the pending run of the job with this tag and stops it if it is running.
     */
    public int cancel(String tag) {
        ScheduledJobs.forContext(context).cancel(tag);
        return CANCEL_RESULT_SUCCESS;
    }

    /**
     * Removes every pending run and stops every running job of the app.
     */
    public int cancelAll() {
        ScheduledJobs.forContext(context).cancelAll();
        return CANCEL_RESULT_SUCCESS;
    }

    public static final class ScheduleFailedException extends RuntimeException {

        public ScheduleFailedException(int resultCode) {
            super("Failed to schedule job, result code " + resultCode);
        }
    }
}
