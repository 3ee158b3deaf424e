/*
 * Shows charging events either as a table or as a line chart, with only one visible at a time.
 * onViewCreated attaches an EvChargeLogAdapter to the RecyclerView and styles the chart's legend
 * and two Y axes. The adapter reads historyList directly by position, so callers change that list
 * and then notify the adapter. showTable switches between the two views and can only be called
 * while the fragment's view exists, since requireView throws otherwise.
 */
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

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.utils.ColorTemplate

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.ui.fleetreports.FleetReportsActivity
import `in`.mirelin.track.data.models.reports.evdashboard.TodayChargingItem
import `in`.mirelin.track.utils.Commons

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EVChargingEventLog : BaseFragment<FleetReportsActivity>(){
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: EvChargeLogAdapter
    /**
     * Shared with the adapter, which indexes into this same list at bind time, so its size and
     * order are what the table shows.
     */
    var historyList = ArrayList<TodayChargingItem>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ev_charge_eventlog,container,false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new adapter is built each time the view is created, and it reaches historyList through
        // the enclosing fragment.
        adapter = EvChargeLogAdapter()

        requireView().findViewById<RecyclerView>(R.id.chargeStatusRv).adapter = adapter
        // Without a layout manager the RecyclerView lays out no rows.
        requireView().findViewById<RecyclerView>(R.id.chargeStatusRv).layoutManager = LinearLayoutManager(activity)

        requireView().findViewById<LineChart>(R.id.eventLogGraph).description.isEnabled = false
        requireView().findViewById<LineChart>(R.id.eventLogGraph).setTouchEnabled(true)
        // In this chart library the coefficient lies between 0 and 1, and values near 1 let a
        // fling keep scrolling longer.
        requireView().findViewById<LineChart>(R.id.eventLogGraph).dragDecelerationFrictionCoef = 0.9f
        requireView().findViewById<LineChart>(R.id.eventLogGraph).isDragEnabled = true
        requireView().findViewById<LineChart>(R.id.eventLogGraph).setScaleEnabled(true)
        requireView().findViewById<LineChart>(R.id.eventLogGraph).setDrawGridBackground(false)
        requireView().findViewById<LineChart>(R.id.eventLogGraph).isHighlightPerDragEnabled = true
        requireView().findViewById<LineChart>(R.id.eventLogGraph).setPinchZoom(true)
        // The chart's drawing is animated along the X direction over 1500 milliseconds.
        requireView().findViewById<LineChart>(R.id.eventLogGraph).animateX(1500)
        // The legend sits below the chart, is left-aligned and horizontal, and is drawn outside
        // the plot area.
        val l: Legend = requireView().findViewById<LineChart>(R.id.eventLogGraph).legend

        l.form = Legend.LegendForm.LINE
        l.textSize = 11f
        l.textColor = Color.WHITE
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)

        // The left axis is pinned to 0 to 5 instead of following the data, and granularity keeps
        // zoomed-in labels from repeating.
        val leftAxis: YAxis = requireView().findViewById<LineChart>(R.id.eventLogGraph).axisLeft
        leftAxis.textColor = ColorTemplate.getHoloBlue()
        leftAxis.axisMaximum = 5f
        leftAxis.axisMinimum = 0f
        leftAxis.setDrawGridLines(true)
        leftAxis.isGranularityEnabled = true

        // The right axis is pinned to -200 to 900 with its labels, grid and zero line hidden, so
        // any series plotted against it is scaled to that range without visible ticks.
        val rightAxis: YAxis = requireView().findViewById<LineChart>(R.id.eventLogGraph).axisRight
        rightAxis.textColor = Color.RED
        rightAxis.axisMaximum = 900f
        rightAxis.axisMinimum = -200f
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawZeroLine(false)
        rightAxis.setDrawLabels(false)
        rightAxis.isGranularityEnabled = false


        requireView().findViewById<LineChart>(R.id.eventLogGraph).invalidate()



    }

    inner class EvChargeLogAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

        /**
         * Holds no cached view references, so every bind finds each view by id.
         */
        inner class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)
        override fun getItemCount(): Int {
            return historyList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // time is read as epoch milliseconds and printed in a 12-hour format with AM/PM, or
            // shown as "NA" when null.
            holder.itemView.findViewById<TextView>(R.id.vehicleNo)?.text = if(historyList[position].time!=null){
                // Replaces the shared Commons.sdf on every bind, so any other code that reads
                // Commons.sdf afterwards gets this pattern.
                Commons.sdf = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH)
                val netDate = Date(historyList[position].time?.toLong() ?: 0)
                Commons.sdf.format(netDate)
                
            }else {
                "NA"
            }
            holder.itemView.findViewById<TextView>(R.id.percentSoc)?.text = if(historyList[position].count!=null){
                historyList[position].count.toString()
            }else {
                "NA"
            }
            // Both branches set a color because rows are recycled: even positions get light grey
            // and odd positions white, and a reused row would otherwise keep its old stripe.
            if(position%2 == 0){
                holder.itemView.findViewById<ConstraintLayout>(R.id.clStartEndContainer).setBackgroundColor(Color.parseColor("#F3F3F3"))
            }else{
                holder.itemView.findViewById<ConstraintLayout>(R.id.clStartEndContainer).setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_ev_charge_status_item,parent,false))
        }

    }
    /**
     * true shows the list and its header and hides the chart; false does the reverse. GONE views
     * take up no layout space.
     */
    fun showTable(show : Boolean){
        if(show){
            requireView().findViewById<RecyclerView>(R.id.chargeStatusRv).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.rvTitle).visibility = View.VISIBLE
            requireView().findViewById<LineChart>(R.id.eventLogGraph).visibility = View.GONE
        }else{
            requireView().findViewById<RecyclerView>(R.id.chargeStatusRv).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.rvTitle).visibility = View.GONE
            requireView().findViewById<LineChart>(R.id.eventLogGraph).visibility = View.VISIBLE
        }
    }
}
