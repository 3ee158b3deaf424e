/*
 * Describes one vehicle's history entry: its model, numeric vehicleid and a list of data items.
 */
package `in`.mirelin.track.data.models.reports.evreports

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Absent JSON keys leave fields at their null defaults.
 */
@Parcelize
data class HistoryItem(
    @field:SerializedName("data")
    val data: List<DataItem?>? = null,

    @field:SerializedName("model")
    val model: String? = null,

    @field:SerializedName("vehicleid")
    val vehicleid: Int? = null
) : Parcelable
