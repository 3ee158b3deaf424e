/*
 * Wraps a Data of flags with msg, err and status, all nullable and defaulting to null.
 */
package `in`.mirelin.track.data.models.permissions

data class GetPermissionsResponse(
    val msg: String ?=null,
    val data: Data ?=null,
    val err: Any ?=null,
    val status: String ?=null
)
