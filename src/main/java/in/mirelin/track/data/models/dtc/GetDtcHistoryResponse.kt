/*
 * Gson envelope of the alarm history reply: status, message and an error of any JSON shape, around
 * a nullable list of DtcItem entries.
 */
package `in`.mirelin.track.data.models.dtc

import com.google.gson.annotations.SerializedName

data class GetDtcHistoryResponse(

	@field:SerializedName("msg")
	val msg: String?,

	@field:SerializedName("data")
	val data: List<DtcItem?>?,

	@field:SerializedName("err")
	val err: Any?,

	@field:SerializedName("status")
	val status: String?
)
