package `in`.mirelin.track.ui.fleetreports

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import com.github.mikephil.charting.charts.LineChart
import `in`.mirelin.track.R
import `in`.mirelin.track.data.DataRepository
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.data.models.socket.VehicleDetailModel
import `in`.mirelin.track.ui.home.view.HomeActivity
import `in`.mirelin.track.utils.AppConstants
import `in`.mirelin.track.waitUntil
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The fleet reports jobs, opened from Home's drawer, with REST answered by a MockWebServer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FleetReportsJobsTest : KoinComponent {
    private val server = MockWebServer()
    /**
     * The dispatcher runs on the server's thread while the test reads this list, so it is a
     * copy-on-write list.
     */
    private val requests = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    /**
     * Two fences share reportid 7, so the picker is expected to list a single report, "Depots".
     */
    private var geofences = """[{"reportid":7,"reportname":"Depots","fenceid":1},{"reportid":7,"reportname":"Depots","fenceid":2}]"""
    /**
     * Two vehicles give two summary rows; their entry/exit pairs (2 + 1) give three history rows.
     */
    private var report = """[{"vid":"KA01","geofenceName":"Depot A","numentries":"2","numexits":"2","entryexitdata":[{"entrytime":1000,"exittime":2000},{"entrytime":3000,"exittime":4000}]},
        {"vid":"KA02","geofenceName":"Depot B","numentries":"1","numexits":"1","entryexitdata":[{"entrytime":5000,"exittime":6000}]}]"""
    /**
     * The SOC values 20, 90, 60 and 40 arrive out of order, so the screen's sort and colour bands
     * are both visible. This is a var because a later step replaces it.
     */
    private var charging = """[{"vehno":"EV-LOW","soc":"20","startsoc":"10","starttime":"1000"},{"vehno":"EV-HIGH","soc":"90","startsoc":"50","starttime":"1000"},
        {"vehno":"EV-MID","soc":"60","startsoc":"40","starttime":"1000"},{"vehno":"EV-AMB","soc":"40","startsoc":"30","starttime":"1000"}]"""
    /**
     * Four events an hour apart, each lasting 30 minutes: event 1 runs 3,600,000 to 5,400,000 ms
     * with value "+1%".
     */
    private val events = (1..4).joinToString(",") { """{"starttime":${it * 3600000},"endtime":${it * 3600000 + 1800000},"value":"+$it%"}""" }

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Query strings and the leading slash are dropped so that paths match the keys
                // below.
                val path = request.path!!.substringBefore('?').trimStart('/')
                val body = request.body.readUtf8()
                // A body that isn't JSON, such as an empty GET body, is recorded as an empty
                // object instead of failing the dispatch.
                requests.add(path to (runCatching { JSONObject(body) }.getOrNull() ?: JSONObject()))
                // The dashboard's "distribution" is taken from the current `charging` list, so the
                // count stays equal to the row count after the list is replaced.
                val data = when (path) {
                    "api/geofencereport/getmygeofencereports" -> geofences
                    "api/geofencereport/reporthistory" -> report
                    "api/reports/rtgps/trackhistory" -> """[{"speed":40,"odo":100.5},{"speed":0,"odo":101}]"""
                    "api/ev/dashboard" -> """{"currentlyChargingItem":{"distribution":${JSONArray(charging).length()},"historyList":$charging},
                        "chargeDistributionItem":{"distribution":4,"historyList":[{"vehicleno":"EV-FOUR","chargingevent":[$events]}]},"todayChargingList":[{"count":2,"time":1000}]}"""
                    else -> return MockResponse().setResponseCode(404)
                }
                // Every REST answer is wrapped in the same success envelope.
                return MockResponse().setBody("""{"msg":"success","data":$data,"err":null,"status":"success"}""")
            }
        }
        // Set before the startup provider runs and before any activity is built, so anything built
        // from it targets the mock server.
        AppConstants.BASE_URL = server.url("/").toString()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "in.mirelin.track.androidx-startup")
        // commit() writes synchronously, so Home finds a stored user when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("track-mirelin-sp", Context.MODE_PRIVATE).edit()
            .putString("USER_TOKEN", "tok").putInt("USER_ID", 1).putString("USER_NAME", "admin").commit()
    }

    @After
    fun tearDown() {
        // Koin keeps a global context, and the next test's startup would fail to start it a second
        // time.
        stopKoin()
        server.shutdown()
    }

    /** Home's drawer → Reports, once all vehicles are in; the activity gets Home as its caller. */
    private fun openFromHome(onHome: (HomeActivity) -> Unit = {}): FleetReportsActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // onHome runs on the built Home before Reports opens, so anything it starts can be
        // consumed first.
        onHome(home)
        home.isVehicleLoadedFully = true
        home.onNavigationItemSelected(RoboMenuItem(R.id.nav_reports))
        // The activity is built from the intent Home started, so its extras reach onCreate.
        val controller = Robolectric.buildActivity(FleetReportsActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // The caller must be set before setup(), because onCreate may read it.
        shadowOf(controller.get()).setCallingActivity(home.componentName)
        return controller.setup().get()
    }

    private fun FleetReportsActivity.list(id: Int) = findViewById<RecyclerView>(id)!!
    private fun FleetReportsActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun RecyclerView.rowText(position: Int, id: Int) = findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id)!!.text.toString()
    /**
     * The problem view is searched inside flContainer and counts only when visible with exactly
     * this text.
     */
    private fun problemShows(a: FleetReportsActivity, text: String) = a.findViewById<View>(R.id.flContainer)!!.findViewById<View>(R.id.clProblem)!!
        .let { it.visibility == View.VISIBLE && it.findViewById<TextView>(R.id.tvProblem)?.text == text }

    private fun pickGeofence(a: FleetReportsActivity) {
        // One row, because both fences belong to report 7.
        waitUntil { a.list(R.id.rvGeofenceList).adapter?.itemCount == 1 }
        a.findViewById<View>(R.id.tvGeofence)!!.performClick()
        // Rows exist only once the dropdown has been laid out, so the test waits for the holder
        // before clicking.
        waitUntil { a.list(R.id.rvGeofenceList).findViewHolderForAdapterPosition(0) != null }
        val row = a.list(R.id.rvGeofenceList).findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
    }

    @Test
    fun geofenceListThenSummaryAndHistoryOfThePickedFence() {
        val a = openFromHome()
        pickGeofence(a)
        assertEquals("Depots", a.text(R.id.tvGeofence))
        waitUntil { a.list(R.id.rvGeofences).adapter?.itemCount == 2 }
        // The history request must carry the picked report's id, 7.
        assertEquals(7, requests.last { it.first == "api/geofencereport/reporthistory" }.second.getInt("reportid"))
        a.findViewById<View>(R.id.tvTabHistory)!!.performClick()
        waitUntil { a.list(R.id.rvGeofences).findViewHolderForAdapterPosition(0) != null }
        // one row per entry/exit pair: 2 + 1
        assertEquals(3, a.list(R.id.rvGeofences).adapter!!.itemCount)
    }

    @Test
    fun noGeofencesShowsItsMessage() {
        geofences = "[]"
        val a = openFromHome()
        waitUntil { problemShows(a, a.getString(R.string.noGeofenceText)) }
        // With no fences, the filter bar is hidden as well as the message being shown.
        assertEquals(View.GONE, a.findViewById<View>(R.id.llGeofenceFilter)!!.visibility)
    }

    @Test
    fun dateFilterRefusesStartAfterEndAndReQueriesTheShownReport() {
        val a = openFromHome()
        val repo = get<DataRepository>()
        pickGeofence(a)
        waitUntil { a.list(R.id.rvGeofences).adapter?.itemCount == 2 }
        a.findViewById<View>(R.id.ivFilter)!!.performClick()
        waitUntil { a.findViewById<View>(R.id.btApply) != null }
        val start = a.findViewById<TextView>(R.id.tvStartDateTime)!!
        val end = a.findViewById<TextView>(R.id.tvEndDateTime)!!
        // Start is after end, so Apply must refuse the range and leave the stored start unchanged.
        start.text = "10 Dec 2026 00:00"; end.text = "01 Dec 2026 00:00"
        val before = repo.selectedStartDateTime
        a.findViewById<View>(R.id.btApply)!!.performClick()
        assertEquals("Start Date/Time can't be after the End Date/Time!", ShadowToast.getTextOfLatestToast())
        assertEquals(before, repo.selectedStartDateTime)

        // An empty answer for a valid range shows the no-report message, and the request carries
        // the stored start time.
        report = "[]"
        start.text = "01 Dec 2026 00:00"; end.text = "10 Dec 2026 00:00"
        a.findViewById<View>(R.id.btApply)!!.performClick()
        waitUntil { problemShows(a, a.getString(R.string.noReportText)) }
        assertEquals("01 Dec 2026 00:00", a.text(R.id.tvFilterStartDate))
        assertEquals(repo.selectedStartDateTime, requests.last { it.first == "api/geofencereport/reporthistory" }.second.getLong("starttime"))

        // the single-date filter, applied without picking a date, keeps the stored end
        val endTime = repo.selectedEndDateTime
        // "one_date" opens the single-date variant of the filter.
        a.addFragment(FleetReportsFilterFragment(), true, Bundle().apply { putBoolean("one_date", true) }, R.id.flReportFilterFragmentContainer)
        waitUntil { a.findViewById<View>(R.id.btApply) != null }
        a.findViewById<View>(R.id.btApply)!!.performClick()
        assertEquals(endTime, repo.selectedEndDateTime)
    }

    @Test
    fun evAnalyticsCurrentlyChargingSortedBySocAndColouredByBand() {
        val a = openFromHome()
        // The bottom sheet's second entry opens the EV analytics, which loads the dashboard.
        a.list(R.id.rvBottomSheet).let { waitUntil { it.findViewHolderForAdapterPosition(1) != null }; it.findViewHolderForAdapterPosition(1)!!.itemView.performClick() }
        waitUntil { requests.any { it.first == "api/ev/dashboard" } }
        a.findViewById<View>(R.id.cardView)!!.performClick()
        waitUntil { a.list(R.id.rvEvAnalytics).findViewHolderForAdapterPosition(1) != null }
        // The second dropdown entry is the currently-charging view. The click goes to
        // tvDropdownItem when the row has one.
        a.list(R.id.rvEvAnalytics).findViewHolderForAdapterPosition(1)!!.itemView.let { (it.findViewById<View>(R.id.tvDropdownItem) ?: it).performClick() }
        waitUntil { a.findViewById<RecyclerView>(R.id.currentlyChargingRv)?.findViewHolderForAdapterPosition(3) != null }
        val rv = a.list(R.id.currentlyChargingRv)
        assertEquals("4", a.text(R.id.numCharging))
        // Sorted by SOC descending: 90, 60, 40, 20.
        assertEquals(listOf("EV-HIGH", "EV-MID", "EV-AMB", "EV-LOW"), (0..3).map { rv.rowText(it, R.id.vehicleNo) })
        val colours = (0..3).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CardView>(R.id.socCardView)!!.cardBackgroundColor.defaultColor }
        // One colour per SOC band, in row order: 90, 60, 40, 20.
        assertEquals(listOf("#5bcc5b", "#5eaaa8", "#ffc478", "#f05f60").map { Color.parseColor(it) }, colours)

        // the end-date filter reloads the dashboard with the new end time, and the screen shows its answer
        charging = """[{"vehno":"EV-NEW","soc":"70","startsoc":"50","starttime":"1000"}]"""
        // The dashboard calls are counted first, so the wait below sees the reload triggered by
        // the filter.
        val calls = requests.count { it.first == "api/ev/dashboard" }
        a.findViewById<View>(R.id.ivFilter)!!.performClick()
        waitUntil { a.findViewById<View>(R.id.btApply) != null }
        a.findViewById<TextView>(R.id.tvStartDateTime)!!.text = "01 Dec 2026 00:00"
        a.findViewById<TextView>(R.id.tvEndDateTime)!!.text = "05 Dec 2026 00:00"
        a.findViewById<View>(R.id.btApply)!!.performClick()
        waitUntil { requests.count { it.first == "api/ev/dashboard" } > calls }
        // The end filter shows the date without the time.
        assertEquals("05 Dec 2026", a.text(R.id.tvFilterEndDate))
        waitUntil { a.findViewById<TextView>(R.id.numCharging)?.text == "1" && a.findViewById<RecyclerView>(R.id.currentlyChargingRv)?.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, a.list(R.id.currentlyChargingRv).adapter!!.itemCount)
        assertEquals("EV-NEW", a.list(R.id.currentlyChargingRv).rowText(0, R.id.vehicleNo))

        // a vehicle with four charging events shows its first three; the event log picked twice in a row draws once
        fun pick(position: Int, times: Int = 1) {
            a.findViewById<View>(R.id.cardView)!!.performClick()
            waitUntil { a.list(R.id.rvEvAnalytics).findViewHolderForAdapterPosition(position) != null }
            repeat(times) { a.list(R.id.rvEvAnalytics).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.tvDropdownItem)!!.performClick() }
        }
        pick(3)
        waitUntil { a.findViewById<RecyclerView>(R.id.chargeStatusRv)?.findViewHolderForAdapterPosition(0) != null }
        val row = a.list(R.id.chargeStatusRv).findViewHolderForAdapterPosition(0)!!.itemView
        // The count shows all four events, and only three time-range slots exist.
        assertEquals("4", row.findViewById<TextView>(R.id.numEvents)!!.text.toString())
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(R.id.timeRange1, R.id.timeRange2, R.id.timeRange3).map { row.findViewById<View>(it)!!.visibility })
        // The event log is picked twice, yet the chart must hold one data set, not two.
        pick(4, times = 2)
        waitUntil { a.findViewById<LineChart>(R.id.eventLogGraph)?.data != null }
        assertEquals(1, a.findViewById<LineChart>(R.id.eventLogGraph)!!.data.dataSetCount)
    }

    @Test
    fun downloadSavesTheSelectedVehiclesReportAsCsvNotifiesAndStoresTheNotification() {
        val app = RuntimeEnvironment.getApplication()
        // the user tapped vehicle 5 on Home (its live screen opened), then opened Reports from the drawer
        val a = openFromHome { home ->
            home.onVehicleClick(GprsModel(vehicleId = 5).apply { vehicleInfo = VehicleDetailModel().apply { vehicleNo = "KA05" } })
            // Consumes the live screen the click started, so openFromHome's next started activity
            // is Reports.
            shadowOf(app).nextStartedActivity
        }
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.findViewById<View>(R.id.ivDownload)!!.performClick()
        // Both storage permissions denied: a toast, and no download.
        a.onRequestPermissionsResult(0, storage, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("Permission denied.", ShadowToast.getTextOfLatestToast())

        shadowOf(app).grantPermissions(*storage)
        val entry = ByteArrayOutputStream()
        // With the next insert id set to 0, the Downloads insert resolves to ".../1", whose output
        // stream writes into `entry`.
        shadowOf(a.contentResolver).apply { setNextDatabaseIdForInserts(0); registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), entry) }
        a.findViewById<View>(R.id.ivDownload)!!.performClick()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil { notifications.allNotifications.isNotEmpty() }
        // The report is fetched for the vehicle tapped on Home, id 5.
        assertEquals(5, requests.single { it.first == "api/reports/rtgps/trackhistory" }.second.getInt("vehicleid"))
        val shown = notifications.allNotifications.single().extras
        assertEquals("Report Downloaded", shown.getString(Notification.EXTRA_TITLE))
        // The notification text is the file name inside the app's external Downloads directory.
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), shown.getString(Notification.EXTRA_TEXT)!!)
        // A header row from the keys, then one row per record in answer order.
        assertEquals(listOf("speed,odo", "40,100.5", "0,101"), file.readLines())
        // the Downloads entry holds the report
        assertEquals(file.readText(), entry.toString())
        val repo = get<DataRepository>()
        // The notification row is stored asynchronously, so the test waits for it before reading.
        waitUntil { runBlocking { repo.dao.getNotifications() }.isNotEmpty() }
        assertEquals(listOf("Report Downloaded" to file.name), runBlocking { repo.dao.getNotifications() }.map { it.title to it.message })
    }
}
