/*
 * Auth token reply: message, user data, error details and status, each optional.
 */
package `in`.mirelin.track.data.models.token.authtoken

data class GetTokenResponse (
    val msg : String? = null,
    val data : UserData? = null,
    val err : Err? = null,
    val status : String? = null
)
