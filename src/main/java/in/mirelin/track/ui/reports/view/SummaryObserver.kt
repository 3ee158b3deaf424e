/*
 * Turns the trips-summary request's Resource updates into changes on ReportsActivity. Loading
 * shows the clLoader overlay, an error toasts the message and hides it, and auth failure logs out.
 * A successful, non-empty result toggles the container and shows the rows in summaryFragment. The
 * fragment is either put into flContainer with the rows in its arguments or, if already visible,
 * refreshed through initUi. An empty list only toasts the no-summary text, and a null response
 * does nothing.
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
import `in`.mirelin.track.data.rest.Resource.Status

class SummaryObserver<T>(val reportsActivity: ReportsActivity) : Observer<T> {
    override fun onChanged(t: T) {
        val res = t as Resource<*>
        when (res.status) {
            Status.LOADING -> {
                reportsActivity.findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.VISIBLE
            }
            Status.SUCCESS -> {
                val summaryResponse = res.data as GetTripsResponse?
                summaryResponse?.let {
                    if (it.data?.isEmpty()!!) {
                        reportsActivity.toast(reportsActivity.resources.getString(R.string.noSummaryText))

                    } else {
                        reportsActivity.toggleContainerVisibility()
                        // Unlike the refuel and pilferage observers, no type string goes into the
                        // bundle. summaryFragment receives only the rows under "data".
                        if (!reportsActivity.summaryFragment.isVisible) {
                            val bundle = Bundle()
                            bundle.putParcelableArrayList("data", it.data as ArrayList<DataItem>)
                            reportsActivity.replaceFragment(
                                reportsActivity.summaryFragment,
                                false,
                                bundle,
                                R.id.flContainer,
                                false
                            )
                        } else {
                            reportsActivity.summaryFragment.initUi(it.data as List<DataItem>)
                        }
                    }
                }
            }
            Status.ERROR -> {
                reportsActivity.toast(res.message ?: "Api Failed")
                reportsActivity.findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.GONE
            }
            Status.AUTH_FAILURE -> {
                reportsActivity.logout(reportsActivity.mViewModel)
            }
        }
    }
}
