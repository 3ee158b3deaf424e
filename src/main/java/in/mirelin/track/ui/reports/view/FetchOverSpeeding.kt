/*
 * Loads the over-speeding report for one vehicle between the repository's selected start and end
 * times, filtered by the view model's selectedSpeed and selectedDuration, and publishes it to
 * overSpeeding. A body gives SUCCESS, a null response or body gives ERROR, 401 gives AUTH_FAILURE,
 * and other error codes change nothing.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.CreateRequest
import `in`.mirelin.track.data.rest.Resource

suspend fun ReportsViewModel.fetchOverSpeeding(vehicleId: Int) {
    // A missing token throws here, before the request is built.
    val token = appPreferences.getUser()?.token ?: throw NullPointerException("User token is null")
    val body = CreateRequest.getReport(token, vehicleId,dataRepository.selectedStartDateTime, dataRepository.selectedEndDateTime, alarm = true, overspeed = true, speedlimit = selectedSpeed, duration = selectedDuration)
    val response = dataRepository.appApis.getVehicleOverview(body)
    if (response != null) {
        if (response.isSuccessful) {
            val data = response.body()
            if (data != null)  overSpeeding.value = Resource(Resource.Status.SUCCESS, data, null)
            else overSpeeding.value = Resource(Resource.Status.ERROR,null,"Api failed")
        } else if (response.code() == 401) overSpeeding.value = Resource(Resource.Status.AUTH_FAILURE,null,null)
    } else overSpeeding.value = Resource(Resource.Status.ERROR,null,"Api failed")
}
