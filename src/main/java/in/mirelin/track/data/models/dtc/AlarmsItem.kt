/*
 * Gson model for one alarm: its code, its description, and its trigger and resolve times as nested
 * Time objects.
 */
package `in`.mirelin.track.data.models.dtc

import com.google.gson.annotations.SerializedName

data class AlarmsItem(

	@field:SerializedName("code")
	val code: String?,

	@field:SerializedName("triggered")
	val triggered: Time?,

	@field:SerializedName("desc")
	val desc: String?,

	@field:SerializedName("resolved")
	val resolved: Time?
)
