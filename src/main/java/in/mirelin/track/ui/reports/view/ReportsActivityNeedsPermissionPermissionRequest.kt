/*
 * Given to the rationale as its answer. proceed asks again for the storage permissions under
 * REQUEST_NEEDSPERMISSION, and cancel shows a denial toast. The activity is held weakly, so both
 * do nothing once it has been collected.
 */
package `in`.mirelin.track.ui.reports.view

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

class ReportsActivityNeedsPermissionPermissionRequest(target: ReportsActivity) :
    PermissionRequest {
    private val weakTarget = WeakReference<ReportsActivity>(target)

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.toaster.show("Permission denied.")

    }

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(
            target,
            PERMISSION_NEEDSPERMISSION,
            REQUEST_NEEDSPERMISSION
        )
    }


}
