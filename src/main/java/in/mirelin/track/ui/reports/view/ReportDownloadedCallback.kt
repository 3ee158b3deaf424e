/*
 * Given to NotificationHelper as a callback. When the notification was shown, it stores a "Report
 * Downloaded" Notification with the file name and the current time through the activity's view
 * model.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.models.notifications.Notification
import java.io.File

class ReportDownloadedCallback(
    private val handler: ReportSaveHandler,
    private val file: File
) :
    (Boolean) -> Unit {
    override fun invoke(shown: Boolean) {
        if (shown) {
            var notif = Notification(
                0L, "Report Downloaded", file.name,
                System.currentTimeMillis(), 1
            )
            handler.reportsActivity.mViewModel.addNotificationToDb(notif)
        }
    }

}
