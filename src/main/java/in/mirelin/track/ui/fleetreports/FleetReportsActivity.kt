/*
 * Hosts two report screens, geofence reports and EV analytics, in one container and switches
 * between them from a bottom-sheet list. A filter fragment can be laid over them; while it is
 * open, `dataRepository.wentToFilterScreen` is set, and back then closes it and reloads the
 * current report with the stored start and end times. The download icon goes through a
 * PermissionsDispatcher storage-permission check before asking `ReportsViewModel` for the vehicle
 * report. That report is converted to CSV, listed in the device's Downloads, and announced with a
 * notification that is also saved to the database.
 */
package `in`.mirelin.track.ui.fleetreports

import android.Manifest
import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.google.android.material.bottomsheet.BottomSheetBehavior

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseActivity
import `in`.mirelin.track.data.models.notifications.Notification
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.notification.NotificationHelper
import `in`.mirelin.track.notification.NotificationTypeEnum
import `in`.mirelin.track.ui.evanalytics.EVAnalyticsFragment
import `in`.mirelin.track.ui.reports.adapter.ReportBottomSheetAdapter
import `in`.mirelin.track.ui.reports.misc.ReportBottomSheetTitleIconMapper
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import `in`.mirelin.track.ui.reports.view.ReportsActivity
import `in`.mirelin.track.ui.reports.view.ReportsViewModel
import `in`.mirelin.track.utils.Commons

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_reports.*
import kotlinx.android.synthetic.main.fragment_geofence.tvFilterEndDate
import kotlinx.android.synthetic.main.fragment_geofence.tvFilterStartDate
import kotlinx.android.synthetic.main.fragment_geofence.tvTabSummary
import kotlinx.android.synthetic.main.fragment_ev_analytics.tvFilterEndDate as tvEvFilterEndDate

