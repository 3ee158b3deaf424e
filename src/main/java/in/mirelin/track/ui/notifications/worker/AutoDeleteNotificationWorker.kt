/*
 * Runs as the periodic job that AutoDeleteNotificationHelper schedules. Each run deletes
 * notifications through the repository's dao and then reports success.
 */
package `in`.mirelin.track.ui.notifications.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import `in`.mirelin.track.data.DataRepository

import kotlinx.coroutines.coroutineScope

import org.koin.core.KoinComponent
import org.koin.core.get

class AutoDeleteNotificationWorker(context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters), KoinComponent {
    val dataRepository: DataRepository = get()

    /**
     * The suspend delete finishes before Result.success(), the block's last expression, becomes
     * the return value.
     */
    override suspend fun doWork(): Result = coroutineScope {
        dataRepository.dao.deleteNotifications()
        Result.success()
    }
}
