/*
 * Turns the refuel request's Resource updates into changes on ReportsActivity, in the same way as
 * the pilferage observer. Loading shows clLoader, an error toasts and hides it, and auth failure
 * logs out. Non-empty refuel rows are shown in the shared refuel-and-pilferage fragment. That
 * fragment is either added to flContainer with the rows and the type "Refuel" in its arguments,
 * or, when already visible, refreshed in place through initUi. An empty list only toasts the
 * no-refuel text. A null response does nothing at all.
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

class RefuelObserver<T>(val reportsActivity: ReportsActivity) : Observer<T> {
    override fun onChanged(t: T) {
        val res = t as Resource<*>
        when (res.status) {
            Status.LOADING -> {
                reportsActivity.findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.VISIBLE
            }
            Status.SUCCESS -> {
                val refuelResponse = res.data as GetFuelConsumedResponse?
                refuelResponse?.let {
                    if (it.data!!.isEmpty()) {
                        reportsActivity.toast(reportsActivity.resources.getString(R.string.noRefuelText))

                    } else {
                        reportsActivity.toggleContainerVisibility()
                        // The refuel and pilferage observers share one fragment instance, so a
                        // visible fragment showing pilferage is switched to refuel through initUi
                        // rather than being replaced.
                        if (!reportsActivity.refuelAndPilferageFragment.isVisible) {
                            val bundle = Bundle()
                            bundle.putParcelableArrayList("data", it.data as ArrayList<DataItem>)
                            bundle.putString("type", "Refuel")
                            reportsActivity.replaceFragment(
                                reportsActivity.refuelAndPilferageFragment,
                                false,
                                bundle,
                                R.id.flContainer,
                                false
                            )
                        } else {
                            reportsActivity.refuelAndPilferageFragment.initUi(
                                ReportTypesEnum.Refuel,
                                it.data as List<DataItem>
                            )
                        }
                    }
                }
            }
            Status.ERROR -> {
                // Only this branch hides the loader; the success branches leave it as it is.
                reportsActivity.toast(res.message ?: "Api Failed")
                reportsActivity.findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.GONE
            }
            Status.AUTH_FAILURE -> {
                reportsActivity.logout(reportsActivity.mViewModel)
            }
        }
    }
}
