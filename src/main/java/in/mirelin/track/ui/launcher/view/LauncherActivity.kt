package `in`.mirelin.track.ui.launcher.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseActivity
import `in`.mirelin.track.data.models.token.authtoken.GetTokenResponse
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.ui.home.view.HomeActivity
import `in`.mirelin.track.ui.settings.ChangePassFragment
import `in`.mirelin.track.ui.settings.ImpersonateFragment
import kotlinx.android.synthetic.main.activity_launcher.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The way into the app: a stored session goes straight to Home; otherwise the app version is
 * checked, then the user logs in (username and password, or Google) and, if allowed, may
 * impersonate another user before Home opens.
 */
class LauncherActivity : BaseActivity() {
    private val mViewModel: LauncherViewModel by viewModel()
    /**
     * onActivityResult matches this request code to pick out the Google sign-in result.
     */
    private val RC_GOOGLE_SIGN_IN = 9001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A stored user skips the layout, observers and update check entirely. The return stops
        // before setContentView.
        if (appPreferences.getUser() != null) {
            goToMainActivity()
            return
        }
        setContentView(R.layout.activity_launcher)

        // Only SUCCESS and ERROR act. Any progress shown by the click handlers stays up for any
        // other status.
        mViewModel.authUser.observe(this, Observer {
            when (it.status) {
                Resource.Status.SUCCESS -> onLoggedIn()
                Resource.Status.ERROR -> {
                    showProgress(false)
                    // A server error body carries its text in "msg"; other errors are plain text.
                    val message = try {
                        Gson().fromJson(it.message, GetTokenResponse::class.java)?.msg
                    } catch (e: Exception) {
                        null
                    }
                    toaster.show(message ?: it.message ?: "Login failed")
                }
                else -> {}
            }
        })

        btLogin.setOnClickListener {
            // The username is trimmed but the password isn't, so spaces in a password are sent as
            // typed.
            val username = etUsername.text.toString().trim()
            val password = etPassword.text.toString()
            // Both errors are recomputed on every tap, so a field that has been filled in loses
            // its old error.
            tilUsername.error = if (username.isEmpty()) "Username required" else null
            tilPassword.error = if (password.isEmpty()) "Password required" else null
            if (username.isNotEmpty() && password.isNotEmpty()) {
                hideKeyboard()
                showProgress(true)
                mViewModel.login(username, password)
            }
        }

        btGoogleLogin.setOnClickListener {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
                .requestEmail()
                .build()
            startActivityForResult(GoogleSignIn.getClient(this, options).signInIntent, RC_GOOGLE_SIGN_IN)
        }

        // Forgot password: the reCAPTCHA check first, then the change-password steps.
        forgotPassword.setOnClickListener {
            SafetyNet.getClient(this).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                .addOnSuccessListener(this) { response ->
                    if (response.tokenResult.isNotEmpty()) {
                        ChangePassFragment.token = response.tokenResult
                        addFragment(ChangePassFragment(), true, null, R.id.flContainer, false)
                    }
                }
                .addOnFailureListener(this) { e -> error("reCAPTCHA failed: ${e.message}") }
        }

        update_button.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.mirelin.track")))
        }
        // Skip leaves the update layout for the login form without updating.
        btSkip.setOnClickListener { showLogin() }

        // Progress stays up during the version check. A current version and a failed check both
        // lead to the login form, and only an outdated version shows the update layout.
        showProgress(true)
        mViewModel.checkForUpdate({ isLatest ->
            if (isLatest) showLogin() else {
                showProgress(false)
                update_layout.visibility = View.VISIBLE
            }
        }, { showLogin() })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            try {
                // getResult throws ApiException on a failed or cancelled sign-in, so progress
                // shows only once an account arrives.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                showProgress(true)
                mViewModel.googleLogin(account?.idToken)
            } catch (e: ApiException) {
                toaster.show("Google sign-in failed")
            }
        }
    }

    private fun showLogin() {
        showProgress(false)
        update_layout.visibility = View.GONE
        login_layout.visibility = View.VISIBLE
    }

    private fun showProgress(show: Boolean) {
        login_progressbar.visibility = if (show) View.VISIBLE else View.GONE
        // Both login buttons are disabled while progress shows, so a second login can't start
        // meanwhile.
        btLogin.isEnabled = !show
        btGoogleLogin.isEnabled = !show
    }

    /**
     * After a login: the device's push token is registered for the user (before this screen
     * closes, which would cancel the request), then a user allowed to impersonate may pick another
     * user (or skip), and Home opens.
     */
    private fun onLoggedIn() {
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(TaskExecutors.MAIN_THREAD) { result ->
                mViewModel.pushFirebaseToken(result.token, {}, {})
                openHomeOrImpersonation()
            }
            .addOnFailureListener(TaskExecutors.MAIN_THREAD) { openHomeOrImpersonation() }
    }

    private fun openHomeOrImpersonation() {
        // The login form is hidden behind the impersonation screen.
        if (appPreferences.impersonate) {
            showProgress(false)
            login_layout.visibility = View.GONE
            addFragment(ImpersonateFragment(), false, null, R.id.flContainer, false)
        } else {
            goToMainActivity()
        }
    }

    fun goToMainActivity() {
        executeIntent(Intent(this, HomeActivity::class.java), true)
    }
}
