/*
 * Holds the checkVersion reply; each field is nullable and defaults to null.
 */
package `in`.mirelin.track.data.models.versioning

data class CheckUpdateResponse(
    val msg: String? = null,
    val data: Data? = null,
    val err: Any? = null,
    val status: String? = null
)
