// Stand-in for Firebase JobDispatcher's JobParameters: the tag and extras a JobService is started with.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * A class in this stub, where the library's JobParameters is an interface.
 */
public class JobParameters {

    private final String tag;
    private final Bundle extras;

    JobParameters(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
