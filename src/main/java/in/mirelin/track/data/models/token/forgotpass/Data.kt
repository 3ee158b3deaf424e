/*
 * Holds the validity flag of a forgot-password reply, null until set.
 */
package `in`.mirelin.track.data.models.token.forgotpass

class Data {
    var valid: Boolean? = null
}
