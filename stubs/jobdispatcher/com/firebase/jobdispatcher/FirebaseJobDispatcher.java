// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: hands jobs on to its Driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        int result = driver.schedule(job);
        // A plain RuntimeException here, where the library throws its ScheduleFailedException.
        if (result != SCHEDULE_RESULT_SUCCESS)
            throw new RuntimeException("Scheduling job " + job.getTag() + " failed: " + result);
    }

    public int cancel(String tag) {
        return driver.cancel(tag);
    }
}
