package `in`.mirelin.track.ui.reports.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.getoverview.StandardItem
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import `in`.mirelin.track.utils.Commons
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A list of alarm (or geofence) names to pick from, or of alarm occurrences. A name row shows the
 * name and, when mCounts has it, how many times it occurred; a tap hands the name to mListener.
 * An occurrence row (StandardItem) shows the alarm, its time, address and speed.
 */
class AlarmsAdapter(
    var mContext: Context,
    mValues: Collection<*>,
    var viewType: ReportTypesEnum,
    var mListener: ReportHistoryItemListener?,
    var mCounts: Map<String, Int>?
) : RecyclerView.Adapter<AlarmsAdapter.ViewHolder>() {
    /**
     * Copied once so rows can be read by position. Entries are either StandardItem occurrences or
     * names shown through toString.
     */
    private val values = mValues.toList()

    override fun getItemCount(): Int = values.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_report_alarm_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (val item = values[position]) {
            is StandardItem -> {
                // Replaces the shared Commons.sdf on every bind, so code that reads it afterwards
                // gets this seconds pattern, not the minutes one set in AlarmsFragment.
                Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH)
                // A missing alarm type shows NA, and a missing time leaves the time blank after
                // the two spaces.
                holder.tvAlarm.text = "${item.alarmtype ?: "NA"}  ${item.time?.let { Commons.sdf.format(Date(it)) } ?: ""}"
                holder.tvSubDescription.visibility = View.VISIBLE
                // Speed is truncated, not rounded: 42.9 shows "42 kmph". With neither address nor
                // speed the line stays visible but empty.
                holder.tvSubDescription.text =
                    listOfNotNull(item.address, item.speed?.let { "${it.toInt()} kmph" }).joinToString("  ·  ")
            }
            else -> {
                val name = item.toString()
                // With a count the row reads, for example, "Overspeed (3)". A null mCounts or a
                // name it lacks shows the bare name.
                holder.tvAlarm.text = mCounts?.get(name)?.let { "$name ($it)" } ?: name
                holder.tvSubDescription.visibility = View.GONE
            }
        }
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        val tvAlarm: TextView = v.findViewById(R.id.tvAlarm)
        val tvSubDescription: TextView = v.findViewById(R.id.tvSubDescription)

        override fun onClick(view: View) {
            val item = values[adapterPosition]
            // Occurrence rows ignore taps, so only name rows reach mListener.
            if (item !is StandardItem) mListener?.onAlarmListItemTap(item.toString())
        }

        init {
            v.setOnClickListener(this)
        }
    }

    interface ReportHistoryItemListener {
        fun onAlarmListItemTap(alarm: String)
    }
}
