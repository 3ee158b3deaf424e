package `in`.mirelin.track.ui.evanalytics

import `in`.mirelin.track.data.models.reports.evdashboard.HistoryData

/**
 * Sorts HistoryData by battery temperature from highest to lowest; a null or non-numeric value
 * counts as lowest.
 */
class EVFleetBatteryTempComparator : Comparator<HistoryData> {
    override fun compare(o: HistoryData, other: HistoryData): Int {
        // toFloatOrNull accepts decimals, so "36.5" sorts between "36" and "37".
        return compareValues(other.battery_temp?.toFloatOrNull(), o.battery_temp?.toFloatOrNull())
    }
}
