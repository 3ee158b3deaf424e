package `in`.mirelin.track.ui.livescreen.view

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Sends the fixed "Ignition Immobilize" action for the selected vehicle; the dialog is dismissed
 * on both success and failure.
 */
class LiveScreenImmobilizeListener(
    private val activity: LiveScreenActivity,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // LiveScreenMobilizeListener sends the matching "Ignition Mobilize" string through this
        // same doIgnitionMobImmob call.
        activity.mViewModel.doIgnitionMobImmob(
            activity.dataRepository.selectedVehicleId, "Ignition Immobilize",
            {
                dialog.dismiss()
            },
            {
                dialog.dismiss()
            }
        )
    }
}
