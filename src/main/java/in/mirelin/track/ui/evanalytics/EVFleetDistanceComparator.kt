package `in`.mirelin.track.ui.evanalytics

import `in`.mirelin.track.data.models.reports.evdashboard.DistanceHistoryItem

/**
 * Sorts DistanceHistoryItem by total distance from highest to lowest; a null or non-numeric value
 * counts as lowest.
 */
class EVFleetDistanceComparator : Comparator<DistanceHistoryItem> {
    override fun compare(o: DistanceHistoryItem, other: DistanceHistoryItem): Int {
        // Parsed floats are compared rather than strings, so "9" ranks below "10".
        return compareValues(other.totaldistance?.toFloatOrNull(), o.totaldistance?.toFloatOrNull())
    }
}
