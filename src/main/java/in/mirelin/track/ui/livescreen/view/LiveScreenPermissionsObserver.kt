package `in`.mirelin.track.ui.livescreen.view

import androidx.lifecycle.Observer

import `in`.mirelin.track.data.models.permissions.GetPermissionsResponse
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.data.rest.Resource.Status

/**
 * Feeds permission results into the vehicle actions adapter. ERROR shows a toast and AUTH_FAILURE
 * logs the user out.
 */
class LiveScreenPermissionsObserver(private val activity : LiveScreenActivity): Observer<Any> {
    override fun onChanged(value: Any?) {
        // The cast fails with ClassCastException if anything other than a Resource is posted.
        value as Resource<*>
        when (value.status) {
            // LOADING leaves the current actions in place.
            Status.LOADING -> {}
            Status.SUCCESS -> {
                // data may be null on success and is passed on as null.
                activity.setVehicleActionsAdapter(value.data as GetPermissionsResponse?)
            }
            Status.ERROR -> {
                // An ERROR resource must carry a message; a null message throws here.
                activity.toaster.show(value.message!!)
            }
            Status.AUTH_FAILURE -> {
                // An unauthorised response logs the user out through the activity's own view
                // model.
                activity.logout(activity.mViewModel)
            }
        }
    }
}
