package `in`.mirelin.track.ui.launcher.view

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonParser
import `in`.mirelin.track.data.models.token.authtoken.GetTokenResponse
import `in`.mirelin.track.data.models.token.authtoken.UserData
import `in`.mirelin.track.data.models.token.authtoken.Userinfo
import `in`.mirelin.track.data.rest.Resource
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

fun LauncherViewModel.impersonate(username: String, onSuccess: (status: Boolean) -> Unit, onFailure: (error: String) -> Unit) {
    // onFailure and authUser are both updated on most paths; only the handler and the 401 branch
    // update just one of them.
    viewModelScope.launch(LauncherViewModelImpersonateExceptionHandler(CoroutineExceptionHandler, this)) {
        val errorState = Resource.Status.ERROR
        var response : Response<*>? = null
        // Parent user kept in preferences; its token authorizes the impersonation
        var token: String? = appPreferences.preferences.getString("PUSER_TOKEN", "")

        // With no stored parent token, user stays null and the request has no token field, since
        // JSONObject.put drops null values.
        var user = token?.takeIf { it != "" }?.let {
            // Only token is read from this object below; the parent id, type and name are
            // collected but not sent.
            val userId: Int = appPreferences.preferences.getInt("PUSER_ID", -1)
            val usertype: Int = appPreferences.preferences.getInt("PUSER_TYPE", -1)
            val username: String? = appPreferences.preferences.getString("PUSER_NAME", "")
            val userinfo = Userinfo().apply {
                typeid = usertype
                userid = userId
                this.username = username
            }
            UserData().apply {
                this.token = token
                this.userinfo = userinfo
            }
        }

        val userObject = JSONObject().put("impusername", username).put("token", user?.token)
        val requestBody: RequestBody = userObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        try {
            response = dataRepository.appApis.doImpersonate(requestBody)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        response?.let {
            if (it.isSuccessful) {
                if (it.body() != null) {
                    it.body()?.let { it1 ->
                        appPreferences.saveUserData((it1 as GetTokenResponse).data)
                    }
                    appPreferences.setIsEmailUser(false)
                    // Leaves the app logged in as the impersonated user.
                    authUser.value = Resource(Resource.Status.SUCCESS, false, null)
                    onSuccess(true)
                } else {
                    onFailure("Api failed")
                    authUser.value = Resource(errorState, null, "Api failed")
                }
            } else {
                // 401 means the parent token was refused; callers get the fixed text EXPIRED, and
                // authUser is not updated.
                if (response.raw().code == 401) {
                    onFailure("EXPIRED")
                }else {
                    val errorBody = response.errorBody()?.string()
                    val gson = Gson()
                    // An empty or non-JSON error body makes parsing fail or yield null; onFailure
                    // then gets an empty message.
                    val userObj = try { JsonParser().parse(errorBody) } catch (e: Exception) { null }
                    val apiResponse = gson.fromJson(userObj, GetTokenResponse::class.java)
                    onFailure(apiResponse?.msg ?: "")
                    authUser.value = Resource(errorState, null, errorBody ?: "")
                }
            }
        } ?: apply {
            onFailure("Api failed")
            authUser.value = Resource(errorState, null, "Api failed")
        }
    }
}
