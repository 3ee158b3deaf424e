// Stand-in for MPAndroidChart's Utils: imported by the app (EvDashboardRunnable.kt), no member used.
package com.github.mikephil.charting.utils;

public final class Utils {
    private Utils() {}
}
