/*
 * Loads detail for one trip and places the result in tripDetail. It uses start and end times from
 * the caller instead of the repository's selected range.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.CreateRequest
import `in`.mirelin.track.data.rest.Resource

suspend fun ReportsViewModel.fetchTripDetail(vehicleId: Int, startTime: Long, endTime: Long) {
    val token = appPreferences.getUser()?.token!!
    // The trip detail request carries the same report flag as the summary request
    val body = CreateRequest.getReport(token, vehicleId, startTime, endTime, summary = true)
    val apiResponse = dataRepository.appApis.getVehicleTripDetail(body)
    // A null response is reported as an error in the run block below.
    apiResponse?.let {
        when {
            it.isSuccessful -> {
                it.body()?.let { responseData ->
                    tripDetail.value = Resource(Resource.Status.SUCCESS, responseData, null)
                } ?: kotlin.run {
                    tripDetail.value = Resource(Resource.Status.ERROR, null, "Api failed")
                }
            }
            // Only 401 becomes AUTH_FAILURE; other failed statuses such as 500 match no branch,
            // leaving tripDetail as it was.
            it.raw().code == 401 -> tripDetail.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
        }
    } ?: kotlin.run {
        tripDetail.value = Resource(Resource.Status.ERROR, null, "Api failed")
    }
}
