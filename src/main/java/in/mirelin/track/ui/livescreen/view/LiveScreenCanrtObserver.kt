package `in`.mirelin.track.ui.livescreen.view

import android.view.View

import androidx.lifecycle.Observer

import com.google.android.material.floatingactionbutton.FloatingActionButton

import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.socket.CANRT
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.data.rest.Resource.Status

/**
 * Observes CANRT resources for the live screen. The cast below throws ClassCastException if
 * anything other than a Resource is posted.
 */
class LiveScreenCanrtObserver(private val activity : LiveScreenActivity): Observer<Any> {
    override fun onChanged(value: Any?) {

        value as Resource<*>
        when (value.status) {
            // LOADING does nothing, so the screen keeps showing the last data.
            Status.LOADING -> {}
            Status.SUCCESS -> {
                // A SUCCESS with null data is ignored. Data of any other type makes the cast
                // throw.
                val canrtData = value.data as CANRT?
                if (canrtData != null) {
                    // The bind button is only ever shown here and is never hidden again. bindData
                    // keeps the last non-null ti.
                    if (canrtData.ti != null) {
                        activity.findViewById<FloatingActionButton>(R.id.fabBindData).visibility = View.VISIBLE
                        activity.bindData = canrtData.ti
                    }
                    // The CANRT data is passed on whether or not ti was present.
                    activity.setCanrtData(canrtData)
                }
            }
            // Unlike LiveScreenPermissionsObserver, an unauthorised result is ignored here and causes no
            // logout.
            Status.AUTH_FAILURE -> {
            }


            Status.ERROR -> {
                // An ERROR resource must carry a message; a null message throws here.
                activity.toaster.show(value.message!!)
            }
        }
    }

}
