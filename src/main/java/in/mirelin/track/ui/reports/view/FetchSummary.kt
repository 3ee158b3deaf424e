/*
 * Fetches the summary report for a vehicle across the repository's selected start and end times.
 * The HTTP result becomes a Resource stored in summary for observers.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.CreateRequest
import `in`.mirelin.track.data.rest.Resource

suspend fun ReportsViewModel.fetchSummary(vehicleId: Int) {
    // Throws a NullPointerException when no user or token is stored.
    val token = appPreferences.getUser()?.token!!
    val startDateTime: Long = dataRepository.selectedStartDateTime
    val endDateTime: Long = dataRepository.selectedEndDateTime
    val body = CreateRequest.getReport(token, vehicleId, startDateTime, endDateTime, summary = true)
    val apiResponse = dataRepository.appApis.getVehicleSummary(body)
    apiResponse?.let {
        when {
            it.isSuccessful -> {
                it.body()?.let { responseData ->
                    summary.value = Resource(Resource.Status.SUCCESS, responseData, null)
                } ?: kotlin.run {
                    // A successful response with no body still counts as an error.
                    summary.value = Resource(Resource.Status.ERROR, null, "Api failed")
                }
            }
            // Any other failed status, for example 500, leaves summary unchanged.
            it.raw().code == 401 -> summary.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
        }
    } ?: kotlin.run {
        summary.value = Resource(Resource.Status.ERROR, null, "Api failed")
    }
}
