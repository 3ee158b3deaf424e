/*
 * Binds a list of Notification items to RecyclerView rows inflated from layout_notification_item.
 * Each row shows a formatted timestamp, a title and a message. onCreateViewHolder inflates a row
 * and keeps its three TextViews in a ViewHolder. onBindViewHolder fills those views from mValues
 * at the given position. getItemCount ties the row count to the size of that list.
 */
package `in`.mirelin.track.ui.notifications.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.notifications.Notification
import `in`.mirelin.track.utils.Commons
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationsAdapter(
    var mContext: Context?,
    var mValues: List<Notification>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as ViewHolder
        // A null timestamp makes let return null, which leaves the date text empty. Otherwise the
        // value is converted with toLong() and read by Date as epoch milliseconds. This overwrites
        // the shared Commons.sdf on every bind, so any later reader of that field gets this
        // English pattern.
        viewHolder.tvDateTime.text = mValues[position].timestamp?.let {
            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH)
            Commons.sdf.format(Date(it.toLong()))
        }
        viewHolder.tvTitle.text = mValues[position].title
        viewHolder.tvMessage.text = mValues[position].message
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(
            R.layout.layout_notification_item,
            parent, false
        )
        return ViewHolder(view)
    }

    /**
     * itemView is declared nullable, but !! asserts it is present. onCreateViewHolder always
     * passes a freshly inflated view.
     */
    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var tvDateTime: TextView = itemView!!.findViewById(R.id.tvDateTime)
        var tvTitle: TextView = itemView!!.findViewById(R.id.tvTitle)
        var tvMessage: TextView = itemView!!.findViewById(R.id.tvMessage)

    }


}
