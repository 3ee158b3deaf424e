package `in`.mirelin.track.ui.dtc.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.dtc.AlarmsItem
import `in`.mirelin.track.utils.Commons

/**
 * One row per DTC: its code, description and trigger time, and the resolve time once it has one
 * (active DTCs have none, so that line is hidden).
 */
class DTCReportAdapter(private val context: Context, private val alarms: ArrayList<AlarmsItem>) :
    RecyclerView.Adapter<DTCReportAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dtcCode: TextView = view.findViewById(R.id.dtcCode)
        val dtcDesc: TextView = view.findViewById(R.id.dtcDesc)
        val triggerTimeTxt: TextView = view.findViewById(R.id.triggerTimeTxt)
        val resolvedTimeLabel: TextView = view.findViewById(R.id.resolvedTimeLabel)
        val resolvedTimeTxt: TextView = view.findViewById(R.id.resolvedTimeTxt)
    }

    /**
     * Inflated against parent for its layout params but not attached; RecyclerView attaches the
     * row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_dtc_report_item, parent, false))

    override fun getItemCount(): Int = alarms.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val alarm = alarms[position]
        // A missing code, description or trigger time shows NA.
        holder.dtcCode.text = alarm.code ?: "NA"
        holder.dtcDesc.text = alarm.desc ?: "NA"
        holder.triggerTimeTxt.text =
            alarm.triggered?.time?.let { Commons.convertMillisecondsToReadableFormat(it) } ?: "NA"
        val resolved = alarm.resolved?.time
        // Label and value are shown or hidden together, keyed on the same resolve time.
        holder.resolvedTimeLabel.isVisible = resolved != null
        holder.resolvedTimeTxt.isVisible = resolved != null
        // Text is set even when hidden, to null there, so a recycled row keeps no earlier alarm's
        // resolve time.
        holder.resolvedTimeTxt.text = resolved?.let { Commons.convertMillisecondsToReadableFormat(it) }
    }
}
