package `in`.mirelin.track.data.models.reports.evreports

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One charge ("c") or discharge period of an EV trip report.
 */
@Parcelize
data class DataItem(
    @field:SerializedName("state") val state: String? = null,
    @field:SerializedName("starttime") val starttime: Long? = null,
    @field:SerializedName("endtime") val endtime: Long? = null,
    @field:SerializedName("startvolt") val startvolt: Double? = null,
    @field:SerializedName("endvolt") val endvolt: Double? = null,
    @field:SerializedName("startsoc") val startsoc: Double? = null,
    @field:SerializedName("endsoc") val endsoc: Double? = null,
    @field:SerializedName("soccharged") val soccharged: Double? = null,
    @field:SerializedName("totaldistance") val totaldistance: Double? = null,
    @field:SerializedName("socconsumed") val socconsumed: Double? = null,
    @field:SerializedName("totsocconsumed") val totsocconsumed: Double? = null,
    @field:SerializedName("mileage") val mileage: Double? = null
) : Parcelable
