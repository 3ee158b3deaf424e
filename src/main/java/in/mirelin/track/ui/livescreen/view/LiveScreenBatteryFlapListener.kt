package `in`.mirelin.track.ui.livescreen.view

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Click handler that sends a battery flap command for the selected vehicle and dismisses the
 * dialog on either outcome.
 */
class LiveScreenBatteryFlapListener(
    private val activity: LiveScreenActivity,
    private val dialog: AlertDialog

) :View.OnClickListener{

    override fun onClick(view: View?) {

        // selectedVehicleId is read when the button is clicked, so the flap goes to whichever
        // vehicle is selected at that moment.
        activity.mViewModel.doBatteryFlap(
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
