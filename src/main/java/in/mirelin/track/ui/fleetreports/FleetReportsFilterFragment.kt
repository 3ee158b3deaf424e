/*
 * Lets the user pick a vehicle and a report period, either a start and end or a single date, then
 * writes the choice to shared state and goes back. onCreateView sets the toolbar, and
 * onViewCreated fills the vehicle list from dataRepository.vehiclesMap, shows the stored times and
 * wires every listener. A vehicle tap writes straight into ReportsActivity's companion fields,
 * while dates go through one shared picker card. The two picker flags decide which field OK writes
 * mDate into, and Apply parses the field texts back into millisecond values in dataRepository
 * before calling onBackPressed.
 */
package `in`.mirelin.track.ui.fleetreports

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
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
import `in`.mirelin.track.ui.reports.view.ReportsActivity
import `in`.mirelin.track.utils.Commons

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.koin.core.KoinComponent

/**
 * Acts as the adapter's ItemListener, so taps on vehicle rows arrive in onItemClick with an index
 * into mList.
 */
class FleetReportsFilterFragment : BaseFragment<FleetReportsActivity>(), ReportsFilterAdapter.ItemListener, KoinComponent{

    lateinit var rvAdapter : ReportsFilterAdapter
    /**
     * Backing list handed to ReportsFilterAdapter in onViewCreated; onItemClick reads entries from
     * it by position.
     */
    private var mList = mutableListOf<GprsModel>()
    /**
     * Date currently shown in the shared picker: seeded when a picker opens, updated on each
     * scroll, and copied into a field by OK.
     */
    private var mDate = Date()
    /**
     * Marks that the open picker card belongs to the start field; OK writes mDate into the start
     * text only while this is true.
     */
    private var isStartDateTimePickerClicked = false
    private var isEndDateTimePickerClicked = false

