package `in`.mirelin.track.utils.toast

import android.content.Context
import android.widget.Toast

/**
 * The toast stays null until the caller assigns one.
 */
class ApplicationToaster(@JvmField val context: Context) : Toaster {

    @JvmField
    var toast: Toast? = null
}
