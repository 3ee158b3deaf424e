// Stand-in for Google sign-in (it needs Google Play services and Google's servers): every sign-in succeeds
// as the device account `email`, with an unsigned JWT id token whose payload carries that email (what the
// app's server reads), unless a test sets `failure`. The sign-in activity's result is whatever the host or
// test delivers to the app's onActivityResult (e.g. Robolectric's receiveResult with any data intent).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

object GoogleSignIn {
    /** The Google account on this device. */
    @JvmField
    var email = "admin@fleet.test"

    /** Set (e.g. to ApiException(Status(CommonStatusCodes.CANCELED))) to make every sign-in fail with it. */
    @JvmField
    var failure: Exception? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        failure?.let { return Tasks.forException(it) }
        val payload = JSONObject().put("email", email).put("email_verified", true)
            .put("aud", data?.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID))
        val idToken = part("""{"alg":"none","typ":"JWT"}""") + "." + part(payload.toString()) + "."
        return Tasks.forResult(GoogleSignInAccount(email, idToken))
    }

    private fun part(json: String) =
        Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
