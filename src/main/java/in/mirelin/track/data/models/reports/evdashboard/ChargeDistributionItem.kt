/*
 * Pairs an Int distribution with a list of CDHistoryData, both null by default.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

data class ChargeDistributionItem(
    var distribution:Int?=null,
    var historyList:ArrayList<CDHistoryData>?=null
)