    /**
     * Retitles the toolbar to "Filter", shows the previous screen's title beside it and hides the
     * filter and download icons while this screen is open.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mActivity?.setTextOnToolbar(
            "Filter",
            mActivity?.findViewById(R.id.tvToolbarTitle)!!
        )

        mActivity?.setTextOnToolbar(
            mActivity?.getThisActivityTitle(FleetReportsActivity::class.java.simpleName)!!,
            mActivity?.findViewById(R.id.tvPreviousActivityTitle)!!
        )

        mActivity?.showHideToolbarIcon(
            false,
            mActivity?.findViewById(R.id.ivFilter)!!
        )

        mActivity?.showHideToolbarIcon(
            false,
            mActivity?.findViewById(R.id.ivDownload)!!
        )

        return inflater.inflate(R.layout.fragment_report_filter, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stores the chosen vehicle for the reports screen, then closes the search list and shows the
     * chosen number in the vehicle row.
     */
    override fun onItemClick(position: Int) {
        ReportsActivity.selectedVehicleId = mList[position].vehicleId!!
        ReportsActivity.selectedVehicleNumber = mList[position].vehicleInfo?.vehicleNo!!

        // The match is exact, so "EV" or "ev" give true while "Ev" gives false; a null fuelType
        // also gives false because the nullable equals returns false.
        ReportsActivity.vehicleTypeEV = mList[position].vehicleInfo?.modelInfo?.fuelType.equals("EV") ||
                                        mList[position].vehicleInfo?.modelInfo?.fuelType.equals("ev")

        requireView().findViewById<TextView>(R.id.tvVehicle).text = mList[position].vehicleInfo?.vehicleNo!!

        if(requireView().findViewById<RecyclerView>(R.id.rvVehicles).visibility == View.VISIBLE){
            requireView().findViewById<RecyclerView>(R.id.rvVehicles).visibility = View.GONE
        }

        if(requireView().findViewById<EditText>(R.id.etSearch).visibility == View.VISIBLE){
            requireView().findViewById<EditText>(R.id.etSearch).visibility = View.GONE
        }

        // Opening the list hides the vehicle row as INVISIBLE, so it keeps its layout space, and
        // this check restores it.
        if(requireView().findViewById<TextView>(R.id.tvVehicle).visibility == View.INVISIBLE){
            requireView().findViewById<TextView>(R.id.tvVehicle).visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only on API level 21 exactly, the vehicle container's background drawable is blended
        // with white in LIGHTEN mode.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById<ConstraintLayout>(R.id.clVehicleContainer).background
                .setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.white),
                    PorterDuff.Mode.LIGHTEN
                )
        }

        // Copies every vehicle in the map's iteration order, which sets the order the list shows.
        for (entry in dataRepository.vehiclesMap.entries) {
            mList.add(entry.value)
        }
        rvAdapter = ReportsFilterAdapter(requireContext(), mList, this)
        view.findViewById<RecyclerView>(R.id.rvVehicles).adapter = rvAdapter
        rvAdapter.notifyDataSetChanged()
        // The vehicle header and container start hidden, but the handlers below for the row, the
        // search box and the list stay wired.
        view.findViewById<TextView>(R.id.tvSelectVehicleHeader).visibility = View.GONE
        view.findViewById<ConstraintLayout>(R.id.clVehicleContainer).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvStartDateTime).text =
            Commons.convertMillisecondsToReadableFormat(dataRepository.selectedStartDateTime)
        view.findViewById<TextView>(R.id.tvEndDateTime).text =
            Commons.convertMillisecondsToReadableFormat(dataRepository.selectedEndDateTime)

        // In single-date mode the start field is hidden, and the end field becomes the only date,
        // shown without a time.
        if (arguments?.getBoolean("one_date") == true) {
            view.findViewById<TextView>(R.id.tvStartDateTimeHeader).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvStartDateTime).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvEndDateTimeHeader).text = "Select Date"
            view.findViewById<TextView>(R.id.tvEndDateTime).text = Commons.convertMillisecondsToReadableDate(dataRepository.selectedEndDateTime)
        }


        view.findViewById<EditText>(R.id.etSearch)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // Each edit re-runs the adapter's filter with the whole current text, so
                    // clearing the box passes an empty string.
                    rvAdapter.filter.filter(editable.toString())
                }
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) { }
                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) { }
            })

        // A tap on the trailing drawable closes the search and shows the selected vehicle again
        view.findViewById<EditText>(R.id.etSearch)
            .setOnTouchListener(View.OnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_UP) {

                    // Counts a release as a tap on the end drawable when it lands in a strip twice
                    // the drawable's width at the box's right edge. For example, with right = 1000
                    // and a 48-pixel drawable, rawX must be at least 904. Returning false
                    // elsewhere leaves normal editing alone.
                    if (event.rawX >= requireView().findViewById<EditText>(R.id.etSearch).right - requireView().findViewById<EditText>(R.id.etSearch).compoundDrawables[2].bounds.width() * 2) {
                        requireView().findViewById<TextView>(R.id.tvVehicle).visibility = View.VISIBLE
                        requireView().findViewById<EditText>(R.id.etSearch).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rvVehicles).visibility = View.GONE
                        return@OnTouchListener true
                    }
                }
                false
            })



        view.findViewById<TextView>(R.id.tvStartDateTime).setOnClickListener {
            mActivity?.hideKeyboard()
            // The first picker opened claims the flag. The start flag is never raised while the
            // end flag is set, so at most one of the two flags is true until OK, or closing the
            // picker from the vehicle row, clears it.
            if (!isEndDateTimePickerClicked)
                isStartDateTimePickerClicked = true
            // The picker resets only when the card is closed. If it is already open for the end
            // field, a tap here changes neither the header, the date nor the flags, so OK still
            // writes to the end field.
            if (requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility == View.GONE) {
                requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility = View.VISIBLE
                requireView().findViewById<MaterialTextView>(R.id.tvDateTimeHeader)
                    .apply { text = "Start Date & Time" }
                requireView().findViewById<SingleDateAndTimePicker>(R.id.dtpFilter)
                    .selectDate(Calendar.getInstance().apply {
                        time =
                            Date(dataRepository.selectedStartDateTime)
                    })
                // Seeds mDate from the picker, so pressing OK without scrolling writes the date
                // that was shown.
                mDate = requireView().findViewById<SingleDateAndTimePicker>(R.id.dtpFilter).date
            }
        }

        view.findViewById<TextView>(R.id.tvEndDateTime).setOnClickListener {
            mActivity?.hideKeyboard()
            // Mirrors the start field: the end flag is raised only when the start flag is clear.
            if (!isStartDateTimePickerClicked)
                isEndDateTimePickerClicked = true
            if (requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility == View.GONE) {
                requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility = View.VISIBLE
                requireView().findViewById<MaterialTextView>(R.id.tvDateTimeHeader)
                    .apply { text = "End Date & Time" }
                requireView().findViewById<SingleDateAndTimePicker>(R.id.dtpFilter)
                    .selectDate(Calendar.getInstance().apply {
                        time =
                            Date(dataRepository.selectedEndDateTime)
                    })
                mDate = requireView().findViewById<SingleDateAndTimePicker>(R.id.dtpFilter).date
            }
        }

        view.findViewById<TextView>(R.id.tvVehicle).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvVehicle).visibility = View.INVISIBLE
            requireView().findViewById<EditText>(R.id.etSearch).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvVehicles).visibility = View.VISIBLE
            // Opening the vehicle list closes any open date picker so only one chooser is visible;
            // the closed picker's flag goes with it, so the next picker opened claims its own.
            if (requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility == View.VISIBLE) {
                requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility =
                    View.GONE
                isStartDateTimePickerClicked = false
                isEndDateTimePickerClicked = false
            }
        }

        (view.findViewById<SingleDateAndTimePicker>(R.id.dtpFilter)).apply {
            // maxDate is fixed once, when the view is created, so no later day can be chosen while
            // this screen stays open.
            maxDate = Date()
            // Only day of month, month and year wheels are shown; hours, minutes and the weekday
            // wheel are hidden.
            setDisplayHours(false)
            setDisplayMinutes(false)
            setDisplayDays(false)
            setDisplayMonths(true)
            setDisplayYears(true)
            setDisplayDaysOfMonth(true)
            // Keeps mDate in step with each change on the wheels, which is the value OK later
            // writes.
            listeners.add(object : SingleDateAndTimePicker.OnDateChangedListener {
                override fun onDateChanged(displayed: String?, date: Date) {
                    mDate = date
                }
            })
        }

        // Writes mDate, formatted by convertDateToReadableFormat, into whichever field's flag is
        // set, clears that flag and closes the card. With neither flag set, it only closes the
        // card.
        view.findViewById<MaterialButton>(R.id.btOK).setOnClickListener {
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
                requireView().findViewById<CardView>(R.id.cvDateTimePicker).visibility = View.GONE
            }

        }


        // Apply checks the field texts, sets wentToFilterScreen and isFilterApplied, stores the
        // parsed millisecond values in dataRepository and goes back.
        view.findViewById<MaterialButton>(R.id.btApply).setOnClickListener {
            if (arguments?.getBoolean("one_date") == true) {
                if (requireView().findViewById<TextView>(R.id.tvEndDateTime).text.isNotEmpty()) {
                    dataRepository.wentToFilterScreen = true
                    dataRepository.isFilterApplied = true
                    val stringDate = requireView().findViewById<TextView>(R.id.tvEndDateTime).text.toString()
                    // A picked date reads "dd MMM yyyy HH:mm" with English month names. The
                    // date-only text set on opening doesn't parse, and then no date was picked,
                    // so the stored end stays. The two-date branch uses the same pattern.
                    val sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                    // The ParsePosition overload returns null instead of throwing when the text
                    // doesn't match.
                    val resultDate = sdf.parse(stringDate, ParsePosition(0))
                    if (resultDate != null) dataRepository.selectedEndDateTime = resultDate.time
                    mActivity?.onBackPressed()
                } else {
                    // The end text is only empty if a formatter returned an empty string, so this
                    // message shows only in that case.
                    toaster.show("Choose date")
                }
            } else {
                // If either text is empty, nothing happens and no message shows.
                if (requireView().findViewById<TextView>(R.id.tvStartDateTime).text.isNotEmpty()) {
                    if (requireView().findViewById<TextView>(R.id.tvEndDateTime).text.isNotEmpty()) {
                        // Both texts are compared by Commons.startDateLessThanEndDate before
                        // anything is stored, so an order it rejects shows the message below and
                        // leaves dataRepository unchanged.
                        if (Commons.startDateLessThanEndDate(
                                requireView().findViewById<TextView>(R.id.tvStartDateTime).text.toString(),
                                requireView().findViewById<TextView>(R.id.tvEndDateTime).text.toString()
                            )
                        ) {
                            // Both flags are set before parsing, so they stay set even if a parse
                            // below fails.
                            dataRepository.wentToFilterScreen = true
                            dataRepository.isFilterApplied = true
                            val startDateText = requireView().findViewById<TextView>(R.id.tvStartDateTime).text.toString()
                            val startSdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                            // The one-argument parse throws ParseException when the text doesn't
                            // match from its start, unlike the null-returning form in the
                            // single-date branch.
                            val startDate = startSdf.parse(startDateText)
                            dataRepository.selectedStartDateTime = startDate.time
                            val endDateText = requireView().findViewById<TextView>(R.id.tvEndDateTime).text.toString()
                            val endSdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                            val endDate = endSdf.parse(endDateText)
                            dataRepository.selectedEndDateTime = endDate.time
                            // The times are stored before going back, so the previous screen can
                            // read them from dataRepository.
                            mActivity?.onBackPressed()
                        } else
                            toaster.show("Start Date/Time can't be after the End Date/Time!")
                    }
                }
            }
        }
    }
}
