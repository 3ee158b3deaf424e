/*
 * Shows a per-vehicle list of charging events in a fragment hosted by FleetReportsActivity, with a
 * placeholder image and count that can be swapped in for the list. The fragment inflates its
 * layout, then onViewCreated attaches an inner adapter to the RecyclerView. The adapter holds no
 * data of its own: every count and bind reads the fragment's historyList, so that list is the
 * shared state behind each row. A row shows the vehicle number, its event count, up to three
 * formatted start–end time ranges with a value each, and a background that alternates by position.
 * showTable flips visibility between the list and the placeholder and only works while the
 * fragment's view exists.
 */
package `in`.mirelin.track.ui.evanalytics

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.ui.fleetreports.FleetReportsActivity
import `in`.mirelin.track.data.models.reports.evdashboard.CDHistoryData
import `in`.mirelin.track.data.models.reports.evdashboard.ChargingEventArr
import `in`.mirelin.track.utils.Commons

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_ev_charging_event.*
import kotlinx.android.synthetic.main.fragment_ev_charging_event_item.view.*

class EVChargingEvent : BaseFragment<FleetReportsActivity>() {

    // Stays null until onViewCreated runs. Being an inner class instance, it reads historyList
    // from this fragment directly, so there is no second copy of the rows to keep in sync.
    var adapter: EvChargeEventAdapter?= null
    // One row per element. getItemCount and onBindViewHolder read it at bind time, so after it
    // changes the adapter has to be notified before RecyclerView redraws.
    var historyList = ArrayList<CDHistoryData>()
    var eventCountArr = ArrayList<Int>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself. Passing the container still lets the root pick up the container's
        // layout params.
        return inflater.inflate(R.layout.fragment_ev_charging_event, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Called after onCreateView has returned the inflated layout, so the synthetic chargeStatusRv
    // reference resolves against it here.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new adapter is made each time the view is created, because a re-created view after the
        // fragment returns from the back stack has a fresh RecyclerView without one.
        adapter = EvChargeEventAdapter()

        chargeStatusRv.adapter = adapter
        // LinearLayoutManager defaults to a vertical list, one row under the next, using the host
        // activity as context.
        chargeStatusRv.layoutManager = LinearLayoutManager(activity)

    }

    // true shows the list and its title and hides the image and count; false does the reverse.
    // Only one of the two groups is ever visible. The synthetic views resolve against the
    // fragment's view, so call this only between onViewCreated and onDestroyView.
    fun showTable(show: Boolean){
        if(show) {
            chargeStatusRv.visibility = View.VISIBLE
            rvTitle.visibility = View.VISIBLE
            chargingImage.visibility = View.GONE
            numChargingEvent.visibility = View.GONE
        } else {
            chargeStatusRv.visibility = View.GONE
            rvTitle.visibility = View.GONE
            chargingImage.visibility = View.VISIBLE
            numChargingEvent.visibility = View.VISIBLE
        }
    }


