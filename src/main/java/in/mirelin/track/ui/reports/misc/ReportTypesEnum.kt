package `in`.mirelin.track.ui.reports.misc

/**
 * The report types. The name is shown to the user in the bottom sheet, and Refuel and Pilferage
 * are also looked up by name (valueOf).
 */
enum class ReportTypesEnum {
    Daily, Trip, Summary, Refuel, Pilferage, OverSpeeding, Alarms, EVReports, Insight,
    Overview, History, Geofences, GeofenceHistory, EVAnalytics
}
