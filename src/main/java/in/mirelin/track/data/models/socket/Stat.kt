package `in`.mirelin.track.data.models.socket

import com.google.gson.annotations.SerializedName

/**
 * How many vehicles are in one status bucket (an entry of the socket's "stats").
 */
data class Stat(
    @SerializedName("key")
    val key: Int? = null,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("count")
    var count: Int? = null
)
