/*
 * Builds the info window for report markers from a MarkerItem stored as JSON in the marker
 * snippet. It shows the alarm name, then the speed or refuel amount, then a formatted time.
 * getInfoContents returns null, so the map uses this view as the full window.
 */
package `in`.mirelin.track.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson

import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.MarkerItem
import `in`.mirelin.track.utils.Commons

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReportMarkerInfoWindow constructor(private val context: Context) : GoogleMap.InfoWindowAdapter
{
    override fun getInfoWindow (marker: Marker?): View?
    {
        var view: View? = null
        try {
            view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_report_marker_info_window, null)!!
            val tvVhName: TextView = view.findViewById(R.id.tvVhName)
            // The second text view uses the layout's tvVhModel id and holds either the speed or
            // the refuel text.
            val tvSpeed: TextView = view.findViewById(R.id.tvVhModel)
            val tvTime: TextView = view.findViewById(R.id.tvTime)
            val gson = Gson()
            val markerItem = gson.fromJson(marker?.snippet, MarkerItem::class.java)
            // An empty alarm name hides the name row instead of showing a blank line.
            if (markerItem.alarmName.isNotEmpty())
                tvVhName.text = markerItem.alarmName
            else
                tvVhName.visibility = View.GONE

            // A speed of 42 shows "42kmph", except on Start and End points, where the row is
            // hidden. With no speed, the row shows the refuel amount with an "ltrs" suffix.
            if (markerItem.speed != null) {
                if (markerItem.alarmName == "End" || markerItem.alarmName == "Start")
                    tvSpeed.visibility = View.GONE
                else
                    tvSpeed.text = "${markerItem.speed}kmph"
            }
            else
            {
                tvSpeed.text = "${markerItem.refuel}ltrs"
            }

            val time = markerItem.time
            // Overwrites the shared Commons.sdf with a date-and-time pattern. The time is read as
            // epoch milliseconds and formatted in the default time zone.
            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
            val d = Date(time)
            tvTime.text = Commons.sdf.format(d)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Errors after inflation are only logged, so the view is returned with the fields set up
        // to the failure.
        return view!!
    }

    override fun getInfoContents(marker: Marker?): View? {
        return null
    }

}
