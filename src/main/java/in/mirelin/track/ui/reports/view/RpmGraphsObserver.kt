/*
 * Handles the RPM graph request's Resource updates, mirroring the fuel observer. On success it
 * sets api2Done and toggles the container only if api1Done and api3Done are already set, so the
 * last flag-owning observer to succeed toggles it once. Non-empty RPM data is handed to an
 * RpmGraphsRunnable after delayInSettingDataToTheGraphs milliseconds. Errors toast and hide the
 * loader, and auth failure logs out.
 */
package `in`.mirelin.track.ui.reports.view

import android.os.Handler
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.getgraphs.GetVehicleGraphsRpmResponse
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.data.rest.Resource.Status
import kotlin.jvm.internal.Ref

/**
 * The flag parameters start with api2Done, the one this observer sets. Passing the flags in the
 * fuel observer's order would make both observers set the same flag.
 */
class RpmGraphsObserver<T>(
    val reportsActivity: ReportsActivity,
    val api2Done: Ref.BooleanRef,
    val api1Done: Ref.BooleanRef,
    val api3Done: Ref.BooleanRef,
    val delayInSettingDataToTheGraphs: Long
) : Observer<T> {
    override fun onChanged(t: T) {
        val res = t as Resource<*>
        when (res.status) {
            Status.SUCCESS -> {
                api2Done.element = true
                if (api1Done.element && api3Done.element) reportsActivity.toggleContainerVisibility()
                val response = res.data as GetVehicleGraphsRpmResponse?
                response?.let {
                    if (it.data!!.isNotEmpty()) {
                        Handler().postDelayed(
                            RpmGraphsRunnable(it, this),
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
