package `in`.mirelin.track.ui.launcher.view

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

fun LauncherViewModel.pushFirebaseToken(firebaseToken: String, onSuccess: (status: Boolean) -> Unit, onFailure: (error: String) -> Unit) {
    viewModelScope.launch(LauncherViewModelPushFirebaseTokenExceptionHandler(CoroutineExceptionHandler)) {
        // Throws when no user or token is stored; the silent handler means neither callback runs,
        // so call only after login.
        val token = appPreferences.getUser()?.token!!

        var response : Response<*>? = null

        val jsonObject = JsonObject()
        jsonObject.addProperty("pushnotiid", firebaseToken)
        jsonObject.addProperty("token", token)
        val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        response = dataRepository.appApis.pushFirebaseToken(requestBody)
        response?.let {
            if (response.isSuccessful) {
                if (response.body() != null) onSuccess.invoke(true)
                else onFailure.invoke("Api failed")
            } else onFailure.invoke(response.message())
        } ?: onFailure.invoke("Api failed")
    }
}
