package `in`.mirelin.track.ui.livescreen.view

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Sends the fixed "Crank Immobilize" action for the selected vehicle; the dialog is dismissed on
 * both success and failure.
 */
class LiveScreenCrankListener(
    private val activity: LiveScreenActivity,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The action string is sent as it stands. LiveScreenMobilizeListener sends "Crank
        // Mobilize" through the same call.
        activity.mViewModel.doCrankMobImmob(
            activity.dataRepository.selectedVehicleId, "Crank Immobilize",
            {
                dialog.dismiss()
            },
            {
                dialog.dismiss()
            }
        )
    }
}
