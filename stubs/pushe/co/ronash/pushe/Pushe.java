// Stand-in for the Pushe push SDK: registration is a no-op, as the push service is not rebuilt here.
package co.ronash.pushe;

import android.content.Context;

public final class Pushe {

    private Pushe() {
    }

    /**
     * Empty here, while the Pushe SDK's own initialize starts push registration.
     */
    public static void initialize(Context context, boolean showDialog) {
    }
}
