package `in`.mirelin.track.ui.launcher.view

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import `in`.mirelin.track.base.BaseViewModel
import `in`.mirelin.track.data.models.token.forgotpass.ForgotPass
import `in`.mirelin.track.data.models.token.forgotpass.ValidatePass
import `in`.mirelin.track.data.rest.Resource
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.core.KoinComponent
import retrofit2.Response

/**
 * Holds authentication outcomes for login, Google login and impersonation; the extension functions
 * post SUCCESS or ERROR here for the view to observe.
 */
class LauncherViewModel : BaseViewModel(), KoinComponent {

    /**
     * Set directly with value, so writers must be on the main thread; viewModelScope launches
     * there by default.
     */
    val authUser = MediatorLiveData<Resource<Boolean>>()

    fun sendOtpEmail(email: String, captchaToken: String?, onSuccess: (status: Boolean) -> Unit, onFailure: (error: String) -> Unit) {
        // The empty handler swallows anything else thrown outside the try, so the caller may then
        // get neither callback.
        viewModelScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            var response: Response<*>? = null
            try {
                // A missing captcha token is sent as an empty string rather than omitted.
                val captchaTokenTemp = captchaToken ?: ""
                val jsonObject = JsonObject()
                jsonObject.addProperty("username", email)
                jsonObject.addProperty("captcha", captchaTokenTemp)
                jsonObject.addProperty("re_version", "v2_android")
                val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                response = dataRepository.appApis.sentOtpEmail(requestBody)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            response?.let {
                if (response.isSuccessful) {
                    if (response.body() != null) onSuccess.invoke(true)
                    else onFailure.invoke("Api failed")
                } else {
                    // The error body is read once here; string() consumes it, so it cannot be
                    // parsed a second time.
                    val gson = Gson()
                    // An empty or non-JSON error body gives no data, and the fallback text.
                    val data = try { gson.fromJson(response.errorBody()?.string(), ForgotPass::class.java) } catch (e: Exception) { null }
                    onFailure(data?.msg ?: "Api Failed")
                }
            } ?: onFailure.invoke("Api failed")
        }
    }

    /**
     * Same request, response and error flow as sendOtpEmail, but the error text comes from err
     * instead of msg.
     */
    fun resetPass(username: String, otp: String, newPass: String, tokenResult: String, onSuccess: (status: Boolean) -> Unit, onFailure: (error: String) -> Unit) {
        viewModelScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            var response: Response<*>? = null
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("username", username)
                jsonObject.addProperty("otp", otp)
                jsonObject.addProperty("password", newPass)
                jsonObject.addProperty("captcha", tokenResult)
                val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                response = dataRepository.appApis.resetPass(requestBody)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            response?.let {
                if (response.isSuccessful) {
                    if (response.body() != null) onSuccess.invoke(true)
                    else onFailure.invoke("Api failed")
                } else {
                    val gson = Gson()
                    val data = try { gson.fromJson(response.errorBody()?.string(), ValidatePass::class.java) } catch (e: Exception) { null }
                    onFailure(data?.err ?: "Api Failed")
                }
            } ?: onFailure.invoke("Api failed")
        }
    }

}
