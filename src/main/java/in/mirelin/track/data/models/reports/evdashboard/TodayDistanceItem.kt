/*
 * Bundles distance and charge-used distributions with a history list, each nullable and
 * replaceable.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

data class TodayDistanceItem(
    var distanceDist: ArrayList<DistributionData>? = null,
    var chargeUsedDist: ArrayList<DistributionData>? = null,
    var historyList: ArrayList<DistanceHistoryItem>? = null
)
