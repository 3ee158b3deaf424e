package `in`.mirelin.track.ui.reports.view

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.gettrips.DataItem
import `in`.mirelin.track.data.models.reports.gettrips.GetTripsResponse
import `in`.mirelin.track.data.rest.Resource

/**
 * Shows the trips of the day tapped in the daily report, over it, so back returns to the days.
 */
class TripDetailObserver(private val reportsActivity: ReportsActivity) : Observer<Any> {
    override fun onChanged(t: Any?) {
        // Throws for anything that is not a Resource.
        val resource = (t as Resource<*>)
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                val response = (resource.data as GetTripsResponse?)
                // SUCCESS with null data does nothing.
                if (response != null) {
                    if (response.data.isNullOrEmpty()) {
                        reportsActivity.toast(reportsActivity.resources.getString(R.string.noTripsText))
                    } else {
                        reportsActivity.toggleContainerVisibility()
                        val bundle = Bundle()
                        // putParcelableArrayList needs an ArrayList, so the list is copied into
                        // one.
                        bundle.putParcelableArrayList("data", ArrayList<DataItem>(response.data))
                        bundle.putBoolean("fromDailyReport", true)
                        reportsActivity.addFragment(TripsFragment(), true, bundle, R.id.flContainer, animation = false)
                    }
                }
            }
            Resource.Status.LOADING -> {
                // Only this status shows the loader; ERROR hides it again.
                reportsActivity.findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.VISIBLE
            }
            Resource.Status.ERROR -> {
                reportsActivity.toast(resource.message ?: "Api Failed")
                reportsActivity.findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.GONE
            }
            Resource.Status.AUTH_FAILURE -> {
                reportsActivity.logout(reportsActivity.mViewModel)
            }
        }
    }
}
