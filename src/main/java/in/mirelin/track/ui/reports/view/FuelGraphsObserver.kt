/*
 * Handles the fuel graph request's Resource updates for ReportsActivity. On success it sets its
 * own flag, api3Done, and toggles the container only if api1Done and api2Done are already set, so
 * whichever flag-owning observer succeeds last does the toggle. Non-empty fuel data goes to a
 * FuelGraphsRunnable, posted after delayInSettingDataToTheGraphs milliseconds. Errors toast and
 * hide the loader, and auth failure logs out.
 */
package `in`.mirelin.track.ui.reports.view

import android.os.Handler
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.getgraphs.GetVehicleGraphsFuelResponse
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.data.rest.Resource.Status
import kotlin.jvm.internal.Ref

/**
 * api3Done is taken first here, while RpmGraphsObserver takes api2Done first, so the argument
 * order at each construction decides which shared flag each observer sets.
 */
class FuelGraphsObserver<T>(
    val reportsActivity: ReportsActivity,
    val api3Done: Ref.BooleanRef,
    val api1Done: Ref.BooleanRef,
    val api2Done: Ref.BooleanRef,
    val delayInSettingDataToTheGraphs: Long
) : Observer<T> {
    override fun onChanged(t: T) {
        val res = t as Resource<*>
        when (res.status) {
            Status.SUCCESS -> {
                api3Done.element = true
                if (api1Done.element && api2Done.element) reportsActivity.toggleContainerVisibility()
                val response = res.data as GetVehicleGraphsFuelResponse?
                response?.let {
                    if (it.data!!.isNotEmpty()) {
                        Handler().postDelayed(
                            FuelGraphsRunnable(it, this),
                            delayInSettingDataToTheGraphs
                        )
                    }
                }
            }
            Status.LOADING -> {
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
