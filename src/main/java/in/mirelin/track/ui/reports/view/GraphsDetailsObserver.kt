/*
 * Handles the speed, battery, odometer and signal graph request, one of three requests whose
 * completion is tracked in shared boolean flags passed by reference. On success it marks its own
 * flag and toggles the container only if the other two flags are already set. After a set delay,
 * it fills the graphs fragment with five graph series built from the response.
 */
package `in`.mirelin.track.ui.reports.view

import android.os.Handler
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.getgraphs.GetVehicleGraphsSpeedBatteryOdoSignalResponse
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.ui.reports.misc.GraphTypeEnum
import kotlin.jvm.internal.Ref

/**
 * The three BooleanRef flags are shared objects, so setting api1Done here is visible to any other
 * holder of the same reference.
 */
class GraphsDetailsObserver(private val reportsActivity: ReportsActivity,private val api1Done : Ref.BooleanRef,private val api2Done : Ref.BooleanRef,private val api3Done : Ref.BooleanRef,private val delayInSettingDataToTheGraphs:Long) : Observer<Any> {
    override fun onChanged(t: Any?) {
        val resource = (t as Resource<*>)
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                // The flag is set before the body is checked, so an empty or null response still
                // counts as done.
                api1Done.element = true
                // If either other flag is still false, this success does not toggle the container.
                if(api2Done.element && api3Done.element){
                    reportsActivity.toggleContainerVisibility()
                }
                val response = (resource.data as GetVehicleGraphsSpeedBatteryOdoSignalResponse?)
                if (response != null) {
                    if (!response.data!!.isEmpty()) {
                        // Handler() binds to the calling thread's looper, and visibility is
                        // checked when the delayed block runs. If the fragment is hidden by then,
                        // the data is dropped.
                        Handler().postDelayed({
                            if (reportsActivity.graphsFragment.isVisible) {
                                with(reportsActivity.graphsFragment){
                                    // All five series are derived from the same response.data,
                                    // each selected by its GraphTypeEnum value.
                                    setGraphData(mViewModel.getDataFromResponse(GraphTypeEnum.Odometer,response.data))
                                    setGraphData(mViewModel.getDataFromResponse(GraphTypeEnum.Speed,response.data))
                                    setGraphData(mViewModel.getDataFromResponse(GraphTypeEnum.Battery,response.data))
                                    setGraphData(mViewModel.getDataFromResponse(GraphTypeEnum.Signal,response.data))
                                    setGraphData(mViewModel.getDataFromResponse(GraphTypeEnum.Distance,response.data))
                                }
                            }
                        },delayInSettingDataToTheGraphs)
                    }
                }
            }
            Resource.Status.LOADING -> {
                // The loader is left as it is while the graph data loads.
            }
            // An error does not set api1Done, so the combined toggle cannot fire through this
            // request.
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
