package `in`.mirelin.track.ui.notifications.worker

import android.content.Context

import org.koin.core.KoinComponent
import org.koin.core.get

object AutoDeleteNotificationHelper : KoinComponent {
    /**
     * The Context is resolved from Koin once, when this object is first accessed, and is kept for
     * the life of the process.
     */
    val context: Context = get()
}
