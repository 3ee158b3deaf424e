/*
 * Groups dashboard sections in one holder; every field is a nullable var that defaults to null.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

/**
 * Data class equality compares all six fields.
 */
data class EvDashboardParsed(
    var csdItem: CsdItem? = null,
    var currentlyChargingItem: CurrentlyChargingItem? = null,
    var batteryTempItem: BatteryTempItem? = null,
    var chargeDistributionItem: ChargeDistributionItem? = null,
    var todayChargingList: ArrayList<TodayChargingItem>? = null,
    var todayDistance: TodayDistanceItem? = null
)
