@file:JvmName("ReportsActivityPermissionsDispatcher")

package `in`.mirelin.track.ui.reports.view

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Storage permissions requested before a report is written.
 */
@JvmField
val PERMISSION_NEEDSPERMISSION =
        arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

// The request code ReportsActivityNeedsPermissionPermissionRequest asks with.
internal const val REQUEST_NEEDSPERMISSION = 1

/**
 * Runs needsPermission when the storage permissions are held; otherwise shows the rationale first
 * if the system says so, or asks for them.
 */
fun ReportsActivity.needsPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_NEEDSPERMISSION)) {
        needsPermission()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_NEEDSPERMISSION)) {
        showRationaleForDownload(ReportsActivityNeedsPermissionPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION)
    }
}

fun ReportsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_NEEDSPERMISSION) {
        if (PermissionUtils.verifyPermissions(*grantResults)) needsPermission() else onDownloadPermissionDenied()
    }
}
