/*
 * Pairs a request status with optional data and an optional message.
 */
package `in`.mirelin.track.data.rest

open class Resource<T>(val status: Status, var data: T?, val message: String?) {
    enum class Status {
        SUCCESS,
        ERROR,
        LOADING,
        AUTH_FAILURE
    }
}
