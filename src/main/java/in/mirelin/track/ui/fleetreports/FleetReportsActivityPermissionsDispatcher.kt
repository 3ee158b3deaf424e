/*
 * Gates needsPermission() on both external storage permissions: the check either runs it, offers a
 * rationale or asks the system, and the activity's permission results must be forwarded to
 * onRequestPermissionsResult to finish the flow.
 */
@file:JvmName("FleetReportsActivityPermissionsDispatcher")

package `in`.mirelin.track.ui.fleetreports

import android.Manifest

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

@JvmField
val PERMISSION_NEEDSPERMISSION = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

// The request code FleetReportsActivityNeedsPermissionPermissionRequest.proceed() also uses.
internal const val REQUEST_NEEDSPERMISSION = 0

fun FleetReportsActivity.needsPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_NEEDSPERMISSION)) {
        needsPermission()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_NEEDSPERMISSION)) {
        showRationaleForDownload(FleetReportsActivityNeedsPermissionPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION)
    }
}

fun FleetReportsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode != REQUEST_NEEDSPERMISSION) return
    if (PermissionUtils.verifyPermissions(*grantResults)) {
        needsPermission()
    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_NEEDSPERMISSION)) {
        onDownloadPermissionNeverAskAgain()
    } else {
        onDownloadPermissionDenied()
    }
}
