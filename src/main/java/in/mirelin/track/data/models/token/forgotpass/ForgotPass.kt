/*
 * Forgot-password reply; data is typed Any, so its shape is left open.
 */
package `in`.mirelin.track.data.models.token.forgotpass

data class ForgotPass (
    val msg : String? = null,
    val data : Any? = null,
    val status : String? = null
)
