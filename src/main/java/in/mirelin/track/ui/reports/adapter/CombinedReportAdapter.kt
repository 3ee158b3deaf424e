/*
 * Binds one kind of vehicle report into a RecyclerView, using a single row layout and holder class
 * for every row, chosen by the ReportTypesEnum passed in, and fills each holder from mValues cast
 * to the matching model (DataItem, OverSpeedDataItem, ReportItem, SummaryEntryExit or Data).
 * onCreateViewHolder and onBindViewHolder work as a pair: the holder class picked in the first is
 * what the when in the second dispatches on, so the enum and the list's element type must agree.
 * Trip rows that carry tripmeta hand off to bindTripMetaData, which fills an expandable detail
 * section, while EV rows build their cards at bind time from the first list element. All date text
 * goes through the shared Commons.sdf, which is reassigned just before each format call, and
 * vehicleTypeEV switches fuel units and headers to state-of-charge wording for the whole list.
 */
package `in`.mirelin.track.ui.reports.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.evreports.Data
import `in`.mirelin.track.data.models.reports.geofence.ReportItem
import `in`.mirelin.track.data.models.reports.geofence.SummaryEntryExit
import `in`.mirelin.track.data.models.reports.getoverview.OverSpeedDataItem
import `in`.mirelin.track.data.models.reports.gettrips.DataItem
import `in`.mirelin.track.data.models.socket.BindData
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import `in`.mirelin.track.utils.Commons
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * mValues is untyped, and each bind casts the element at the position, so a list whose elements
 * don't match viewType fails with a ClassCastException at bind time. Nothing here reassigns
 * viewType, and it is read both when holders are created and when they are bound, so changing it
 * while rows exist would let the new type's branch meet old holders. activity is needed only for
 * EVReports rows, which take their inflater from it, and vehicleNumber only fills the EV summary
 * card.
 */
