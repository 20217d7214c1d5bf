// Stand-in for Firebase JobDispatcher's Job and its Builder: a one-off job for a JobService.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job {

    private final Class<? extends JobService> service;
    private final String tag;
    private final Bundle extras;
    private final JobTrigger trigger;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
        trigger = builder.trigger;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }

    public JobTrigger getTrigger() {
        return trigger;
    }

    // Only one-off jobs that replace a job of the same tag are used, and that is how the driver schedules them.
    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras = new Bundle();
        private JobTrigger trigger = Trigger.executionWindow(0, 0);

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /**
         * The library's build validates the job, while this stub accepts any tag and service, null
         * included.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
