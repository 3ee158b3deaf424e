/*
 * Shows filter values as checkbox rows and reports each toggle to a listener, along with the
 * list's filter type and the row position. Each row reads its checked state from the repository's
 * shared search filters when it is bound. For a re-bound row to match what the user picked, the
 * listener's receiver must update those filters. The adapter only reads the filters; it never
 * changes them.
 */
package `in`.mirelin.track.ui.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import `in`.mirelin.track.R
import `in`.mirelin.track.data.DataRepository
import `in`.mirelin.track.ui.search.misc.SearchFilterRecyclerViewTypeEnum

import org.koin.core.KoinComponent
import org.koin.core.get

class SearchFilterAdapter(
    private var mContext: Context,
    private val mValues: List<String>,
    private val type: SearchFilterRecyclerViewTypeEnum,
    private var itemListener: ItemListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {
    private val dataRepository: DataRepository = get()
    /**
     * Points to the same list as mValues, so the item count and the bound values always agree.
     */
    private val itemsListFiltered: List<String> = mValues

    interface ItemListener {
        /**
         * position is the adapter position captured when the row was bound, and isChecked is the
         * new checkbox state.
         */
        fun onItemClick(type: SearchFilterRecyclerViewTypeEnum, position: Int, isChecked: Boolean)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val swFilter: CheckBox = itemView.findViewById(R.id.swFilter)
    }

    override fun getItemCount(): Int {
        return itemsListFiltered.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).apply {
            // Fuel type codes are shown with their full names
            swFilter.text = mValues[position].let {
                // The match ignores case and applies to every filter type, so "EV" in any list
                // shows as "Electric Vehicle". The checked test below uses the raw value, not this
                // label.
                when (it.toLowerCase()) {
                    "ev" -> "Electric Vehicle"
                    "p" -> "Petrol"
                    "d" -> "Diesel"
                    else -> it
                }
            }
            val currentVal = mValues[position]
            // A value counts as checked if it appears in any of the four filter lists, not only
            // the one matching type.
            // A recycled row still holds its previous binding's listener, so it is dropped first.
            swFilter.setOnCheckedChangeListener(null)
            swFilter.isChecked = dataRepository.searchFilters.searchType.contains(currentVal) || dataRepository.searchFilters.deviceType.contains(currentVal) || dataRepository.searchFilters.fuelType.contains(currentVal) || dataRepository.searchFilters.vehicleType.contains(currentVal)

            swFilter.setOnCheckedChangeListener { compoundButton, isSelected ->
                itemListener?.onItemClick(type, position, isSelected)
            }
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_search_filter_item, group, false)
        return ViewHolder(view)
    }
}
