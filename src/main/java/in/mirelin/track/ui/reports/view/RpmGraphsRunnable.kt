/*
 * Sets the engine-speed graph for an RpmGraphsObserver's activity when run.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.models.reports.getgraphs.GetVehicleGraphsRpmResponse
import `in`.mirelin.track.ui.reports.misc.GraphTypeEnum

class RpmGraphsRunnable(val response: GetVehicleGraphsRpmResponse, val observer: RpmGraphsObserver<*>) :Runnable{
    override fun run() {
        // If the graphs fragment is not visible at run time, this response is dropped.
        if (observer.reportsActivity.graphsFragment.isVisible) {
            with(observer.reportsActivity.graphsFragment){
                setGraphData(mViewModel.getDataFromResponse(GraphTypeEnum.EngineSpeed,response.data))
            }
        }
    }
}
