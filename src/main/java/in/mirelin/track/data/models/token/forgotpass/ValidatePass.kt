/*
 * Password validation reply; err is plain text, unlike the token reply's Err object.
 */
package `in`.mirelin.track.data.models.token.forgotpass

data class ValidatePass (

    val msg : String? = null,
    val data : Data? = null,
    val err : String? = null,
    val status : String? = null
)
