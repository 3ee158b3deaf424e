/*
 * Requests a refueling report for one vehicle over the repository's selected time range. The
 * outcome goes into the refueling holder as a success, error or auth-failure Resource.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.CreateRequest
import `in`.mirelin.track.data.rest.Resource

suspend fun ReportsViewModel.fetchRefueling(vehicleId: Int) {
    // Throws a NullPointerException before any request if no user or token is stored.
    val token = appPreferences.getUser()?.token!!
    val startDateTime: Long = dataRepository.selectedStartDateTime
    val endDateTime: Long = dataRepository.selectedEndDateTime
    // Sets both the summary and refuel flags, unlike the other report fetches.
    val body = CreateRequest.getReport(token, vehicleId, startDateTime, endDateTime, summary = true, refuel = true)
    val apiResponse = dataRepository.appApis.getVehicleRefueling(body)
    apiResponse?.let {
        when {
            it.isSuccessful -> {
                it.body()?.let { responseData ->
                    refueling.value = Resource(Resource.Status.SUCCESS, responseData, null)
                } ?: kotlin.run {
                    refueling.value = Resource(Resource.Status.ERROR, null, "Api failed")
                }
            }
            // Only 401 becomes AUTH_FAILURE; other failed statuses such as 500 match no branch and
            // leave refueling as it was.
            it.raw().code == 401 -> refueling.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
        }
    } ?: kotlin.run {
        refueling.value = Resource(Resource.Status.ERROR, null, "Api failed")
    }
}
