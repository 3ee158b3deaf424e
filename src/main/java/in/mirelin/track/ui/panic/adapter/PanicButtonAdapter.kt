/*
 * Shows one row per vehicle id in a RecyclerView, with the vehicle number looked up in the
 * repository's vehiclesMap. Taps on a row's resolve button go to a listener as the row's adapter
 * position. The adapter keeps the caller's list object, so the owner can remove entries and then
 * notify the adapter.
 */
package `in`.mirelin.track.ui.panic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import `in`.mirelin.track.R
import `in`.mirelin.track.data.DataRepository

import org.koin.core.KoinComponent
import org.koin.core.get

class PanicButtonAdapter(
    var mContext: Context?,
    var mValues: MutableList<Int>,
    var mListener: ItemListener?
) : RecyclerView.Adapter<PanicButtonAdapter.ViewHolder>(), KoinComponent {

    val dataRepository: DataRepository = get()

    override fun getItemCount() = mValues.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_panic_button_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every id in mValues needs an entry in vehiclesMap with vehicle info and a number;
        // otherwise the !! throws NullPointerException while binding.
        holder.tvVehicle.text = dataRepository.vehiclesMap[mValues[position]]?.vehicleInfo?.vehicleNo!!
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var tvVehicle: TextView = v.findViewById(R.id.tvVehicle)
        var btResolve: Button = v.findViewById(R.id.btResolve)

        override fun onClick(view: View) {
            mListener?.onItemTap(adapterPosition)
        }

        init {
            // Only the resolve button is wired, so taps elsewhere on the row do nothing.
            btResolve.setOnClickListener(this)
        }
    }

    interface ItemListener {
        fun onItemTap(position: Int)
    }

}
