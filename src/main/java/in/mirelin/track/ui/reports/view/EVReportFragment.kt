/*
 * Shows the EV report list for the selected vehicle, following the same steps as the daily report.
 * On view creation it logs a visit and hands the "data" argument list to initUi. initUi fills the
 * date labels from dataRepository and installs a CombinedReportAdapter in EVReports mode. The
 * adapter also gets the activity and ReportsActivity.selectedVehicleNumber. Tapping the date
 * filter area opens ReportsFilterFragment.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.ui.reports.adapter.CombinedReportAdapter
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import `in`.mirelin.track.utils.Commons
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EVReportFragment : BaseFragment<ReportsActivity>() {
    private lateinit var rvAdapter: CombinedReportAdapter

    fun initUi(data: List<Any?>) {
        // On API 21 the filter background is tinted explicitly
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            val clDateFilter: ConstraintLayout = requireView().findViewById(R.id.clDateFilter)
            clDateFilter.background.setColorFilter(ContextCompat.getColor(requireContext(), R.color.reportFilterColor), PorterDuff.Mode.LIGHTEN)
        }

        // The labels are looked up as nullable, so a layout without them skips the text instead of
        // failing. Each write also replaces the shared Commons.sdf formatter.
        val tvDailyFromDate = requireView().findViewById<TextView?>(R.id.tvFilterStartDate)
        if (tvDailyFromDate != null) {
            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
            tvDailyFromDate.text = Commons.sdf.format(Date(dataRepository.selectedStartDateTime))
        }

        val tvDailyToDate = requireView().findViewById<TextView?>(R.id.tvFilterEndDate)
        if (tvDailyToDate != null) {
            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
            tvDailyToDate.text = Commons.sdf.format(Date(dataRepository.selectedEndDateTime))
        }

        // The listener is null, so row taps are not reported back to this fragment. The activity
        // and vehicle number are extra inputs that the daily list does not pass.
        rvAdapter = CombinedReportAdapter(
            requireContext(), data,
            ReportTypesEnum.EVReports,
            null,
            ReportsActivity.vehicleTypeEV,
            activity,
            ReportsActivity.selectedVehicleNumber
        )
        requireView().findViewById<RecyclerView>(R.id.rvReport).adapter = rvAdapter
        rvAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_evreports, container, false)


    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Commons.track("User Reached Summary Report", "Report")
        // initUi runs only when arguments carry a "data" list.
        arguments?.getParcelableArrayList<Parcelable>("data")?.let { list ->
            initUi(list)
        }

        // Nothing opens if the fragment holds no activity reference.
        requireView().findViewById<ConstraintLayout>(R.id.clDateFilter).setOnClickListener {
            mActivity?.let { activity ->
                activity.addFragment(ReportsFilterFragment(), true, containerId = R.id.flReportFilterFragmentContainer)
            }
        }


    }
}
