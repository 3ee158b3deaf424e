package `in`.mirelin.track.data.models.reports

/**
 * Holds one map point: lat and lng are required, while the alarm fields, speed, time, rotation and
 * refuel fall back to defaults.
 */
data class MarkerItem(
    val alarmType: String? = "",
    val alarmName: String = "",
    val speed: Double? = null,
    val time: Long = 0L,
    val lat: Double,
    val lng: Double,
    val rotation: Float = 0f,
    val refuel: Double? = null)
