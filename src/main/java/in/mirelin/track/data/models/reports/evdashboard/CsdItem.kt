/*
 * Same shape as BatteryTempItem: mutable DistributionData and HistoryData lists, both defaulting
 * to null.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

data class CsdItem(
    var distributionList:ArrayList<DistributionData>?=null,
    var historyList: ArrayList<HistoryData>?=null)
