/*
 * Turns the pilferage request's Resource updates into changes on ReportsActivity. Loading shows
 * the clLoader overlay, an error toasts the message and hides the overlay, and auth failure logs
 * out through the activity's view model. A successful, non-empty result goes to the shared
 * refuel-and-pilferage fragment. If that fragment is not visible, it is put into flContainer with
 * the rows and the type "Pilferage" in its arguments. If it is visible, it is refreshed through
 * initUi. An empty result only toasts the no-pilferage text and leaves the container as it is.
 */
package `in`.mirelin.track.ui.reports.view

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.getfuelconsumed.GetFuelConsumedResponse
import `in`.mirelin.track.data.models.reports.gettrips.DataItem
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.data.rest.Resource.Status
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum

class PilferageObserver<T>(val reportsActivity: ReportsActivity) : Observer<T> {
    override fun onChanged(t: T) {
        val res = t as Resource<*>
        when (res.status) {
            Status.LOADING -> {
                reportsActivity.findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.VISIBLE
            }
            Status.SUCCESS -> {
                val pilferageResponse = res.data as GetFuelConsumedResponse?
                pilferageResponse?.let {
                    // A null response skips this whole branch, so neither the toast nor the
                    // container toggle happens.
                    if (it.data!!.isEmpty()) {
                        reportsActivity.toast(reportsActivity.resources.getString(R.string.noPilferageText))
                    } else {
                        reportsActivity.toggleContainerVisibility()
                        // The two paths name the report type differently: as the string
                        // "Pilferage" in the bundle and as ReportTypesEnum.Pilferage for initUi.
                        // Both must change together.
                        if (!reportsActivity.refuelAndPilferageFragment.isVisible) {
                            val bundle = Bundle()
                            bundle.putParcelableArrayList("data", it.data as ArrayList<DataItem>)
                            bundle.putString("type", "Pilferage")
                            reportsActivity.replaceFragment(
                                reportsActivity.refuelAndPilferageFragment,
                                false,
                                bundle,
                                R.id.flContainer,
                                false
                            )
                        } else {
                            reportsActivity.refuelAndPilferageFragment.initUi(
                                ReportTypesEnum.Pilferage,
                                it.data as List<DataItem>
                            )
                        }
                    }
                }
            }
            Status.ERROR -> {
                // A null message falls back to the fixed "Api Failed" text.
                reportsActivity.toast(res.message ?: "Api Failed")
                reportsActivity.findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.GONE
            }
            Status.AUTH_FAILURE -> {
                reportsActivity.logout(reportsActivity.mViewModel)
            }
        }
    }
}
