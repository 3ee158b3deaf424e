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
import `in`.mirelin.track.data.models.reports.evdashboard.EvDashboardParsed
import `in`.mirelin.track.data.models.reports.evdashboard.HistoryData
import `in`.mirelin.track.ui.fleetreports.FleetReportsActivity

/**
 * Fleet charge status: the dashboard's csdItem, its first four distribution entries as label and
 * count pairs, and each vehicle's SOC in a list.
 */
class EVChargeStatus : BaseFragment<FleetReportsActivity>() {
    /**
     * Set in onViewCreated; bindData throws UninitializedPropertyAccessException if it is called
     * before that.
     */
    lateinit var adapter: EvChargeStatusAdapter
    /**
     * Shared by reference with the adapter, so it is refilled in place rather than replaced.
     */
    var historyList = ArrayList<HistoryData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ev_charge_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = EvChargeStatusAdapter()
        view.findViewById<RecyclerView>(R.id.chargeStatusRv).adapter = adapter
        view.findViewById<RecyclerView>(R.id.chargeStatusRv).layoutManager = LinearLayoutManager(activity)
    }

    /**
     * Must run after onViewCreated, since it uses requireView and adapter. A null dashboard,
     * csdItem or distributionList leaves the four labels unchanged; fewer than four entries leave
     * the remaining labels as they were.
     */
    fun bindData(dashboard: EvDashboardParsed?) {
        val labels = listOf(R.id.values to R.id.number, R.id.values2 to R.id.number2,
            R.id.values3 to R.id.number3, R.id.values4 to R.id.number4)
        dashboard?.csdItem?.distributionList?.take(labels.size)?.forEachIndexed { index, distributionData ->
            requireView().findViewById<TextView>(labels[index].first).text = distributionData.condition
            requireView().findViewById<TextView>(labels[index].second).text = distributionData.value.toString()
        }
        // Cleared before refilling, so repeated binds replace the rows instead of appending; a
        // null historyList leaves the list empty.
        historyList.clear()
        dashboard?.csdItem?.historyList?.let { historyList.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    inner class EvChargeStatusAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return historyList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.vehicleNo).text = historyList[position].vehno
            holder.itemView.findViewById<TextView>(R.id.percentSoc).text =
                if (historyList[position].soc != "null") historyList[position].soc else "NA"
            // Rows alternate grey and white, starting with grey at position 0.
            if (position % 2 == 0) {
                holder.itemView.findViewById<ConstraintLayout>(R.id.clStartEndContainer).setBackgroundColor(Color.parseColor("#F3F3F3"))
            } else {
                holder.itemView.findViewById<ConstraintLayout>(R.id.clStartEndContainer).setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_ev_charge_status_item, parent, false))
        }
    }
}
