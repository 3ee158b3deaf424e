/*
 * Fetches three graph datasets for one vehicle and publishes each outcome into its own field on
 * the view model as a Resource. run starts three async children in the caller's scope. Each child
 * builds the same request from the stored user token, the vehicle id and the start and end times
 * held in the data repository. It then calls its own endpoint and maps the response onto SUCCESS,
 * AUTH_FAILURE or ERROR. Each child writes only its own field, so observers get each graph's
 * status separately.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.CreateRequest
import `in`.mirelin.track.data.rest.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Holds the view model whose repository, preferences and graph fields every child uses, and the
 * vehicle id sent in all three requests.
 */
class ReportsViewModelGetGraphs(private val viewModel: ReportsViewModel, private val vehicleId: Int) {

    // Requests the three graph reports in parallel and waits for all of them.
    suspend fun run(scope: CoroutineScope) {
        // async starts each child at once, so the three requests run concurrently. The children
        // return Unit and report results only through the field writes.
        val jobList = listOf(
            scope.async {
                // The !! throws NullPointerException inside this child when no user or token is
                // stored, and awaitAll then rethrows it to the caller.
                val response = viewModel.dataRepository.appApis.getVehicleGraphsSpeedBatteryOdoSignal(
                    CreateRequest.getReportForGraphAndDownload(
                        viewModel.appPreferences.getUser()?.token!!,
                        vehicleId,
                        viewModel.dataRepository.selectedStartDateTime,
                        viewModel.dataRepository.selectedEndDateTime
                    )
                )
                // A null response is treated like a failed call, with the same "Api failed" ERROR.
                if (response != null) {
                    // isSuccessful is true only for HTTP 2xx codes.
                    if (response.isSuccessful) {
                        val body = response.body()
                        // A 2xx reply with no body, for example 204, becomes ERROR rather than
                        // SUCCESS with null data.
                        if (body != null) {
                            // Each write replaces whatever status the field held before, such as a
                            // previous range's data.
                            viewModel.graphsSpeedBatteryOdoSignal.value =
                                Resource(Resource.Status.SUCCESS, body, null)
                        } else {
                            viewModel.graphsSpeedBatteryOdoSignal.value =
                                Resource(Resource.Status.ERROR, null, "Api failed")
                        }
                    } else if (response.code() == 401) {
                        // A 401 gets its own status with no message, so observers can tell an
                        // expired session from other failures.
                        viewModel.graphsSpeedBatteryOdoSignal.value =
                            Resource(Resource.Status.AUTH_FAILURE, null, null)
                    } else {
                        // Any other non-2xx code, for example 500, ends here as ERROR.
                        viewModel.graphsSpeedBatteryOdoSignal.value =
                            Resource(Resource.Status.ERROR, null, "Api failed")
                    }
                } else {
                    viewModel.graphsSpeedBatteryOdoSignal.value =
                        Resource(Resource.Status.ERROR, null, "Api failed")
                }
            },
            scope.async {
                // Same request and same mapping as the first child, but for the RPM endpoint,
                // writing to graphsRpm.
                val response = viewModel.dataRepository.appApis.getVehicleGraphsRpm(
                    CreateRequest.getReportForGraphAndDownload(
                        viewModel.appPreferences.getUser()?.token!!,
                        vehicleId,
                        viewModel.dataRepository.selectedStartDateTime,
                        viewModel.dataRepository.selectedEndDateTime
                    )
                )
                if (response != null) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null) {
                            viewModel.graphsRpm.value = Resource(Resource.Status.SUCCESS, body, null)
                        } else {
                            viewModel.graphsRpm.value = Resource(Resource.Status.ERROR, null, "Api failed")
                        }
                    } else if (response.code() == 401) {
                        viewModel.graphsRpm.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
                    } else {
                        viewModel.graphsRpm.value = Resource(Resource.Status.ERROR, null, "Api failed")
                    }
                } else {
                    viewModel.graphsRpm.value = Resource(Resource.Status.ERROR, null, "Api failed")
                }
            },
            scope.async {
                // Same request and same mapping again, for the fuel endpoint, writing to
                // graphsFuel.
                val response = viewModel.dataRepository.appApis.getVehicleGraphsFuel(
                    CreateRequest.getReportForGraphAndDownload(
                        viewModel.appPreferences.getUser()?.token!!,
                        vehicleId,
                        viewModel.dataRepository.selectedStartDateTime,
                        viewModel.dataRepository.selectedEndDateTime
                    )
                )
                if (response != null) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null) {
                            viewModel.graphsFuel.value = Resource(Resource.Status.SUCCESS, body, null)
                        } else {
                            viewModel.graphsFuel.value = Resource(Resource.Status.ERROR, null, "Api failed")
                        }
                    } else if (response.code() == 401) {
                        viewModel.graphsFuel.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
                    } else {
                        viewModel.graphsFuel.value = Resource(Resource.Status.ERROR, null, "Api failed")
                    }
                } else {
                    viewModel.graphsFuel.value = Resource(Resource.Status.ERROR, null, "Api failed")
                }
            }
        )
        // Suspends until all three children finish. If any child threw, awaitAll throws that
        // exception here.
        jobList.awaitAll()
    }
}
