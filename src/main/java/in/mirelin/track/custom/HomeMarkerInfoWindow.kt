/*
 * Builds the whole info window for a vehicle marker by parsing the marker's snippet as JSON into a
 * MapClusterItem. It tints a card by the vehicle state and shows the vehicle number and model.
 * getInfoWindow returns the view, and getInfoContents returns null, so the map uses this view as
 * the complete window.
 */
package `in`.mirelin.track.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson

import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.cluster.MapClusterItem

class HomeMarkerInfoWindow constructor(private val context: Context) : GoogleMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker?): View? {
        var view: View? = null
        try {
            view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.layout_home_marker_info_window,
                null
            )!!
            val cvInfo: CardView = view.findViewById(R.id.cvInfo)
            val tvVhName: TextView = view.findViewById(R.id.tvVhName)
            val tvVhModel: TextView = view.findViewById(R.id.tvVhModel)
            val gson = Gson()

            // The snippet must hold a serialized MapClusterItem, as OwnIconRenderer stores it; a
            // missing or non-JSON snippet throws and ends in the catch below.
            val mapClusterItem = gson.fromJson(marker!!.snippet, MapClusterItem::class.java)
            val id: Int
            // Card colour is chosen by the position of the vehicle state in its enum
            when (mapClusterItem.state?.ordinal) {
                1 -> {
                    id = R.color.green
                }
                0, 2 -> {
                    id = R.color.blue
                }
                else -> {
                    // A null state also lands here, because the safe call gives null rather than
                    // an ordinal, so a vehicle with no state shows red.
                    id = R.color.red
                }
            }
            cvInfo.setCardBackgroundColor(ContextCompat.getColorStateList(context, id))
            tvVhName.text = mapClusterItem.vehicleNo
            tvVhModel.text = mapClusterItem.model
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A failure after inflation is only logged, so the view comes back with whatever fields
        // were set before it.
        return view!!
    }

    override fun getInfoContents(marker: Marker?): View? {
        // The map asks for contents only when getInfoWindow gives no view, so this null is not
        // used while a window is returned.
        return null
    }

}
