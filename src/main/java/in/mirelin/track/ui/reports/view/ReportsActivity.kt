package `in`.mirelin.track.ui.reports.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseActivity
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.ui.reports.adapter.ReportBottomSheetAdapter
import `in`.mirelin.track.ui.reports.misc.ReportBottomSheetTitleIconMapper
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import kotlin.jvm.internal.Ref
import permissions.dispatcher.PermissionRequest

/**
 * The reports of one vehicle over the selected range: the bottom sheet picks the report, the
 * toolbar opens the filter (vehicle and range) or downloads the report as CSV. Opened with the
 * vehicle of DataRepository and the Boolean extra "fuelType" telling whether it is an EV.
 */
class ReportsActivity : BaseActivity(), ReportBottomSheetAdapter.ItemListener, DailyDetailsListener,
    OverSpeedDetailsListener {

    /**
     * The companion fields are static, so the filter screen can read and change them without
     * holding this activity.
     */
    companion object {
        /**
         * The vehicle the reports are for; the filter screen changes it.
         */
        @JvmField
        var selectedVehicleId = 0
        @JvmField
        var selectedVehicleNumber = ""
        @JvmField
        var vehicleTypeEV = false

        // Time for the graphs fragment to come up before its charts are filled.
        private const val GRAPH_DATA_DELAY = 500L
    }

    /**
     * Built on first use. Later reads return the same instance.
     */
    val mViewModel: ReportsViewModel by lazy(ReportsActivityViewModelInitializer(this, null, null))

    /**
     * Holds the selected report type. initBottomSheet looks up its position among the listed
     * types.
     */
    var bottomSheetSelectedItemIndex = ReportTypesEnum.Daily
    var dailyDetailsListener: DailyDetailsListener? = this
    var overSpeedDetailsListener: OverSpeedDetailsListener? = this

    /**
     * One instance per report is kept for the activity's life, so observers can test isVisible and
     * refill it instead of replacing it.
     */
    val dailyFragment = DailyFragment()
    val summaryFragment = SummaryFragment()
    val refuelAndPilferageFragment = RefuelAndPilferageFragment()
    val overSpeedingFragment = OverSpeedingFragment()
    val alarmsFragment = AlarmsFragment()
    val evReportFragment = EVReportFragment()
    val graphsFragment = GraphsFragment()

    /**
     * Shared with the three graph observers. Each sets its own flag, and the one that finishes
     * last hides the loader. Cleared before every Insight load.
     */
    private val api1Done = Ref.BooleanRef()
    private val api2Done = Ref.BooleanRef()
    private val api3Done = Ref.BooleanRef()
    private lateinit var sheetBehavior: BottomSheetBehavior<View>
    private var previousTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reports)
        adjustWindow(findViewById(R.id.clMain))

        // Taken from DataRepository on every create, overwriting what the filter screen set
        // before.
        selectedVehicleId = dataRepository.selectedVehicleId
        selectedVehicleNumber = dataRepository.selectedVehicleNumber
        // A missing extra means a fuel vehicle.
        vehicleTypeEV = intent.getBooleanExtra("fuelType", false)
        previousTitle = getPreviousActivityTitle() ?: "Home"
        restoreToolbar()

        findViewById<View>(R.id.ivFilter).setOnClickListener(ReportsActivityClickListener(0, this))
        findViewById<View>(R.id.llBack).setOnClickListener(ReportsActivityClickListener(1, this))
        findViewById<View>(R.id.btRetry).setOnClickListener(ReportsActivityClickListener(2, this))
        findViewById<View>(R.id.ivDownload).setOnClickListener(ReportsActivityClickListener(3, this))

        sheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.bottom_sheet))
        // The collapsed sheet still shows a 60sdp strip.
        sheetBehavior.peekHeight = resources.getDimension(R.dimen._60sdp).toInt()

        mViewModel.trips.observe(this, DailyReportDetailsObserver(this))
        mViewModel.tripDetail.observe(this, TripDetailObserver(this))
        mViewModel.summary.observe(this, SummaryObserver(this))
        mViewModel.refueling.observe(this, RefuelObserver(this))
        mViewModel.pilferage.observe(this, PilferageObserver(this))
        mViewModel.overSpeeding.observe(this, OverSpeedingObserver(this))
        mViewModel.alarms.observe(this, AlarmsDetailsObserver(this))
        mViewModel.evReports.observe(this, EvReportsObserver(this))
        mViewModel.graphsSpeedBatteryOdoSignal.observe(
            this, GraphsDetailsObserver(this, api1Done, api2Done, api3Done, GRAPH_DATA_DELAY)
        )
        // Each graph observer receives its own flag first, then the other two.
        mViewModel.graphsRpm.observe(this, RpmGraphsObserver(this, api2Done, api1Done, api3Done, GRAPH_DATA_DELAY))
        mViewModel.graphsFuel.observe(this, FuelGraphsObserver(this, api3Done, api1Done, api2Done, GRAPH_DATA_DELAY))
        mViewModel.report.observe(this, Observer {
            when (it.status) {
                // A null report saves nothing. The observer passed in is told the outcome of the
                // save.
                Resource.Status.SUCCESS -> it.data?.let { report ->
                    mViewModel.convertReportToCSVAndSaveToDownloads(report, ReportSaveHandler(this))
                }
                Resource.Status.ERROR -> toast(it.message ?: "Api Failed")
                Resource.Status.AUTH_FAILURE -> logout(mViewModel)
                Resource.Status.LOADING -> {}
            }
        })

        initBottomSheet()
        // The first load always uses the default or the previously kept type.
        onBottomSheetItemTap(bottomSheetSelectedItemIndex, false)
    }

    /**
     * The reports the vehicle has: fuel vehicles have refuel and pilferage, EVs the EV report.
     */
    private fun initBottomSheet() {
        // EVs get EVReports in place of Refuel and Pilferage.
        val types = if (vehicleTypeEV) {
            listOf(ReportTypesEnum.Daily, ReportTypesEnum.Summary, ReportTypesEnum.EVReports, ReportTypesEnum.OverSpeeding,
                ReportTypesEnum.Alarms, ReportTypesEnum.Insight)
        } else {
            listOf(ReportTypesEnum.Daily, ReportTypesEnum.Summary, ReportTypesEnum.Refuel, ReportTypesEnum.Pilferage,
                ReportTypesEnum.OverSpeeding, ReportTypesEnum.Alarms, ReportTypesEnum.Insight)
        }
        // A type the vehicle lacks, such as Refuel after switching to an EV, falls back to Daily
        // so the sheet's selection is never -1.
        if (bottomSheetSelectedItemIndex !in types) bottomSheetSelectedItemIndex = ReportTypesEnum.Daily
        val icons = mapOf(
            ReportTypesEnum.Daily to R.drawable.ic_report_daily,
            ReportTypesEnum.Summary to R.drawable.ic_report_summary,
            ReportTypesEnum.Refuel to R.drawable.ic_refueled_1,
            ReportTypesEnum.Pilferage to R.drawable.ic_pilferaged_1,
            ReportTypesEnum.EVReports to R.drawable.ic_report_ev,
            ReportTypesEnum.OverSpeeding to R.drawable.ic_report_overspeeding,
            ReportTypesEnum.Alarms to R.drawable.ic_report_alarms,
            ReportTypesEnum.Insight to R.drawable.ic_report_insight
        )
        // getValue throws for a listed type without an icon, so any new type needs an entry in
        // icons too.
        val adapter = ReportBottomSheetAdapter(this, types.map { ReportBottomSheetTitleIconMapper(it, icons.getValue(it)) }, this)
        adapter.selectedIndex = types.indexOf(bottomSheetSelectedItemIndex)
        findViewById<RecyclerView>(R.id.rvBottomSheet).adapter = adapter
    }

    /**
     * A selectedVehicleId of 0 means none was chosen, and DataRepository's vehicle is used
     * instead.
     */
    private val vehicleId get() = if (selectedVehicleId != 0) selectedVehicleId else dataRepository.selectedVehicleId

    /**
     * Loads the report of title for the vehicle and range; isSelected is true when the current
     * report is loaded again (retry, or back from the filter screen).
     */
    override fun onBottomSheetItemTap(title: ReportTypesEnum, isSelected: Boolean) {
        bottomSheetSelectedItemIndex = title
        // Collapses the sheet and hides any earlier problem view before the new load.
        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        findViewById<ConstraintLayout>(R.id.clProblem).visibility = View.GONE
        when (title) {
            ReportTypesEnum.Daily -> mViewModel.getTrips(vehicleId)
            ReportTypesEnum.Summary -> mViewModel.getSummary(vehicleId)
            ReportTypesEnum.Refuel -> mViewModel.getRefueling(vehicleId)
            ReportTypesEnum.Pilferage -> mViewModel.getPilferage(vehicleId)
            ReportTypesEnum.OverSpeeding -> mViewModel.getOverSpeeding(vehicleId)
            ReportTypesEnum.Alarms -> mViewModel.getAlarms(vehicleId)
            ReportTypesEnum.EVReports -> mViewModel.getEvReports(vehicleId)
            ReportTypesEnum.Insight -> {
                // Cleared before any call starts, so flags from an earlier round cannot hide the
                // loader early.
                api1Done.element = false
                api2Done.element = false
                api3Done.element = false
                findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.VISIBLE
                // Added only once. The graph observers push data into this same fragment after
                // GRAPH_DATA_DELAY.
                if (!graphsFragment.isAdded) replaceFragment(graphsFragment, false, null, R.id.flContainer, false)
                mViewModel.getGraphs(vehicleId)
            }
            else -> {}
        }
    }

    override fun onClickDailyItem(from: Long, to: Long) {
        mViewModel.getTripDetail(vehicleId, from, to)
    }

    override fun onOverSpeedFilterChange(filterFrom: Int, filterTo: Int) {
        mViewModel.getOverSpeeding(vehicleId)
    }

    /**
     * Hides the loader and the problem view once a report has data to show.
     */
    fun toggleContainerVisibility() {
        findViewById<ConstraintLayout>(R.id.clProblem).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.GONE
    }

    /**
     * Also hides the loader, which is why error paths can rely on it.
     */
    fun toast(message: String) {
        findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.GONE
        toaster.show(message)
    }

    fun showHideToolbarIcon(show: Boolean, view: View) {
        view.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun restoreToolbar() {
        setTextOnToolbar(getThisActivityTitle(javaClass.simpleName), findViewById(R.id.tvToolbarTitle))
        setTextOnToolbar(previousTitle, findViewById(R.id.tvPreviousActivityTitle))
        showHideToolbarIcon(true, findViewById<ImageView>(R.id.ivFilter))
        showHideToolbarIcon(true, findViewById<ImageView>(R.id.ivDownload))
    }

    /**
     * Back from the filter screen reloads the current report for the vehicle and range picked
     * there; back from another screen over the report (the filter, a day's trips) closes it.
     */
    override fun onBackPressed() {
        hideKeyboard()
        // The flag is cleared first so the next back press takes the ordinary paths below.
        if (dataRepository.wentToFilterScreen) {
            dataRepository.wentToFilterScreen = false
            super.onBackPressed()
            restoreToolbar()
            // Rebuilt because vehicleTypeEV, which decides the listed reports, may have changed on
            // the filter screen.
            initBottomSheet()
            onBottomSheetItemTap(bottomSheetSelectedItemIndex, true)
        } else if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
            restoreToolbar()
        } else {
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Runs once storage may be written: loads the report, which the report observer saves.
     */
    fun needsPermission() {
        // The download completes in the report observer, which converts the result to CSV and
        // saves it.
        toaster.show("Downloading report")
        mViewModel.getVehicleReportForDownload(vehicleId)
    }

    fun showRationaleForDownload(request: PermissionRequest) {
        // proceed asks for the permission again, and cancel ends the request as denied.
        AlertDialog.Builder(this)
            .setMessage("Needs permission to download the report")
            .setPositiveButton("Allow") { _, _ -> request.proceed() }
            .setNegativeButton("Deny") { _, _ -> request.cancel() }
            .create().show()
    }

    fun onDownloadPermissionDenied() {
        toaster.show("Permission denied.")
    }
}
