/*
 * Pairs a nullable permission string with an Int drawable value, neither of which has a default.
 */
package `in`.mirelin.track.data.models.permissions

data class PermissionModel(
    var permission:String?,
    var drawable:Int)
