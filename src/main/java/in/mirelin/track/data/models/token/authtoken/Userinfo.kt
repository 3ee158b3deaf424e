/*
 * Gson's SerializedName maps the typeid, userid and username keys to these fields; absent keys
 * leave null.
 */
package `in`.mirelin.track.data.models.token.authtoken

import com.google.gson.annotations.SerializedName

data class Userinfo(
    @SerializedName("typeid")
    var typeid: Int? = null,

    @SerializedName("userid")
    var userid: Int? = null,

    @SerializedName("username")
    var username: String? = null
)
