/*
 * Labels bar chart axis positions with the condition text of the distribution entry at each index.
 */
package `in`.mirelin.track.ui.evanalytics

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.formatter.ValueFormatter

import `in`.mirelin.track.data.models.reports.evdashboard.DistributionData

import java.util.ArrayList

class ValueAxisValueFormatter(chart: BarChart?, @JvmField var chargeUsedDist: ArrayList<DistributionData>?) :
    ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        // A null list, a bad index or a null condition yields null, shown as the text "null".
        val condition: String? = chargeUsedDist?.getOrNull(value.toInt())?.condition

        return condition.toString()
    }
}
