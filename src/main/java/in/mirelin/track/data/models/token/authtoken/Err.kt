/*
 * Error details from the auth token reply; every field is nullable and stays null when not set.
 */
package `in`.mirelin.track.data.models.token.authtoken

class Err {
    var groupid: Int? = null

    var msg: String? = null

    var userAlreadyRequested: Boolean? = null

    var valid: Boolean? = null
}
