package `in`.mirelin.track.ui.reports

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.highlight.Highlight
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import `in`.mirelin.track.R
import `in`.mirelin.track.data.DataRepository
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.lib.rangeseekbar.CrystalSeekbar
import `in`.mirelin.track.lib.singledateandtimepicker.SingleDateAndTimePicker
import `in`.mirelin.track.ui.launcher.view.LauncherActivity
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum
import `in`.mirelin.track.ui.reports.view.ReportsActivity
import `in`.mirelin.track.ui.reports.view.ReportsFilterFragment
import `in`.mirelin.track.ui.reports.view.TripsFragment
import `in`.mirelin.track.ui.search.view.SearchActivity
import `in`.mirelin.track.utils.AppConstants
import `in`.mirelin.track.utils.Commons
import `in`.mirelin.track.waitUntil
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * A vehicle's reports, opened as Search's Report button opens them, against a MockWebServer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ReportsJobsTest : KoinComponent {

    /**
     * Answers every REST call; each test puts its replies in answers before opening the screen.
     */
    private val server = MockWebServer()
    /**
     * Every request is expected to carry a JSON object body; parsing anything else throws in the
     * dispatcher.
     */
    private val requests = CopyOnWriteArrayList<Pair<String, JsonObject>>()
    /**
     * Replies by path; a path with no entry gets an empty success list.
     */
    private val answers = HashMap<String, MockResponse>()
    /**
     * A fixed start time in epoch milliseconds; rows end one hour (3600000 ms) later.
     */
    private val day = 1796947200000L

    private fun ok(data: String) = MockResponse().setBody("""{"msg":"success","data":$data,"err":null,"status":"success"}""")
    /**
     * A row that fits the daily, summary, refuel and pilferage lists alike; extra adds fields just
     * before the closing brace.
     */
    private fun row(extra: String = "") = """{"vehicleid":1005,"starttime":$day,"endtime":${day + 3600000},"tripdistance":62.9,
        "tripduration":150,"fuelused":15,"startodo":100,"endodo":162.9,"saddress":"Bhosari","eaddress":"Hadapsar",
        "refuelLitres":40.5,"numtrips":2$extra}"""

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!.trimStart('/')
                requests.add(path to JsonParser.parseString(request.body.readUtf8()).asJsonObject)
                return answers[path] ?: ok("[]")
            }
        }
        server.start()
        AppConstants.BASE_URL = server.url("/").toString()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "in.mirelin.track.androidx-startup")
        RuntimeEnvironment.getApplication().getSharedPreferences("track-mirelin-sp", Context.MODE_PRIVATE).edit()
            .putString("USER_TOKEN", "tok").putInt("USER_ID", 1).putString("USER_NAME", "admin").commit()
        // These are static, so a value left by one test would reach the next.
        ReportsActivity.selectedVehicleId = 0
        ReportsActivity.selectedVehicleNumber = ""
    }

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
    }

    /** What Search's Report button does: the vehicle into DataRepository, the EV flag as the "fuelType" extra. */
    private fun open(ev: Boolean = false): ReportsActivity {
        val repo: DataRepository = get()
        repo.selectedVehicleId = 1005
        repo.selectedVehicleNumber = "MH12DL1005"
        val app = RuntimeEnvironment.getApplication()
        // The EV flag goes in as a Boolean extra named "fuelType".
        val controller = Robolectric.buildActivity(
            ReportsActivity::class.java, Intent(app, ReportsActivity::class.java).putExtra("fuelType", ev)
        )
        shadowOf(controller.get()).setCallingActivity(ComponentName(app, SearchActivity::class.java))
        return controller.setup().get()
    }

    /**
     * Depth-first search; runCatching skips leaves that are not groups and branches with no
     * picker. Throws if the tree holds none.
     */
    private fun View.findDatePicker(): DatePicker =
        this as? DatePicker ?: (0 until (this as ViewGroup).childCount).mapNotNull {
            runCatching { getChildAt(it).findDatePicker() }.getOrNull()
        }.first()

    private fun sent(path: String) = requests.filter { it.first == path }

    private fun rows(a: ReportsActivity): RecyclerView = a.findViewById(R.id.rvBottomSheet)!!

    /** Row i of the list, laid out at full height so every row is bound. */
    private fun item(rv: RecyclerView, i: Int): View {
        // Width of exactly 720 and height up to 6000, so every row is laid out and bound; an
        // unbound row has no holder, and the !! fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 720, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun types(a: ReportsActivity): List<String> =
        (0 until rows(a).adapter!!.itemCount).map { item(rows(a), it).findViewById<TextView>(R.id.tvOption)!!.text.toString() }

    private fun tap(a: ReportsActivity, type: ReportTypesEnum) {
        // A type not listed gives -1, and item then fails on the missing holder.
        val i = types(a).indexOf(type.name)
        item(rows(a), i).performClick()
    }

    /** The report list of the fragment on top in the report container. */
    private fun shownList(a: ReportsActivity): RecyclerView? =
        a.supportFragmentManager.findFragmentById(R.id.flContainer)?.view?.findViewById(R.id.rvReport)

    /**
     * -1 when no list is shown, so it never equals a real count.
     */
    private fun count(a: ReportsActivity) = shownList(a)?.adapter?.itemCount ?: -1

    @Test
    fun reportTypesLoadWithLoaderRetryNoDataAndLogout() {
        // answered a little later, so the loader is seen while the report loads
        answers["api/reports/getvehsummarytripreport2"] = ok("[${row()}]").setHeadersDelay(300, TimeUnit.MILLISECONDS)
        val a = open()
        assertEquals(listOf("Daily", "Summary", "Refuel", "Pilferage", "OverSpeeding", "Alarms", "Insight"), types(a))
        // Opening the screen loads the daily report without a tap.
        waitUntil { sent("api/reports/getvehdailytripreport2").isNotEmpty() }

        tap(a, ReportTypesEnum.Summary)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.clLoader)!!.visibility)
        waitUntil { count(a) == 1 }
        assertEquals(View.GONE, a.findViewById<View>(R.id.clLoader)!!.visibility)
        val body = sent("api/reports/getvehsummarytripreport2").single().second
        assertEquals(1005, body["vehicleid"].asInt)
        assertTrue(body["summary"].asBoolean)

        a.findViewById<View>(R.id.btRetry)!!.performClick()
        waitUntil { sent("api/reports/getvehsummarytripreport2").size == 2 }

        tap(a, ReportTypesEnum.Refuel)
        waitUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.noRefuelText) }

        // A 401 on any report ends the screen and starts the launcher.
        answers["api/reports/pilferagereport2"] = MockResponse().setResponseCode(401)
        tap(a, ReportTypesEnum.Pilferage)
        waitUntil { a.isFinishing }
        assertEquals(LauncherActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun dailyDayOpensThatDaysTrips() {
        answers["api/reports/getvehdailytripreport2"] = ok("[${row()}]")
        // Only the first trip has meta, so a row bound to the second must hide the bind-data
        // parts.
        answers["api/reports/gettriphistory2"] = ok("[${row(""","tripmeta":{"salesOrder":"SO-24-1005"}""")}, ${row()}]")
        val a = open()
        waitUntil { count(a) == 1 }
        // The daily report sends the vehicle id as an array.
        assertTrue(sent("api/reports/getvehdailytripreport2").single().second["vehicleid"].isJsonArray)

        item(shownList(a)!!, 0).performClick()
        waitUntil { a.supportFragmentManager.fragments.any { it is TripsFragment && it.isVisible } && count(a) == 2 }
        val body = sent("api/reports/gettriphistory2").single().second
        // The trip request takes its time range from the tapped day row.
        assertEquals(day, body["starttime"].asLong)
        assertEquals(day + 3600000, body["endtime"].asLong)
        val trip = item(shownList(a)!!, 0)
        trip.findViewById<View>(R.id.ivShowMore)!!.performClick()
        assertEquals(View.VISIBLE, trip.findViewById<View>(R.id.clBindData)!!.visibility)
        // the expanded row reused for the trip without meta shows none of it
        val rv = shownList(a)!!
        @Suppress("UNCHECKED_CAST")
        (rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(rv.findViewHolderForAdapterPosition(0)!!, 1)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.ivShowMore, R.id.clBindData).map { trip.findViewById<View>(it)!!.visibility })
    }

    @Test
    fun refuelAndPilferageListTheirEvents() {
        answers["api/reports/refuelreport2"] = ok("[${row()}]")
        answers["api/reports/pilferagereport2"] = ok("[${row()}, ${row()}]")
        val a = open()
        tap(a, ReportTypesEnum.Refuel)
        waitUntil { count(a) == 1 }
        assertTrue(sent("api/reports/refuelreport2").single().second["refuel"].asBoolean)
        tap(a, ReportTypesEnum.Pilferage)
        waitUntil { count(a) == 2 }
    }

    @Test
    fun overspeedingRequeriesWithTheSeekbarThresholds() {
        answers["api/reports/overview"] = ok("""{"vehicleid":1005,"overspeed":[{"starttime":$day,"endtime":${day + 60000},
            "duration":60,"startSpeed":70,"maxspeed":95,"endspeed":60,"saddress":"A","eaddress":"B"}]}""")
        val a = open()
        tap(a, ReportTypesEnum.OverSpeeding)
        waitUntil { count(a) == 1 }
        val first = sent("api/reports/overview").single().second
        assertTrue(first["overspeed"].asBoolean)

        val speed = a.findViewById<CrystalSeekbar>(R.id.csSpeed)!!
        speed.minStartValue = 100f
        // Fires the release of a drag, which is what triggers a new request.
        shadowOf(speed as SeekBar).onSeekBarChangeListener.onStopTrackingTouch(speed)
        waitUntil { sent("api/reports/overview").size == 2 }
        assertEquals(100, sent("api/reports/overview")[1].second["speedlimit"].asInt)
        // A new speed limit is sent with the duration threshold left as before.
        assertEquals(first["duration"].asInt, sent("api/reports/overview")[1].second["duration"].asInt)
        waitUntil { count(a) == 1 }
    }

    @Test
    fun alarmsListEachAlarm() {
        // a server error is shown and the loader goes
        answers["api/reports/alarm/trackhistory2"] = MockResponse().setResponseCode(500)
        val a = open()
        tap(a, ReportTypesEnum.Alarms)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Api failed" }
        assertEquals(View.GONE, a.findViewById<View>(R.id.clLoader)!!.visibility)
        answers["api/reports/alarm/trackhistory2"] = ok("""[{"vehicleid":1005,"standard":[
            {"alarmtype":"Ignition On","time":$day,"address":"A"},{"alarmtype":"Harsh Braking","time":${day + 1000},"address":"B"}],"custom":[]}]""")
        tap(a, ReportTypesEnum.Alarms)
        waitUntil { count(a) == 2 }
        // The alarm filter starts on all alarms.
        assertEquals("All alarms", a.findViewById<TextView>(R.id.tvSelectedDropDown)!!.text.toString())
    }

    @Test
    fun evTripsShowOneCardPerItemEvenOnRebind() {
        answers["api/reports/ev/getevtripreport"] = MockResponse().setResponseCode(500)
        val a = open(ev = true)
        assertEquals(listOf("Daily", "Summary", "EVReports", "OverSpeeding", "Alarms", "Insight"), types(a))
        tap(a, ReportTypesEnum.EVReports)
        // a server error is shown and the loader goes
        waitUntil { ShadowToast.getTextOfLatestToast() == "Api failed" }
        assertEquals(View.GONE, a.findViewById<View>(R.id.clLoader)!!.visibility)
        // One drive entry, one charge entry and a summary give three cards.
        answers["api/reports/ev/getevtripreport"] = ok("""{"history":[{"vehicleid":1001,"model":"E","data":[
            {"state":"d","starttime":$day,"endtime":${day + 1000},"startsoc":95,"endsoc":60,"totaldistance":36.4,"socconsumed":35},
            {"state":"c","starttime":${day + 2000},"endtime":${day + 3000},"startsoc":60,"endsoc":90,"soccharged":30},
            {"totaldistance":36.4,"totsocconsumed":35,"mileage":1.04}]}]}""")
        tap(a, ReportTypesEnum.EVReports)
        waitUntil { count(a) == 1 }
        val rv = shownList(a)!!
        fun cards() = item(rv, 0).findViewById<LinearLayout>(R.id.mainLinearLayout)!!.childCount
        assertEquals(3, cards())
        // A rebind must replace the cards, not add more to the row.
        rv.adapter!!.notifyItemChanged(0)
        assertEquals(3, cards())
    }

    @Test
    fun graphsFillTheSevenChartsAndATapWritesTheValue() {
        // Three points one minute apart with speeds 40, 41 and 42, so index 1 holds 41.
        val gps = (0 until 3).joinToString(",") {
            """{"time":${day + it * 60000},"speed":${40 + it},"odo":${100 + it},"distance":$it,"signal":20,"vehiclebattery":13.9,"devicebattery":4.1}"""
        }
        answers["api/reports/rtgps/trackhistory"] = ok("[$gps]")
        answers["api/reports/rpm/trackhistory"] = ok("""[{"time":$day,"rpm":2000}]""")
        answers["api/reports/fuellevel/trackhistory"] = ok("""[{"time":$day,"fuel":50}]""")
        val a = open()
        tap(a, ReportTypesEnum.Insight)
        val charts = listOf(R.id.odoGraph, R.id.speedGraph, R.id.signalGraph, R.id.batteryGraph, R.id.rpmGraph, R.id.fuelGraph, R.id.distanceGraph)
        // the charts are filled a moment after the answers come (a delayed post): let that time pass
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); charts.all { (a.findViewById<LineChart>(it)?.data?.getDataSetByIndex(0)?.entryCount ?: 0) > 0 } }
        assertEquals(1, sent("api/reports/rpm/trackhistory").size)
        assertEquals(1, sent("api/reports/fuellevel/trackhistory").size)
        assertEquals(View.GONE, a.findViewById<View>(R.id.clLoader)!!.visibility)

        val speed = a.findViewById<LineChart>(R.id.speedGraph)!!
        val entry = speed.data.getDataSetByIndex(0).getEntryForIndex(1)
        speed.highlightValue(Highlight(entry.x, entry.y, 0), true)
        assertTrue(a.findViewById<TextView>(R.id.tvSpeed)!!.text.toString().contains("41"))

        // a graph answered with a server error, then a graph request that fails on the way: each is shown and the loader goes
        answers["api/reports/fuellevel/trackhistory"] = MockResponse().setResponseCode(500)
        tap(a, ReportTypesEnum.Insight)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Api failed" }
        assertEquals(View.GONE, a.findViewById<View>(R.id.clLoader)!!.visibility)
        // Cleared so the next wait cannot match the toast from the 500 error.
        ShadowToast.reset()
        answers["api/reports/fuellevel/trackhistory"] = ok("""[{"time":$day,"fuel":50}]""")
        answers["api/reports/rtgps/trackhistory"] = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
        tap(a, ReportTypesEnum.Insight)
        // A dropped connection may add detail after "Api failed", so only the start is matched.
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Api failed") == true }
        assertEquals(View.GONE, a.findViewById<View>(R.id.clLoader)!!.visibility)
    }

    @Test
    fun filterRefusesBadRangesAndReloadsForTheNewVehicleAndRange() {
        val repo: DataRepository = get()
        // The filter's vehicle search reads the repository map, so both vehicles are put there
        // first.
        for ((id, no) in listOf(1005 to "MH12DL1005", 1006 to "MH14DL1006")) repo.vehiclesMap[id] = Gson().fromJson(
            """{"vp":$id,"vm":{"vehicleno":"$no","modelinfo":{"model":"Tata","fueltype":"Diesel"}}}""", GprsModel::class.java)
        val a = open()
        waitUntil { sent("api/reports/getvehdailytripreport2").size == 1 }
        a.findViewById<View>(R.id.ivFilter)!!.performClick()
        waitUntil { a.supportFragmentManager.fragments.any { it is ReportsFilterFragment && it.isVisible } }
        a.findViewById<View>(R.id.tvVehicle)!!.performClick()
        a.findViewById<EditText>(R.id.etSearch)!!.setText("1006")
        val vehicles = a.findViewById<RecyclerView>(R.id.rvVehicles)!!
        waitUntil { vehicles.adapter!!.itemCount == 1 }
        item(vehicles, 0).performClick()
        assertEquals("MH14DL1006", a.findViewById<TextView>(R.id.tvVehicle)!!.text.toString())

        fun pick(field: Int, cal: Calendar) {
            a.findViewById<View>(field)!!.performClick()
            val picker = a.findViewById<SingleDateAndTimePicker>(R.id.dtpFilter)!!
            picker.selectDate(cal)
            // as the user scrolls the day wheel: away and back, so the picker reports the date
            val days = picker.findDatePicker()
            days.updateDate(cal.get(Calendar.YEAR) - 1, 0, 1)
            days.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
            a.findViewById<View>(R.id.btOK)!!.performClick()
        }
        // Seconds and milliseconds are zeroed, so picker dates compare at minute precision.
        fun at(daysAgo: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // the start picker closed by the vehicle label: the end picker's date goes to the end field
        val start = a.findViewById<TextView>(R.id.tvStartDateTime)!!.text.toString()
        a.findViewById<View>(R.id.tvStartDateTime)!!.performClick()
        // Tapping the vehicle label closes the start picker without choosing, so the end picker's
        // date must land only in the end field.
        a.findViewById<View>(R.id.tvVehicle)!!.performClick()
        pick(R.id.tvEndDateTime, at(2))
        assertEquals(start, a.findViewById<TextView>(R.id.tvStartDateTime)!!.text.toString())
        assertEquals(Commons.convertDateToReadableFormat(at(2).time), a.findViewById<TextView>(R.id.tvEndDateTime)!!.text.toString())
        // A range of 39 days is over the 35-day limit and is refused before any request.
        pick(R.id.tvStartDateTime, at(40)); pick(R.id.tvEndDateTime, at(1))
        a.findViewById<View>(R.id.btApply)!!.performClick()
        assertEquals("Please select a date range less than 35 days", ShadowToast.getTextOfLatestToast())
        pick(R.id.tvStartDateTime, at(1)); pick(R.id.tvEndDateTime, at(2))
        a.findViewById<View>(R.id.btApply)!!.performClick()
        assertEquals("Start Date/Time can't be after the End Date/Time!", ShadowToast.getTextOfLatestToast())

        pick(R.id.tvStartDateTime, at(3)); pick(R.id.tvEndDateTime, at(1))
        a.findViewById<View>(R.id.btApply)!!.performClick()
        waitUntil { sent("api/reports/getvehdailytripreport2").size == 2 }
        val body = sent("api/reports/getvehdailytripreport2")[1].second
        assertEquals(1006, body["vehicleid"].asJsonArray[0].asInt)
        // Compared in whole minutes, since the picker keeps no seconds.
        assertEquals(at(3).timeInMillis / 60000, body["starttime"].asLong / 60000)
        assertEquals(at(1).timeInMillis / 60000, body["endtime"].asLong / 60000)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ivFilter)!!.visibility)
    }

    @Test
    fun downloadSavesTheCsvNotifiesAndListsIt() {
        answers["api/reports/rtgps/trackhistory"] = ok("""[{"time":$day,"speed":40,"odo":100.5}]""")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = open()
        a.findViewById<View>(R.id.ivDownload)!!.performClick()
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        waitUntil { dir.listFiles().orEmpty().isNotEmpty() && shadowOf(a.getSystemService(android.app.NotificationManager::class.java)).allNotifications.isNotEmpty() }
        val body = sent("api/reports/rtgps/trackhistory").single().second
        assertEquals(1005, body["vehicleid"].asInt)
        val csv = dir.listFiles()!!.single().readLines()
        // The CSV header lists the report's fields in the order the server sent them.
        assertEquals("time,speed,odo", csv[0])
        assertTrue(csv[1].endsWith(",40,100.5"))
        val repo: DataRepository = get()
        // The notification list is read through the DAO's suspend call, so it is run blocking.
        waitUntil { runBlocking { repo.dao.getNotifications() }.any { it.title == "Report Downloaded" } }

        val b = open()
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        b.findViewById<View>(R.id.ivDownload)!!.performClick()
        val asked = shadowOf(b).lastRequestedPermission
        b.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("Permission denied.", ShadowToast.getTextOfLatestToast())
        // A refused permission sends no second request.
        assertEquals(1, sent("api/reports/rtgps/trackhistory").size)
    }
}
