/*
 * Models the top-level report response, with Gson mapping the msg, data, err and status JSON keys
 * onto its fields.
 */
package `in`.mirelin.track.data.models.reports.evreports

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EvReportsLatest(

	@field:SerializedName("msg")
	val msg: String? = null,

	@field:SerializedName("data")
	val data: Data? = null,

	@field:SerializedName("err")
	val err: String? = null,

	@field:SerializedName("status")
	val status: String? = null
) : Parcelable
