/*
 * Runs the launcher screen's network calls for email and Google login, impersonation, OTP password
 * reset, password validation, update checks and push token registration, each in its own
 * viewModelScope coroutine. Each method builds a JSON body, calls dataRepository.appApis, then
 * maps the Retrofit Response to an outcome. Login, Google login and impersonation save the
 * returned user data in appPreferences and post a Resource to authUser, while the other calls
 * answer only through onSuccess and onFailure callbacks. Uncaught exceptions go to a per-call
 * handler: the login, Google login and impersonation handlers post ERROR to authUser, and the rest
 * drop them.
 */
package `in`.mirelin.track.ui.launcher.view

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import `in`.mirelin.track.base.BaseViewModel
import `in`.mirelin.track.data.models.token.authtoken.GetTokenResponse
import `in`.mirelin.track.data.models.token.authtoken.UserData
import `in`.mirelin.track.data.models.token.authtoken.Userinfo
import `in`.mirelin.track.data.models.token.forgotpass.ForgotPass
import `in`.mirelin.track.data.models.token.forgotpass.ValidatePass
import `in`.mirelin.track.data.models.versioning.CheckUpdateResponse
import `in`.mirelin.track.data.rest.Resource
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.koin.core.KoinComponent
import retrofit2.Response

/**
 * Holds authentication outcomes for login, Google login and impersonation; the login functions
 * post SUCCESS or ERROR here for the view to observe.
 */
class LauncherViewModel : BaseViewModel(), KoinComponent {

    /**
     * On SUCCESS the data flag is true after Google login and false after email login or
     * impersonation. On ERROR the message is a fixed text, a raw error body or the handler's text.
     * It is set through value, which LiveData allows only on the main thread, where
     * viewModelScope's coroutines run by default.
     */
    val authUser = MediatorLiveData<Resource<Boolean>>()

