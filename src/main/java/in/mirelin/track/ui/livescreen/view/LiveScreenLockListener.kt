package `in`.mirelin.track.ui.livescreen.view

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Passes its permission string to doLockUnlock for the selected vehicle; both callbacks dismiss
 * the dialog, so it never stays open.
 */
class LiveScreenLockListener(
    private val activity: LiveScreenActivity,
    private val permission: String,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Only the permission passed in sets this apart from LiveScreenUnlockListener. That string
        // alone decides what doLockUnlock is asked to do.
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