    // Declared inner so it can reach historyList and activity of the enclosing fragment without
    // being passed them.
    inner class EvChargeEventAdapter(): RecyclerView.Adapter<EvChargeEventAdapter.ViewHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Inflated with the parent but not attached, so RecyclerView can add the row itself
            // while the row keeps the parent's layout params.
            val view =
                LayoutInflater.from(activity).inflate(R.layout.fragment_ev_charging_event_item, parent, false)
            return ViewHolder(view)

        }

        override fun getItemCount(): Int {
            // Zero when historyList is empty, in which case RecyclerView binds no rows.
            return historyList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {


            // The safe call skips the assignment if the synthetic lookup yields null instead of
            // throwing.
            holder.itemView.vehicleNo?.text = historyList[position].vehicleno
            // A null chargingevent list counts as zero events.
            holder.itemView.numEvents?.text = (historyList[position].chargingevent?.size ?: 0).toString()

            // Zero events, or a null list, fall through to the final else, which hides all six
            // slots while numEvents still shows "0".
            if((historyList[position].chargingevent?.size ?: 0) > 0) {
                // The row has exactly three fixed time and percentage slots; four or more events
                // fill all three with the first three events. Each branch must set
                // the visibility of all six views, because holders are recycled and a slot shown
                // for a previous row would otherwise stay visible.
                if (historyList[position].chargingevent?.size == 1) {
                    holder.itemView.timeRange1.visibility = View.VISIBLE
                    holder.itemView.percentageRange1.visibility = View.VISIBLE

                    holder.itemView.timeRange2.visibility = View.GONE
                    holder.itemView.percentageRange2.visibility = View.GONE

                    holder.itemView.timeRange3.visibility = View.GONE
                    holder.itemView.percentageRange3.visibility = View.GONE

                    holder.itemView.timeRange1.text =
                        buildString {
                            // A new 12-hour formatter with English AM/PM markers is stored in the
                            // shared Commons.sdf before each use, so any other code that later
                            // reads that field gets this pattern. It formats in the device's
                            // default time zone; 14:05 local time becomes "02:05 PM".
                            Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                            // Date takes milliseconds since the epoch. A missing starttime falls
                            // back to 0, which prints as the epoch instant in local time, for
                            // example "12:00 AM" on a device set to UTC.
                            append(
                                Commons.sdf
                                    .format(
                                        Date(
                                            historyList[position].chargingevent?.get(0)?.starttime
                                                ?: 0
                                        )
                                    )
                            )
                            // Joins start and end into a single range, for example "09:15 AM -
                            // 10:40 AM".
                            append(" - ")
                            Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                            append(
                                Commons.sdf
                                    .format(
                                        Date(
                                            historyList[position].chargingevent?.get(0)?.endtime
                                                ?: 0
                                        )
                                    )
                            )
                        }
                    // Kotlin's toString on a null value gives the text "null", so a missing value
                    // or event shows that word rather than an empty field.
                    holder.itemView.percentageRange1.text =
                        historyList[position].chargingevent?.get(0)?.value.toString()

                } else if (historyList[position].chargingevent?.size == 2) {
                    // Exactly two events: slots one and two are shown and slot three is hidden, so
                    // a recycled holder that last showed three events loses its third slot.
                    holder.itemView.timeRange1.visibility = View.VISIBLE
                    holder.itemView.percentageRange1.visibility = View.VISIBLE
                    holder.itemView.timeRange2.visibility = View.VISIBLE
                    holder.itemView.percentageRange2.visibility = View.VISIBLE
                    holder.itemView.timeRange3.visibility = View.GONE
                    holder.itemView.percentageRange3.visibility = View.GONE

                    holder.itemView.timeRange1.text =
                       buildString {
                           Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                           append(
                               Commons.sdf
                                   .format(
                                       Date(
                                           historyList[position].chargingevent?.get(0)?.starttime
                                               ?: 0
                                       )
                                   )
                           )
                           append(" - ")

                           Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                           append(
                               Commons.sdf
                                   .format(
                                       Date(
                                           historyList[position].chargingevent?.get(0)?.endtime
                                               ?: 0
                                       )
                                   )
                           )
                       }
                    holder.itemView.percentageRange1.text =
                        historyList[position].chargingevent?.get(0)?.value.toString()


                    // Index 1 is in range here because this branch only runs when the size is
                    // exactly 2.
                    holder.itemView.timeRange2.text =
                        buildString {
                            Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                            append(
                                Commons.sdf
                                    .format(
                                        Date(
                                            historyList[position].chargingevent?.get(1)?.starttime
                                                ?: 0
                                        )
                                    )
                            )
                            append(" - ")

                            Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                            append(
                                Commons.sdf
                                    .format(
                                        Date(
                                            historyList[position].chargingevent?.get(1)?.endtime
                                                ?: 0
                                        )
                                    )
                            )
                        }
                    // Same null rule as slot one: a missing value prints as "null".
                    holder.itemView.percentageRange2.text =
                        historyList[position].chargingevent?.get(1)?.value.toString()
                } else if ((historyList[position].chargingevent?.size ?: 0) >= 3) {
                    // Three or more events: all six views are shown. Only indices 0 to 2 are read,
                    // which is in range because size is at least 3. numEvents still shows the full
                    // count.
                    holder.itemView.timeRange1.visibility = View.VISIBLE
                    holder.itemView.percentageRange1.visibility = View.VISIBLE
                    holder.itemView.timeRange3.visibility = View.VISIBLE
                    holder.itemView.percentageRange3.visibility = View.VISIBLE
                    holder.itemView.timeRange2.visibility = View.VISIBLE
                    holder.itemView.percentageRange2.visibility = View.VISIBLE

                    holder.itemView.timeRange1.text =
                        buildString {
                            Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                            append(
                                Commons.sdf
                                    .format(
                                        Date(
                                            historyList[position].chargingevent?.get(0)?.starttime
                                                ?: 0
                                        )
                                    )
                            )
                            append(" - ")

                            Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                            append(
                                Commons.sdf
                                    .format(
                                        Date(
                                            historyList[position].chargingevent?.get(0)?.endtime
                                                ?: 0
                                        )
                                    )
                            )
                        }
                    holder.itemView.percentageRange1.text =
                        historyList[position].chargingevent?.get(0)?.value.toString()


                    holder.itemView.timeRange2.text =
                        buildString {
                            Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                            append(
                                Commons.sdf
                                    .format(
                                        Date(
                                            historyList[position].chargingevent?.get(1)?.starttime
                                                ?: 0
                                        )
                                    )
                            )
                            append(" - ")

                            Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                            append(
                                Commons.sdf
                                    .format(
                                        Date(
                                            historyList[position].chargingevent?.get(1)?.endtime
                                                ?: 0
                                        )
                                    )
                            )
                        }
                    holder.itemView.percentageRange2.text =
                        historyList[position].chargingevent?.get(1)?.value.toString()

                    // Slot three is filled only in this branch, so it needs no clearing elsewhere
                    // beyond being hidden.
                    holder.itemView.timeRange3.text =
                        buildString {
                            Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                            append(
                                Commons.sdf
                                    .format(
                                        Date(
                                            historyList[position].chargingevent?.get(2)?.starttime
                                                ?: 0
                                        )
                                    )
                            )
                            append(" - ")

                            Commons.sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                            append(
                                Commons.sdf
                                    .format(
                                        Date(
                                            historyList[position].chargingevent?.get(2)?.endtime
                                                ?: 0
                                        )
                                    )
                            )
                        }
                    holder.itemView.percentageRange3.text =
                        historyList[position].chargingevent?.get(2)?.value.toString()

                } else {
                    holder.itemView.timeRange1.visibility = View.GONE
                    holder.itemView.percentageRange1.visibility = View.GONE
                    holder.itemView.timeRange2.visibility = View.GONE
                    holder.itemView.percentageRange2.visibility = View.GONE
                    holder.itemView.timeRange3.visibility = View.GONE
                    holder.itemView.percentageRange3.visibility = View.GONE
                }
            } else {
                // Reached when the list is null or empty: all slots are hidden so a recycled
                // holder shows no stale ranges from an earlier row.
                holder.itemView.timeRange1.visibility = View.GONE
                holder.itemView.percentageRange1.visibility = View.GONE
                holder.itemView.timeRange2.visibility = View.GONE
                holder.itemView.percentageRange2.visibility = View.GONE
                holder.itemView.timeRange3.visibility = View.GONE
                holder.itemView.percentageRange3.visibility = View.GONE
            }



            // Even positions get light grey and odd positions white, giving striped rows: position
            // 0 is grey, 1 white, 2 grey. Both branches set a colour so a recycled holder never
            // keeps the other stripe.
            if(position % 2 == 0){
                holder.itemView.clStartEndContainer.setBackgroundColor(Color.parseColor("#F3F3F3"))
            }else{
                holder.itemView.clStartEndContainer.setBackgroundColor(Color.parseColor("#FFFFFF"))
            }


        }

        /**
         * Holds no cached view fields; onBindViewHolder reaches each child through the synthetic
         * itemView accessors on every bind.
         */
        inner class ViewHolder(view: View): RecyclerView.ViewHolder(view){

        }
    }


}
