package `in`.mirelin.track.ui.reports.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.models.reports.getoverview.AlarmItem
import `in`.mirelin.track.data.models.reports.getoverview.StandardItem
import `in`.mirelin.track.ui.reports.adapter.AlarmsAdapter
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import `in`.mirelin.track.utils.Commons
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The alarms report: the standard and custom alarms of the range, oldest first. The dropdown
 * lists each alarm with its count and narrows the list to the one picked.
 */
class AlarmsFragment : BaseFragment<ReportsActivity>(), AlarmsAdapter.ReportHistoryItemListener {
    private var alarms: List<StandardItem> = emptyList()

    fun initUi(data: List<AlarmItem?>) {
        // Sets the shared formatter to minutes for the range labels. Binding rows in AlarmsAdapter
        // later switches it to seconds.
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        requireView().findViewById<TextView>(R.id.tvFilterStartDate).text =
            Commons.sdf.format(Date(dataRepository.selectedStartDateTime))
        requireView().findViewById<TextView>(R.id.tvFilterEndDate).text =
            Commons.sdf.format(Date(dataRepository.selectedEndDateTime))

        // Null AlarmItems and null lists are skipped. Items without a time sort first, as if at 0.
        alarms = data.flatMap { it?.standard.orEmpty() + it?.custom.orEmpty() }.sortedBy { it.time ?: 0L }
        // A missing type counts under NA, the same key the adapter shows and the filter matches.
        // Example: two Overspeed and one untyped give Overspeed=2, NA=1, All alarms=3.
        val counts = alarms.groupingBy { it.alarmtype ?: "NA" }.eachCount() + (ALL to alarms.size)
        // ALL stays first, and the other names follow alphabetically.
        requireView().findViewById<RecyclerView>(R.id.rvAlarms).adapter = AlarmsAdapter(
            requireContext(), listOf(ALL) + (counts.keys - ALL).sorted(), ReportTypesEnum.Alarms, this, counts
        )
        // Starts with every alarm listed and the dropdown closed.
        onAlarmListItemTap(ALL)
    }

    override fun onAlarmListItemTap(alarm: String) {
        requireView().findViewById<TextView>(R.id.tvSelectedDropDown).text = alarm
        requireView().findViewById<RecyclerView>(R.id.rvAlarms).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvReport).adapter = AlarmsAdapter(
            requireContext(), alarms.filter { alarm == ALL || (it.alarmtype ?: "NA") == alarm },
            ReportTypesEnum.Alarms, null, null
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_alarms, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a "data" argument the screen stays empty until an observer calls initUi.
        arguments?.getParcelableArrayList<AlarmItem>("data")?.let { initUi(it) }

        view.findViewById<TextView>(R.id.tvSelectedDropDown).setOnClickListener {
            val rvAlarms = view.findViewById<RecyclerView>(R.id.rvAlarms)
            rvAlarms.visibility = if (rvAlarms.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        view.findViewById<ConstraintLayout>(R.id.clDateFilter).setOnClickListener {
            mActivity?.addFragment(ReportsFilterFragment(), true, containerId = R.id.flReportFilterFragmentContainer)
        }
    }

    private companion object {
        const val ALL = "All alarms"
    }
}
