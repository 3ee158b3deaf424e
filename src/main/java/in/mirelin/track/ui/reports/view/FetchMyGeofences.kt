/*
 * Requests every geofence for group "1", recursively, by posting a JSON body that carries the
 * user's token, and publishes the outcome to myGeofences as a Resource. A response with a body
 * gives SUCCESS, a null response or null body gives ERROR, and a 401 gives AUTH_FAILURE.
 */
package `in`.mirelin.track.ui.reports.view

import com.google.gson.JsonObject
import `in`.mirelin.track.data.rest.Resource
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ReportsViewModel.fetchMyGeofences() {
    // With no stored user token this throws before any request is sent, so myGeofences keeps its
    // previous value.
    val token = appPreferences.getUser()?.token ?: throw NullPointerException("User token is null")
    val requestMap = JsonObject()
    requestMap.addProperty("groupid", "1")
    requestMap.addProperty("geofencetype", "all")
    requestMap.addProperty("recursive", 1)
    requestMap.addProperty("token", token)
    val body: RequestBody = requestMap.toString().toRequestBody("application/json".toMediaTypeOrNull())
    val response = dataRepository.appApis.getMyGeofences(body)
    if (response != null) {
        // On failure only 401 is mapped, so any other error code leaves myGeofences as it was.
        if (response.isSuccessful) {
            val data = response.body()
            if (data != null) {
                if (data != null) {
                    myGeofences.value = Resource(Resource.Status.SUCCESS, data, null)
                } else myGeofences.value = Resource(Resource.Status.ERROR, null, "No geofences found for the selected range of dates.")
            } else myGeofences.value = Resource(Resource.Status.ERROR, null, "Api failed")
        } else if (response.code() == 401) myGeofences.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
    } else myGeofences.value = Resource(Resource.Status.ERROR, null, "Api failed")
}
