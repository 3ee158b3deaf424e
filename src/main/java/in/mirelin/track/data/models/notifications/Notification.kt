package `in`.mirelin.track.data.models.notifications

/**
 * id is a var defaulting to 0, so it can be assigned after construction.
 */
data class Notification(
    var id: Long = 0,
    val title: String? = null,
    val message: String? = null,
    val timestamp: Long? = null
)
