package `in`.mirelin.track.notification

/**
 * The kinds of notification the app posts; each has its own channel.
 */
enum class NotificationTypeEnum(val channelName: String) {
    /**
     * Title of the notification channel for this type.
     */
    ReportDownload("Report downloads")
}
