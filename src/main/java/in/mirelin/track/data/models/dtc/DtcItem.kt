/*
 * Gson model pairing a vehicle id with its list of alarms; both the list and its entries may be
 * null.
 */
package `in`.mirelin.track.data.models.dtc

import com.google.gson.annotations.SerializedName

data class DtcItem(

	@field:SerializedName("alarms")
	val alarms: List<AlarmsItem?>?,

	@field:SerializedName("vehicleid")
	val vehicleid: String?
)
