/*
 * Shows the daily report list and turns row taps into analytics events and detail requests on the
 * hosting ReportsActivity. onViewCreated logs a visit and passes the "data" argument list to
 * initUi. initUi fills the date labels and installs a CombinedReportAdapter with this fragment as
 * its item listener. Taps come back through onReportListItemTap.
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
import com.mixpanel.android.mpmetrics.MixpanelAPI
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.ui.reports.adapter.CombinedReportAdapter
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import `in`.mirelin.track.utils.Commons
import `in`.mirelin.track.utils.MixPanelHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class DailyFragment : BaseFragment<ReportsActivity>(), CombinedReportAdapter.ItemListener {
    private lateinit var rvAdapter: CombinedReportAdapter

    /**
     * Every lookup goes through requireView, so this must run only once a view exists. Each call
     * builds a fresh adapter instead of updating the old one.
     */
    fun initUi(data: List<Any>) {
        // On API 21 the filter background is tinted explicitly
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            val clDateFilter: ConstraintLayout =
                requireView().findViewById<ConstraintLayout>(R.id.clDateFilter)
            clDateFilter.background.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.reportFilterColor
                ), PorterDuff.Mode.LIGHTEN
            )
        }

        val tvDailyFromDate: TextView = requireView().findViewById<TextView>(R.id.tvFilterStartDate)
        // Commons.sdf is shared: it is replaced here with a day, short English month, four-digit
        // year and 24-hour time pattern. Later readers of Commons.sdf get this formatter.
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        // The selected start is read as milliseconds since the epoch.
        tvDailyFromDate.text = Commons.sdf.format(Date(dataRepository.selectedStartDateTime))


        val tvDailyToDate: TextView = requireView().findViewById<TextView>(R.id.tvFilterEndDate)
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        tvDailyToDate.text = Commons.sdf.format(Date(dataRepository.selectedEndDateTime))

        // Passing this as the listener is what routes row taps to onReportListItemTap.
        rvAdapter = CombinedReportAdapter(requireContext(), data, ReportTypesEnum.Daily, this, ReportsActivity.vehicleTypeEV)
        requireView().findViewById<RecyclerView>(R.id.rvReport).adapter = rvAdapter
        rvAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_daily, container, false)


    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * The event is built before forwarding, so it is sent even when no details listener is set.
     */
    override fun onReportListItemTap(from: Long, to: Long) {
        val props = JSONObject().accumulate("Vehicle Id", ReportsActivity.selectedVehicleId)
        val dPLog: JSONObject = JSONObject().apply {
            put("Screen", "Report")
            put("Application", "Track")
            put("Platform", "Android")
        }
        // Merge the event properties into the common log properties
        if (props.length() > 0) {
            val names: JSONArray = props.names()
            for (i in 0 until names.length()) {
                val key: String = names.getString(i)
                // getString turns every value into text, so a numeric vehicle id such as 42 is
                // logged as "42".
                dPLog.put(key, props.getString(key))
            }
        }
        val mixpanel: MixpanelAPI = MixPanelHelper.mixpanel!!
        // With tracking opted out only the event is skipped; the detail request below still runs.
        if (!mixpanel.hasOptedOutTracking())
            mixpanel.track("User Clicked On Trip Details", dPLog)
        mActivity?.dailyDetailsListener?.onClickDailyItem(from, to)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Commons.track("User Reached Daily Trip", "Report")
        // Without a "data" argument the labels and list stay as the layout defines them.
        arguments?.getParcelableArrayList<Parcelable>("data")?.let { list ->
            initUi(list)
        }

        requireView().findViewById<ConstraintLayout>(R.id.clDateFilter).setOnClickListener {
            mActivity?.let { activity ->
                activity.addFragment(ReportsFilterFragment(), true, containerId = R.id.flReportFilterFragmentContainer)
            }
        }


    }
}
