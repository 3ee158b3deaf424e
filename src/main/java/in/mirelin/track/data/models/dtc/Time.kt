/*
 * Gson wrapper for one nullable time value; equality and hashing stay identity-based.
 */
package `in`.mirelin.track.data.models.dtc

import com.google.gson.annotations.SerializedName

class Time {

	@SerializedName("time")
	var time: Long? = null

	override fun hashCode(): Int {
		return super.hashCode()
	}
}
