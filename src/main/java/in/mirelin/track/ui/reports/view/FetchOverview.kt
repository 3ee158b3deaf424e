/*
 * Sends a request body built by the caller through dataRepository.getVehicleOverview and publishes
 * the result to overview. A body gives SUCCESS, a null response or body gives ERROR, 401 gives
 * AUTH_FAILURE, and other error codes leave overview unchanged.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.Resource
import okhttp3.RequestBody

suspend fun ReportsViewModel.fetchOverview(requestBody: RequestBody) {
    val response = dataRepository.getVehicleOverview(requestBody)
    if (response != null) {
        if (response.isSuccessful) {
            val data = response.body()
            if (data != null) overview.value = Resource(Resource.Status.SUCCESS, data, null)
            else overview.value = Resource(Resource.Status.ERROR,null,"Api failed")
        } else if (response.code() == 401) overview.value = Resource(Resource.Status.AUTH_FAILURE,null,null)
    } else overview.value = Resource(Resource.Status.ERROR,null,"Api failed")
}
