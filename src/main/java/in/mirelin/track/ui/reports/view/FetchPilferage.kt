/*
 * Loads the pilferage report for one vehicle between the repository's selected start and end
 * times, with the alarm flag set, and publishes it to pilferage. A non-null body gives SUCCESS, a
 * null response or body gives ERROR, 401 gives AUTH_FAILURE, and other error codes leave pilferage
 * unchanged.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.CreateRequest
import `in`.mirelin.track.data.rest.Resource

suspend fun ReportsViewModel.fetchPilferage(vehicleId: Int) {
    // Throws before any request when no user token is stored.
    val token = appPreferences.getUser()?.token ?: throw NullPointerException("User token is null")
    val body = CreateRequest.getReport(token, vehicleId,dataRepository.selectedStartDateTime, dataRepository.selectedEndDateTime, alarm = true)
    val response = dataRepository.appApis.getVehiclePilferage(body)
    if (response != null){
        if (response.isSuccessful) {
            val data = response.body()
            if (data != null) pilferage.value = Resource(Resource.Status.SUCCESS, data, null)
            else pilferage.value = Resource(Resource.Status.ERROR,null,"Api failed")
        }
        else if (response.code() == 401) pilferage.value = Resource(Resource.Status.AUTH_FAILURE,null,null)
    }
    else pilferage.value = Resource(Resource.Status.ERROR,null,"Api failed")
}
