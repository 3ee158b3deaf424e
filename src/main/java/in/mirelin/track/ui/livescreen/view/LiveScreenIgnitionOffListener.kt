package `in`.mirelin.track.ui.livescreen.view

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Same as LiveScreenIgnitionOnListener, forwarding its own permission string to doIgnitionOnOff and
 * dismissing the dialog on either callback.
 */
class LiveScreenIgnitionOffListener(
    private val activity: LiveScreenActivity,
    private val permission: String,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Whether ignition is turned on or off depends only on the permission string passed in.
        // The call is the same as in LiveScreenIgnitionOnListener.
        activity.mViewModel.doIgnitionOnOff(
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
