package `in`.mirelin.track.ui.launcher.view

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import `in`.mirelin.track.data.models.token.forgotpass.ValidatePass
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

fun LauncherViewModel.validatePass(email: String, passwrd: String, onSuccess: (status: Boolean) -> Unit, onFailure: (error: String) -> Unit) {
    viewModelScope.launch(LauncherViewModelValidatePassExceptionHandler(CoroutineExceptionHandler)) {
        var response : Response<*>? = null
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("username", email)
            jsonObject.addProperty("password", passwrd)
            val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            response = dataRepository.appApis.validatePass(requestBody)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        response?.let {
            if (response.isSuccessful) {
                response.body()?.let {
                    // Only an explicit valid == true counts as success; a null data or null valid
                    // is treated as invalid.
                    val data = (response.body() as ValidatePass).data
                    if (data?.valid == true) onSuccess.invoke(true)
                    else {
                        val errorBodyMsg = (response.body() as ValidatePass?)
                        // Falls back to Invalid Password when the server gives none.
                        onFailure.invoke(errorBodyMsg?.msg ?: "Invalid Password")
                    }
                } ?: onFailure.invoke("Api failed")
            } else {
                val gson = Gson()
                // An empty or non-JSON error body gives no data, and the fallback text.
                val data = try { gson.fromJson(response.errorBody()?.string(), ValidatePass::class.java) } catch (e: Exception) { null }
                onFailure(data?.err ?: "Api Failed")
            }
        } ?: onFailure.invoke("Api failed")
    }
}
