/*
 * Orders charging rows by decreasing state of charge, with nulls and unparsable values last. Every
 * element must be CurrentChargingHistoryData.
 */
package `in`.mirelin.track.ui.evanalytics

import `in`.mirelin.track.data.models.reports.evdashboard.CurrentChargingHistoryData

class EVCurrentlyChargingComparator<T> : Comparator<T> {
    override fun compare(o: T, other: T): Int {
        return compareValues((other as CurrentChargingHistoryData).soc?.toIntOrNull(), (o as CurrentChargingHistoryData).soc?.toIntOrNull())

    }
}
