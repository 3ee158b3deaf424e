/*
 * Response wrapper shaped like GetMyGeofences, but its data list holds AlarmItem from the
 * getoverview package.
 */
package `in`.mirelin.track.data.models.reports.getalarms

import `in`.mirelin.track.data.models.reports.getoverview.AlarmItem

data class GetVehicleAlarmsResponse(
        val msg: String? = null,
        val data: List<AlarmItem>? = null,
        val err: Any? = null,
        val status: String? = null
)
