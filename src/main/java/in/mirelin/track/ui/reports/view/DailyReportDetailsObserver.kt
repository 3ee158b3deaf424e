/*
 * Handles each Resource state of the trips request for ReportsActivity. A successful, non-empty
 * trip list goes to dailyFragment in flContainer, and an empty list gets the no-trips toast.
 * Loading shows clLoader, an error toasts and hides it, and an auth failure logs out with the
 * activity's view model.
 */
package `in`.mirelin.track.ui.reports.view

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.gettrips.DataItem
import `in`.mirelin.track.data.models.reports.gettrips.GetTripsResponse
import `in`.mirelin.track.data.rest.Resource

class DailyReportDetailsObserver(private val reportsActivity: ReportsActivity) : Observer<Any> {
    override fun onChanged(t: Any?) {
        val resource = (t as Resource<*>)
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                val response = (resource.data as GetTripsResponse?)
                // A null response is skipped silently. The data list inside it must be non-null,
                // because the !! assertion throws on null.
                if (response != null) {
                    when {
                        response.data!!.isEmpty() -> {
                            reportsActivity.toast(reportsActivity.resources.getString(R.string.noTripsText))
                        }
                        else -> {
                            reportsActivity.toggleContainerVisibility()
                            // A first showing passes the trips through a Bundle keyed "data". A
                            // visible fragment is updated directly by initUi.
                            if (!reportsActivity.dailyFragment.isVisible) {
                                val bundle = Bundle()
                                // This cast assumes the trip list is an ArrayList at runtime.
                                bundle.putParcelableArrayList("data",response.data as ArrayList<DataItem>)
                                reportsActivity.replaceFragment(reportsActivity.dailyFragment, false, bundle, R.id.flContainer, false)
                            } else reportsActivity.dailyFragment.initUi(response.data)
                        }
                    }
                }
            }
            Resource.Status.LOADING -> {
                reportsActivity.findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.VISIBLE
            }
            Resource.Status.ERROR -> {
                // When the Resource carries no message, the fixed text "Api Failed" is shown.
                reportsActivity.toast(resource.message ?: "Api Failed")
                reportsActivity.findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.GONE
            }
            Resource.Status.AUTH_FAILURE -> {
                reportsActivity.logout(reportsActivity.mViewModel)
            }
        }
    }
}
