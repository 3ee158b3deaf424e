/*
 * Requests the daily trip list for a vehicle over the selected date range and publishes it through
 * trips. The response is mapped the same way as in the summary fetch.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.CreateRequest
import `in`.mirelin.track.data.rest.Resource

suspend fun ReportsViewModel.fetchTrips(vehicleId: Int) {
    val token = appPreferences.getUser()?.token!!
    // The range is read when the call is made, so a later change to the selection needs another
    // call.
    val startDateTime: Long = dataRepository.selectedStartDateTime
    val endDateTime: Long = dataRepository.selectedEndDateTime
    val body = CreateRequest.getReport(token, vehicleId, startDateTime, endDateTime, dailyTrip = true)
    val apiResponse = dataRepository.appApis.getVehicleTrips(body)
    apiResponse?.let {
        when {
            it.isSuccessful -> {
                it.body()?.let { responseData ->
                    trips.value = Resource(Resource.Status.SUCCESS, responseData, null)
                } ?: kotlin.run {
                    trips.value = Resource(Resource.Status.ERROR, null, "Api failed")
                }
            }
            it.raw().code == 401 -> trips.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
        }
    } ?: kotlin.run {
        trips.value = Resource(Resource.Status.ERROR, null, "Api failed")
    }
}