import org.koin.androidx.viewmodel.ext.android.viewModel

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class FleetReportsActivity : BaseActivity(), ReportBottomSheetAdapter.ItemListener {
    /**
     * Shared by both hosted fragments and by the download flow, so a LiveData reset here is seen
     * by whichever fragment is observing it.
     */
    private val mViewModel: ReportsViewModel by viewModel()
    private lateinit var sheetBehavior: BottomSheetBehavior<View>
    /**
     * Starts at Geofences to match the fragment placed in onCreate; back handling and the retry
     * button read it to pick the toolbar title and the screen to reload.
     */
    private var bottomSheetSelectedItemIndex = ReportTypesEnum.Geofences

    /**
     * Both fragment instances are kept and reused on every bottom-sheet tap, so switching replaces
     * the container with the same objects rather than new ones.
     */
    var geofenceReportsFragment: GeofenceReportsFragment = GeofenceReportsFragment()
    var evAnalyticsFragment: EVAnalyticsFragment = EVAnalyticsFragment()

    lateinit var rvBottomSheetAdapter: ReportBottomSheetAdapter


    /**
     * Back has three outcomes: close the filter overlay and reload with the filtered range, pop
     * the fragment back stack, or finish when the stack is empty.
     */
    override fun onBackPressed() {
        hideKeyboard()
        setTextOnToolbar("Home", tvPreviousActivityTitle!!)
        setTextOnToolbar(if (bottomSheetSelectedItemIndex == ReportTypesEnum.EVAnalytics) "EV Analytics" else "Geofence", tvToolbarTitle)

        // True only while the filter screen is open, so the reload below runs once per filter
        // visit and the flag is cleared before the press is passed on.
        if (dataRepository.wentToFilterScreen) {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.flContainer)


            if (currentFragment is GeofenceReportsFragment) {
                // Puts an empty SUCCESS into the held value so observers show no stale report
                // before the new request returns.
                mViewModel.geofenceReport.value = Resource(Resource.Status.SUCCESS, null, null)
                dataRepository.wentToFilterScreen = false
                showHideToolbarIcon(true, ivFilter)
                showHideToolbarIcon(true, ivDownload)
                // Passes the press to the dispatcher so the overlay closes, then refreshes the
                // fragment underneath.
                onBackPressedDispatcher.onBackPressed()
                // Inside apply the synthetic view references resolve against the geofence
                // fragment's layout, and the labels take the filtered range at minute precision.
                currentFragment.apply {
                    tvFilterStartDate.text = dataRepository.selectedStartDateTime.toFormattedDateTimeString()
                    tvFilterEndDate.text = dataRepository.selectedEndDateTime.toFormattedDateTimeString()

                    // Fires the summary tab's own click listener, as if the user had tapped it,
                    // before fetching the report for that range.
                    tvTabSummary.callOnClick()
                    mViewModel.getGeofenceReport(selectedReportId, dataRepository.selectedStartDateTime, dataRepository.selectedEndDateTime)
                }
            } else if (currentFragment is EVAnalyticsFragment) {
                mViewModel.evDashboard.value = Resource(Resource.Status.SUCCESS, null, null)
                dataRepository.wentToFilterScreen = false
                showHideToolbarIcon(true, ivFilter)
                showHideToolbarIcon(true, ivDownload)
                onBackPressedDispatcher.onBackPressed()
                currentFragment.apply {
                    // The EV screen shows only the end date, at day precision, from the shared
                    // filter state.
                    tvEvFilterEndDate.text = dataRepository.selectedEndDateTime.toFormattedDateString()
                    mViewModel.evDashboard.value = Resource(Resource.Status.SUCCESS, null, null)
                    mViewModel.getEVDashboardData()
                }
            }
        } else {
            // With entries left, the default handler pops one and both toolbar icons are shown
            // again, since screens pushed on the stack may have hidden them.
            if (supportFragmentManager.backStackEntryCount > 0) {
                super.onBackPressed()
                showHideToolbarIcon(true, ivFilter)
                showHideToolbarIcon(true, ivDownload)
            } else {
                finish()
            }
        }
    }

    /**
     * Stores the choice even for report types not handled here, so a later back press or retry
     * still reads it; types other than the two listed change neither the fragment nor the title.
     */
    override fun onBottomSheetItemTap(reportTypesEnum: ReportTypesEnum, animate: Boolean) {
        bottomSheetSelectedItemIndex = reportTypesEnum
        when (bottomSheetSelectedItemIndex) {
            ReportTypesEnum.Geofences -> {
                replaceFragment(geofenceReportsFragment, false, null, containerId = R.id.flContainer)
                setTextOnToolbar("Geofence", tvToolbarTitle)
            }

            ReportTypesEnum.EVAnalytics -> {
                replaceFragment(evAnalyticsFragment, false, null, containerId = R.id.flContainer)
                setTextOnToolbar("EV Analytics", tvToolbarTitle)
            }

            else -> {}
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reports)

        showHideToolbarIcon(true, ivFilter)

        // Clears every margin of the container so the report fragments fill it edge to edge.
        val params = flContainer.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, 0, 0, 0)
        flContainer.layoutParams = params

        sheetBehavior = BottomSheetBehavior.from(bottom_sheet)
        // While collapsed, the bottom sheet stays visible at the `_60sdp` height so its list can
        // still be reached.
        sheetBehavior.peekHeight = resources?.getDimension(R.dimen._60sdp)!!.toInt()

        adjustWindow(clMain)

        setTextOnToolbar("Geofence", tvToolbarTitle)

        // The list has two entries, one for each report type handled in onBottomSheetItemTap, each
        // paired with its icon.
        val data = mutableListOf(
            ReportBottomSheetTitleIconMapper(ReportTypesEnum.Geofences, R.drawable.ic_overview),
            ReportBottomSheetTitleIconMapper(ReportTypesEnum.EVAnalytics, R.drawable.ic_history)
        )
        rvBottomSheetAdapter = ReportBottomSheetAdapter(this, data, this)
        rvBottomSheet.adapter = rvBottomSheetAdapter
        rvBottomSheetAdapter.notifyDataSetChanged()

        // A fresh geofence fragment replaces the one built with the field, and it becomes the
        // first screen shown.
        geofenceReportsFragment = GeofenceReportsFragment()
        replaceFragment(geofenceReportsFragment, false, null, containerId = R.id.flContainer)

        ivFilter.setOnClickListener {
            Commons.track("User Clicked On Filter", "Report")
            addFragment(FleetReportsFilterFragment(), true, containerId = R.id.flReportFilterFragmentContainer)
        }

        llBack.setOnClickListener {
            onBackPressed()
        }

        // Retry replays the last selection, putting the same fragment instance back into the
        // container.
        btRetry.setOnClickListener {
            onBottomSheetItemTap(bottomSheetSelectedItemIndex, true)
        }


        ivDownload.setOnClickListener {
            Commons.track("Download Report", "Report")
            // The PermissionsDispatcher helper runs needsPermission at once if access is already
            // granted; otherwise it shows the rationale or requests the permission.
            needsPermissionWithPermissionCheck()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the PermissionsDispatcher handler, which then calls needsPermission
        // or the denied or never-ask-again method.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun needsPermission() {
        toaster.show("Downloading report")
        // The id from ReportsActivity is used only when it is nonzero and a filter is applied; for
        // example an id of 0 falls back to `dataRepository.selectedVehicleId`.
        mViewModel.getVehicleReportForDownload(
            if (ReportsActivity.selectedVehicleId != 0 && dataRepository.isFilterApplied) ReportsActivity.selectedVehicleId
            else dataRepository.selectedVehicleId
        )
        // Clearing earlier observers first means repeated taps leave a single observer, so one
        // response does not save and announce the file several times.
        mViewModel.report.removeObservers(this@FleetReportsActivity)
        mViewModel.report.observe(this@FleetReportsActivity) { response ->
            when (response.status) {
                Resource.Status.SUCCESS -> {
                    // A success with null data does nothing.
                    response.data?.let { report ->
                        mViewModel.convertReportToCSVAndSaveToDownloads(report) { result, file ->
                            if (result == true) {
                                try {
                                    // From Q on, the CSV is registered through
                                    // MediaStore.Downloads and its content written to the new
                                    // entry; older releases have no Downloads collection, so
                                    // DownloadManager.addCompletedDownload lists the file instead.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        val values = ContentValues()
                                        values.put(MediaStore.MediaColumns.TITLE, file.name)
                                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                                        values.put(MediaStore.MediaColumns.MIME_TYPE, "text/csv")
                                        values.put(MediaStore.MediaColumns.SIZE, file.length()) // Fill in the file size
                                        // If insert returns null, no entry is created and nothing
                                        // is copied; the notification below is still shown.
                                        contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                                            contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                                        }
                                    } else {
                                        val dm: DownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                                        // The file name serves as both title and description; the
                                        // entry is marked for the media scanner, and this call
                                        // posts no system notification of its own.
                                        dm.addCompletedDownload(file.name, file.name, true, "text/csv", file.absolutePath, file.length(), false)
                                    }
                                } catch (e: Exception) {
                                    // A failure is only logged, so the user still gets the "Report
                                    // Downloaded" notification.
                                    log(e.message ?: e.toString())
                                }
                                NotificationHelper.showBundledNotification("Report Downloaded", file.name, null, NotificationTypeEnum.ReportDownload) {
                                    // The notification is saved to the database only when the
                                    // helper's callback reports true.
                                    if (it) {
                                        val notification = Notification(
                                            timestamp = System.currentTimeMillis(),
                                            title = "Report Downloaded",
                                            message = file.name,
                                            status = 1
                                        )
                                        mViewModel.addNotificationToDb(notification)
                                    }
                                }
                            }
                        }
                    }
                }

                Resource.Status.ERROR -> {
                    // Passes the server message to error, or "Api Failed" when there is none.
                    error(response.message ?: "Api Failed")
                }

                Resource.Status.AUTH_FAILURE -> {
                    // An authentication failure signs the user out instead of showing an error.
                    logout(mViewModel)
                }

                else -> {}
            }
        }
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationaleForDownload(request: PermissionRequest) {
        // Allow hands back to PermissionsDispatcher to show the system request; Deny cancels it,
        // which leads to onDownloadPermissionDenied.
        val alertDialog = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
        alertDialog.setMessage("Needs permission to download the report")
        alertDialog.setPositiveButton("Allow") { dialog, which ->
            request.proceed()
        }
        alertDialog.setNegativeButton("Deny") { dialog, which ->
            request.cancel()
        }
        alertDialog.create().show()
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onDownloadPermissionDenied() {
        toaster.show("Permission denied.")
    }

    /**
     * After "never ask again" the system shows no dialog, so the same toast is the only feedback.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onDownloadPermissionNeverAskAgain() {
        toaster.show("Permission denied.")
    }

    /**
     * GONE, not INVISIBLE, so a hidden icon takes up no toolbar space.
     */
    fun showHideToolbarIcon(show: Boolean, view: View) {
        if (show) view.visibility = View.VISIBLE
        else if (!show) view.visibility = View.GONE
    }

    // Formats a timestamp through the shared Commons date formatter
    private fun Long.toFormattedDateTimeString(): String {
        // A new formatter is written into the shared `Commons.sdf` on each call, so other code
        // reading that field afterwards gets this date-and-time pattern.
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        return Commons.sdf.format(Date(this))
    }

    /**
     * Same as above but with the date-only pattern, and it likewise replaces the shared
     * `Commons.sdf` on each call.
     */
    private fun Long.toFormattedDateString(): String {
        Commons.sdf = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
        return Commons.sdf.format(Date(this))
    }
}
