package `in`.mirelin.track.ui.livescreen.view

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Click handler that sends a honk for the selected vehicle and dismisses the dialog whether the
 * request succeeds or fails.
 */
class LiveScreenHornListener(
    private val activity: LiveScreenActivity,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The vehicle id is read at click time, so the honk goes to whichever vehicle is selected
        // then.
        activity.mViewModel.doHonk(
            activity.dataRepository.selectedVehicleId,
            {
                dialog.dismiss()
            },
            {
                dialog.dismiss()
            }
        )
    }
}
