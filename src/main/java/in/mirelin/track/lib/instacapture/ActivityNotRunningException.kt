package `in`.mirelin.track.lib.instacapture

/**
 * Raised when a screenshot is asked of an activity that is finishing or already destroyed.
 */
class ActivityNotRunningException(message: String) : RuntimeException(message)
