package `in`.mirelin.track.ui.panic.view

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import `in`.mirelin.track.base.BaseViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class PanicButtonViewModel : BaseViewModel() {

    /**
     * Resolves the vehicle's panic alert on the server; a failed call reports its message.
     */
    fun resolvePanicButton(vehicleId: Int, onResponse: (Boolean) -> Unit, onError: (String) -> Unit) {
        // An exception thrown inside the block, such as a network failure, goes to this handler
        // instead of crashing, and onResponse is not called.
        viewModelScope.launch(CoroutineExceptionHandler { _, exception ->
            onError("Api failed ${exception.localizedMessage}")
        }) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("vehicleid", vehicleId)
            // With no stored user the token is null, and Gson writes it as a JSON null rather than
            // leaving the key out.
            jsonObject.addProperty("token", appPreferences.getUser()?.token)
            val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val response = dataRepository.appApis.resolvePanicButton(body)
            if (response.isSuccessful) {
                // A success status with an empty body still counts as a failure.
                if (response.body() != null) onResponse(true) else onError("Api failed")
            } else {
                onError(response.raw().message)
            }
        }
    }
}
