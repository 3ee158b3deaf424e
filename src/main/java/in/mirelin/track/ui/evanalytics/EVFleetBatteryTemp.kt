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

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.models.reports.evdashboard.HistoryData
import `in`.mirelin.track.ui.fleetreports.FleetReportsActivity

/**
 * Fleet battery temperature: a pie chart of the temperature bands with their labels and counts,
 * and each vehicle's battery temperature in a list. EvDashboardRunnable fills all of it.
 */
class EVFleetBatteryTemp : BaseFragment<FleetReportsActivity>() {
    /**
     * Nullable, so EvDashboardRunnable's notify call does nothing until onViewCreated has run.
     */
    var adapter: EvBatteryTempAdapter? = null
    /**
     * Filled and sorted by EvDashboardRunnable; nothing in this class clears it.
     */
    var historyList = ArrayList<HistoryData>()
    // Pie slice values, one per band label.
    var yData: MutableList<Float> = ArrayList()
    /**
     * Band labels; EvDashboardRunnable reads them from index 1 onward.
     */
    var xData: List<String> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ev_battery_temp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = EvBatteryTempAdapter()
        view.findViewById<RecyclerView>(R.id.chargeStatusRv).adapter = adapter
        view.findViewById<RecyclerView>(R.id.chargeStatusRv).layoutManager = LinearLayoutManager(activity)
    }

    inner class EvBatteryTempAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return historyList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.vehicleNo).text = historyList[position].vehno
            holder.itemView.findViewById<TextView>(R.id.degreeTemp).text =
                if (historyList[position].battery_temp != "null") historyList[position].battery_temp else "NA"
            // Rows alternate grey and white, starting with grey at position 0.
            if (position % 2 == 0) {
                holder.itemView.findViewById<ConstraintLayout>(R.id.clStartEndContainer).setBackgroundColor(Color.parseColor("#F3F3F3"))
            } else {
                holder.itemView.findViewById<ConstraintLayout>(R.id.clStartEndContainer).setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_ev_battery_temp_item, parent, false))
        }
    }

    companion object {
        /**
         * Equals the class simple name, the same string EvDashboardRunnable uses to find this
         * fragment by tag.
         */
        val TAG: String = EVFleetBatteryTemp::class.java.simpleName
    }
}
