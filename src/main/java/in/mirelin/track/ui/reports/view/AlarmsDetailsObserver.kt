/*
 * Handles each Resource state of the vehicle-alarms request by driving ReportsActivity directly. A
 * success either toasts the no-alarm text or shows the alarm list in alarmsFragment inside
 * flContainer. Loading shows the clLoader overlay, an error toasts and hides it, and an auth
 * failure logs out.
 */
package `in`.mirelin.track.ui.reports.view

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.getalarms.GetVehicleAlarmsResponse
import `in`.mirelin.track.data.models.reports.getoverview.AlarmItem
import `in`.mirelin.track.data.rest.Resource

class AlarmsDetailsObserver(private val reportsActivity: ReportsActivity) : Observer<Any> {
    override fun onChanged(t: Any?) {
        // Any value that is not a Resource throws a ClassCastException here, so this observer must
        // only watch a Resource source.
        val resource = (t as Resource<*>)
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                val response = (resource.data as GetVehicleAlarmsResponse?)
                // A null response body is ignored, and nothing changes on screen.
                if (response != null) {
                    when {
                        response.data!!.isEmpty() -> {
                            reportsActivity.toast(reportsActivity.resources.getString(R.string.noAlarmText))
                        }
                        // Only the first item is checked. For example, one item whose standard and
                        // custom lists are both empty gets the no-alarm toast instead of the
                        // fragment.
                        response.data[0]?.standard!!.isEmpty() && response.data[0]?.custom!!.isEmpty() -> {
                            reportsActivity.toast(reportsActivity.resources.getString(R.string.noAlarmText))
                        }
                        else -> {
                            reportsActivity.toggleContainerVisibility()
                            // A fragment not yet on screen gets the list in its Bundle under
                            // "data". One already visible is refreshed in place through initUi
                            // without another replace.
                            if (!reportsActivity.alarmsFragment.isVisible) {
                                val bundle = Bundle()
                                // The cast works only if the list is an ArrayList at runtime.
                                bundle.putParcelableArrayList("data",response.data as ArrayList<AlarmItem>)
                                reportsActivity.replaceFragment(reportsActivity.alarmsFragment, false, bundle, R.id.flContainer, false)
                            } else reportsActivity.alarmsFragment.initUi(response.data)
                        }
                    }
                }
            }
            Resource.Status.LOADING -> {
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
