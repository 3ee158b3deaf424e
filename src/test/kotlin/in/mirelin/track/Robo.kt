package `in`.mirelin.track

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the condition holds: REST and socket answers come on other threads
 * and post their results to the main thread, as on a device.
 */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Posted main-thread work runs before each check, as it would on a device.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Checked after the condition, so the last try still counts before the failure.
        assertTrue("condition not met in $timeoutMs ms", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
