// Stand-in for Google's SafetyNetClient: a reCAPTCHA check passes with a fresh token through the real Task
// API, unless SafetyNet.failure is set.
package com.google.android.gms.safetynet

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class SafetyNetClient internal constructor() {
    fun verifyWithRecaptcha(siteKey: String): Task<SafetyNetApi.RecaptchaTokenResponse> =
        SafetyNet.failure?.let { Tasks.forException<SafetyNetApi.RecaptchaTokenResponse>(it) }
            ?: Tasks.forResult(SafetyNetApi.RecaptchaTokenResponse("recaptcha-" + UUID.randomUUID()))
}
