/*
 * Holds four mutable Boolean flags, each false unless set explicitly.
 */
package `in`.mirelin.track.data.models.permissions

data class Data(
    var crank_immobilize: Boolean = false,
    var honk: Boolean = false,
    var immobilize: Boolean = false,
    var lockunlock: Boolean = false
)
