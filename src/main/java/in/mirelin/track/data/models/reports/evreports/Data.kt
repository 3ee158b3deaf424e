/*
 * Wraps the JSON "history" array; the list or any of its entries may be null.
 */
package `in`.mirelin.track.data.models.reports.evreports

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Data(

	@field:SerializedName("history")
	val history: List<HistoryItem?>? = null
) : Parcelable
