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

fun LauncherViewModel.googleLogin(idToken: String?) {
    // No try here: network and parsing exceptions reach the handler, which posts ERROR with the
    // exception message.
    viewModelScope.launch(LauncherViewModelGoogleLoginExceptionHandler(CoroutineExceptionHandler, this)) {
        val errorState = Resource.Status.ERROR
        var response : Response<*>? = null
        // A null idToken is still sent; JSONObject.put with null removes the key, so the request
        // then has no token field.
        val userObject = JSONObject().put("token", idToken).put("impersReq", true).put("app", "track")
        val requestBody: RequestBody = userObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        response = dataRepository.appApis.doGoogleLogin(requestBody)

        response?.let {
            if (it.isSuccessful) {
                if (it.body() != null) {
                    it.body()?.let { it1 ->
                        appPreferences.saveUserData((it1 as GetTokenResponse).data)
                    }
                    // The same response is stored as both current and parent user, which is what
                    // impersonate later reads back as the parent.
                    it.body()?.let {
                        appPreferences.saveParentUserData((it as GetTokenResponse).data)
                    }
                    appPreferences.setIsEmailUser(false)
                    // SUCCESS carries true here, while email login carries false, letting the
                    // observer tell the two paths apart.
                    authUser.value = Resource(Resource.Status.SUCCESS, true, null)
                } else authUser.value = Resource(errorState, null, "Api failed")
            } else authUser.value = Resource(errorState, null, it.errorBody()?.string() ?: "")
        } ?: run { authUser.value = Resource(errorState, null, "Api failed") }
    }
}
