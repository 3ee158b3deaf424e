// Stand-in for Google's SafetyNetApi: the result types of its checks.
package com.google.android.gms.safetynet

interface SafetyNetApi {
    /** A passed reCAPTCHA check: the token the app's server verifies. */
    class RecaptchaTokenResponse(val tokenResult: String)
}
