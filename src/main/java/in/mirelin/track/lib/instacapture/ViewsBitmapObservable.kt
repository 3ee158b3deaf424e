package `in`.mirelin.track.lib.instacapture

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Screenshot of an activity as one Bitmap: its window and the popup windows it shows on top (such
 * as the vehicle tooltip), drawn on the main thread.
 */
object ViewsBitmapObservable {

    /**
     * Emits the picture of [activity], leaving out each of [ignoredViews] (hidden while it is
     * drawn); fails with ActivityNotRunningException once the activity is finishing.
     */
    fun get(activity: Activity, ignoredViews: Array<View>): Observable<Bitmap> =
        Observable.fromCallable {
            // Checked before the window is touched, so the error reaches the subscriber instead.
            if (activity.isFinishing || activity.isDestroyed) {
                throw ActivityNotRunningException("Is your activity running?")
            }
            val decor = activity.window.decorView
            // A decor with zero width or height makes createBitmap throw, which reaches the
            // subscriber as an error.
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Only visible views are hidden and restored, so views already invisible or gone keep
            // their state.
            val hidden = ignoredViews.filter { it.visibility == View.VISIBLE }
            hidden.forEach { it.visibility = View.INVISIBLE }
            val origin = IntArray(2).also { decor.getLocationOnScreen(it) }
            windowsOf(activity).forEach { root ->
                val at = IntArray(2).also { root.getLocationOnScreen(it) }
                canvas.save()
                // Offsets each popup from the activity window. Decor at (0,63) and a popup at
                // (40,300) draws the popup at (40,237).
                canvas.translate((at[0] - origin[0]).toFloat(), (at[1] - origin[1]).toFloat())
                root.draw(canvas)
                canvas.restore()
            }
            hidden.forEach { it.visibility = View.VISIBLE }
            bitmap
        }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * The activity's own window first, then the shown popup windows attached to it, in the order
     * the window manager added them; only the activity's window when that list cannot be read.
     */
    private fun windowsOf(activity: Activity): List<View> {
        val decor = activity.window.decorView
        val all = try {
            // Reflection on the window manager's view list. Any failure leaves only the activity
            // window.
            val global = Class.forName("android.view.WindowManagerGlobal")
            val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            (views.get(global.getMethod("getInstance").invoke(null)) as List<*>).filterIsInstance<View>()
        } catch (e: Exception) {
            emptyList()
        }
        return listOf(decor) + all.filter {
            // Keeps shown windows attached to this activity's window token.
            it !== decor && it.isShown && it.applicationWindowToken === decor.windowToken
        }
    }
}
