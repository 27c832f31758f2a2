/**
 * Part of the Firebase JobDispatcher stand-in (com.firebase.jobdispatcher), with no counterpart in
 * the library: the pending and running jobs of one app, in place of Google Play services. A
 * pending job is a Handler callback on the main looper, posted for the start of its execution
 * window; when it fires, a new instance of the job's JobService is created with the application
 * as base context, and onCreate and onStartJob are called on it. The service is destroyed when
 * the job finishes or is cancelled. Under Robolectric the window is reached by advancing the
 * main looper's clock (ShadowLooper.idleFor).
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class ScheduledJobs {

    /**
     * Back-off before a job that asked for a reschedule is run again.
     */
    private static final long RETRY_DELAY_MILLIS = 30 * 1000L;

    private static final Map<Context, ScheduledJobs> JOBS_BY_APP = new WeakHashMap<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pending = new HashMap<>();
    private final Map<JobParameters, JobService> running = new HashMap<>();

    private ScheduledJobs(Context context) {
        this.context = context;
    }

    /**
     * The jobs of the application the context belongs to.
     */
    static synchronized ScheduledJobs forContext(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ScheduledJobs jobs = JOBS_BY_APP.get(app);
        if (jobs == null) {
            jobs = new ScheduledJobs(app);
            JOBS_BY_APP.put(app, jobs);
        }
        return jobs;
    }

    /**
     * Posts the job for the start of its window. A pending job with the same tag is replaced
     * when the new job says so, else the new job is dropped. A running job is not affected.
     */
    synchronized void schedule(Job job) {
        if (pending.containsKey(job.tag)) {
            if (!job.replaceCurrent) {
                return;
            }
            handler.removeCallbacks(pending.remove(job.tag));
        }
        post(job, job.trigger.windowStart * 1000L);
    }

    void cancelAll() {
        synchronized (this) {
            for (Runnable run : pending.values()) {
                handler.removeCallbacks(run);
            }
            pending.clear();
        }
        stopRunning();
    }

    /**
     * Called by JobService.jobFinished, from any thread.
     */
    void onJobFinished(final JobService service, final JobParameters job, final boolean needsReschedule) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                finish(service, job, needsReschedule);
            }
        });
    }

    private void post(final Job job, long delayMillis) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                start(job, this);
            }
        };
        pending.put(job.tag, run);
        handler.postDelayed(run, delayMillis);
    }

    private void start(Job job, Runnable run) {
        synchronized (this) {
            if (pending.get(job.tag) != run) {
                return;
            }
            pending.remove(job.tag);
        }

        JobService service;
        try {
            service = job.service.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Can't create job service " + job.service.getName(), e);
        }
        service.attachContext(context);
        service.onCreate();

        synchronized (this) {
            running.put(job, service);
        }
        if (!service.onStartJob(job)) {
            finish(service, job, false);
        }
    }

    private void finish(JobService service, JobParameters params, boolean needsReschedule) {
        synchronized (this) {
            if (running.get(params) != service) {
                // Already finished or cancelled.
                return;
            }
            running.remove(params);
        }
        service.onDestroy();

        Job job = (Job) params;
        synchronized (this) {
            // A job that scheduled its own next run while running keeps that run.
            if (!pending.containsKey(job.tag)) {
                if (needsReschedule) {
                    post(job, RETRY_DELAY_MILLIS);
                } else if (job.recurring) {
                    post(job, job.trigger.windowStart * 1000L);
                }
            }
        }
    }

    /**
     * Stops the running jobs with the tag, or all of them for a null tag: onStopJob, then
     * onDestroy. Their retry answer is ignored since they are cancelled.
     */
    private void stopRunning() {
        final List<JobParameters> stoppedJobs = new ArrayList<>();
        final List<JobService> stoppedServices = new ArrayList<>();
        synchronized (this) {
            stoppedJobs.addAll(running.keySet());
            stoppedServices.addAll(running.values());
            running.clear();
        }
        if (stoppedJobs.isEmpty()) {
            return;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stoppedJobs.size(); i++) {
                    stoppedServices.get(i).onStopJob(stoppedJobs.get(i));
                    stoppedServices.get(i).onDestroy();
                }
            }
        });
    }

    private void onMainThread(Runnable run) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            handler.post(run);
        }
    }
}
