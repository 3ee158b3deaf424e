package `in`.mirelin.track.ui.launcher.view

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import `in`.mirelin.track.data.models.versioning.CheckUpdateResponse
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

fun LauncherViewModel.checkForUpdate(onSuccess: (isLatest: Boolean) -> Unit, onFailure: (error: String) -> Unit) {
    // The handler is keyed with CoroutineExceptionHandler so the coroutine machinery finds it as
    // the exception handler.
    viewModelScope.launch(LauncherViewModelCheckForUpdateExceptionHandler(CoroutineExceptionHandler)) {
        var response : Response<*>? = null
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("appname", "track")
            jsonObject.addProperty("platform", "android")
            // The installed app version is sent as a fixed number, so the server compares against
            // this value, not the build's own version code.
            jsonObject.addProperty("version", 52)
            val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            response = dataRepository.appApis.checkVersion(requestBody)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        response?.let {
            if (response.isSuccessful) {
                response.body()?.let {
                   // A null data or islatest counts as a failed check.
                   (response.body() as CheckUpdateResponse).data?.islatest?.let { isLatest -> onSuccess.invoke(isLatest) }
                } ?: onFailure.invoke("Api failed")
            } else {
                // Non-2xx responses report the HTTP status message, not the error body.
                onFailure.invoke(response.message())
            }
        } ?: onFailure.invoke("Api failed")
    }
}
