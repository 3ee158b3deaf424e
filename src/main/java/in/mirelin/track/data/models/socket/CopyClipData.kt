package `in`.mirelin.track.data.models.socket

/**
 * What the live screen copies to the clipboard: the vehicle's last GPS frame and CAN frame.
 */
data class CopyClipData(
    val gprsModel: GprsModel?,
    val canModel: CANRT?
)
