// Stand-in for Google's SafetyNet entry point (the reCAPTCHA bot check needs Google's servers): its client
// answers every check with a token, or fails with `failure` when a test sets it.
package com.google.android.gms.safetynet

import android.app.Activity

object SafetyNet {
    /** Set (e.g. to ApiException(Status(CommonStatusCodes.NETWORK_ERROR))) to make every check fail with it. */
    @JvmField
    var failure: Exception? = null

    @JvmStatic
    fun getClient(activity: Activity): SafetyNetClient = SafetyNetClient()
}
