/*
 * Lists vehicles that are currently charging, each row showing the vehicle number, the current
 * state of charge on a colored card, the starting charge and the start time. The adapter reads
 * historyList by position from the enclosing fragment. Absent values are detected by comparing
 * against the text "null" rather than Kotlin null. showTable switches between the list and a
 * summary made of a battery image and a count, and it needs the fragment's view to exist.
 */
package `in`.mirelin.track.ui.evanalytics

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.ui.fleetreports.FleetReportsActivity
import `in`.mirelin.track.data.models.reports.evdashboard.CurrentChargingHistoryData
import `in`.mirelin.track.utils.Commons

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EVCurrentlyCharging : BaseFragment<FleetReportsActivity>() {
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: EvCurrentlyChargingAdapter
    var historyList = ArrayList<CurrentChargingHistoryData>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_ev_currently_charging,container,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = EvCurrentlyChargingAdapter()
        requireView().findViewById<RecyclerView>(R.id.currentlyChargingRv).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.currentlyChargingRv).layoutManager = LinearLayoutManager(activity)

    }

    inner class EvCurrentlyChargingAdapter  : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

        inner class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)
        override fun getItemCount(): Int {
            return historyList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.vehicleNo)?.text =historyList[position].vehno
            // A soc that is actually null passes this check and sets the text to null.
            if(historyList[position].soc!="null"){
                holder.itemView.findViewById<TextView>(R.id.soc)?.text =historyList[position].soc
                // Bands: above 75 is green, 51–75 teal, 26–50 amber, and 25 or below red. Every
                // integer falls into exactly one band, so a recycled card always gets recolored.
                // Text that does not parse counts as 0, so "abc" turns red.
                if(historyList[position].soc?.toIntOrNull()?:0 >75){
                    holder.itemView.findViewById<CardView>(R.id.socCardView).setCardBackgroundColor(Color.parseColor("#5bcc5b"))
                }
                // parseInt is only reached once the first test has shown that soc parses and is
                // above 50. For "abc" the && stops before parseInt, so it cannot throw here.
                if(historyList[position].soc?.toIntOrNull()?:0 >50 && (historyList[position].soc?.let { Integer.parseInt(it) }?:0)<=75){
                    holder.itemView.findViewById<CardView>(R.id.socCardView).setCardBackgroundColor(Color.parseColor("#5eaaa8"))
                }
                if(historyList[position].soc?.toIntOrNull()?:0 <= 50 && (historyList[position].soc?.toIntOrNull()?:0)>25){
                    holder.itemView.findViewById<CardView>(R.id.socCardView).setCardBackgroundColor(Color.parseColor("#ffc478"))
                }
                if(historyList[position].soc?.toIntOrNull()?:0 <= 25){
                    holder.itemView.findViewById<CardView>(R.id.socCardView).setCardBackgroundColor(Color.parseColor("#f05f60"))

                }
            }else{
                // A "null" soc shows "NA" on the same red card as the lowest band.
                holder.itemView.findViewById<TextView>(R.id.soc)?.text ="NA"
                holder.itemView.findViewById<CardView>(R.id.socCardView).setCardBackgroundColor(Color.parseColor("#f05f60"))
            }
            // startsoc is shown exactly as given, with "NA" only for the text "null".
            holder.itemView.findViewById<TextView>(R.id.startSoc).text =if(historyList[position].startsoc!="null")historyList[position].startsoc else "NA"

            // starttime is treated as epoch milliseconds, and the shared Commons.sdf is
            // overwritten on every bind, as in the event log.
            holder.itemView.findViewById<TextView>(R.id.starttime)?.text = if(historyList[position].starttime!="null"){
                Commons.sdf = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH)
                val netDate = Date(historyList[position].starttime?.toLong() ?: 0)
                Commons.sdf.format(netDate)
            }else {
                "NA"
            }
            // Alternating stripes are set in both branches so that recycled rows do not keep a
            // stale color.
            if(position%2 == 0){
                holder.itemView.findViewById<ConstraintLayout>(R.id.clStartEndContainer).setBackgroundColor(Color.parseColor("#F3F3F3"))
            }else{
                holder.itemView.findViewById<ConstraintLayout>(R.id.clStartEndContainer).setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
         return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_ev_cureentcharging_item,parent,false))
        }

    }
    /**
     * true shows the list and its header and hides the battery image and count; false does the
     * reverse.
     */
    fun showTable(show : Boolean){
        if(show){
            requireView().findViewById<RecyclerView>(R.id.currentlyChargingRv).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.rvTitle).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.batteryImage).visibility =View.GONE
            requireView().findViewById<TextView>(R.id.numCharging).visibility =View.GONE
        }else{
            requireView().findViewById<RecyclerView>(R.id.currentlyChargingRv).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.rvTitle).visibility =View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.batteryImage).visibility =View.VISIBLE
            requireView().findViewById<TextView>(R.id.numCharging).visibility =View.VISIBLE
        }
    }


}
