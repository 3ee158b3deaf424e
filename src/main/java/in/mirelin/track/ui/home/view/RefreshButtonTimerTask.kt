/*
 * Each timer tick moves to the UI thread and, once communication has gone quiet, shows the refresh
 * button and stops the shimmer.
 */
package `in`.mirelin.track.ui.home.view

import com.google.android.material.floatingactionbutton.FloatingActionButton
import `in`.mirelin.track.R
import java.util.TimerTask

class RefreshButtonTimerTask(private val activity: HomeActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            val lastCommunicationTime: Long = activity.dataRepository.lastCommunicationTime
            // Zero counts as no communication recorded yet; an age of exactly 60,000 ms still
            // returns early, while 60,001 ms goes on.
            if (lastCommunicationTime == 0L || System.currentTimeMillis() - lastCommunicationTime <= (60 * 1000L)) {
                return@runOnUiThread
            }
            activity.findViewById<FloatingActionButton>(R.id.fabRefresh)?.show()
            activity.stopShimmer()
        }
    }
}
