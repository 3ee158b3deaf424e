/*
 * Shows a list report whose report type is chosen by the caller, together with the selected date
 * range. onViewCreated reads the "type" and "data" arguments and hands them to initUi, which fills
 * the date labels and builds a CombinedReportAdapter for that type. Unlike the over-speeding
 * report, it has no empty-list message, and the list's visibility is never changed.
 */
package `in`.mirelin.track.ui.reports.view

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.models.reports.gettrips.DataItem
import `in`.mirelin.track.ui.reports.adapter.CombinedReportAdapter
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import `in`.mirelin.track.utils.Commons

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RefuelAndPilferageFragment : BaseFragment<ReportsActivity>() {

    lateinit var rvAdapter: CombinedReportAdapter

    /**
     * The type decides how CombinedReportAdapter renders the items. An empty list simply leaves
     * the RecyclerView blank.
     */
    fun initUi(type: ReportTypesEnum, data: List<DataItem>) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<ConstraintLayout>(R.id.clDateFilter).background.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.reportFilterColor),
                PorterDuff.Mode.LIGHTEN
            )
        }

        // The shared Commons.sdf formatter is replaced here before the start and end of the range
        // are formatted.
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        requireView().findViewById<TextView>(R.id.tvFilterStartDate).text =
            Commons.sdf.format(Date(dataRepository.selectedStartDateTime))
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        requireView().findViewById<TextView>(R.id.tvFilterEndDate).text =
            Commons.sdf.format(Date(dataRepository.selectedEndDateTime))


        rvAdapter = CombinedReportAdapter(
            requireContext(),
            data,
            type,
            null,
            ReportsActivity.vehicleTypeEV
        )
        requireView().findViewById<RecyclerView>(R.id.rvReport).adapter = rvAdapter
        rvAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_refuel_and_pilferage, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initUi runs only when "data" is present. The "type" string must exactly match a
        // ReportTypesEnum constant name: a missing value fails the non-null assertion, and an
        // unknown name makes valueOf throw IllegalArgumentException.
        arguments?.let { args ->
            args.getParcelableArrayList<DataItem>("data")?.let { data ->
                initUi(ReportTypesEnum.valueOf(args.getString("type")!!), data)
            }
        }

        // Tapping the date filter opens ReportsFilterFragment in the activity's filter container,
        // the same way as in the over-speeding report.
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
    }
}
