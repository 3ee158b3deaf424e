package `in`.mirelin.track.ui.launcher.view

import androidx.lifecycle.viewModelScope
import `in`.mirelin.track.data.models.token.authtoken.GetTokenResponse
import `in`.mirelin.track.data.rest.Resource
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

fun LauncherViewModel.login(username: String, password: String) {
    viewModelScope.launch(LauncherViewModelLoginExceptionHandler(CoroutineExceptionHandler, this)) {
        val errorState = Resource.Status.ERROR
        var response : Response<*>? = null
        // impersReq asks the server for a token usable as the parent for later impersonation.
        val userObject = JSONObject().put("user", JSONObject().put("username", username).put("password", password)).put("impersReq", true)
        val requestBody: RequestBody = userObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        response = dataRepository.appApis.doLogin(requestBody)

        response?.let {
            if (it.isSuccessful) {
                if (it.body() != null) {
                    it.body()?.let { it1 ->
                        appPreferences.saveUserData((it1 as GetTokenResponse).data)
                    }
                    // The logged-in user is also saved as the parent user, whose token impersonate
                    // sends.
                    it.body()?.let {
                        appPreferences.saveParentUserData((it as GetTokenResponse).data)
                    }
                    appPreferences.setIsEmailUser(true)
                    authUser.value = Resource(Resource.Status.SUCCESS, false, null)
                } else authUser.value = Resource(errorState, null, "Api failed")
            } else authUser.value = Resource(errorState, null, it.errorBody()?.string() ?: "")
        } ?: run { authUser.value = Resource(errorState, null, "Api failed") }
    }
}
