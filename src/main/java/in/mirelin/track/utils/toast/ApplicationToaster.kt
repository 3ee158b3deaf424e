package `in`.mirelin.track.utils.toast

import android.content.Context
import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar

/**
 * Shows short messages: a toast, or a snackbar on the given anchor.
 */
class ApplicationToaster(@JvmField val context: Context) : Toaster {

    /**
     * The toast last shown; the next message replaces it.
     */
    @JvmField
    var toast: Toast? = null

    fun show(message: String) {
        toast?.cancel()
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT).also { it.show() }
    }

    fun show(anchor: View, message: String) {
        Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT).show()
    }
}
