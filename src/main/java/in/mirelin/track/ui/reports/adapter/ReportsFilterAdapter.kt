/*
 * Lists vehicles by number and model and narrows them with a text query. mValues holds the full
 * list and is never reassigned. itemsListFiltered is what the RecyclerView counts and binds; it
 * starts as mValues and is replaced only by the Filter's publishResults. A tap is reported as the
 * vehicle's index in the full list rather than its position on screen, so a filtered row maps back
 * to the unfiltered data.
 */
package `in`.mirelin.track.ui.reports.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.socket.GprsModel

import java.util.Locale

class ReportsFilterAdapter(
        var mContext: Context,
        val mValues: List<GprsModel>?,
        var itemListener: ItemListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Starts as the same list object as mValues, and an empty query puts mValues itself back here.
     */
    var itemsListFiltered: List<GprsModel>? = mValues

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val charString = constraint.toString()
                // An empty query restores the full list. Otherwise a vehicle matches when its
                // model or vehicle number contains the query. This runs off the main thread, so the
                // result goes only to publishResults, which swaps the shown list.
                val filtered = if (charString.isEmpty()) {
                    mValues
                } else {
                    val filteredList: ArrayList<GprsModel> = arrayListOf()
                    for (i in mValues!!.indices) {
                        // Both sides are lowercased with the default locale, so query "ka" matches
                        // vehicle number "KA01AB1234". A missing model or number matches nothing.
                        if (mValues[i].vehicleInfo?.modelInfo?.model.orEmpty().lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault())) ||
                                mValues[i].vehicleInfo?.vehicleNo.orEmpty().lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))) {
                            filteredList.add(mValues[i])
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // The cast is unchecked, but performFiltering stores either mValues or the
                // ArrayList it built. notifyDataSetChanged rebinds every row, because filtering
                // can shift or remove any position.
                itemsListFiltered = results.values as List<GprsModel>
                notifyDataSetChanged()
            }

        }
    }

    override fun getItemCount(): Int {
        return itemsListFiltered!!.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        val holder: ViewHolder = viewHolder as ViewHolder

        // When the shown list is empty, the views are left untouched. Otherwise pos is one of the
        // positions below getItemCount that the RecyclerView asks for.
        val vehicle = if (itemsListFiltered!!.isNotEmpty()) itemsListFiltered!![pos] else null

        if (vehicle != null) {
            holder.tvVehicleNumber.text = "${vehicle.vehicleInfo?.vehicleNo}"
            holder.tvVehicle.text = vehicle.vehicleInfo?.modelInfo?.model
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(mContext).inflate(R.layout.layout_report_filter_item, viewGroup, false)
        return ViewHolder(v)
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var tvVehicleNumber: TextView = v.findViewById(R.id.tvVehicleNumber)
        var tvVehicle: TextView = v.findViewById(R.id.tvVehicle)
        var clContainer: ConstraintLayout = v.findViewById(R.id.clContainer)

        override fun onClick(view: View) {
            // Only clContainer is registered in init, so this id check matches every tap that
            // reaches here.
            if (view.id == R.id.clContainer && mValues != null)
                // indexOf finds the filtered item in mValues by equals. Example: with the full
                // list [A, B, C] filtered to [C], tapping row 0 reports index 2. If equal entries
                // appear twice, the first match is reported.
                itemListener?.onItemClick(mValues.indexOf(itemsListFiltered?.get(adapterPosition)))
        }

        init {
            // Clicks are taken on clContainer, not on the root view passed to the holder.
            clContainer.setOnClickListener(this)
        }
    }

    interface ItemListener {
        fun onItemClick(index: Int)
    }
}