class CombinedReportAdapter(
    var mContext: Context,
    var mValues: List<*>,
    var viewType: ReportTypesEnum, var mListener: ItemListener?, var vehicleTypeEV: Boolean, var activity: FragmentActivity? = null, var vehicleNumber: String? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * There is one row per element of mValues. For EVReports every row is drawn from the first
     * element, so a list with several elements repeats the same cards.
     */
    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * The int viewType parameter is ignored and the adapter's own viewType property decides, so
     * every row gets the same layout. Refuel and Pilferage share one layout and holder and are
     * told apart only in onBindViewHolder. Any enum value not listed falls back to the
     * overspeeding layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            ReportTypesEnum.OverSpeeding -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.layout_report_overspeeding_item, parent, false)
                OverSpeedingViewHolder(view)
            }
            ReportTypesEnum.Trip -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.layout_report_trip_item, parent, false)
                TripViewHolder(view)
            }
            ReportTypesEnum.Daily -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.layout_report_daily_item, parent, false)
                DailyViewHolder(view)
            }
            ReportTypesEnum.Summary -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.layout_report_summary_item, parent, false)
                SummaryViewHolder(view)
            }
            ReportTypesEnum.Refuel -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.layout_report_pilferage_refuel_item, parent, false)
                RefuelPilferageViewHolder(view)
            }
            ReportTypesEnum.Pilferage -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.layout_report_pilferage_refuel_item, parent, false)
                RefuelPilferageViewHolder(view)
            }
            ReportTypesEnum.GEOFENCE -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.geofence_report_item, parent, false)
                GeofenceViewHolder(view)
            }
            ReportTypesEnum.GEOFENCE_SUMMARY -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.geofence_report_item_summary, parent, false)
                GeofenceSummaryViewHolder(view)
            }
            ReportTypesEnum.EVReports -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.layout_ev_report_item_3, parent, false)
                EvReportsViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.layout_report_overspeeding_item, parent, false)
                OverSpeedingViewHolder(view)
            }
        }
    }

    /**
     * Dispatches on the holder's class, not on the position, and each branch casts
     * mValues[position] to the model its report uses. Views missing from a layout are tolerated
     * through the nullable holder fields and ?. calls, but model values are read afresh for each
     * view.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DailyViewHolder -> {
                // Only the day is shown, with English month abbreviations whatever the device
                // locale. starttime is read as epoch milliseconds through Date(Long) and must be
                // non-null, because the !! throws otherwise.
                holder.tvDate?.let {
                    val d = mValues[position] as DataItem
                    val startTime = d.starttime!!
                    // Commons.sdf is shared by every branch and by bindTripMetaData, each with a
                    // different pattern, so it is set again right before each format call rather
                    // than trusted from an earlier bind.
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                    val date = Date(startTime)
                    it.setText(Commons.sdf.format(date))
                }
                // Here tripdistance goes in through toString without rounding, unlike the Trip and
                // Summary rows, which round it to one decimal.
                holder.tvDistance?.setText(Commons.getSpannedText(mContext, (mValues[position] as DataItem).tripdistance.toString(), "km"))
                // A null fuelused and a zero fuelused both show NA. Otherwise the value is rounded
                // half-up to one decimal, so 7.25 becomes 7.3, and the unit is % for EV vehicles
                // and ltrs for others.
                if ((mValues[position] as DataItem).fuelused != null) {
                    val fuel = (mValues[position] as DataItem).fuelused!!.toDouble()
                    if (fuel != 0.0) {
                        holder.tvFuel?.setText(
                            Commons.getSpannedText(
                                mContext, BigDecimal.valueOf(fuel).setScale(1, RoundingMode.HALF_UP).toPlainString(),
                                if (vehicleTypeEV) "%" else "ltrs"
                            )
                        )
                    } else {
                        holder.tvFuel?.setText("NA")
                    }
                } else {
                    holder.tvFuel?.setText("NA")
                }
                // The header is only ever switched to SOC, never back. That holds because
                // vehicleTypeEV is one value for the whole adapter, so a recycled holder never
                // needs the other label.
                if (vehicleTypeEV)
                    holder.tvFuelHeader?.setText("SOC")
                // Every failure ends in NA. A null fuelused gives a null mileage and the explicit
                // NullPointerException, and a null tripdistance trips the !!. A zero fuelused
                // divides to Infinity or NaN, which BigDecimal.valueOf rejects with a
                // NumberFormatException. For example, 120 km on 8 fuel units gives 15.0 kmpl.
                try {
                    val mileage: Double? = (mValues[position] as DataItem).fuelused?.toDouble()?.let {
                        (mValues[position] as DataItem).tripdistance!! / it
                    }
                    if (mileage != null) {
                        holder.tvMileage?.setText(Commons.getSpannedText(mContext, BigDecimal.valueOf(mileage).setScale(1, RoundingMode.HALF_UP).toPlainString(), if (vehicleTypeEV) "km" else "kmpl"))
                    } else
                        throw NullPointerException()
                } catch (e: Exception) {
                    holder.tvMileage?.setText("NA")
                }
            }
            is TripViewHolder -> {
                // Trip rows show both ends as date and time to the minute, and both starttime and
                // endtime must be non-null.
                holder.tvStartTripDateTime?.let {
                    val d = mValues[position] as DataItem
                    val triptime = d.starttime!!
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    val d2 = Date(triptime)
                    it.setText(Commons.sdf.format(d2))
                }

                holder.tvEndTripDateTime?.let {
                    val d = mValues[position] as DataItem
                    val triptime = d.endtime!!
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    val d2 = Date(triptime)
                    it.setText(Commons.sdf.format(d2))
                }
                // Addresses are set as they come, with no NA fallback.
                holder.tvStartAddress?.setText((mValues[position] as DataItem).saddress)
                holder.tvEndAddress?.setText((mValues[position] as DataItem).eaddress)
                // Fuel follows the same null, zero and rounding rules as the Daily row.
                if ((mValues[position] as DataItem).fuelused != null) {
                    val fuel = (mValues[position] as DataItem).fuelused!!.toDouble()
                    if (fuel != 0.0) {
                        holder.tvFuel?.setText(
                            Commons.getSpannedText(
                                mContext, BigDecimal.valueOf(fuel).setScale(1, RoundingMode.HALF_UP).toPlainString(),
                                if (vehicleTypeEV) "%" else "ltrs"
                            )
                        )
                    } else {
                        holder.tvFuel?.setText("NA")
                    }
                } else {
                    holder.tvFuel?.setText("NA")
                }
                // Distance is rounded half-up to one decimal, so 12.46 becomes 12.5. A null
                // distance shows NA.
                if ((mValues[position] as DataItem).tripdistance != null) {
                    val distance = (mValues[position] as DataItem).tripdistance!!.toDouble()
                    holder.tvDistance?.setText(Commons.getSpannedText(mContext, BigDecimal.valueOf(distance).setScale(1, RoundingMode.HALF_UP).toPlainString(), "km"))
                } else {
                    holder.tvDistance?.setText("NA")
                }
                if (vehicleTypeEV)
                    holder.tvFuelHeader?.setText("SOC")
                // Durations under 60 keep the mins unit. From 60 up they are divided by 60 and
                // labelled hrs: 45 shows 45.0 mins, 150 shows 2.5 hrs and exactly 60 shows 1.0
                // hrs.
                if ((mValues[position] as DataItem).tripduration != null) {
                    val duration = (mValues[position] as DataItem).tripduration!!.toDouble()
                    if (duration < 60L) {
                        holder.tvDuration?.setText(
                            Commons.getSpannedText(
                                mContext, BigDecimal.valueOf(duration).setScale(1, RoundingMode.HALF_UP).toPlainString(), "mins"
                            )
                        )
                    } else {
                        holder.tvDuration?.setText(
                            Commons.getSpannedText(
                                mContext, BigDecimal.valueOf(duration / 60.0).setScale(1, RoundingMode.HALF_UP).toPlainString()
                                , "hrs"
                            )
                        )
                    }
                } else {
                    holder.tvDuration?.setText("NA")
                }

                // The show-more button, the summary dummies and the click toggle are set up only
                // for trips that carry tripmeta; a trip without it hides them and the details, as
                // the layout has them, so a reused row shows nothing of an earlier trip.
                if ((mValues[position] as DataItem).tripmeta != null) {
                    // bindTripMetaData sets the text and images for every detail field, including
                    // the dummies, before they are made visible.
                    bindTripMetaData(holder, (mValues[position] as DataItem).tripmeta!!)
                    holder.ivShowMore?.visibility = View.VISIBLE
                    holder.tvSalesOrderHeaderDummy?.visibility = View.VISIBLE
                    holder.tvSalesOrderDummy?.visibility = View.VISIBLE
                    holder.tvLRNumberHeaderDummy?.visibility = View.VISIBLE
                    holder.tvLRNumberDummy?.visibility = View.VISIBLE

                    // The listener captures this holder, so it acts on whatever trip the row shows
                    // when tapped. Expanding hides the two value dummies, whose values also appear
                    // inside clBindData, and collapsing shows them again; the two header dummies
                    // stay visible either way. If clBindData is absent, or is neither GONE nor
                    // VISIBLE, both comparisons fail and the tap does nothing.
                    holder.ivShowMore?.setOnClickListener {
                        if (holder.clBindData?.visibility == View.GONE) {
                            holder.clBindData?.visibility = View.VISIBLE
                            holder.ivShowMore?.setImageDrawable(
                                ContextCompat.getDrawable(
                                    mContext, R.drawable.ic_collapse
                                )
                            )
                            holder.tvSalesOrderDummy?.visibility = View.GONE
                            holder.tvLRNumberDummy?.visibility = View.GONE
                        } else if (holder.clBindData?.visibility == View.VISIBLE) {
                            holder.clBindData?.visibility = View.GONE
                            holder.ivShowMore?.setImageDrawable(
                                ContextCompat.getDrawable(
                                    mContext, R.drawable.ic_expand
                                )
                            )
                            holder.tvSalesOrderDummy?.visibility = View.VISIBLE
                            holder.tvLRNumberDummy?.visibility = View.VISIBLE
                        }
                    }
                } else {
                    holder.ivShowMore?.visibility = View.GONE
                    holder.tvSalesOrderHeaderDummy?.visibility = View.GONE
                    holder.tvSalesOrderDummy?.visibility = View.GONE
                    holder.tvLRNumberHeaderDummy?.visibility = View.GONE
                    holder.tvLRNumberDummy?.visibility = View.GONE
                    holder.clBindData?.visibility = View.GONE
                }
            }
            is SummaryViewHolder -> {
                // The start and end use the same date-time format and the same non-null
                // requirement as the Trip row.
                holder.tvStartTripDateTime?.let {
                    val d = mValues[position] as DataItem
                    val starttime = d.starttime!!
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    val date = Date(starttime)
                    it.setText(Commons.sdf.format(date))
                }
                holder.tvEndTripDateTime?.let {
                    val d = mValues[position] as DataItem
                    val endtime = d.endtime!!
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    val date = Date(endtime)
                    it.setText(Commons.sdf.format(date))
                }
                holder.tvStartOdo?.let {
                    val d = mValues[position] as DataItem
                    val startOdo = d.startodo
                    // A null startodo shows 0. The reading is first rounded half-up to one decimal
                    // and then trimmed: 100.04 gives 100.0 and then 100, while 12345.67 gives
                    // 12345.7 and stays as it is. Zeros before the dot survive, because the trim
                    // only removes the fractional tail.
                    var finalOdoVal = BigDecimal.valueOf(startOdo?.toDouble()?: 0.0).setScale(1, RoundingMode.HALF_UP).toPlainString()
                    if (finalOdoVal.isNotEmpty() && finalOdoVal.indexOf(".") >= 0) {
                        // drop trailing zeros, then a trailing dot
                        finalOdoVal = finalOdoVal.replace("0*$".toRegex(), "")
                        finalOdoVal = finalOdoVal.replace("\\.$".toRegex(), "")
                    }
                    it.setText(finalOdoVal)
                }
                // The end odometer gets the same rounding and trimming as the start, and a null
                // endodo likewise shows 0.
                holder.tvEndOdo?.let {
                    val d = mValues[position] as DataItem
                    val endOdo = d.endodo
                    var finalOdoVal = BigDecimal.valueOf(endOdo?.toDouble()?: 0.0).setScale(1, RoundingMode.HALF_UP).toPlainString()
                    if (finalOdoVal.isNotEmpty() && finalOdoVal.indexOf(".") >= 0) {
                        // drop trailing zeros, then a trailing dot
                        finalOdoVal = finalOdoVal.replace("0*$".toRegex(), "")
                        finalOdoVal = finalOdoVal.replace("\\.$".toRegex(), "")
                    }
                    it.setText(finalOdoVal)
                }
                try {

                    // Unlike the Daily row, a null tripdistance counts as 0.0, so 0 km on 5 fuel
                    // units shows 0.0 rather than NA. A null fuelused still throws, and a zero
                    // fuelused still fails in BigDecimal.valueOf; both land on NA. If tvMileage is
                    // absent, nothing is set.
                    holder.tvMileage?.let { tvMileage ->
                        val mileage: Double? = (mValues[position] as DataItem).fuelused?.toDouble()?.let {
                            ((mValues[position] as DataItem).tripdistance?.toDouble() ?: 0.0) / it
                        }
                        if (mileage != null) {
                            tvMileage.setText(Commons.getSpannedText(mContext, BigDecimal.valueOf(mileage).setScale(1, RoundingMode.HALF_UP).toPlainString(), if (vehicleTypeEV) "km" else "kmpl"))
                        } else
                            throw NullPointerException()
                    }
                } catch (e: Exception) {
                    holder.tvMileage?.setText("NA")
                }
                if (vehicleTypeEV)
                    holder.tvFuelHeader?.setText("SOC")
                holder.tvStartAddress?.setText((mValues[position] as DataItem).saddress)
                holder.tvEndAddress?.setText((mValues[position] as DataItem).eaddress)
                // Fuel, distance and duration follow exactly the same rules as in the Trip row.
                if ((mValues[position] as DataItem).fuelused != null) {
                    val fuel = (mValues[position] as DataItem).fuelused!!.toDouble()
                    if (fuel != 0.0) {
                        holder.tvFuel?.setText(Commons.getSpannedText(mContext, BigDecimal.valueOf(fuel).setScale(1, RoundingMode.HALF_UP).toPlainString(), if (vehicleTypeEV) "%" else "ltrs"))
                    } else {
                        holder.tvFuel?.setText("NA")
                    }
                } else {
                    holder.tvFuel?.setText("NA")
                }
                if ((mValues[position] as DataItem).tripdistance != null) {
                    val distance = (mValues[position] as DataItem).tripdistance!!.toDouble()
                    holder.tvDistance?.setText(Commons.getSpannedText(mContext, BigDecimal.valueOf(distance).setScale(1, RoundingMode.HALF_UP).toPlainString(), "km"))
                } else {
                    holder.tvDistance?.setText("NA")
                }
                if ((mValues[position] as DataItem).tripduration != null) {
                    val duration = (mValues[position] as DataItem).tripduration!!.toDouble()
                    if (duration < 60L) {
                        holder.tvDuration?.setText(
                            Commons.getSpannedText(
                                mContext, BigDecimal.valueOf(duration).setScale(1, RoundingMode.HALF_UP).toPlainString(), "mins"
                            )
                        )
                    } else {
                        holder.tvDuration?.setText(
                            Commons.getSpannedText(
                                mContext, BigDecimal.valueOf(duration / 60.0).setScale(1, RoundingMode.HALF_UP).toPlainString()
                                , "hrs"
                            )
                        )
                    }
                } else {
                    holder.tvDuration?.setText("NA")
                }
            }
            is RefuelPilferageViewHolder -> {
                // The date and the two times use separate formats. The date comes only from
                // starttime, and start and end are shown as HH:mm, so an event that crosses
                // midnight shows only the start's day.
                holder.tvDate?.let {
                    val d = mValues[position] as DataItem
                    val starttime = d.starttime!!
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                    val date = Date(starttime)
                    it.setText(Commons.sdf.format(date))
                }
                holder.tvStartTripDateTime?.let {
                    val d = mValues[position] as DataItem
                    val starttime = d.starttime!!
                    Commons.sdf = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                    val date = Date(starttime)
                    it.setText(Commons.sdf.format(date))
                }
                holder.tvEndTripDateTime?.let {
                    val d = mValues[position] as DataItem
                    val endtime = d.endtime!!
                    Commons.sdf = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                    val date = Date(endtime)
                    it.setText(Commons.sdf.format(date))
                }
                // Only the start address is shown for a fuel event.
                holder.tvStartAddress?.setText((mValues[position] as DataItem).saddress)
                // viewType here is the adapter's property, and it is the only thing that tells
                // Refuel from Pilferage, since both share this holder. Both cases read
                // refuelLitres, which must be non-null, and round it half-up to one decimal; they
                // differ only in icon and label. Any other type leaves those three views as they
                // already are.
                when (viewType) {
                    ReportTypesEnum.Refuel -> {
                        holder.ivFuelConsumed?.let {
                            it.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_refueled_1))
                        }
                        holder.tvFuelConsumedType?.setText("Refuel")
                        holder.tvFuelConsumed?.let {
                            val value = (mValues[position] as DataItem).refuelLitres!!
                            it.setText(Commons.getSpannedText(mContext, BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toPlainString(), "ltrs"))
                        }
                    }
                    ReportTypesEnum.Pilferage -> {
                        holder.ivFuelConsumed?.let {
                            it.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pilferaged_1))
                        }
                        holder.tvFuelConsumedType?.setText("Pilferage")
                        holder.tvFuelConsumed?.let {
                            val value = (mValues[position] as DataItem).refuelLitres!!
                            it.setText(Commons.getSpannedText(mContext, BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toPlainString(), "ltrs"))
                        }
                    }
                    else -> {}
                }
            }
            is GeofenceViewHolder -> {
                // Geofence name, vehicle id and the entry and exit counts are passed straight to
                // setText without formatting.
                holder.geofenceName?.setText((mValues[position] as ReportItem).geofenceName)
                holder.vehicleNo?.setText((mValues[position] as ReportItem).vid)
                holder.numEntryVal?.setText((mValues[position] as ReportItem).numentries)
                holder.numExitVal?.setText((mValues[position] as ReportItem).numexits)

            }
            is GeofenceSummaryViewHolder -> {
                holder.geofenceName?.setText((mValues[position] as SummaryEntryExit).geofenceName)
                holder.vehicleNo?.setText((mValues[position] as SummaryEntryExit).vid)
                // A missing entrytime or exittime falls back to 0L, which formats as the epoch
                // instant in the device time zone rather than NA.
                holder.entryTimeVal?.let {
                    val d = mValues[position] as SummaryEntryExit
                    val entrySummaryTime = d.entrytime ?: 0L
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    val d2 = Date(entrySummaryTime)
                    it.setText(Commons.sdf.format(d2))
                }
                holder.exitTimeVal?.let {
                    val d = mValues[position] as SummaryEntryExit
                    val exitSummaryTime = d.exittime ?: 0L
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    val d2 = Date(exitSummaryTime)
                    it.setText(Commons.sdf.format(d2))
                }
            }
            is OverSpeedingViewHolder -> {
                // Overspeed times include seconds and leave out the year, and starttime and
                // endtime must be non-null.
                holder.tvStartTripDateTime?.let {
                    val d = mValues[position] as OverSpeedDataItem
                    val starttime = d.starttime!!
                    Commons.sdf = SimpleDateFormat("dd MMM HH:mm:ss", Locale.ENGLISH)
                    val date = Date(starttime)
                    it.setText(Commons.sdf.format(date))
                }
                holder.tvEndTripDateTime?.let {
                    val d = mValues[position] as OverSpeedDataItem
                    val endtime = d.endtime!!
                    Commons.sdf = SimpleDateFormat("dd MMM HH:mm:ss", Locale.ENGLISH)
                    val date = Date(endtime)
                    it.setText(Commons.sdf.format(date))
                }
                // Speeds become text through toString and are shown with the unit kmph and the two
                // dimension resources given. Duration and max speed in this row use the same pair.
                holder.tvStartSpeed?.setText(Commons.getSpannedText(mContext, (mValues[position] as OverSpeedDataItem).startSpeed.toString(), "kmph",R.dimen._14sdp, R.dimen._8sdp))
                holder.tvEndSpeed?.setText(Commons.getSpannedText(mContext, (mValues[position] as OverSpeedDataItem).endspeed.toString(), "kmph", R.dimen._14sdp, R.dimen._8sdp))
                // Durations here are whole seconds after toInt, which drops any fraction. Under 60
                // the value is shown with one decimal and secs, so 42 shows as 42.0 secs. From 60
                // up, the text from convertTimeToQuantifiableTime is split on spaces and read as
                // value-unit pairs.
                if ((mValues[position] as OverSpeedDataItem).duration != null) {
                    val duration = (mValues[position] as OverSpeedDataItem).duration!!.toInt()
                    if (duration<60) {
                        holder.tvDuration?.setText(
                            Commons.getSpannedText(
                                mContext, BigDecimal.valueOf(duration.toDouble()).setScale(1, RoundingMode.HALF_UP).toPlainString(), "secs", R.dimen._14sdp, R.dimen._8sdp
                            )
                        )
                    } else {
                        try {
                            val times = Commons.convertTimeToQuantifiableTime(duration).split(" ")
                            // With four or more tokens, the first two pairs are joined by a space
                            // and any further tokens are dropped. With exactly three tokens only
                            // the first pair is shown. With fewer than three, or if anything in
                            // this block throws, tvDuration is not set in this bind.
                            if (times.size >= 4) {
                                val s = SpannableStringBuilder()
                                val hrs = Commons.getSpannedText(mContext,times[0], times[1],R.dimen._14sdp, R.dimen._8sdp)
                                val mins = Commons.getSpannedText(mContext,times[2], times[3],R.dimen._14sdp, R.dimen._8sdp)
                                s.append(hrs)
                                s.append(" ")
                                s.append(mins)
                                holder.tvDuration?.setText(s)
                            } else if (times.size == 3) {
                                holder.tvDuration?.setText(
                                    Commons.getSpannedText(
                                        mContext, times[0], times[1], R.dimen._14sdp, R.dimen._8sdp
                                    )
                                )
                            }
                        } catch (er: Exception) {
                            er.printStackTrace()
                        }
                    }
                } else {
                    holder.tvDuration?.setText("NA")
                }
                // Max speed gets the same toString-and-kmph treatment as the start and end speeds.
                holder.tvMaxSpeed?.setText(Commons.getSpannedText(mContext, (mValues[position] as OverSpeedDataItem).maxspeed.toString(), "kmph", R.dimen._14sdp, R.dimen._8sdp))
                // The start and end addresses, and the tap that shows or hides them, are set up
                // only when saddress is present; without it the tap is dropped and the addresses
                // stay hidden. eaddress is not checked separately.
                if ((mValues[position] as OverSpeedDataItem).saddress != null) {
                    holder.tvStartAddress?.setText((mValues[position] as OverSpeedDataItem).saddress)
                    holder.tvEndAddress?.setText((mValues[position] as OverSpeedDataItem).eaddress)
                    // A tap on the whole event card shows or hides the address panel. The listener
                    // reads the panel's visibility at tap time, so the panel's starting state is
                    // whatever the layout or an earlier bind left.
                    holder.clOverSpeedContainer?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            when (holder.clStartEndAddressContainer?.visibility) {
                                View.GONE -> holder.clStartEndAddressContainer?.visibility = View.VISIBLE
                                View.VISIBLE -> holder.clStartEndAddressContainer?.visibility = View.GONE
                                else -> {
                                }
                            }
                        }
                    })
                } else {
                    // Clearing the listener matters for recycled holders. Without it, a tap on
                    // this row would still toggle the address panel set up for an earlier event.
                    holder.clOverSpeedContainer?.setOnClickListener(null)
                    holder.clStartEndAddressContainer?.visibility = View.GONE
                }
            }
            is EvReportsViewHolder -> {
                // The inflater comes from activity, which must have been passed to the constructor
                // for EV reports, because the !! throws otherwise.
                val inflater = activity!!.layoutInflater
                // one row per charge/discharge entry, and a summary row for entries that carry mileage
                if ((mValues as ArrayList<*>).size>0) {
                    // A rebound row starts empty, so its cards are not added twice.
                    holder.itemView.findViewById<LinearLayout>(R.id.mainLinearLayout).removeAllViews()
                    ((mValues as ArrayList<*>)[0] as Data).history?.get(0)?.data?.forEachIndexed { index, it ->
                        if (it != null && it.state != null) {
                            // Inflating against mainLinearLayout without attaching gives the card
                            // that parent's layout params. The addView below then attaches each
                            // card once.
                            val v: View = inflater.inflate(R.layout.layout_ev_report_item_2, holder.itemView.findViewById(R.id.mainLinearLayout), false)
                            // Only state "c" is treated as a charge; any other non-null state is
                            // drawn as a discharge card.
                            if (it.state == "c") {
                                v.findViewById<TextView>(R.id.chargeDischargeTitle).text = "Charge"
                                v.findViewById<TextView>(R.id.tvStartDate)?.let { tv ->
                                    val d = it.starttime ?: 0L
                                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                                    val d2 = Date(d)
                                    tv.setText(Commons.sdf.format(d2))
                                }
                                v.findViewById<TextView>(R.id.tvEndDate)?.also { tv ->
                                    val d = it.endtime ?: 0L
                                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                                    val d2 = Date(d)
                                    tv.setText(Commons.sdf.format(d2))
                                }
                                // Voltages print as Double text plus V, so 52 shows as 52.0V. SOC
                                // values are cut to Int before the %, so 87.9 shows 87%. Any null
                                // value shows NA.
                                v.findViewById<TextView>(R.id.startVoltageValue).text = it.startvolt?.run { this.toDouble().toString() + "V" } ?: "NA"
                                v.findViewById<TextView>(R.id.endVoltageValue).text = it.endvolt?.run { this.toDouble().toString() + "V" } ?: "NA"
                                v.findViewById<TextView>(R.id.startSocValue).text = it.startsoc?.run{ this.toInt().toString() +"%" } ?: "NA"
                                v.findViewById<TextView>(R.id.endSocValue).text = it.endsoc?.run {this.toInt().toString() +"%" } ?: "NA"
                                v.findViewById<TextView>(R.id.chargedValue).text = it.soccharged?.run{ this.toInt().toString() + "%" } ?: "NA"
                            } else {
                                // The discharge card reuses the charge layout. It swaps the icon,
                                // relabels the charged slot as Total Distance with a distance
                                // icon, and shows socConsumedLayout, which the charge branch
                                // leaves as the layout defines it. Each card is freshly inflated,
                                // so none of these changes carry over into a charge card.
                                v.findViewById<AppCompatImageView>(R.id.chargingImage).setImageResource(R.drawable.ic_ev_soc_discharged)
                                v.findViewById<TextView>(R.id.chargeDischargeTitle).text = "Discharge"
                                v.findViewById<TextView>(R.id.tvStartDate)?.let { tv ->
                                    val d = it.starttime ?: 0L
                                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                                    val d2 = Date(d)
                                    tv.setText(Commons.sdf.format(d2))
                                }
                                v.findViewById<TextView>(R.id.tvEndDate)?.also { tv ->
                                    val d = it.endtime ?: 0L
                                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                                    val d2 = Date(d)
                                    tv.setText(Commons.sdf.format(d2))
                                }
                                v.findViewById<TextView>(R.id.startVoltageValue).text = it.startvolt?.run { this.toDouble().toString() + "V" } ?: "NA"
                                v.findViewById<TextView>(R.id.endVoltageValue).text = it.endvolt?.run { this.toDouble().toString() + "V" } ?: "NA"
                                v.findViewById<TextView>(R.id.startSocValue).text = it.startsoc?.run {this.toInt().toString() +"%" }  ?: "NA"
                                v.findViewById<TextView>(R.id.endSocValue).text = it.endsoc?.run{ this.toInt().toString() +"%" } ?: "NA"
                                v.findViewById<TextView>(R.id.chargedText).text = "Total Distance"
                                v.findViewById<AppCompatImageView>(R.id.iconCharged).setImageResource(R.drawable.ic_distance)
                                // Total distance is cut to Int and shown with no unit on the
                                // discharge card.
                                v.findViewById<TextView>(R.id.chargedValue).text = it.totaldistance?.run {this.toInt().toString() }  ?: "NA"
                                v.findViewById<ConstraintLayout>(R.id.socConsumedLayout).visibility = View.VISIBLE
                                v.findViewById<TextView>(R.id.socConsumedValue).text = it.socconsumed?.run { this.toInt().toString() +"%" }  ?: "NA"
                            }
                            holder.itemView.findViewById<LinearLayout>(R.id.mainLinearLayout).addView(v)
                        } else if(it?.mileage != null){
                            // The summary card shows the adapter's vehicleNumber rather than a
                            // value from the entry, and it cuts each number to Int before adding
                            // its suffix.
                            val v: View = inflater.inflate(R.layout.layout_ev_report_item, holder.itemView.findViewById(R.id.mainLinearLayout), false)
                            v.findViewById<TextView>(R.id.vehicleNo).text = vehicleNumber
                            v.findViewById<TextView>(R.id.totalSOC).text = it?.totsocconsumed?.run { this.toInt().toString() +"%" }  ?: "NA"
                            v.findViewById<TextView>(R.id.totalDistance).text = it?.totaldistance?.run { this.toInt().toString() +"Km" }  ?: "NA"
                            v.findViewById<TextView>(R.id.mileage).text = it?.mileage?.run { this.toInt().toString() +"Km/h" }  ?: "NA"

                            holder.itemView.findViewById<LinearLayout>(R.id.mainLinearLayout).addView(v)

                        }
                    }
                }
            }

        }

    }

    /**
     * Fills the expandable detail section of a trip row from its BindData. Each text field falls
     * back to NA when any link on its path is null, so rebinding a recycled row overwrites every
     * text of the previous trip. Photos differ: when a URL is null, nothing is loaded and the
     * ImageView keeps what it already shows.
     */
    fun bindTripMetaData(holder: TripViewHolder, bindData: BindData) {
        val salesOrder = bindData.salesOrder
        if (salesOrder != null) {
            // Sales order and LR number are written both to the full field and to its dummy, which
            // shows while the section is collapsed. The sales order gets a # prefix, so 4512 shows
            // as #4512.
            holder.tvSalesOrder?.setText("#$salesOrder")
            holder.tvSalesOrderDummy?.setText("#$salesOrder")
        } else {
            holder.tvSalesOrder?.setText("NA")
            holder.tvSalesOrderDummy?.setText("NA")
        }
        // Glide loads each photo with a circle crop and shows the placeholder drawable while
        // loading and on failure. ivDriver and ivVehicle must exist in the layout whenever a URL
        // is present.
        bindData.driverPhoto?.let {
            Glide.with(mContext)
                .load(it)
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.ivDriver!!);
        }
        bindData.truckPhoto?.let {
            Glide.with(mContext)
                .load(it)
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.ivVehicle!!);
        }
        bindData.tripDetails?.customerName?.let {
            holder.tvCustomerName?.setText(it)
        } ?: run {
            holder.tvCustomerName?.setText("NA")
        }
        bindData.tripDetails?.referenceParty?.let {
            holder.tvReferenceParty?.setText(it)
        } ?: run {
            holder.tvReferenceParty?.setText("NA")
        }

        bindData.tripDetails?.truckLicenseNumber?.let {
            holder.tvTrackLicenseNumber?.setText(it)
        } ?: run {
            holder.tvTrackLicenseNumber?.setText("NA")
        }

        // The wheel count goes through toInt, so a value such as 10.0 prints as 10.
        bindData.tripDetails?.truckNumberOfWheels?.let {
            holder.tvNumberOfWheels?.setText(it.toInt().toString())
        } ?: run {
            holder.tvNumberOfWheels?.setText("NA")
        }

        val lrNumber = bindData.tripDetails?.LRNumber
        if (lrNumber != null) {
            holder.tvLRNumber?.setText(lrNumber)
            holder.tvLRNumberDummy?.setText(lrNumber)
        } else {
            holder.tvLRNumber?.setText("NA")
            holder.tvLRNumberDummy?.setText("NA")
        }

        bindData.tripDetails?.driverName?.let {
            holder.tvDriverName?.setText(it)
        } ?: run {
            holder.tvDriverName?.setText("NA")
        }

        bindData.tripDetails?.driverPhoneNumber?.let {
            holder.tvPhoneNumber?.let { tv ->
                tv.setText(it)
            }
        } ?: run {
            holder.tvPhoneNumber?.let {
                it.setText("NA")
            }
        }

        // Address parts are joined in a fixed order: administrativeAreaLevel1,
        // administrativeAreaLevel2, locality, place, country, postalCode. Null parts are skipped,
        // and every part except the postal code is followed by a comma and a space. With only
        // level1 X, locality Y and postal code Z present, the text reads X, Y, Z.
        bindData.tripDetails?.pickupLocation?.let {
            val address = StringBuilder()
            it.administrativeAreaLevel1?.let { adminLab1 ->
                address.append(adminLab1).append(", ")
            }
            it.administrativeAreaLevel2?.let { adminLab2 ->
                address.append(adminLab2).append(", ")
            }
            it.locality?.let { loc ->
                address.append(loc).append(", ")
            }
            it.place?.let { place ->
                address.append(place).append(", ")
            }
            it.country?.let { cntry ->
                address.append(cntry).append(", ")
            }
            it.postalCode?.let { pin ->
                address.append(pin)
            }
            holder.tvPickUpLocation?.setText(address)
        } ?: run {
            holder.tvPickUpLocation?.setText("NA")
        }
        // The drop location is assembled exactly like the pickup location.
        bindData.tripDetails?.dropLocation?.let {
            val address = StringBuilder()
            it.administrativeAreaLevel1?.let { adminLab1 ->
                address.append(adminLab1).append(", ")
            }
            it.administrativeAreaLevel2?.let { adminLab2 ->
                address.append(adminLab2).append(", ")
            }
            it.locality?.let { loc ->
                address.append(loc).append(", ")
            }
            it.place?.let { place ->
                address.append(place).append(", ")
            }
            it.country?.let { cntry ->
                address.append(cntry).append(", ")
            }
            it.postalCode?.let { pin ->
                address.append(pin)
            }
            holder.tvDropLocation?.setText(address)
        } ?: run {
            holder.tvDropLocation?.setText("NA")
        }
        // Each timestamp in this group is epoch milliseconds. A null or zero value shows NA, and
        // any other value is formatted to the minute with English month names.
        bindData.time?.entry?.let {
            val entryTime = it.toLong()
            if (entryTime != 0L) {
                holder.tvEntryTime?.let { tv ->
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    val d = Date(entryTime)
                    tv.setText(Commons.sdf.format(d))
                }
            } else {
                holder.tvEntryTime?.setText("NA")
            }

        } ?: run {
            holder.tvEntryTime?.setText("NA")
        }

        // This grossWeight under time is a timestamp. It is separate from loadDetails.grossWeight
        // further down, which holds a weight.
        bindData.time?.grossWeight?.let {
            val grossWeightTime = it.toLong()
            if (grossWeightTime != 0L) {
                holder.tvGrossWeightTime?.let { tv ->
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    val d = Date(grossWeightTime)
                    tv.setText(Commons.sdf.format(d))
                }
            } else {
                holder.tvGrossWeightTime?.setText("NA")
            }
        } ?: run {
            holder.tvGrossWeightTime?.setText("NA")
        }

        bindData.time?.exit?.let {
            val exitTime = it.toLong()
            if (exitTime != 0L) {
                holder.tvExitTime?.let { tv ->
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    val d = Date(exitTime)
                    tv.setText(Commons.sdf.format(d))
                }
            } else {
                holder.tvExitTime?.setText("NA")
            }
        } ?: run {
            holder.tvExitTime?.setText("NA")
        }

        bindData.time?.started?.let {
            val startTime = it.toLong()
            if (startTime != 0L) {
                holder.tvStartTime?.let { tv ->
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    val d = Date(startTime)
                    tv.setText(Commons.sdf.format(d))
                }
            } else {
                holder.tvStartTime?.setText("NA")
            }
        } ?: run {
            holder.tvStartTime?.setText("NA")
        }

        bindData.time?.completed?.let {
            val completionTime = it.toLong()
            if (completionTime != 0L) {
                holder.tvCompleteTime?.let { tv ->
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    val d = Date(completionTime)
                    tv.setText(Commons.sdf.format(d))
                }
            } else {
                holder.tvCompleteTime?.setText("NA")
            }
        } ?: run {
            holder.tvCompleteTime?.setText("NA")
        }

        // These duration fields (milliseconds) go through the same zero check as the time fields
        // above and are shown as a length of time.
        bindData.duration?.loading?.let {
            // Milliseconds are divided by 1000 with integer division before
            // convertTimeToQuantifiableTime, so 90500 becomes 90 seconds. A non-zero value under
            // 1000 becomes 0 seconds rather than NA.
            val loadingDuration = it.toLong()
            if (loadingDuration != 0L) {
                holder.tvLoadingDuration?.setText(Commons.convertTimeToQuantifiableTime((loadingDuration / 1000).toInt()))

            } else {
                holder.tvLoadingDuration?.setText("NA")
            }

        } ?: run {
            holder.tvLoadingDuration?.setText("NA")
        }

        bindData.duration?.exitGate?.let {
            val exitGateDuration = it.toLong()
            if (exitGateDuration != 0L) {
                holder.tvExitGateDuration?.setText(Commons.convertTimeToQuantifiableTime((exitGateDuration / 1000).toInt()))

            } else {
                holder.tvExitGateDuration?.setText("NA")
            }
        } ?: run {
            holder.tvExitGateDuration?.setText("NA")
        }

        bindData.duration?.insideGate?.let {
            val insideGateDuration = it.toLong()
            if (insideGateDuration != 0L) {
                holder.tvInsideGateDuration?.setText(Commons.convertTimeToQuantifiableTime((insideGateDuration / 1000).toInt()))

            } else {
                holder.tvInsideGateDuration?.setText("NA")
            }
        } ?: run {
            holder.tvInsideGateDuration?.setText("NA")
        }

        bindData.duration?.transit?.let {
            val transitDuration = it.toLong()
            if (transitDuration != 0L) {
                holder.tvTransitDuration?.setText(Commons.convertTimeToQuantifiableTime((transitDuration / 1000).toInt()))
            } else {
                holder.tvTransitDuration?.setText("NA")
            }

        } ?: run {
            holder.tvTransitDuration?.setText("NA")
        }

        // Load figures print through Double.toString, so 12 shows as 12.0. Values of ten million
        // or more, or below one thousandth, come out in exponent form, such as 1.2E7.
        bindData.loadDetails?.passingWeight?.let {
            val passingWeight = it.toDouble().toString()
            holder.tvPassingWeight?.setText(passingWeight)
        } ?: run {
            holder.tvPassingWeight?.setText("NA")
        }

        bindData.loadDetails?.loadCarrying?.let {
            val loadCarrying = it.toDouble().toString()
            holder.tvLoadCarrying?.setText(loadCarrying)
        } ?: run {
            holder.tvLoadCarrying?.setText("NA")
        }

        bindData.loadDetails?.tareWeight?.let {
            val tareWeight = it.toDouble().toString()
            holder.tvTareWeight?.setText(tareWeight)
        } ?: run {
            holder.tvTareWeight?.setText("NA")
        }

        bindData.loadDetails?.grossWeight?.let {
            val grossWeight = it.toDouble().toString()
            holder.tvGrossWeight?.setText(grossWeight)
        } ?: run {
            holder.tvGrossWeight?.setText("NA")
        }

        bindData.loadDetails?.unloadedQuantity?.let {
            val unloadedQuantity = it.toDouble().toString()
            holder.tvUnloadedQuantity?.setText(unloadedQuantity)
        } ?: run {
            holder.tvUnloadedQuantity?.setText("NA")
        }

        bindData.loadDetails?.material?.let {
            holder.tvMaterial?.setText(it)
        } ?: run {
            holder.tvMaterial?.setText("NA")
        }

        // Owner and transporter fields are set as they are, with NA when the details object or the
        // field is null.
        bindData.truckOwnerDetails?.name?.let {
            holder.tvOwnerName?.setText(it)
        } ?: run {
            holder.tvOwnerName?.setText("NA")
        }

        bindData.truckOwnerDetails?.phoneNumber?.let {
            holder.tvOwnerNumber?.setText(it)
        } ?: run {
            holder.tvOwnerNumber?.setText("NA")
        }
        bindData.truckOwnerDetails?.address?.let {
            holder.tvOwnerAddress?.setText(it)
        } ?: run {
            holder.tvOwnerAddress?.setText("NA")
        }

        bindData.transporterDetails?.name?.let {
            holder.tvTransporterName?.setText(it)
        } ?: run {
            holder.tvTransporterName?.setText("NA")
        }

        bindData.transporterDetails?.phoneNumber?.let {
            holder.tvTransporterNumber?.setText(it)
        } ?: run {
            holder.tvTransporterNumber?.setText("NA")
        }
    }

    /**
     * Called only when a Daily row is tapped, with that day's start and end times. Other row types
     * never notify it.
     */
    interface ItemListener {
        fun onReportListItemTap(startTime: Long, endTime: Long)
    }

    /**
     * This is the only holder that registers itself as its row's click listener, which it does in
     * init.
     */
    inner class DailyViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val tvDate: TextView? = view.findViewById(R.id.dailyDate)
        val tvFuel: TextView? = view.findViewById(R.id.tripFuel)
        val tvMileage: TextView? = view.findViewById(R.id.dailyMileage)
        val tvFuelHeader: TextView? = view.findViewById(R.id.tripFuelHeader)
        val tvDistance: TextView? = view.findViewById(R.id.tripDistance)
        /**
         * adapterPosition is read at tap time, so the callback reports the element the row shows
         * now rather than the one it was created for. Both times must be non-null, because the !!
         * throws otherwise.
         */
        override fun onClick(view: View) {
            mListener?.onReportListItemTap(
                (mValues[adapterPosition] as DataItem).starttime!!,
                (mValues[adapterPosition] as DataItem).endtime!!
            )
        }

        init {
            view.setOnClickListener(this)
        }
    }

    /**
     * Every lookup may be null, so one holder can serve a layout that lacks some of these views;
     * the ?. calls in the bind code then skip the missing ones.
     */
    inner class TripViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvStartTripDateTime: TextView? = view.findViewById(R.id.startTripTime)
        val tvStartAddress: TextView? = view.findViewById(R.id.startAddress)
        val tvEndTripDateTime: TextView? = view.findViewById(R.id.endTripTime)
        val tvEndAddress: TextView? = view.findViewById(R.id.endAddress)
        val tvDuration: TextView? = view.findViewById(R.id.tvDuration)
        val tvDistance: TextView? = view.findViewById(R.id.tripDistance)
        val tvFuel: TextView? = view.findViewById(R.id.tripFuel)
        val tvFuelHeader: TextView? = view.findViewById(R.id.tripFuelHeader)
        val ivShowMore: ImageView? = view.findViewById(R.id.ivShowMore)
        val tvSalesOrder: TextView? = view.findViewById(R.id.tvSalesOrder)
        val tvTransporterNumber: TextView? = view.findViewById(R.id.tvTransporterNumber)
        val tvTransporterName: TextView? = view.findViewById(R.id.tvTransporterName)
        val tvOwnerName: TextView? = view.findViewById(R.id.tvOwnerName)
        val tvUnloadedQuantity: TextView? = view.findViewById(R.id.tvUnloadedQuantity)
        val tvGrossWeight: TextView? = view.findViewById(R.id.tvGrossWeight)
        val tvPickUpLocation: TextView? = view.findViewById(R.id.tvPickUpLocation)
        val tvExitGateDuration: TextView? = view.findViewById(R.id.tvExitGateDuration)
        val tvDriverName: TextView? = view.findViewById(R.id.tvDriverName)
        val tvExitTime: TextView? = view.findViewById(R.id.tvExitTime)
        val tvInsideGateDuration: TextView? = view.findViewById(R.id.tvInsideGateDuration)
        val tvLRNumber: TextView? = view.findViewById(R.id.tvLRNumber)
        val tvLoadingDuration: TextView? = view.findViewById(R.id.tvLoadingDuration)
        val tvPassingWeight: TextView? = view.findViewById(R.id.tvPassingWeight)
        val tvCompleteTime: TextView? = view.findViewById(R.id.tvCompleteTime)
        val tvGrossWeightTime: TextView? = view.findViewById(R.id.tvGrossWeightTime)
        val tvDropLocation: TextView? = view.findViewById(R.id.tvDropLocation)
        val tvEntryTime: TextView? = view.findViewById(R.id.tvEntryTime)
        val tvNumberOfWheels: TextView? = view.findViewById(R.id.tvNumberOfWheels)
        val tvTrackLicenseNumber: TextView? = view.findViewById(R.id.tvTrackLicenseNumber)
        val tvTransitDuration: TextView? = view.findViewById(R.id.tvTransitDuration)
        val tvLoadCarrying: TextView? = view.findViewById(R.id.tvLoadCarrying)
        val tvStartTime: TextView? = view.findViewById(R.id.tvStartTime)
        val tvCustomerName: TextView? = view.findViewById(R.id.tvCustomerName)
        val tvReferenceParty: TextView? = view.findViewById(R.id.tvReferenceParty)
        val tvPhoneNumber: TextView? = view.findViewById(R.id.tvPhoneNumber)
        val tvTareWeight: TextView? = view.findViewById(R.id.tvTareWeight)
        val tvMaterial: TextView? = view.findViewById(R.id.tvMaterial)
        val tvOwnerAddress: TextView? = view.findViewById(R.id.tvOwnerAddress)
        val tvOwnerNumber: TextView? = view.findViewById(R.id.tvOwnerNumber)
        val ivDriver: ImageView? = view.findViewById(R.id.ivDriver)
        val ivVehicle: ImageView? = view.findViewById(R.id.ivVehicle)
        /**
         * clBindData holds the expandable details. The four dummy views repeat the sales order and
         * LR number, with their headers, for the collapsed state.
         */
        val clBindData: ConstraintLayout? = view.findViewById(R.id.clBindData)
        val tvSalesOrderHeaderDummy: TextView? = view.findViewById(R.id.tvSalesOrderHeaderDummy)
        val tvSalesOrderDummy: TextView? = view.findViewById(R.id.tvSalesOrderDummy)
        val tvLRNumberHeaderDummy: TextView? = view.findViewById(R.id.tvLRNumberHeaderDummy)
        val tvLRNumberDummy: TextView? = view.findViewById(R.id.tvLRNumberDummy)

    }

    /**
     * Uses the same view ids as the Trip row for times, addresses, fuel, distance and duration,
     * and adds the two odometer fields and mileage.
     */
    inner class SummaryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvStartTripDateTime: TextView? = view.findViewById(R.id.startTripTime)
        val tvStartAddress: TextView? = view.findViewById(R.id.startAddress)
        val tvEndTripDateTime: TextView? = view.findViewById(R.id.endTripTime)
        val tvEndAddress: TextView? = view.findViewById(R.id.endAddress)
        val tvStartOdo: TextView? = view.findViewById(R.id.startODO)
        val tvEndOdo: TextView? = view.findViewById(R.id.endODO)
        val tvFuel: TextView? = view.findViewById(R.id.tripFuel)
        val tvFuelHeader: TextView? = view.findViewById(R.id.tripFuelHeader)
        val tvMileage: TextView? = view.findViewById(R.id.dailyMileage)
        val tvDistance: TextView? = view.findViewById(R.id.tripDistance)
        val tvDuration: TextView? = view.findViewById(R.id.tvDuration)
    }

    /**
     * Serves both Refuel and Pilferage rows; the icon, header and value views are filled
     * differently per type in onBindViewHolder.
     */
    inner class RefuelPilferageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDate: TextView? = view.findViewById(R.id.dailyDate)
        val tvStartTripDateTime: TextView? = view.findViewById(R.id.startTripTime)
        val tvEndTripDateTime: TextView? = view.findViewById(R.id.endTripTime)
        val tvStartAddress: TextView? = view.findViewById(R.id.startAddress)
        val ivFuelConsumed: ImageView? = view.findViewById(R.id.ivRefuelPilferage)
        val tvFuelConsumedType: TextView? = view.findViewById(R.id.tvRefuelPilferageHeader)
        val tvFuelConsumed: TextView? = view.findViewById(R.id.tvRefuelPilferageValue)
    }

    /**
     * Holds a geofence name, a vehicle id and the counts of entries and exits.
     */
    inner class GeofenceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val vehicleNo: TextView? = view.findViewById(R.id.geofenceVehicleNo)
        val geofenceName: TextView? = view.findViewById(R.id.geofenceName)
        val numEntryVal: TextView? = view.findViewById(R.id.geofenceNumEntry)
        val numExitVal: TextView? = view.findViewById(R.id.geofenceNumExit)
    }

    /**
     * Holds a single entry time and a single exit time in place of counts, alongside the geofence
     * name and vehicle id.
     */
    inner class GeofenceSummaryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val vehicleNo: TextView? = view.findViewById(R.id.geofenceVehicleNo)
        val geofenceName: TextView? = view.findViewById(R.id.geofenceName)
        val entryTimeVal: TextView? = view.findViewById(R.id.geofenceEntryTime)
        val exitTimeVal: TextView? = view.findViewById(R.id.geofenceExitTime)

    }

    /**
     * clOverSpeedContainer is the tap target, and clStartEndAddressContainer is the address panel
     * it shows or hides.
     */
    inner class OverSpeedingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvStartTripDateTime: TextView? = view.findViewById(R.id.startTripTime)
        val tvEndTripDateTime: TextView? = view.findViewById(R.id.endTripTime)
        val tvStartSpeed: TextView? = view.findViewById(R.id.tvStartSpeed)
        val tvEndSpeed: TextView? = view.findViewById(R.id.tvEndSpeed)
        val tvDuration: TextView? = view.findViewById(R.id.tvDuration)
        val clStartEndAddressContainer: ConstraintLayout? = view.findViewById(R.id.clStartEndAddressContainer)
        val clOverSpeedContainer: ConstraintLayout? = view.findViewById(R.id.clOverSpeedContainer)
        val tvMaxSpeed: TextView? = view.findViewById(R.id.maxSpeed)
        val tvStartAddress: TextView? = view.findViewById(R.id.startAddress)
        val tvEndAddress: TextView? = view.findViewById(R.id.endAddress)
    }
    /**
     * Caches no views: the EV cards are looked up and added inside mainLinearLayout on each bind.
     */
    inner class EvReportsViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
