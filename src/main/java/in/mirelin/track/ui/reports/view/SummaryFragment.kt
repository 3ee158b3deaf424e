/*
 * Shows a summary report for the date range held in dataRepository. onViewCreated reads the "data"
 * list from the fragment arguments and passes it to initUi. initUi writes the start and end dates
 * through the shared Commons.sdf formatter and binds the list to rvReport through a
 * CombinedReportAdapter of type Summary. Tapping the date filter opens ReportsFilterFragment in
 * the activity's filter container.
 */
package `in`.mirelin.track.ui.reports.view

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.ui.reports.adapter.CombinedReportAdapter
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import `in`.mirelin.track.utils.Commons
import kotlinx.android.synthetic.main.fragment_summary.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SummaryFragment : BaseFragment<ReportsActivity>() {
    /**
     * Assigned only in initUi; if the arguments carry no "data" list it stays unset, and reading
     * it then throws.
     */
    lateinit var rvAdapter: CombinedReportAdapter

    fun initUi(list: List<Any?>) {
        // Lollipop needs the filter background tinted explicitly
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            clDateFilter!!.background.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.reportFilterColor
                ), PorterDuff.Mode.LIGHTEN
            )
        }
        // Commons.sdf is a shared field, so it is reassigned here to fix the pattern at this
        // point, whatever another caller last set.
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        tvFilterStartDate.text = Commons.sdf.format(Date(dataRepository.selectedStartDateTime))
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        tvFilterEndDate.text = Commons.sdf.format(Date(dataRepository.selectedEndDateTime))
        // The vehicle type is read from ReportsActivity, not from this fragment's arguments.
        rvAdapter = CombinedReportAdapter(
            requireContext(),
            list,
            ReportTypesEnum.Summary,
            null,
            vehicleTypeEV = ReportsActivity.vehicleTypeEV,
        )
        rvReport.adapter = rvAdapter
        rvAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_summary, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Commons.track("User Reached Summary Report", "Report")

        // Without arguments or a "data" entry, initUi is never called, so the dates and the list
        // stay empty.
        arguments?.let { bundle ->
            bundle.getParcelableArrayList<Parcelable>("data")?.let { list ->
                initUi(list)
            }
        }

        // Adds the filter screen into the filter container; the boolean argument is passed as true.
        clDateFilter.setOnClickListener {
            mActivity?.addFragment(
                ReportsFilterFragment(), true, containerId = R.id.flReportFilterFragmentContainer
            )
        }
    }
}