    /**
     * Asks the server to send a one-time code to the email and answers only through the callbacks.
     * A 2xx with a body gives onSuccess(true), and a 2xx with no body gives Api failed.
     */
    fun sendOtpEmail(email: String, captchaToken: String?, onSuccess: (status: Boolean) -> Unit, onFailure: (error: String) -> Unit) {
        // The empty handler swallows anything else thrown outside the try, so the caller may then
        // get neither callback.
        viewModelScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Stays null when building or sending the request throws, and the elvis at the end
            // then reports Api failed.
            var response: Response<*>? = null
            try {
                // A missing captcha token is sent as an empty string rather than left out of the
                // body.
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
                    val gson = Gson()
                    // An empty or non-JSON error body gives no data, and the fallback text.
                    val data = try { gson.fromJson(response.errorBody()?.string(), ForgotPass::class.java) } catch (e: Exception) { null }
                    // The server's text comes from the msg field here, while resetPass and
                    // validatePass read err.
                    onFailure(data?.msg ?: "Api Failed")
                }
            } ?: onFailure.invoke("Api failed")
        }
    }

    /**
     * Sets a new password from the username, emailed code and captcha result, with the same
     * response rules as sendOtpEmail, except that an error body is read as ValidatePass and its
     * err field is shown.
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

    /**
     * Email login. The request has no try around it, so a thrown network or cast error reaches
     * LauncherViewModelLoginExceptionHandler, which posts ERROR with the exception text.
     */
    fun login(username: String, password: String) {
        viewModelScope.launch(LauncherViewModelLoginExceptionHandler(CoroutineExceptionHandler, this)) {
            val errorState = Resource.Status.ERROR
            // Body is {"user":{"username":…,"password":…},"impersReq":true}, built with org.json
            // rather than Gson.
            val userObject = JSONObject().put("user", JSONObject().put("username", username).put("password", password)).put("impersReq", true)
            val requestBody: RequestBody = userObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

            val response: Response<*>? = dataRepository.appApis.doLogin(requestBody)

            response?.let {
                if (it.isSuccessful) {
                    // The same GetTokenResponse data is saved both as the current user and as the
                    // parent user. A body of any other type throws ClassCastException into the
                    // handler.
                    if (it.body() != null) {
                        it.body()?.let { body ->
                            appPreferences.saveUserData((body as GetTokenResponse).data)
                        }
                        it.body()?.let {
                            appPreferences.saveParentUserData((it as GetTokenResponse).data)
                        }
                        appPreferences.setIsEmailUser(true)
                        // SUCCESS carries false, which marks an email login, while googleLogin
                        // posts true.
                        authUser.value = Resource(Resource.Status.SUCCESS, false, null)
                    } else authUser.value = Resource(errorState, null, "Api failed")
                } else authUser.value = Resource(errorState, null, it.errorBody()?.string() ?: "")
            } ?: run { authUser.value = Resource(errorState, null, "Api failed") }
        }
    }

    /**
     * Google sign-in with an ID token. It follows the same flow and response rules as login, but
     * stores the account as not an email user and posts true on success.
     */
    fun googleLogin(idToken: String?) {
        viewModelScope.launch(LauncherViewModelGoogleLoginExceptionHandler(CoroutineExceptionHandler, this)) {
            val errorState = Resource.Status.ERROR
            // org.json removes a key whose value is null, so a null idToken leaves token out of
            // the body.
            val userObject = JSONObject().put("token", idToken).put("impersReq", true).put("app", "track")
            val requestBody: RequestBody = userObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

            val response: Response<*>? = dataRepository.appApis.doGoogleLogin(requestBody)

            response?.let {
                if (it.isSuccessful) {
                    if (it.body() != null) {
                        it.body()?.let { body ->
                            appPreferences.saveUserData((body as GetTokenResponse).data)
                        }
                        it.body()?.let {
                            appPreferences.saveParentUserData((it as GetTokenResponse).data)
                        }
                        appPreferences.setIsEmailUser(false)
                        authUser.value = Resource(Resource.Status.SUCCESS, true, null)
                    } else authUser.value = Resource(errorState, null, "Api failed")
                } else authUser.value = Resource(errorState, null, it.errorBody()?.string() ?: "")
            } ?: run { authUser.value = Resource(errorState, null, "Api failed") }
        }
    }

    /**
     * Switches the session to another username, authorized by the parent user's token from
     * preferences. It reports through both the callbacks and authUser, except that a 401 gives
     * only onFailure(EXPIRED) and an exception reaching the handler updates only authUser.
     */
    fun impersonate(username: String, onSuccess: (status: Boolean) -> Unit, onFailure: (error: String) -> Unit) {
        viewModelScope.launch(LauncherViewModelImpersonateExceptionHandler(CoroutineExceptionHandler, this)) {
            val errorState = Resource.Status.ERROR
            var response : Response<*>? = null
            // Parent user kept in preferences; its token authorizes the impersonation
            var token: String? = appPreferences.preferences.getString("PUSER_TOKEN", "")

            // user is null when no parent token is stored. Otherwise it is rebuilt from the PUSER_
            // keys, with -1 for missing ids, though only its token is sent.
            var user = token?.takeIf { it != "" }?.let {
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

            // A null user token is dropped by org.json, so the body then holds only impusername.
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
                        // saveParentUserData is not called here, unlike in login and googleLogin.
                        it.body()?.let { body ->
                            appPreferences.saveUserData((body as GetTokenResponse).data)
                        }
                        appPreferences.setIsEmailUser(false)
                        authUser.value = Resource(Resource.Status.SUCCESS, false, null)
                        onSuccess(true)
                    } else {
                        onFailure("Api failed")
                        authUser.value = Resource(errorState, null, "Api failed")
                    }
                } else {
                    // Checks the status code on the raw OkHttp response. A 401 skips parsing and
                    // leaves authUser unchanged.
                    if (response.raw().code == 401) {
                        onFailure("EXPIRED")
                    }else {
                        val errorBody = response.errorBody()?.string()
                        val gson = Gson()
                        // An empty or non-JSON error body makes parsing fail or yield null; onFailure
                        // then gets an empty message.
                        val errorJson = try { JsonParser().parse(errorBody) } catch (e: Exception) { null }
                        val apiResponse = gson.fromJson(errorJson, GetTokenResponse::class.java)
                        onFailure(apiResponse?.msg ?: "")
                        // authUser gets the whole raw error body, while onFailure gets only its
                        // msg field.
                        authUser.value = Resource(errorState, null, errorBody ?: "")
                    }
                }
            } ?: apply {
                onFailure("Api failed")
                authUser.value = Resource(errorState, null, "Api failed")
            }
        }
    }

    /**
     * Asks the server whether this build is the latest for appname track on platform android, and
     * passes isLatest to onSuccess.
     */
    fun checkForUpdate(onSuccess: (isLatest: Boolean) -> Unit, onFailure: (error: String) -> Unit) {
        viewModelScope.launch(LauncherViewModelCheckForUpdateExceptionHandler(CoroutineExceptionHandler)) {
            var response : Response<*>? = null
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("appname", "track")
                jsonObject.addProperty("platform", "android")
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
                    // The HTTP reason phrase is passed on, not the error body.
                    onFailure.invoke(response.message())
                }
            } ?: onFailure.invoke("Api failed")
        }
    }

    /**
     * Registers the push notification token for the stored user. The request has no try, so any
     * exception, including the one from !! when no user or token is stored, goes to the ignoring
     * handler and neither callback runs.
     */
    fun pushFirebaseToken(firebaseToken: String, onSuccess: (status: Boolean) -> Unit, onFailure: (error: String) -> Unit) {
        viewModelScope.launch(LauncherViewModelPushFirebaseTokenExceptionHandler(CoroutineExceptionHandler)) {
            val token = appPreferences.getUser()?.token!!

            val jsonObject = JsonObject()
            jsonObject.addProperty("pushnotiid", firebaseToken)
            jsonObject.addProperty("token", token)
            val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val response: Response<*>? = dataRepository.appApis.pushFirebaseToken(requestBody)
            response?.let {
                if (response.isSuccessful) {
                    if (response.body() != null) onSuccess.invoke(true)
                    else onFailure.invoke("Api failed")
                } else onFailure.invoke(response.message())
            } ?: onFailure.invoke("Api failed")
        }
    }

    /**
     * Checks a username and password without logging in. Success needs a 2xx whose data.valid is
     * true, and a null data or a false valid goes to onFailure with the body's msg.
     */
    fun validatePass(email: String, passwrd: String, onSuccess: (status: Boolean) -> Unit, onFailure: (error: String) -> Unit) {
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
                        val data = (response.body() as ValidatePass).data
                        if (data?.valid == true) onSuccess.invoke(true)
                        else {
                            val body = (response.body() as ValidatePass?)
                            // Falls back to Invalid Password when the server gives none.
                            onFailure.invoke(body?.msg ?: "Invalid Password")
                        }
                    } ?: onFailure.invoke("Api failed")
                } else {
                    val gson = Gson()
                    // An empty or non-JSON error body gives no data, and the fallback text.
                    val data = try { gson.fromJson(response.errorBody()?.string(), ValidatePass::class.java) } catch (e: Exception) { null }
                    // Error bodies are read for err here, while a 2xx body supplies msg.
                    onFailure(data?.err ?: "Api Failed")
                }
            } ?: onFailure.invoke("Api failed")
        }
    }

}
