package `in`.mirelin.track.ui.reports.view

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.getoverview.GetVehicleOverviewResponse
import `in`.mirelin.track.data.models.reports.getoverview.OverSpeedDataItem
import `in`.mirelin.track.data.rest.Resource

/**
 * Shows the overspeeding report; an empty list still shows it, with its filter open.
 */
class OverSpeedingObserver(private val reportsActivity: ReportsActivity) : Observer<Any> {
    override fun onChanged(t: Any?) {
        // t must be a Resource, or the cast throws.
        val resource = (t as Resource<*>)
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                val response = (resource.data as GetVehicleOverviewResponse?)
                // A successful call with no body changes nothing on screen.
                if (response != null) {
                    // A null data or overspeed list becomes empty, so the report still opens.
                    val list = ArrayList<OverSpeedDataItem>(response.data?.overspeed.orEmpty())
                    reportsActivity.toggleContainerVisibility()
                    // On first show the list goes in as the "data" argument. When the fragment is
                    // already visible, initUi refills it in place.
                    if (!reportsActivity.overSpeedingFragment.isVisible) {
                        val bundle = Bundle()
                        bundle.putParcelableArrayList("data", list)
                        reportsActivity.replaceFragment(reportsActivity.overSpeedingFragment, false, bundle, R.id.flContainer, false)
                    } else reportsActivity.overSpeedingFragment.initUi(list)
                }
            }
            Resource.Status.LOADING -> {
                // Each new request shows the loader until success or error hides it.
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
