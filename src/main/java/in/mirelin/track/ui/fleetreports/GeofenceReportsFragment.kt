/*
 * Shows geofence entry and exit reports for the date range held in dataRepository, using a
 * ReportsViewModel shared with the host activity. When the view is created, it formats the range,
 * requests the user's geofences if none are cached, and fills a dropdown with unique report names.
 * Tapping a name resolves its reportid and requests the report for that id and range. Each
 * successful report result is copied into geoFenceReportList, which both tabs read: Summary shows
 * one row per ReportItem, and History gives each entry/exit pair its own row. The loader and
 * problem views follow the Resource status of each LiveData.
 */
package `in`.mirelin.track.ui.fleetreports

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.models.reports.geofence.GeofenceItem
import `in`.mirelin.track.data.models.reports.geofence.ReportItem
import `in`.mirelin.track.data.models.reports.geofence.SummaryEntryExit
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.ui.reports.adapter.AlarmsAdapter
import `in`.mirelin.track.ui.reports.adapter.CombinedReportAdapter
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import `in`.mirelin.track.ui.reports.view.ReportsViewModel
import `in`.mirelin.track.utils.Commons
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

@Suppress("IMPLICIT_CAST_TO_ANY", "NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class GeofenceReportsFragment : BaseFragment<FleetReportsActivity>(),
    AlarmsAdapter.ReportHistoryItemListener {
    /**
     * Koin scopes this view model to the activity, so cached geofences and reports outlive this
     * fragment's view and are shared with the filter fragment.
     */
    val mViewModel: ReportsViewModel by sharedViewModel()
    /**
     * Stays null until a dropdown name is tapped; if a tapped name matches nothing, the previous
     * id is kept.
     */
    var selectedReportId: Int? = null
    /**
     * Raw geofence items from the last successful fetch; several items may share one reportid.
     */
    val geoFenceList: MutableList<GeofenceItem?> = ArrayList()
    /**
     * Items of the last non-empty report result; the Summary and History tabs both rebuild their
     * rows from this list.
     */
    val geoFenceReportList: MutableList<ReportItem?> = arrayListOf()
    /**
     * Assigned by either tab click or by a successful report; nothing reads it before one of those
     * runs.
     */
    lateinit var rvAdapter: CombinedReportAdapter

    override fun onAlarmListItemTap(alarm: String) {
        requireView().findViewById<TextView>(R.id.tvGeofence).text = alarm
        requireView().findViewById<RecyclerView>(R.id.rvGeofenceList).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvGeofence)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0)
        // After distinctBy, one item per reportid remains, and the last matching name wins: for
        // (3,"A"), (3,"A"), (7,"A"), tapping "A" selects 7.
        geoFenceList.distinctBy { it?.reportid }.forEach {
            if (it?.reportname.equals(alarm)) {
                selectedReportId = it?.reportid
            }
        }
        // Clears the cached payload on the current value before the new request, so a stale report
        // is not held while the new one loads.
        mViewModel.geofenceReport.value?.data = null
        // Resets the tabs to Summary and rebuilds its adapter from geoFenceReportList, which still
        // holds the previous report until the new result arrives.
        requireView().findViewById<TextView>(R.id.tvTabSummary).callOnClick()
        mViewModel.getGeofenceReport(
            selectedReportId,
            dataRepository.selectedStartDateTime,
            dataRepository.selectedEndDateTime
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_geofence, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Always builds a new adapter over the given list in GEOFENCE (per-geofence summary row) mode,
     * so the previous adapter is dropped.
     */
    private fun setGeofenceAdapter(list: List<ReportItem?>) {
        rvAdapter = CombinedReportAdapter(requireContext(), list, ReportTypesEnum.GEOFENCE, null, false)
        requireView().findViewById<RecyclerView>(R.id.rvGeofences).adapter = rvAdapter
        rvAdapter.notifyDataSetChanged()
    }

    /**
     * Only ever hides the problem and loader containers; it never makes either visible.
     */
    private fun toggleContainerVisibility() {
        with(requireView().findViewById<ConstraintLayout>(R.id.clProblem)) {
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
            }
        }
        with(requireView().findViewById<ConstraintLayout>(R.id.clLoader)) {
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
            }
        }
    }

    /**
     * The `!!` throws if the activity layout has no tvPreviousActivityTitle view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as FleetReportsActivity).setTextOnToolbar(
            "Home",
            activity?.findViewById<TextView>(R.id.tvPreviousActivityTitle)!!
        )
        // Works as a dropdown: each tap flips the list's visibility and swaps the arrow drawable
        // to match.
        requireView().findViewById<TextView>(R.id.tvGeofence).setOnClickListener {
            if (requireView().findViewById<RecyclerView>(R.id.rvGeofenceList).visibility != View.GONE) {
                requireView().findViewById<RecyclerView>(R.id.rvGeofenceList).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvGeofence)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0)
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvGeofenceList).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvGeofence)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.clDateFilter).setOnClickListener {
            // The filter fragment is added into the activity's filter container
            (activity as FleetReportsActivity).addFragment(
                FleetReportsFilterFragment(), true, containerId = R.id.flReportFilterFragmentContainer
            )
        }
        // Styles History as the selected tab, then builds one row for each entry/exit pair. For
        // example, a ReportItem with two entryexitdata entries gives two rows that share its vid
        // and geofenceName.
        requireView().findViewById<TextView>(R.id.tvTabHistory).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvTabSummary).background = null
            requireView().findViewById<TextView>(R.id.tvTabSummary).setTextColor(
                Color.parseColor(
                    "#000000"
                )
            )
            requireView().findViewById<TextView>(R.id.tvTabHistory)
                .setBackgroundResource(R.drawable.right_curved_rectangle_background)
            requireView().findViewById<TextView>(R.id.tvTabHistory).setTextColor(
                Color.parseColor(
                    "#FFFFFF"
                )
            )
            val data = mutableListOf<SummaryEntryExit>()
            geoFenceReportList.forEach {
                // Null ReportItems are skipped, but a null entry inside entryexitdata still adds a
                // row, with null times.
                if (it != null) {
                    it.entryexitdata?.forEach { entryExit ->
                        data.add(SummaryEntryExit(it.vid,it.geofenceName,entryExit?.exittime,entryExit?.entrytime))
                    }
                }
            }
            rvAdapter = CombinedReportAdapter(requireContext(), data, ReportTypesEnum.GEOFENCE_SUMMARY, null, false)
            requireView().findViewById<RecyclerView>(R.id.rvGeofences).adapter = rvAdapter
            rvAdapter.notifyDataSetChanged()

        }
        // Styles Summary as the selected tab and shows one row per ReportItem from the stored
        // list.
        requireView().findViewById<TextView>(R.id.tvTabSummary).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvTabHistory).background = null
            requireView().findViewById<TextView>(R.id.tvTabHistory).setTextColor(
                Color.parseColor(
                    "#000000"
                )
            )
            requireView().findViewById<TextView>(R.id.tvTabSummary)
                .setBackgroundResource(R.drawable.left_curved_rectangle_background)
            requireView().findViewById<TextView>(R.id.tvTabSummary).setTextColor(
                Color.parseColor(
                    "#FFFFFF"
                )
            )
            setGeofenceAdapter(geoFenceReportList)
        }
        // The filter row stays hidden until a non-empty geofence list arrives.
        requireView().findViewById<LinearLayout>(R.id.llGeofenceFilter).visibility = View.GONE
        // Commons.sdf is shared state, so it is reset before each use; the dates are epoch
        // milliseconds from dataRepository.
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        requireView().findViewById<TextView>(R.id.tvFilterStartDate).text =
            Commons.sdf.format(Date(dataRepository.selectedStartDateTime))
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        requireView().findViewById<TextView>(R.id.tvFilterEndDate).text =
            Commons.sdf.format(Date(dataRepository.selectedEndDateTime))
        // Geofences are fetched only when the shared view model has no cached data, so recreating
        // the view does not repeat the request.
        if (mViewModel.myGeofences.value?.data == null) {
            mViewModel.getMyGeofences()
        }
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // the requireView calls below run only while a view exists.
        mViewModel.myGeofences.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    it.data?.let { item ->
                        if (item.data!!.isEmpty()) {
                            toggleContainerVisibility()
                            showProblemUi(resources.getString(R.string.noGeofenceText),requireView().findViewById(R.id.flMain) as ConstraintLayout? )
                        } else {
                            toggleContainerVisibility()
                            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                            requireView().findViewById<TextView>(R.id.tvFilterStartDate).text =
                                Commons.sdf.format(Date(dataRepository.selectedStartDateTime))
                            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                            requireView().findViewById<TextView>(R.id.tvFilterEndDate).text =
                                Commons.sdf.format(Date(dataRepository.selectedEndDateTime))
                            geoFenceList.clear()
                            geoFenceList.addAll(item.data as List<GeofenceItem>)
                            // Names are deduplicated twice: once by reportid, then by the
                            // LinkedHashSet, which keeps first-seen order. Ids 1 and 2 both named
                            // "Gate" therefore give a single "Gate" entry, and null names are
                            // dropped.
                            val list =
                                geoFenceList.distinctBy { geofence -> geofence?.reportid }
                                    .mapNotNull { geofence -> geofence?.reportname }
                                    .toCollection(LinkedHashSet())
                            requireView().findViewById<LinearLayout>(R.id.llGeofenceFilter).visibility =
                                View.VISIBLE
                            // Passing this fragment as the listener routes each tapped name back
                            // to onAlarmListItemTap.
                            val adapter =
                                AlarmsAdapter(
                                    requireContext(),
                                    list,
                                    ReportTypesEnum.History,
                                    this@GeofenceReportsFragment,
                                    null
                                )
                            requireView().findViewById<RecyclerView>(R.id.rvGeofenceList).adapter =
                                adapter
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
                Resource.Status.LOADING -> {
                    requireView().findViewById<ConstraintLayout>(R.id.clLoader).visibility =
                        View.VISIBLE
                }
                Resource.Status.ERROR -> {
                    error(it.message ?: "Api Failed")
                    it.message?.let { message -> showProblemUi(message, requireView().findViewById(R.id.flMain) as ConstraintLayout?)  }
                    requireView().findViewById<ConstraintLayout>(R.id.clLoader).visibility =
                        View.GONE
                }
                // On an auth failure the activity logs the user out; nothing happens if mActivity
                // is null.
                Resource.Status.AUTH_FAILURE -> mActivity?.logout(mViewModel)
            }
        }
        mViewModel.geofenceReport.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    Log.e("DATA",(it.data?.data?.size ?: 0).toString())
                    // The elvis operator binds tighter than the comparison, so a null payload
                    // counts as size 0 and takes the no-data branch.
                    if(it.data?.data?.size ?: 0 > 0){
                        requireView().findViewById<RecyclerView>(R.id.rvGeofences).visibility =
                            View.VISIBLE
                        toggleContainerVisibility()
                        requireView().findViewById<ConstraintLayout>(R.id.clLoader).visibility =
                            View.GONE

                        // Replaces the stored items rather than appending, so both tabs show only
                        // the latest report.
                        geoFenceReportList.clear()
                        geoFenceReportList.addAll(it.data?.data as List<ReportItem>)
                        setGeofenceAdapter(geoFenceReportList)
                    }else{
                        // An empty report hides the list and shows the no-report message;
                        // geoFenceReportList keeps its previous contents.
                        requireView().findViewById<RecyclerView>(R.id.rvGeofences).visibility =
                            View.GONE
                        error(it.message ?: "No Data found")
                        requireView().findViewById<ConstraintLayout>(R.id.clLoader).visibility =
                            View.GONE
                        showProblemUi(resources.getString(R.string.noReportText),requireView().findViewById(R.id.flMain) as ConstraintLayout? )
                    }
                }
                // While loading, the list is hidden so stale rows are not shown under the loader.
                Resource.Status.LOADING -> {
                    requireView().findViewById<ConstraintLayout>(R.id.clLoader).visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rvGeofences).visibility =
                        View.GONE
                }
                // On failure the list and loader are hidden; the problem view appears only when
                // the Resource carries a message.
                Resource.Status.ERROR -> {
                    requireView().findViewById<RecyclerView>(R.id.rvGeofences).visibility =
                        View.GONE
                    error(it.message ?: "Api Failed")
                    it.message?.let { message -> showProblemUi(message, requireView().findViewById(R.id.flMain) as ConstraintLayout?)  }
                    requireView().findViewById<ConstraintLayout>(R.id.clLoader).visibility =
                        View.GONE
                }
                Resource.Status.AUTH_FAILURE -> mActivity?.logout(mViewModel)
            }
        }
    }
}
