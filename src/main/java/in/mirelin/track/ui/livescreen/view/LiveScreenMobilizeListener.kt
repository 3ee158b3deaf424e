package `in`.mirelin.track.ui.livescreen.view

import android.view.View
import androidx.appcompat.app.AlertDialog

class LiveScreenMobilizeListener(
    private val activity: LiveScreenActivity,
    private val dialog: AlertDialog
) : View.OnClickListener {
    /**
     * Fires two independent requests, ignition then crank mobilize; neither waits for the other's
     * result.
     */
    override fun onClick(view: View?) {
        // Both calls read the selected vehicle at click time. The second dismiss finds the dialog
        // already closed, and dismiss then does nothing.
        activity.mViewModel.doIgnitionMobImmob(
            activity.dataRepository.selectedVehicleId, "Ignition Mobilize",
            {
                dialog.dismiss()
            },
            {
                dialog.dismiss()
            }
        )
        // Whichever request finishes first dismisses the dialog, so the dialog can close before
        // the second outcome is known.
        activity.mViewModel.doCrankMobImmob(
            activity.dataRepository.selectedVehicleId, "Crank Mobilize",
            {
                dialog.dismiss()
            },
            {
                dialog.dismiss()
            }
        )
    }
}
