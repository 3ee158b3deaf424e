package `in`.mirelin.track.ui.livescreen.view

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * A click handler whose only effect is to close the given dialog.
 */
class LiveScreenDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
    /**
     * Unlike the other listeners, view is declared non-null, so a null argument throws.
     */
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
