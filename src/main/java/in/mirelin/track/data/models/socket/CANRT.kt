package `in`.mirelin.track.data.models.socket

import com.google.gson.annotations.SerializedName

/**
 * One CAN frame of a vehicle, as the socket sends it; ti carries the trip's bind data when there
 * is a trip.
 */
data class CANRT(
    @SerializedName("rsp") val rsp: Double? = null,
    @SerializedName("rp") val rp: Double? = null,
    @SerializedName("mtrtmp") val mtrtmp: Double? = null,
    @SerializedName("ctrtmp") val ctrtmp: Double? = null,
    @SerializedName("battmp") val battmp: Double? = null,
    @SerializedName("minct") val minct: Double? = null,
    @SerializedName("ct") val ct: Double? = null,
    @SerializedName("btv") val btv: Double? = null,
    @SerializedName("mincellv") val mincellv: String? = null,
    @SerializedName("maxcellv") val maxcellv: String? = null,
    @SerializedName("cr") val cr: Double? = null,
    @SerializedName("fl") val fl: Double? = null,
    @SerializedName("dte") val dte: Double? = null,
    @SerializedName("soh") val soh: Double? = null,
    @SerializedName("chc") val chc: Double? = null,
    @SerializedName("kwh") val kwh: Double? = null,
    @SerializedName("ap") val ap: Double? = null,
    @SerializedName("bp") val bp: Double? = null,
    @SerializedName("cp") val cp: Double? = null,
    @SerializedName("uts") val uts: Double? = null,
    @SerializedName("cb") val cb: Double? = null,
    @SerializedName("db") val db: Double? = null,
    @SerializedName("gas") val gas: Double? = null,
    @SerializedName("et") val et: Double? = null,
    @SerializedName("odc") val odc: Double? = null,
    @SerializedName("od") val od: Double? = null,
    @SerializedName("ac") val ac: Double? = null,
    @SerializedName("pb") val pb: Double? = null,
    @SerializedName("ml") val ml: Double? = null,
    @SerializedName("sb") val sb: Double? = null,
    @SerializedName("hl") val hl: Double? = null,
    @SerializedName("dlks") val dlks: Double? = null,
    @SerializedName("eco") val eco: Double? = null,
    @SerializedName("bcs") val bcs: Double? = null,
    @SerializedName("ti") val ti: BindData? = null
)
