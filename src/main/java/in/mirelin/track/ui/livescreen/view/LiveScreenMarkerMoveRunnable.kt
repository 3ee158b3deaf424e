package `in`.mirelin.track.ui.livescreen.view

import android.os.SystemClock
import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.gms.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Moves the selected vehicle marker from startPosition to finalPosition over durationInMs,
 * measured from start on the uptime clock, and reposts itself until the animation ends.
 */
class LiveScreenMarkerMoveRunnable(
    private val activity: LiveScreenActivity,
    private val start: Long,
    private val durationInMs: Float,
    private val interpolator: AccelerateDecelerateInterpolator,
    private val startPosition: LatLng?,
    private val finalPosition: LatLng?
) : Runnable {
    /**
     * These are fields and each run overwrites them, so they hold only the most recent frame's
     * values.
     */
    var elapsed: Long = 0
    var t = 0f
    var v = 0f
    /**
     * Draws one frame of the move. Each frame computes its position only from the time since
     * start, so a late frame catches up instead of lagging.
     */
    override fun run() {
        elapsed = SystemClock.uptimeMillis() - start
        // Fraction of the animation elapsed. For example, 800 ms into a 1600 ms run gives 0.5, and
        // that value goes to the interpolator.
        t = (elapsed / durationInMs).toFloat()
        v = interpolator.getInterpolation(t)
        // The marker is only updated on the UI thread, whichever thread runs this.
        activity.runOnUiThread {
            activity.markerDetail?.position = let {
                if (startPosition != null) {
                    // Spherical interpolation along the great circle between the two positions
                    val startLat = Math.toRadians(startPosition.latitude)
                    val startLng = Math.toRadians(startPosition.longitude)
                    val endLat = finalPosition?.let { Math.toRadians(it.latitude) }
                    val endLng = finalPosition?.let { Math.toRadians(it.longitude) }
                    val cosStartLat = cos(startLat)
                    val cosEndLat = endLat?.let { cos(it) }
                    // Haversine formula for the central angle, in radians, between the two points.
                    // This throws if finalPosition is null while startPosition is not.
                    val distance = 2 * asin(
                        sqrt(
                            sin(
                                (startLat - endLat!!) / 2
                            ).pow(2.0) + cos(startLat) * cos(endLat) * sin(
                                (startLng - endLng!!) / 2
                            ).pow(2.0)
                        )
                    )
                    val sinDistance = sin(distance)
                    // When the points coincide or are very close, sin(distance) is near zero and
                    // the weights below would divide by it, so the marker stays at startPosition.
                    if (sinDistance < 1e-6) {
                        startPosition
                    } else {
                        // Slerp weights. With v = 0 they are a = 1 and b = 0 (the start point),
                        // and with v = 1 they are a = 0 and b = 1 (the end point).
                        val a = sin((1 - v) * distance) / sinDistance
                        val b = sin(v * distance) / sinDistance
                        // x, y and z form the blended point on the unit sphere.
                        val x = a * cosStartLat * cos(startLng) + b * cosEndLat!! * cos(endLng)
                        val y = a * cosStartLat * sin(startLng) + b * cosEndLat * sin(endLng)
                        val z = a * sin(startLat) + b * sin(endLat)
                        // Converts the weighted unit vector back into latitude and longitude.
                        val lat = atan2(z, sqrt(x * x + y * y))
                        // atan2 keeps the longitude within -180 to 180 degrees after conversion.
                        val long = atan2(y, x)
                        LatLng(Math.toDegrees(lat), Math.toDegrees(long))
                    }
                } else {
                    // With no start position, the marker is placed at latitude 0 and longitude 0.
                    LatLng(Math.toDegrees(0.0), Math.toDegrees(0.0))
                }

            }
        }
        // About 16 ms between frames, roughly 60 fps. Posting stops once t reaches 1, so the last
        // frame drawn has t of 1 or more.
        if (t < 1) {
            // This posts through the activity's current handler. LiveScreenGpsrtObserver removes
            // this runnable before it installs a new handler.
            activity.mHandler?.postDelayed(this, 16)
        }
    }

}
