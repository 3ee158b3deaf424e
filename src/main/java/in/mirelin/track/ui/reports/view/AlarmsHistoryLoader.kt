/*
 * Builds a report request from the stored user's token, the vehicle id and the repository's
 * selected start and end times, then calls the alarms API and maps the outcome onto alarms as
 * SUCCESS, AUTH_FAILURE or ERROR.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.CreateRequest
import `in`.mirelin.track.data.rest.Resource

// Loads the vehicle's alarm history for the selected date range into alarms.
suspend fun loadAlarmsHistory(model: ReportsViewModel, vehicleId: Int) {
    // With no stored user, or a user with a null token, this throws before any request, so the
    // exception leaves this suspend function and alarms is not updated here.
    val currentUser = model.appPreferences.getUser() ?: throw NullPointerException()
    val body = CreateRequest.getReport(
        currentUser.token!!, vehicleId,
        model.dataRepository.selectedStartDateTime, model.dataRepository.selectedEndDateTime,
        false, true, false, false, false, false, false, false, false,
        0, 0
    )
    val response = model.dataRepository.appApis.getVehicleAlarms(body)
    if (response != null) {
        if (response.isSuccessful) {
            val responseBody = response.body()
            if (responseBody != null) {
                model.alarms.value = Resource(Resource.Status.SUCCESS, responseBody, null)
            } else {
                model.alarms.value = Resource(Resource.Status.ERROR, null, "Api failed")
            }
        } else if (response.code() == 401) {
            model.alarms.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
        } else {
            model.alarms.value = Resource(Resource.Status.ERROR, null, "Api failed")
        }
    } else {
        model.alarms.value = Resource(Resource.Status.ERROR, null, "Api failed")
    }
}
