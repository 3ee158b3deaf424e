package `in`.mirelin.track.ui.evanalytics

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.models.reports.evdashboard.DistanceHistoryItem
import `in`.mirelin.track.data.models.reports.evdashboard.DistributionData
import `in`.mirelin.track.data.models.reports.evdashboard.TodayDistanceItem
import `in`.mirelin.track.ui.fleetreports.FleetReportsActivity

/**
 * Today's distance: a bar chart of a distribution and each vehicle's SOC, distance and range in a
 * list. EvDashboardRunnable fills mainData and xData and calls setData.
 */
class EVFleetDistance : BaseFragment<FleetReportsActivity>() {
    /**
     * Set in onViewCreated; EvDashboardRunnable calls it without a null check, so the view must
     * exist first.
     */
    lateinit var adapter: EvFleetDistanceAdapter
    /**
     * Assigned by EvDashboardRunnable before it calls setData with mainData's chargeUsedDist.
     */
    var mainData: TodayDistanceItem? = null
    /**
     * Rows of the vehicle list, not chart x values; EvDashboardRunnable appends and sorts them.
     */
    var xData = ArrayList<DistanceHistoryItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ev_fleet_distance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = EvFleetDistanceAdapter()
        view.findViewById<RecyclerView>(R.id.distanceLogRv).adapter = adapter
        view.findViewById<RecyclerView>(R.id.distanceLogRv).layoutManager = LinearLayoutManager(activity)
    }

    /**
     * One bar per distribution entry, at x = its index (ValueAxisValueFormatter labels it by the
     * same index); a null value is drawn as 0.
     */
    fun setData(distribution: List<DistributionData>, label: String) {
        // Values 12, null, 7 become bars (0, 12), (1, 0) and (2, 7).
        val values = distribution.mapIndexed { index, data -> BarEntry(index.toFloat(), data.value?.toFloat() ?: 0f) }
        // label is the data set's legend text.
        val dataSet = BarDataSet(values, label)
        dataSet.color = Color.parseColor("#5EAAA8")
        val chart = requireView().findViewById<BarChart>(R.id.barChart)
        // The chart's data is replaced rather than merged, so only the bars from the last call
        // remain.
        chart.data = BarData(dataSet)
        chart.invalidate()
    }

    inner class EvFleetDistanceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return xData.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.vehicleNo).text = xData[position].vehicleNo
            holder.itemView.findViewById<TextView>(R.id.soc).text = xData[position].soc.orNA()
            holder.itemView.findViewById<TextView>(R.id.totalDistance).text = xData[position].totaldistance.orNA()
            holder.itemView.findViewById<TextView>(R.id.rangeValue).text = xData[position].range.orNA()
            // Rows alternate grey and white, starting with grey at position 0.
            if (position % 2 == 0) {
                holder.itemView.findViewById<ConstraintLayout>(R.id.clStartEndContainer).setBackgroundColor(Color.parseColor("#F3F3F3"))
            } else {
                holder.itemView.findViewById<ConstraintLayout>(R.id.clStartEndContainer).setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_ev_fleet_distance_item, parent, false))
        }

        // The server sends missing values as the text "null".
        private fun String?.orNA() = if (this == null || this == "null") "NA" else this
    }
}
