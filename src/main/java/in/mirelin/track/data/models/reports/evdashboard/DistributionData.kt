/*
 * Pairs a condition string with an Int value, both nullable and defaulting to null.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

data class DistributionData(
    val condition: String ?=null,
    val value: Int ?=null
)
