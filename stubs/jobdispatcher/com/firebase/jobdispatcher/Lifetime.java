// Stand-in for Firebase JobDispatcher's Lifetime constants (alarms here last until they fire or are cancelled).
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
