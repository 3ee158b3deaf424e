package `in`.mirelin.track.ui.launcher

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.startup.InitializationProvider
import com.google.android.gms.maps.GoogleMap
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.ui.home.view.HomeActivity
import `in`.mirelin.track.ui.launcher.view.LauncherActivity
import `in`.mirelin.track.utils.AppConstants
import `in`.mirelin.track.waitUntil
import io.socket.client.Socket
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Launcher, login, impersonation, settings, password reset and logout, started as Android starts
 * the app, with the server answered by a MockWebServer: `answers` maps a path to its reply
 * (default `{}`), `requests` records each call as path to JSON body.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LauncherJobsTest {
    private val server = MockWebServer()
    /**
     * Overrides by exact path. Otherwise a socket.io path gets a 404 and any other path gets `{}`.
     */
    private val answers = ConcurrentHashMap<String, MockResponse>()
    private val requests = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("track-mirelin-sp", 0)

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!.trimStart('/')
                // An empty body is recorded as `{}`, because JSONObject rejects an empty string.
                requests += path to JSONObject(request.body.readUtf8().ifEmpty { "{}" })
                return answers[path] ?: if (path.startsWith("socket.io")) MockResponse().setResponseCode(404) else MockResponse().setBody("{}")
            }
        }
        // By default the server reports the app as latest, so the login layout shows.
        answers["api/admin/app/checkversion"] = ok("""{"islatest":true,"latestversion":52}""")
        AppConstants.BASE_URL = server.url("/").toString()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "in.mirelin.track.androidx-startup")
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    private fun ok(data: String) = MockResponse().setBody("""{"msg":"success","data":$data,"err":null,"status":"success"}""")
    private fun fail(code: Int, msg: String) =
        MockResponse().setResponseCode(code).setBody("""{"msg":"$msg","data":null,"err":"$msg","status":"failure"}""")
    /**
     * Builds a login answer for user 7 with the given token and impersonation permission.
     */
    private fun session(name: String, token: String, impPerm: Boolean) =
        ok("""{"userinfo":{"typeid":2,"userid":7,"username":"$name"},"token":"$token","impPerm":$impPerm}""")
    /**
     * Returns the body of the last call to `path`; it throws when that path was never called.
     */
    private fun body(path: String) = requests.last { it.first == path }.second

    private fun launcher(): LauncherActivity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()

    /** The activity the app started from [caller], built as Android builds it. */
    @Suppress("UNCHECKED_CAST")
    private fun next(caller: Activity): Activity {
        // Building from the started intent keeps its extras. The controller is kept so a test can
        // later drive the activity's lifecycle.
        val intent: Intent = shadowOf(app).nextStartedActivity
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        shadowOf(controller.get()).setCallingActivity(caller.componentName)
        controllers[controller.get()] = controller
        return controller.setup().get()
    }

    private val controllers = HashMap<Activity, ActivityController<Activity>>()

    private fun visible(a: Activity, id: Int) = a.findViewById<View>(id)?.visibility == View.VISIBLE
    private fun type(a: Activity, id: Int, text: String) = a.requireViewById<EditText>(id).setText(text)
    private fun tap(a: Activity, id: Int) = a.requireViewById<View>(id).performClick()
    private fun drawer(home: HomeActivity, item: Int) {
        home.onNavigationItemSelected(home.requireViewById<NavigationView>(R.id.nvCustom).menu.findItem(item))
        // Runs what the drawer item posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun storeUser(impPerm: Boolean = false, emailUser: Boolean = false) {
        // "PUSER_TOKEN" is the token sent with impersonation requests, kept apart from
        // "USER_TOKEN".
        prefs.edit().putString("USER_TOKEN", "tok").putInt("USER_ID", 7).putString("USER_NAME", "admin")
            .putString("PUSER_TOKEN", "ptok").putBoolean("IMPERM", impPerm).putBoolean("EMAIL_USER", emailUser).commit()
    }

    @Test
    fun startShowsLoginOrGoesHomeWithAStoredUser() {
        val first = launcher()
        waitUntil { visible(first, R.id.login_layout) }
        // The version check sends "version" 52.
        assertEquals(52, body("api/admin/app/checkversion").getInt("version"))

        storeUser()
        val again = launcher()
        // A stored user skips login: Home starts and the launcher finishes.
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun anOlderAppShowsTheUpdateLayout() {
        answers["api/admin/app/checkversion"] = ok("""{"islatest":false,"latestversion":60}""")
        val launcher = launcher()
        waitUntil { visible(launcher, R.id.update_layout) }
        assertFalse(visible(launcher, R.id.login_layout))
    }

    @Test
    fun loginWithUsernameAndPassword() {
        val launcher = launcher()
        waitUntil { visible(launcher, R.id.login_layout) }
        tap(launcher, R.id.btLogin)
        assertEquals("Username required", launcher.requireViewById<TextInputLayout>(R.id.tilUsername).error)
        // An empty username is refused locally, without a login request.
        assertTrue(requests.none { it.first == "gettokensinglesignon" })

        answers["gettokensinglesignon"] = MockResponse().setResponseCode(401).setBody(
            """{"msg":"Invalid username or password","data":null,"err":{"valid":false},"status":"failure"}""")
        type(launcher, R.id.etUsername, "southops"); type(launcher, R.id.etPassword, "wrong")
        tap(launcher, R.id.btLogin)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid username or password" }
        // A 401 shows the server's message, and the launcher stays open.
        assertFalse(launcher.isFinishing)

        answers["gettokensinglesignon"] = session("southops", "tok-s", false)
        type(launcher, R.id.etPassword, "South@123")
        tap(launcher, R.id.btLogin)
        // Login registers the push id with the new token before the launcher finishes.
        waitUntil { requests.any { it.first == "api/user/addpushnotiid" } && launcher.isFinishing }
        val sent = body("gettokensinglesignon")
        assertEquals("southops", sent.getJSONObject("user").getString("username"))
        assertEquals("tok-s", body("api/user/addpushnotiid").getString("token"))
        assertEquals("tok-s", prefs.getString("USER_TOKEN", ""))
        // A plain login stores its token as both the user and the parent token, and marks the user
        // as an email user.
        assertEquals("tok-s", prefs.getString("PUSER_TOKEN", ""))
        assertTrue(prefs.getBoolean("EMAIL_USER", false))
        assertTrue(next(launcher) is HomeActivity)
    }

    @Test
    fun loginWithGoogle() {
        val launcher = launcher()
        waitUntil { visible(launcher, R.id.login_layout) }
        answers["getgoogletokennew"] = session("admin", "tok-g", false)
        tap(launcher, R.id.btGoogleLogin)
        // The Google sign-in screen is answered as if it returned OK.
        val signIn = shadowOf(launcher).nextStartedActivityForResult
        shadowOf(launcher).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        waitUntil { launcher.isFinishing }
        val idToken = body("getgoogletokennew").getString("token")
        // The JWT payload, its second dot-separated part, is base64url and holds the signed-in
        // email.
        assertTrue(String(android.util.Base64.decode(idToken.split(".")[1], android.util.Base64.URL_SAFE)).contains("admin@fleet.test"))
        assertEquals("tok-g", prefs.getString("USER_TOKEN", ""))
        // A Google login is not an email user.
        assertFalse(prefs.getBoolean("EMAIL_USER", true))
        assertTrue(next(launcher) is HomeActivity)
    }

    @Test
    fun impersonateFromTheLauncherAndFromHome() {
        val launcher = launcher()
        waitUntil { visible(launcher, R.id.login_layout) }
        answers["gettokensinglesignon"] = session("admin", "tok-a", true)
        type(launcher, R.id.etUsername, "admin"); type(launcher, R.id.etPassword, "Admin@123")
        tap(launcher, R.id.btLogin)
        waitUntil { launcher.findViewById<View>(R.id.impersonateButton) != null }
        // an error answer with an empty body, or no answer, is shown, and the button comes back
        answers["api/impersonate"] = MockResponse().setResponseCode(500)
        type(launcher, R.id.impersonateUsername, "northview")
        tap(launcher, R.id.impersonateButton)
        waitUntil { visible(launcher, R.id.impersonateErrMessage) && launcher.requireViewById<View>(R.id.impersonateButton).isEnabled }
        answers["api/impersonate"] = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
        tap(launcher, R.id.impersonateButton)
        waitUntil { launcher.requireViewById<TextView>(R.id.impersonateErrMessage).text == "*Api failed" }
        // Skipping impersonation keeps the admin's own token.
        tap(launcher, R.id.skipButton)
        val home = next(launcher) as HomeActivity
        assertEquals("tok-a", prefs.getString("USER_TOKEN", ""))

        // Home's drawer offers "Switch user" to a user with IMPERM: the app reloads as that user
        assertTrue(home.requireViewById<NavigationView>(R.id.nvCustom).menu.findItem(R.id.mSwitchUser).isVisible)
        // Seeds a vehicle so the test can check that switching user clears it.
        home.dataRepository.vehiclesMap[5] = GprsModel(vehicleId = 5)
        drawer(home, R.id.mSwitchUser)
        answers["api/impersonate"] = session("northview", "tok-n", true)
        type(home, R.id.impersonateUsername, "northview")
        tap(home, R.id.impersonateButton)
        waitUntil { home.isFinishing }
        // the old user's vehicles and feed go before the new session loads
        assertTrue(home.dataRepository.vehiclesMap.isEmpty())
        assertFalse(home.mViewModel.socket.hasListeners(Socket.EVENT_CONNECT))
        assertEquals("northview", body("api/impersonate").getString("impusername"))
        // Impersonation is sent with the parent token, "tok-a".
        assertEquals("tok-a", body("api/impersonate").getString("token"))
        assertEquals("tok-n", prefs.getString("USER_TOKEN", ""))
        val reloaded = next(home)
        // The reloaded launcher finishes at once because a user is stored.
        assertTrue(reloaded is LauncherActivity && reloaded.isFinishing)
        val newHome = next(reloaded) as HomeActivity
        // Android destroys the old Home after the new one has started: the new feed stays
        controllers[home]!!.pause().stop().destroy()
        assertTrue(newHome.mViewModel.socket.hasListeners(Socket.EVENT_CONNECT))
    }

    @Test
    fun anExpiredParentTokenLogsOut() {
        storeUser(impPerm = true)
        val home = next(launcher()) as HomeActivity
        drawer(home, R.id.mSwitchUser)
        // A 401 on impersonation means the parent token is expired: the user is logged out and the
        // push id removed.
        answers["api/impersonate"] = fail(401, "Invalid or expired token")
        type(home, R.id.impersonateUsername, "northview")
        tap(home, R.id.impersonateButton)
        waitUntil { home.isFinishing && requests.any { it.first == "api/user/deletepushnotiid" } }
        assertEquals("Token Expired", ShadowToast.getTextOfLatestToast())
        assertEquals("", prefs.getString("USER_TOKEN", null))
        val launcher = next(home) as LauncherActivity

        // on the launcher, right after a login, the login starts again
        waitUntil { visible(launcher, R.id.login_layout) }
        // The impersonate answer is still the 401, so this login ends in a logout too.
        answers["gettokensinglesignon"] = session("admin", "tok-a", true)
        type(launcher, R.id.etUsername, "admin"); type(launcher, R.id.etPassword, "Admin@123")
        tap(launcher, R.id.btLogin)
        waitUntil { launcher.findViewById<View>(R.id.impersonateButton) != null }
        type(launcher, R.id.impersonateUsername, "northview")
        tap(launcher, R.id.impersonateButton)
        waitUntil { launcher.isFinishing }
        assertEquals("", prefs.getString("USER_TOKEN", null))
        assertTrue(next(launcher) is LauncherActivity)
    }

    @Test
    fun settingsKeepTheSwitchesAndOfferResetToEmailUsers() {
        storeUser(emailUser = true)
        val home = next(launcher()) as HomeActivity
        drawer(home, R.id.nav_settings)
        home.requireViewById<SwitchCompat>(R.id.swSatellite).performClick()
        home.requireViewById<SwitchCompat>(R.id.swNotification).performClick()
        assertTrue(prefs.getBoolean("isSatelliteViewEnabled", false))
        assertTrue(prefs.getBoolean("isNotificationEnabled", false))
        // The map type is applied after a delay, so the looper is advanced 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, home.mGoogleMap?.mapType)

        // The reset-password entry appears only for email users.
        assertTrue(visible(home, R.id.tvResetPass))
        tap(home, R.id.tvResetPass)
        waitUntil { visible(home, R.id.forgotPassLayout) }
    }

    @Test
    fun resetPasswordWithTheOtp() {
        val launcher = launcher()
        waitUntil { visible(launcher, R.id.login_layout) }
        tap(launcher, R.id.forgotPassword)
        waitUntil { visible(launcher, R.id.forgotPassLayout) }
        val message = launcher.requireViewById<TextView>(R.id.forgotPassErrMessage)
        // error answers with an empty or a non-JSON body show "Api Failed"
        answers["api/otp/getemailotp"] = MockResponse().setResponseCode(502)
        type(launcher, R.id.forgotPassUsername, "northview")
        tap(launcher, R.id.sentOtpButton)
        waitUntil { message.text == "*Api Failed" }
        answers["api/otp/getemailotp"] = MockResponse().setBody("""{"msg":"OTP sent","data":{},"status":"success"}""")
        tap(launcher, R.id.sentOtpButton)
        waitUntil { visible(launcher, R.id.tilOtp) }
        // The OTP request carries a reCAPTCHA token.
        assertTrue(body("api/otp/getemailotp").getString("captcha").startsWith("recaptcha-"))

        // Typing in the new-password field triggers validation. The 502 must show the error and
        // hide the progress.
        answers["api/user/validatepassword"] = MockResponse().setResponseCode(502)
        type(launcher, R.id.newPass, "ab")
        waitUntil { message.text == "*Api Failed" && !visible(launcher, R.id.passwordProgress) }
        // A "success" status with valid=false still shows the server's message.
        answers["api/user/validatepassword"] = MockResponse().setBody(
            """{"msg":"Password must be at least 8 characters","data":{"valid":false},"status":"success"}""")
        type(launcher, R.id.newPass, "abc")
        waitUntil { message.visibility == View.VISIBLE && message.text.contains("Password must be at least 8 characters") }

        answers["api/user/validatepassword"] = ok("""{"valid":true}""")
        type(launcher, R.id.newPass, "North@4567")
        // Confirming is offered only after the password validates.
        waitUntil { visible(launcher, R.id.tilConfirmPass) }
        type(launcher, R.id.confirmPass, "North@4567")
        type(launcher, R.id.forgotPassOtp, "111111")
        // A non-JSON error body falls back to "*Api Failed".
        answers["api/user/resetpassword"] = MockResponse().setResponseCode(502).setBody("Bad Gateway")
        tap(launcher, R.id.sentOtpButton)
        waitUntil { message.text == "*Api Failed" }
        // A failure envelope shows its msg behind "*".
        answers["api/user/resetpassword"] = fail(400, "Invalid or expired OTP")
        tap(launcher, R.id.sentOtpButton)
        waitUntil { message.text == "*Invalid or expired OTP" }

        answers["api/user/resetpassword"] = ok("{}")
        // The OTP typed last is the one sent.
        type(launcher, R.id.forgotPassOtp, "246810")
        tap(launcher, R.id.sentOtpButton)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Password reset successfully" }
        val reset = body("api/user/resetpassword")
        assertEquals("246810", reset.getString("otp"))
        assertEquals("North@4567", reset.getString("password"))
    }

    @Test
    fun logoutFromTheDrawer() {
        storeUser()
        val home = next(launcher()) as HomeActivity
        assertTrue(home.mViewModel.socket.hasListeners(Socket.EVENT_CONNECT))
        // Logout removes the push id with the stored token, clears the user and drops the socket's
        // connect listeners.
        drawer(home, R.id.nav_logout)
        waitUntil { requests.any { it.first == "api/user/deletepushnotiid" } }
        assertEquals("tok", body("api/user/deletepushnotiid").getString("token"))
        assertTrue(body("api/user/deletepushnotiid").getString("pushnotiid").isNotEmpty())
        assertNull(home.appPreferences.getUser())
        assertFalse(home.mViewModel.socket.hasListeners(Socket.EVENT_CONNECT))
        assertTrue(home.isFinishing && next(home) is LauncherActivity)
    }
}
