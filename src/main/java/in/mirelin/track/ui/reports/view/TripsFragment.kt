/*
 * Shows the trip list, either for one day opened from the daily report or for the date range held
 * in dataRepository. onViewCreated reads the fromDailyReport flag first and then the "data" list
 * from the arguments. initUi uses the flag to choose between two layouts: it either hides the date
 * filter and titles the toolbar "Daily", or shows the filter with the formatted start and end
 * dates. In both cases the list is bound to rvReport through a CombinedReportAdapter of type Trip,
 * and tapping the filter opens ReportsFilterFragment in the activity's filter container.
 */
package `in`.mirelin.track.ui.reports.view

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.ui.reports.adapter.CombinedReportAdapter
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import `in`.mirelin.track.utils.Commons
import kotlinx.android.synthetic.main.fragment_trips.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TripsFragment : BaseFragment<ReportsActivity>() {

    lateinit var rvAdapter: CombinedReportAdapter

    // True when opened from the daily report; the date filter is then hidden
    var isFromDailyReport = true

    /**
     * Needs the view to exist and isFromDailyReport already read from the arguments. rvAdapter is
     * assigned only here.
     */
    fun initUi(list: List<Any?>) {
        // Lollipop needs the filter background tinted explicitly
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            clDateFilter!!.background.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.reportFilterColor), PorterDuff.Mode.LIGHTEN
            )
        }
        if (isFromDailyReport) {
            clDateFilter.visibility = View.GONE

            // The title view is looked up in the activity's layout; if it is not there, the !!
            // throws.
            mActivity?.setTextOnToolbar(
                "Daily",
                mActivity?.findViewById<TextView>(R.id.tvPreviousActivityTitle)!!
            )
        } else {
            clDateFilter.visibility = View.VISIBLE

            // Commons.sdf is shared and is reassigned before use, so the pattern here does not
            // depend on what another screen set.
            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
            tvFilterStartDate.text = Commons.sdf.format(Date(dataRepository.selectedStartDateTime))
            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
            tvFilterEndDate.text = Commons.sdf.format(Date(dataRepository.selectedEndDateTime))
        }
        rvAdapter = CombinedReportAdapter(
            requireContext(), list, ReportTypesEnum.Trip, null,
            vehicleTypeEV = ReportsActivity.vehicleTypeEV
        )
        rvReport.adapter = rvAdapter
        rvAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_trips, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Commons.track("User Reached Trip Deails", "Report")

        arguments?.let { bundle ->
            isFromDailyReport = bundle.getBoolean("fromDailyReport")

            bundle.getParcelableArrayList<Parcelable>("data")?.let { list ->
                initUi(list)
            }
        }

        clDateFilter.setOnClickListener {
            mActivity?.addFragment(
                ReportsFilterFragment(),
                true,
                containerId = R.id.flReportFilterFragmentContainer
            )
        }
    }
}
