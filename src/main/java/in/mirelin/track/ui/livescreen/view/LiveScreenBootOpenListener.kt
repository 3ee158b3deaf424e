package `in`.mirelin.track.ui.livescreen.view

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Click handler that opens the boot of the selected vehicle. The dialog closes on success and on
 * failure alike.
 */
class LiveScreenBootOpenListener(
    private val activity: LiveScreenActivity,
    private val dialog: AlertDialog

) :View.OnClickListener{

    override fun onClick(view: View?) {


        activity.mViewModel.doBootUnlock(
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
