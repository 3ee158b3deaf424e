package `in`.mirelin.track.ui.livescreen.view

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Same as LiveScreenLockListener, forwarding its own permission string to doLockUnlock and
 * dismissing the dialog on either callback.
 */
class LiveScreenUnlockListener(
    private val activity: LiveScreenActivity,
    private val permission: String,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Only the permission passed in sets this apart from LiveScreenLockListener. That string
        // alone decides what doLockUnlock does.
        activity.mViewModel.doLockUnlock(
            activity.dataRepository.selectedVehicleId, permission,
            {
                dialog.dismiss()
            },
            {
                dialog.dismiss()
            }
        )
    }
}
