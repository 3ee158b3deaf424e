/*
 * Labels chart axis positions with clock times taken from the charging item at each index.
 */
package `in`.mirelin.track.ui.evanalytics

import com.github.mikephil.charting.formatter.ValueFormatter

import `in`.mirelin.track.data.models.reports.evdashboard.TodayChargingItem
import `in`.mirelin.track.utils.Commons

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class LineAxisValueFormatter(@JvmField var chargingItem: ArrayList<TodayChargingItem>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // Truncates the float to an index; out-of-range positions fall back to 0 millis.
        val millis: Long = chargingItem.getOrNull(value.toInt())?.time ?: 0L
        // Overwrites the shared Commons.sdf on every call.
        Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
        val date = Date(millis)
        return Commons.sdf.format(date)
    }

}
