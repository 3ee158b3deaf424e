/*
 * Follows the same steps as the alarms loader but calls the EV reports API and writes evReports;
 * its request differs from the alarms request only in the third flag, which is true here.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.CreateRequest
import `in`.mirelin.track.data.rest.Resource

// Loads the vehicle's EV reports for the selected date range into evReports.
suspend fun loadEvReports(model: ReportsViewModel, vehicleId: Int) {
    // A missing user or null token throws before the request is sent, so evReports is left
    // unchanged by this function.
    val currentUser = model.appPreferences.getUser() ?: throw NullPointerException()
    val body = CreateRequest.getReport(
        currentUser.token!!, vehicleId,
        model.dataRepository.selectedStartDateTime, model.dataRepository.selectedEndDateTime,
        false, true, true, false, false, false, false, false, false,
        0, 0
    )
    val response = model.dataRepository.appApis.getEvReports(body)
    if (response != null) {
        if (response.isSuccessful) {
            val responseBody = response.body()
            // A successful response with a null body is still reported as ERROR, so in this
            // function SUCCESS always carries data.
            if (responseBody != null) {
                model.evReports.value = Resource(Resource.Status.SUCCESS, responseBody, null)
            } else {
                model.evReports.value = Resource(Resource.Status.ERROR, null, "Api failed")
            }
        } else if (response.code() == 401) {
            model.evReports.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
        } else {
            model.evReports.value = Resource(Resource.Status.ERROR, null, "Api failed")
        }
    } else {
        model.evReports.value = Resource(Resource.Status.ERROR, null, "Api failed")
    }
}
