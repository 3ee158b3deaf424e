package `in`.mirelin.track.ui.reports.misc

/**
 * The report types. The name is shown to the user in the bottom sheet, and Refuel and Pilferage
 * are also looked up by name (valueOf). GEOFENCE and GEOFENCE_SUMMARY are the geofence report's
 * two row kinds (counts per vehicle and fence; one entry and exit each).
 */
enum class ReportTypesEnum {
    /**
     * Overview, History, Geofences, EVAnalytics and the two GEOFENCE kinds load nothing when
     * passed to ReportsActivity.onBottomSheetItemTap.
     */
    Daily, Trip, Summary, Refuel, Pilferage, OverSpeeding, Alarms, EVReports, Insight,
    Overview, History, Geofences, EVAnalytics, GEOFENCE, GEOFENCE_SUMMARY
}
