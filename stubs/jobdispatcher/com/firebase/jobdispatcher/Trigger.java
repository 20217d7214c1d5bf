// Stand-in for Firebase JobDispatcher's Trigger: builds the execution window of a job.
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {
    }

    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        // The library rejects a negative start or an end before the start, and this stub does not.
        return new JobTrigger(windowStart, windowEnd);
    }
}
