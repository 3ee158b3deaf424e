/*
 * Pairs an Int distribution with CurrentChargingHistoryData rows, both of which default to null.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

data class CurrentlyChargingItem(
    var distribution:Int?=null,
    var historyList:ArrayList<CurrentChargingHistoryData>?=null
)
