/*
 * Schedules a daily WorkManager job that clears stored notifications. It uses the application
 * Context that Koin supplies when the object is first touched.
 */
package `in`.mirelin.track.ui.notifications.worker

import android.content.Context

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

import org.koin.core.KoinComponent
import org.koin.core.get

object AutoDeleteNotificationHelper : KoinComponent {
    /**
     * Resolved from Koin once, when the object initialises, so a Context must be registered before
     * scheduleWorker is first called.
     */
    val context: Context = get()

    /**
     * Runs AutoDeleteNotificationWorker once a day; scheduling again keeps the work already
     * enqueued.
     */
    fun scheduleWorker() {
        val request = PeriodicWorkRequestBuilder<AutoDeleteNotificationWorker>(1, TimeUnit.DAYS).build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork("AutoDeleteNotification", ExistingPeriodicWorkPolicy.KEEP, request)
    }
}
