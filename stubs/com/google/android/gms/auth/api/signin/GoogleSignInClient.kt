// Stand-in for Google sign-in's GoogleSignInClient: the intent the app starts for a result; the result is
// read back with GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin

import android.content.Intent

class GoogleSignInClient internal constructor(val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(ACTION).putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId)

    companion object {
        const val ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
        const val EXTRA_SERVER_CLIENT_ID = "serverClientId"
    }
}
