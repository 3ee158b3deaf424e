/*
 * Carries the user info, the token string and a permission flag, each null by default.
 */
package `in`.mirelin.track.data.models.token.authtoken

data class UserData(
    var userinfo: Userinfo? = null,

    var token: String? = null,

    var impPerm: Boolean? = null
)
