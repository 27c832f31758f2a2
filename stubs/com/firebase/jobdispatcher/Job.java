/**
 * Stand-in for Firebase JobDispatcher's Job (com.firebase.jobdispatcher): an immutable description
 * of a job (its JobService, tag, trigger, lifetime and flags), built with Job.Builder from
 * FirebaseJobDispatcher.newJobBuilder().
 */
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {

    final Class<? extends JobService> service;
    final String tag;
    final Trigger trigger;
    final int lifetime;
    final boolean recurring;
    final boolean replaceCurrent;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
        this.trigger = builder.trigger;
        this.lifetime = builder.lifetime;
        this.recurring = builder.recurring;
        this.replaceCurrent = builder.replaceCurrent;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        // Without a trigger the job runs as soon as it can.
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private int lifetime = Lifetime.FOREVER;
        private boolean recurring = false;
        private boolean replaceCurrent = false;

        Builder() {
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        /**
         * The JobService subclass that runs the job; it must be declared in the manifest.
         */
        public Builder setService(Class<? extends JobService> serviceClass) {
            this.service = serviceClass;
            return this;
        }

        /**
         * The tag names the job for replacing and cancelling.
         */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * A recurring job is scheduled again with the same trigger after each run.
         */
        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /**
         * Whether a pending job with the same tag is replaced by this one (true) or kept (false).
         */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /**
         * Throws IllegalArgumentException when the service, tag or trigger is missing.
         */
        public Job build() {
            if (service == null) {
                throw new IllegalArgumentException("Job has no service");
            }
            if (tag == null || tag.isEmpty()) {
                throw new IllegalArgumentException("Job has no tag");
            }
            if (trigger == null) {
                throw new IllegalArgumentException("Job has no trigger");
            }
            return new Job(this);
        }
    }
}
