/*
 * Shows vehicle GPRS records as search result rows and narrows them with a text filter. The full
 * list stays in mValues, while rows come from itemsListFiltered. The Filter builds a new list on a
 * worker thread, and publishResults swaps it in and redraws. Which fields a query is matched
 * against depends on the search types in the injected repository's searchFilters. Each row shows
 * the vehicle number, the model, a status picked from the record's buckets, the GPS time and a
 * seven-digit odometer reading. Taps on the row and on the report button pass the record to the
 * two listener interfaces.
 */
package `in`.mirelin.track.ui.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import `in`.mirelin.track.R
import `in`.mirelin.track.custom.OdoMeterLayout
import `in`.mirelin.track.data.DataRepository
import `in`.mirelin.track.data.models.buckets.BucketType
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.utils.Commons

import org.koin.core.KoinComponent
import org.koin.core.get

class SearchAdapter(var mContext: Context?, val mValues: List<GprsModel>?, var itemListener: ItemListener?, var buttonListener: ButtonListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable,
    KoinComponent {
    /**
     * Starts as the same list as mValues, so every record is shown until a filter result replaces
     * it.
     */
    var itemsListFiltered: List<GprsModel>? = mValues
    /**
     * Koin resolves the repository once, when the adapter is built, and the filter reads its
     * current searchFilters on each run.
     */
    val dataRepository: DataRepository = get()

    /**
     * Counts the filtered list, so the row count follows the last published filter result.
     */
    override fun getItemCount(): Int = itemsListFiltered!!.size

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val filterResults = FilterResults()
                // An empty query gives back the whole mValues list without scanning it.
                val filtered = if (charString.isEmpty()) {
                    mValues
                } else {
                    val filteredList = ArrayList<GprsModel>()
                    // Each record is tested against the enabled search types in a fixed order:
                    // vehicle no, device id, model name, chassis no. Once contains is true, the
                    // later checks are skipped.
                    for (i in mValues!!.indices) {
                        var contains = false
                        // A missing field turns into the text "null" through toString(), and that
                        // text is then matched like any other value.
                        if (dataRepository.searchFilters.searchType.contains("Vehicle no")) {
                            // The stored field is lowercased; the callers lowercase the query.
                            contains = mValues[i].vehicleInfo?.vehicleNo.toString().toLowerCase()
                                .contains(charSequence)
                        }
                        if (!contains) {
                            if (dataRepository.searchFilters.searchType.contains("Device id")) {
                                // Device ids must equal the query exactly, compared in lower case
                                // like the query. There is no substring match, unlike the other
                                // search types.
                                contains =
                                    mValues[i].vehicleInfo?.deviceInfo!!.any {
                                        it.deviceNo?.toLowerCase() == charSequence
                                    }
                            }
                        }
                        if (!contains) {
                            if (dataRepository.searchFilters.searchType.contains("Model name")) {
                                contains = mValues[i].vehicleInfo?.modelInfo?.model.toString()
                                    .toLowerCase().contains(charSequence)
                            }
                        }
                        if (!contains) {
                            if (dataRepository.searchFilters.searchType.contains("Chassis no")) {
                                contains = mValues[i].vehicleInfo?.chassisNo.toString()
                                    .toLowerCase().contains(charSequence)
                            }
                        }

                        // Matching records keep their order from mValues.
                        if (contains) {
                            filteredList.add(mValues[i])
                        }
                    }
                    filteredList
                }
                // This runs on the filter's worker thread, so the list is only returned in the
                // results; publishResults assigns it to itemsListFiltered on the UI thread.
                filterResults.values = filtered
                return filterResults
            }

            /**
             * Results with null values are ignored, so the shown list stays as it was.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                filterResults.values?.let {
                    itemsListFiltered = filterResults.values as List<GprsModel>
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(
                mContext
            ).inflate(
                R.layout.layout_search_item,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ViewHolder
        // An empty filtered list leaves item null, and the row is then left unbound.
        val item = if (itemsListFiltered!!.isNotEmpty()) {
            itemsListFiltered!![position]
        } else {
            null
        }
        item?.let {
            vh.tvVehicleNumber.text = it.vehicleInfo?.vehicleNo.toString()
            vh.tvVehicle.text = it.vehicleInfo?.modelInfo?.model
            val bucketList = it.bucket
            // Lowest bucket id first; buckets 3..7 take precedence
            val bucket = bucketList!!.asSequence().sortedBy { a -> a.bucketId }
                .maxWithOrNull(Comparator { o1, o2 ->
                    val preferred1 = o1.bucketId in 3..7
                    val preferred2 = o2.bucketId in 3..7
                    // false sorts below true, so a bucket with an id in 3..7 counts as greater.
                    // maxWithOrNull keeps the first of equal maxima. For ids 6, 1, 4 the sorted
                    // order is 1, 4, 6 and the result is 4. For ids 2, 1 neither is preferred, so
                    // the result is 1.
                    preferred1.compareTo(preferred2)
                })
            // The bucket id picks both the status text and the status icon from BucketType.
            vh.tvVehicleStatus.text = BucketType.getBucket(bucket?.bucketId!!)
            vh.ivVehicleStatus.setImageResource(BucketType.getBucketImage(bucket.bucketId!!))
            it.gprsTime?.let {
                    // The GPRS time is turned into a Double before Commons formats it as a date.
                    gprsTime -> vh.tvGpsTime.text = Commons.getGpsDate(gprsTime.toDouble())
            }

            // odoFrom picks the odometer source. "can_odc" adds a calibration offset to gpsOdc,
            // "gps_odometer" uses gpsOdometer, and any other value, null included, uses
            // canOdometer.
            when(it.vehicleInfo?.odoFrom){
                "can_odc" -> {
                    val canOdoCal = it.vehicleInfo?.odocalibration
                    var canCal = 0.0
                    // The calibration may be a comma-separated string, whose second field is the
                    // offset, or a list of lists, whose first inner list's second element is used.
                    // In any other case the offset stays 0.
                    if (canOdoCal is String) {
                        val fields = canOdoCal.split(",")
                        if (fields.size > 1) {
                            canCal = fields[1].toDouble()
                        }
                    } else if (canOdoCal is List<*>) {
                        if (canOdoCal.size > 0) {
                            canCal = (canOdoCal[0] as List<Double>)[1]
                        }
                    }
                    // A null gpsOdc counts as 0, and the fraction is dropped by toInt.
                    val gpsOdo = it.gpsOdc?.toInt() ?: 0
                    // Example: gpsOdo 4500 plus an offset of 120.9, cut to 120, gives "4620".
                    var odoValue = (gpsOdo + canCal.toInt()).toString()
                    // Left-pads with zeros to seven characters, so "4620" gets three zeros and
                    // becomes "0004620". A value longer than seven gives a negative diff and is
                    // left as it is.
                    val diff = 7 - odoValue.length
                    if (diff >= 0) {
                        repeat(diff) {
                            odoValue = "0$odoValue"
                        }
                    }
                    // The padded reading goes to the odometer view as a list of characters.
                    vh.olVehicle.updateText(odoValue.toList())
                }
                "gps_odometer" -> {
                    if (it.gpsOdometer != null) {
                        var odo = it.gpsOdometer!!.toInt().toString()
                        val diff = 7 - odo.length
                        if (diff >= 0) {
                            repeat(diff) {
                                odo = "0$odo"
                            }
                        }
                        vh.olVehicle.updateText(odo.toList())
                    } else {
                        // With no reading, the view shows seven zeros.
                        vh.olVehicle.updateText("0000000".toList())
                    }
                }
                else -> {
                    // The CAN reading is the default when odoFrom is neither of the named sources.
                    if (it.canOdometer != null) {
                        var odo = it.canOdometer!!.toInt().toString()
                        val diff = 7 - odo.length
                        if (diff >= 0) {
                            repeat(diff) {
                                odo = "0$odo"
                            }
                        }
                        vh.olVehicle.updateText(odo.toList())
                    } else {
                        vh.olVehicle.updateText("0000000".toList())
                    }
                }
            }
        }
    }

    /**
     * Holds the row's views and serves as the one click listener for both the row container and
     * the report button, telling them apart by view id.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var tvVehicleNumber: TextView = view.findViewById(R.id.tvVehicleNumber)
        var tvVehicle: TextView = view.findViewById(R.id.tvVehicle)
        var ivVehicleStatus: ImageView = view.findViewById(R.id.ivVehicleStatus)
        var tvVehicleStatus: TextView = view.findViewById(R.id.tvVehicleStatus)
        var tvGpsTime: TextView = view.findViewById(R.id.tvGpsTime)
        var olVehicle: OdoMeterLayout = view.findViewById(R.id.olVehicle)
        var btReport: Button = view.findViewById(R.id.btReport)
        var clContainer: ConstraintLayout = view.findViewById(R.id.clContainer)

        init {
            clContainer.setOnClickListener(this)
            btReport.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            when (view.id) {
                // adapterPosition indexes itemsListFiltered, the same list the row was bound from.
                R.id.clContainer -> itemListener?.onItemClick(itemsListFiltered?.get(adapterPosition))
                R.id.btReport -> buttonListener?.onButtonClick(itemsListFiltered?.get(adapterPosition))
            }
        }
    }

    /**
     * Called with the record of the tapped row.
     */
    interface ItemListener {
        fun onItemClick(item: GprsModel?)
    }

    /**
     * Called with the record whose report button was tapped.
     */
    interface ButtonListener {
        fun onButtonClick(item: GprsModel?)
    }

}
