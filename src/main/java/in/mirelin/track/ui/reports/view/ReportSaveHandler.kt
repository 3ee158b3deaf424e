/*
 * Publishes a saved CSV report to the device's Downloads and then notifies the user. It is a
 * (Boolean, File) callback that does nothing unless saved is true. On Android Q and later, the
 * file's bytes are copied into a new MediaStore Downloads entry. On older versions, the existing
 * file is registered with DownloadManager as a completed download. Any exception in either path is
 * logged rather than thrown. The notification is shown afterwards in every saved case, and its
 * callback records it in the database.
 */
package `in`.mirelin.track.ui.reports.view

import android.app.DownloadManager
import android.content.ContentValues
import android.os.Build
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import `in`.mirelin.track.notification.NotificationHelper
import `in`.mirelin.track.notification.NotificationTypeEnum
import java.io.File

class ReportSaveHandler(val reportsActivity: ReportsActivity) : (Boolean, File) -> Unit {
    override fun invoke(saved: Boolean, file: File) {
        if (saved) {
            try {
                // If insert returns no URI or no output stream can be opened, the copy is skipped
                // without raising an exception.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val valueMap = ContentValues().apply {
                        put(MediaStore.Downloads.TITLE, file.name)
                        put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                        put(MediaStore.MediaColumns.MIME_TYPE, "text/csv")
                        put(MediaStore.MediaColumns.SIZE, file.length())
                    }
                    // The new Downloads entry gets the report's content.
                    reportsActivity.contentResolver.insert(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        valueMap
                    )?.let { uri ->
                        reportsActivity.contentResolver.openOutputStream(uri)?.use { out ->
                            file.inputStream().use { it.copyTo(out) }
                        }
                    }
                } else {
                    val dm =
                        reportsActivity.getSystemService(AppCompatActivity.DOWNLOAD_SERVICE) as DownloadManager
                    // The title and description are both the file name, and the file is marked as
                    // scannable. The final false stops DownloadManager from showing its own
                    // notification, since NotificationHelper shows one below.
                    dm.addCompletedDownload(
                        file.name,
                        file.name,
                        true,
                        "text/csv",
                        file.absolutePath,
                        file.length(),
                        false
                    )
                }
            } catch (e: Exception) {
                // An exception with no message is logged by its class name.
                reportsActivity.log(e.message ?: e.toString())
            }
            // This sits outside the try block, so a failed publish still produces the
            // notification.
            NotificationHelper.showBundledNotification(
                "Report Downloaded",
                file.name,
                null,
                NotificationTypeEnum.ReportDownload,
                ReportDownloadedCallback(this, file)
            )
        }
    }
}
