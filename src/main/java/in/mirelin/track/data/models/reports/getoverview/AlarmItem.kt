package `in`.mirelin.track.data.models.reports.getoverview

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A vehicle's alarms in a range: the standard ones and the user's custom ones.
 */
@Parcelize
data class AlarmItem(
    @field:SerializedName("standard")
    val standard: List<StandardItem>? = null,

    @field:SerializedName("custom")
    val custom: List<StandardItem>? = null
) : Parcelable
