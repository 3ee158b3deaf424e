/*
 * Lets the rationale UI resume or abandon the storage-permission request: proceed() asks the
 * system, cancel() shows a denial toast.
 */
package `in`.mirelin.track.ui.fleetreports

import androidx.core.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

class FleetReportsActivityNeedsPermissionPermissionRequest(activity: FleetReportsActivity) : PermissionRequest {
    /**
     * Weak so a pending request does not retain the activity; both callbacks do nothing once it is
     * gone.
     */
    @JvmField
    val weakTarget: WeakReference<FleetReportsActivity> = WeakReference(activity)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(
            target,
            PERMISSION_NEEDSPERMISSION,
            REQUEST_NEEDSPERMISSION
        )
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.toaster.show("Permission denied.")
    }
}
