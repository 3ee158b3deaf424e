/*
 * Lets the user pick a vehicle and a start and end date-time for reports, then checks the range
 * and stores it. A vehicle picked from the searchable list goes straight into ReportsActivity's
 * companion fields. The two dates take a different path: picker, then mDate, then the OK button,
 * then the date labels. They reach dataRepository only when Apply parses the labels back and
 * passes its checks. One picker in a card serves both dates, and two flags decide which label OK
 * fills; a successful Apply then leaves the screen through onBackPressed.
 */
package `in`.mirelin.track.ui.reports.view

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.lib.singledateandtimepicker.SingleDateAndTimePicker
import `in`.mirelin.track.ui.reports.adapter.ReportsFilterAdapter
import `in`.mirelin.track.utils.Commons

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.koin.core.KoinComponent

/**
 * Hosted by ReportsActivity (mActivity) and passed to ReportsFilterAdapter as its item listener,
 * so onItemClick receives positions in mList.
 */
class ReportsFilterFragment : BaseFragment<ReportsActivity>(), ReportsFilterAdapter.ItemListener,
    KoinComponent {

    lateinit var rvAdapter: ReportsFilterAdapter
    /**
     * Filled from dataRepository.vehiclesMap in onViewCreated and shared by reference with the
     * adapter, so onItemClick indexes the same list the adapter was built from.
     */
    var mList: MutableList<GprsModel> = mutableListOf()
    /**
     * The date shown on the picker. It is seeded when a picker opens, updated by every scroll, and
     * written to a label only when OK is pressed.
     */
    var mDate = Date()

    // Condition to apply, so that when start date is clicked, the separate start date picker appears
    // and same for end date too.
    // Basically a simple toggle switch.

    var isStartDateTimePickerClicked = false
    var isEndDateTimePickerClicked = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The toolbar is set before inflation, using views looked up on the activity; each !!
        // throws if the activity layout lacks that view. The second label shows the title that
        // getThisActivityTitle returns for ReportsActivity, and the filter and download icons stay
        // hidden while this screen is up.
        mActivity?.setTextOnToolbar("Filter", mActivity?.findViewById<TextView>(R.id.tvToolbarTitle)!!)
        mActivity?.setTextOnToolbar(
            mActivity?.getThisActivityTitle(ReportsActivity::class.java.simpleName)!!,
            mActivity?.findViewById<TextView>(R.id.tvPreviousActivityTitle)!!
        )
        mActivity?.showHideToolbarIcon(false, mActivity?.findViewById<ImageView>(R.id.ivFilter)!!)
        mActivity?.showHideToolbarIcon(false, mActivity?.findViewById<ImageView>(R.id.ivDownload)!!)

        return inflater.inflate(R.layout.fragment_report_filter, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemClick(position: Int) {

        // The selection takes effect at once, without Apply, and !! throws NullPointerException if
        // the vehicle id or number is missing. vehicleTypeEV is true only for a fuel type of
        // exactly "EV" or "ev", so "Ev" counts as not EV.
        ReportsActivity.selectedVehicleId = mList[position].vehicleId!!
        ReportsActivity.selectedVehicleNumber = mList[position].vehicleInfo?.vehicleNo!!
        ReportsActivity.vehicleTypeEV =
            mList[position].vehicleInfo?.modelInfo?.fuelType == "EV" || mList[position].vehicleInfo?.modelInfo?.fuelType == "ev"

        requireView().findViewById<TextView>(R.id.tvVehicle).text =
            mList[position].vehicleInfo?.vehicleNo!!

        // Collapses the search panel and restores the vehicle label, reversing what the tvVehicle
        // click handler does.
        if (requireView().findViewById<RecyclerView>(R.id.rvVehicles).visibility == View.VISIBLE) {
            requireView().findViewById<RecyclerView>(R.id.rvVehicles).visibility = View.GONE
        }
        if (requireView().findViewById<EditText>(R.id.etSearch).visibility == View.VISIBLE) {
            requireView().findViewById<EditText>(R.id.etSearch).visibility = View.GONE
        }

        if (requireView().findViewById<TextView>(R.id.tvVehicle).visibility == View.INVISIBLE) {
            requireView().findViewById<TextView>(R.id.tvVehicle).visibility = View.VISIBLE
        }
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Only on API 21 exactly is the container background lightened with white; other versions
        // keep it as drawn.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<ConstraintLayout>(R.id.clVehicleContainer).background.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.white),
                android.graphics.PorterDuff.Mode.LIGHTEN
            )
        }

        // Vehicles are appended in the map's iteration order, which is the order the adapter shows
        // them.
        for (entry in dataRepository.vehiclesMap.entries) {
            mList.add(entry.value)
        }
        rvAdapter = ReportsFilterAdapter(requireContext(), mList, this)
        view.findViewById<RecyclerView>(R.id.rvVehicles).adapter = rvAdapter
        rvAdapter.notifyDataSetChanged()



        // Shows the vehicle already chosen in ReportsActivity, falling back to the repository's
        // selected vehicle when that string is empty.
        view.findViewById<TextView>(R.id.tvVehicle).text =
            if (ReportsActivity.selectedVehicleNumber.isEmpty()) dataRepository.selectedVehicleNumber else ReportsActivity.selectedVehicleNumber

        // Show the currently selected date range

        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        // The labels use the same "dd MMM yyyy HH:mm" pattern that Apply later parses, so a round
        // trip through a label drops seconds and milliseconds. Commons.sdf is a shared field, so
        // it is reassigned before each use rather than assumed to hold this pattern.
        view.findViewById<TextView>(R.id.tvStartDateTime).text =
            Commons.sdf.format(Date(dataRepository.selectedStartDateTime))

        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        view.findViewById<TextView>(R.id.tvEndDateTime).text =
            Commons.sdf.format(Date(dataRepository.selectedEndDateTime))

        view.findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                return
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                return
            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit re-runs the adapter's filter with the full current text of the field.
                rvAdapter.filter.filter(s.toString())
            }
        })

        view.findViewById<EditText>(R.id.etSearch).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // compoundDrawables[2] is the end drawable and must be present, since its bounds
                // are read unchecked. A release counts as a tap on it when rawX is within twice
                // its width of the field's right edge: with right 1000 and width 48, that means
                // rawX >= 904. Such a tap closes the search panel and consumes the event; any
                // other touch returns false, so the EditText handles it as usual.
                if (event.rawX >= (requireView().findViewById<EditText>(R.id.etSearch).right - requireView().findViewById<EditText>(
                        R.id.etSearch
                    ).compoundDrawables[2].bounds.width() * 2)
                ) {

                    requireView().findViewById<TextView>(R.id.tvVehicle).visibility = View.VISIBLE
                    requireView().findViewById<EditText>(R.id.etSearch).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rvVehicles).visibility = View.GONE
                    return@setOnTouchListener true
                }
                false
            } else false
        }

        view.findViewById<TextView>(R.id.tvStartDateTime)
            .setOnClickListener {
                mActivity?.hideKeyboard()
                // Only one of the two flags is raised at a time; if the end picker is already
                // pending, tapping start leaves the end flag in charge until OK, or closing the
                // picker from the vehicle label, clears it.
                if (!isEndDateTimePickerClicked) {
                    isStartDateTimePickerClicked = true
                }
                // If the picker card is already visible, the tap changes neither its header nor
                // its date, so the open picker keeps its current target.
                if (requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility == View.GONE) {
                    requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility =
                        View.VISIBLE
                    requireView().findViewById<MaterialTextView>(R.id.tvDateTimeHeader).text =
                        "Start Date & Time"
                    requireView().findViewById<SingleDateAndTimePicker>(R.id.dtpFilter)
                        .selectDate(
                            Calendar.getInstance().apply {
                                time = Date(dataRepository.selectedStartDateTime)
                            }
                        )

                    // Read back right after selectDate so that OK, pressed without scrolling,
                    // commits the date on screen rather than an older value.
                    mDate =
                        requireView().findViewById<SingleDateAndTimePicker>(R.id.dtpFilter).date
                }
            }

        view.findViewById<TextView>(R.id.tvEndDateTime).setOnClickListener {
            mActivity?.hideKeyboard()
            // Mirrors the start handler: the end flag is raised only when no start pick is
            // pending.
            if (!isStartDateTimePickerClicked) {
                isEndDateTimePickerClicked = true
            }
            if (requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility == View.GONE) {
                requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility =
                    View.VISIBLE
                requireView().findViewById<MaterialTextView>(R.id.tvDateTimeHeader).text =
                    "End Date & Time"
                requireView().findViewById<SingleDateAndTimePicker>(R.id.dtpFilter).selectDate(
                    Calendar.getInstance().apply {
                        time = Date(dataRepository.selectedEndDateTime)
                    }
                )

                // Seeded from the picker for the same reason as in the start handler.
                mDate = requireView().findViewById<SingleDateAndTimePicker>(R.id.dtpFilter).date
            }
        }

        view.findViewById<TextView>(R.id.tvVehicle).setOnClickListener {

            // Opening the search hides any open date picker so only one panel is shown at a time;
            // the hidden picker's flag is dropped, so the next picker opened claims its own.
            requireView().findViewById<TextView>(R.id.tvVehicle).visibility = View.INVISIBLE

            requireView().findViewById<EditText>(R.id.etSearch).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvVehicles).visibility = View.VISIBLE

            if (requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility == View.VISIBLE) {
                requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility =
                    View.GONE
                isStartDateTimePickerClicked = false
                isEndDateTimePickerClicked = false
            }
        }

        view.findViewById<SingleDateAndTimePicker>(R.id.dtpFilter).apply {
            // Set once when the view is created, so a time after that moment can't be picked while
            // this view lives.
            maxDate = Date()
            addOnDateChangedListener { _, date ->
                mDate = date
            }
        }

        view.findViewById<MaterialButton>(R.id.btOK).setOnClickListener {

            // Writes mDate to whichever label's flag is up and clears that flag. With no flag up,
            // both labels stay as they are and the card simply closes.
            if (isStartDateTimePickerClicked) {
                requireView().findViewById<TextView>(R.id.tvStartDateTime).text =
                    Commons.convertDateToReadableFormat(mDate)
                isStartDateTimePickerClicked = false
            }
            if (isEndDateTimePickerClicked) {
                requireView().findViewById<TextView>(R.id.tvEndDateTime).text =
                    Commons.convertDateToReadableFormat(mDate)
                isEndDateTimePickerClicked = false
            }
            if (requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility == View.VISIBLE) {
                requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility =
                    View.GONE
            }
        }

        view.findViewById<MaterialButton>(R.id.btApply).setOnClickListener {
            // If either label is empty, Apply does nothing and shows no message.
            if (requireView().findViewById<TextView>(R.id.tvStartDateTime).text.isNotEmpty() &&
                requireView().findViewById<TextView>(R.id.tvEndDateTime).text.isNotEmpty()
            ) {
                // Commons.startDateLessThanEndDate decides the order from the two label strings; a
                // pair it rejects shows the "can't be after" toast.
                if (Commons.startDateLessThanEndDate(
                        requireView().findViewById<TextView>(R.id.tvStartDateTime).text.toString(),
                        requireView().findViewById<TextView>(R.id.tvEndDateTime).text.toString()
                    )
                ) {

                    val startDateTime: String =
                        requireView().findViewById<TextView>(R.id.tvStartDateTime).text.toString()
                    val endDateTime: String =
                        requireView().findViewById<TextView>(R.id.tvEndDateTime).text.toString()

                    // Calculate the difference between the two dates
                    Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    Commons.cal = Calendar.getInstance()


                    // maximum of 35 days can be used
                    val diff: Long = Commons.sdf.parse(endDateTime).time - Commons.sdf.parse(startDateTime).time
                    // 35 days × 86,400,000 ms = 3,024,000,000 ms, and the check is inclusive, so a
                    // range of exactly 35 days is accepted. Each parse above throws ParseException
                    // if its label doesn't match the pattern.
                    if (diff <= 3024000000L) {

                        // Both flags and the new range are stored before onBackPressed, so they
                        // are already in the repository when this screen is left. The stored times
                        // are epoch milliseconds of the minute-precision labels.
                        this@ReportsFilterFragment.dataRepository.wentToFilterScreen = true
                        this@ReportsFilterFragment.dataRepository.isFilterApplied = true

                        this@ReportsFilterFragment.dataRepository.selectedStartDateTime =
                            SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH).parse(startDateTime).time
                        this@ReportsFilterFragment.dataRepository.selectedEndDateTime =
                            SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH).parse(endDateTime).time

                        mActivity?.onBackPressed()
                    } else {
                        // A longer range keeps the user on this screen with the current choices
                        // unchanged.
                        toaster.show("Please select a date range less than 35 days")
                    }
                } else {
                    toaster.show("Start Date/Time can't be after the End Date/Time!")
                }
            }
        }
    }
}
