/*
 * Runs after the posted delay. If the graphs fragment is visible, it converts the fuel rows with
 * GraphTypeEnum.Fuel and sets them on that fragment; otherwise the data is dropped.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.models.reports.getgraphs.GetVehicleGraphsFuelResponse
import `in`.mirelin.track.ui.reports.misc.GraphTypeEnum

class FuelGraphsRunnable(
    val response: GetVehicleGraphsFuelResponse,
    val observer: FuelGraphsObserver<*>
) : Runnable {
    override fun run() {
        if (observer.reportsActivity.graphsFragment.isVisible)
            observer.reportsActivity.graphsFragment.setGraphData(
                observer.reportsActivity.graphsFragment.mViewModel.getDataFromResponse(
                    GraphTypeEnum.Fuel,
                    response.data!!
                )
            )
    }
}
