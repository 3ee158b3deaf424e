// Stand-in for Google Maps' MapsInitializer: the stand-in map needs no setup.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    /** Returns 0, success. */
    public static synchronized int initialize(Context context) { return 0; }
}
