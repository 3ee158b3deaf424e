/*
 * Sends a request body built by the caller to the vehicle overview call and publishes the outcome
 * into the view model's history field as a Resource.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.Resource
import okhttp3.RequestBody

/**
 * requestBody is passed to getVehicleOverview unchanged. This class neither reads nor builds its
 * contents.
 */
class ReportsViewModelGetHistory(private val viewModel: ReportsViewModel, private val requestBody: RequestBody) {

    suspend fun run() {
        // A null response, or an unsuccessful one other than 401, gives an ERROR.
        val response = viewModel.dataRepository.getVehicleOverview(requestBody)
        if (response != null) {
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx reply with no body is still reported as ERROR, not SUCCESS with null data.
                if (body != null) {
                    viewModel.history.value = Resource(Resource.Status.SUCCESS, body, null)
                } else {
                    viewModel.history.value = Resource(Resource.Status.ERROR, null, "Api failed")
                }
            } else if (response.code() == 401) {
                // A 401 yields AUTH_FAILURE with no message.
                viewModel.history.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
            } else {
                viewModel.history.value = Resource(Resource.Status.ERROR, null, "Api failed")
            }
        } else {
            viewModel.history.value = Resource(Resource.Status.ERROR, null, "Api failed")
        }
    }
}
