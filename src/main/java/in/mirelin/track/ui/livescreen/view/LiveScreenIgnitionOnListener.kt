package `in`.mirelin.track.ui.livescreen.view

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Passes its permission string to doIgnitionOnOff for the selected vehicle; the dialog closes on
 * success and on failure alike.
 */
class LiveScreenIgnitionOnListener(
    private val activity: LiveScreenActivity,
    private val permission: String,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The permission string alone decides what doIgnitionOnOff does. The vehicle id is read
        // when the click happens.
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
