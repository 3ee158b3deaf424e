/*
 * Groups mutable lists of DistributionData and HistoryData, both null until they are assigned.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

data class BatteryTempItem(
    var distributionList:ArrayList<DistributionData>?=null,
    var historyList: ArrayList<HistoryData>?=null)
