// Stand-in for Firebase JobDispatcher's Driver: what actually schedules and cancels jobs.
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);

    int cancel(String tag);
}
