/*
 * Shows the over-speeding report as a list, with the selected date range and two threshold
 * seekbars for speed and duration. onViewCreated reads the report items from the "data" argument,
 * passes them to initUi and wires the click and seekbar listeners. When a seekbar is released, the
 * new threshold is stored in the companion object and both values are sent to the activity's
 * overSpeedDetailsListener. Because the thresholds live in the companion object, every instance
 * shares them and they outlive the fragment's view, so initUi can restore them onto the seekbars.
 */
package `in`.mirelin.track.ui.reports.view

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.models.reports.getoverview.OverSpeedDataItem
import `in`.mirelin.track.lib.rangeseekbar.CrystalSeekbar
import `in`.mirelin.track.ui.reports.adapter.CombinedReportAdapter
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import `in`.mirelin.track.utils.Commons

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OverSpeedingFragment : BaseFragment<ReportsActivity>() {

    lateinit var rvAdapter: CombinedReportAdapter

    /**
     * Shared thresholds that start at 80 for speed and 60 for duration. Each seekbar's final-value
     * listener overwrites one of them, and initUi reads them back.
     */
    companion object {
        @JvmField
        var selectedSpeed = 80
        @JvmField
        var selectedDuration = 60
    }

    fun initUi(data: List<OverSpeedDataItem>) {
        // The tint is applied only when SDK_INT equals Lollipop (API 21) exactly, not on later
        // versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<ConstraintLayout>(R.id.clDateFilter).background.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.reportFilterColor),
                PorterDuff.Mode.LIGHTEN
            )
        }

        // Commons.sdf is a shared formatter, and it is replaced here with day, short English
        // month, year and 24-hour time before each range bound is formatted.
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        requireView().findViewById<TextView>(R.id.tvFilterStartDate).text =
            Commons.sdf.format(Date(dataRepository.selectedStartDateTime))
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        requireView().findViewById<TextView>(R.id.tvFilterEndDate).text =
            Commons.sdf.format(Date(dataRepository.selectedEndDateTime))

        // Setting the seekbars from the companion values keeps the last chosen thresholds when the
        // report is rebuilt.
        requireView().findViewById<CrystalSeekbar>(R.id.csSpeed).minStartValue =
            selectedSpeed.toFloat()
        requireView().findViewById<CrystalSeekbar>(R.id.csDuration).minStartValue =
            selectedDuration.toFloat()

        // With items, the problem panel is hidden and the list is shown. With an empty list, the
        // list is hidden, the filter panel is opened and a no-over-speeding message is shown
        // instead.
        if (data.isNotEmpty()) {
            if (requireView().findViewById<ConstraintLayout>(R.id.clProblem).visibility == View.VISIBLE) {
                requireView().findViewById<ConstraintLayout>(R.id.clProblem).visibility = View.GONE
            }
            if (requireView().findViewById<RecyclerView>(R.id.rvReport).visibility == View.GONE) {
                requireView().findViewById<RecyclerView>(R.id.rvReport).visibility = View.VISIBLE
            }
            // A new adapter is built on every call, so each reload replaces the earlier list
            // rather than adding to it.
            rvAdapter = CombinedReportAdapter(
                requireContext(),
                data,
                ReportTypesEnum.OverSpeeding,
                null,
                ReportsActivity.vehicleTypeEV
            )
            requireView().findViewById<RecyclerView>(R.id.rvReport).adapter = rvAdapter
            rvAdapter.notifyDataSetChanged()
        } else {
            if (requireView().findViewById<RecyclerView>(R.id.rvReport).visibility == View.VISIBLE) {
                requireView().findViewById<RecyclerView>(R.id.rvReport).visibility = View.GONE
            }
            showHideFilterUi(true)
            showProblemUi(
                resources.getString(R.string.noOverSpeedingText),
                requireView().findViewById(R.id.clProblem)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_overspeeding, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Commons.track("User Reached Overspeed Report", "Report")

        // If the "data" argument is absent, initUi never runs, so the date labels and seekbar
        // positions keep whatever the layout gives them.
        arguments?.getParcelableArrayList<OverSpeedDataItem>("data")?.let { data ->
            initUi(data)
        }

        // Tapping the date filter opens ReportsFilterFragment in flReportFilterFragmentContainer
        // through the hosting activity.
        requireView().findViewById<ConstraintLayout>(R.id.clDateFilter)
            .setOnClickListener {
                mActivity?.let {
                    it.addFragment(
                        ReportsFilterFragment(),
                        true,
                        null,
                        R.id.flReportFilterFragmentContainer,
                        false,
                        false
                    )
                }
            }

        requireView().findViewById<FloatingActionButton>(R.id.fabFilter)
            .setOnClickListener {
                // The filter button toggles the panel based on its current visibility.
                if (requireView().findViewById<ConstraintLayout>(R.id.clFilterContainer).visibility == View.VISIBLE)
                    showHideFilterUi(false)
                else
                    showHideFilterUi(true)
            }

        // The final-value listener fires once the seekbar is released. It always sends the current
        // pair of thresholds, so changing speed also re-sends the stored duration.
        requireView().findViewById<CrystalSeekbar>(R.id.csSpeed)
            .setOnSeekbarFinalValueListener { value ->
                selectedSpeed = value!!.toInt()
                mActivity?.let {
                    it.overSpeedDetailsListener?.onOverSpeedFilterChange(
                        selectedSpeed, selectedDuration
                    )
                }
            }

        // The change listener only updates the label while the seekbar is dragged, for example "95
        // kmph". It does not store the value or notify the activity.
        requireView().findViewById<CrystalSeekbar>(R.id.csSpeed)
            .setOnSeekbarChangeListener { value ->
                requireView().findViewById<TextView>(R.id.tvSpeed).text =
                    "${value!!.toInt()} kmph"
            }

        // This works like the speed seekbar, but stores the duration and sends the same pair.
        requireView().findViewById<CrystalSeekbar>(R.id.csDuration)
            .setOnSeekbarFinalValueListener { value ->
                selectedDuration = value!!.toInt()
                mActivity?.let {
                    it.overSpeedDetailsListener?.onOverSpeedFilterChange(
                        selectedSpeed, selectedDuration
                    )
                }
            }

        // The label is shown in seconds, for example "60 sec".
        requireView().findViewById<CrystalSeekbar>(R.id.csDuration)
            .setOnSeekbarChangeListener { value ->
                requireView().findViewById<TextView>(R.id.tvDuration).text =
                    "${value!!.toInt()} sec"
            }
    }

    fun showHideFilterUi(show: Boolean) {
        // beginDelayedTransition has to run before the visibility change so that the change is
        // animated within clMain.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.clMain))
        if (show) {
            requireView().findViewById<ConstraintLayout>(R.id.clFilterContainer).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clFilterContainer).visibility =
                View.GONE
        }
    }
}
