package `in`.mirelin.track.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import `in`.mirelin.track.R
import `in`.mirelin.track.base.GpsrtListener
import `in`.mirelin.track.data.models.socket.DeviceInfo
import `in`.mirelin.track.lib.rangeseekbar.CrystalRangeSeekbar
import `in`.mirelin.track.ui.home.view.HomeActivity
import `in`.mirelin.track.ui.home.view.HomeSocketCallback
import `in`.mirelin.track.ui.livescreen.view.LiveScreenActivity
import `in`.mirelin.track.ui.reports.view.ReportsActivity
import `in`.mirelin.track.ui.search.view.SearchActivity
import `in`.mirelin.track.ui.search.view.SearchFilterFragment
import `in`.mirelin.track.utils.AppConstants
import `in`.mirelin.track.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Search opened from Home (search icon, no-location bucket) over vehicles the gpsrt listener
 * stored: KA01 (EV van, speed 40, odometer from can_odc), KA02 (diesel truck, speed 80, from
 * gps_odometer), MH03 (petrol truck, speed 0, no location, bucket 20, CAN odometer).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SearchJobsTest {
    private val server = MockWebServer()
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // Every backend call gets an empty JSON object, so the vehicles come only from the
            // socket payload fed in below.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("{}")
        }
        // Must be set before HomeActivity is built so its network client targets the mock server.
        AppConstants.BASE_URL = server.url("/").toString()
        // Runs the androidx-startup initializers, which Robolectric does not trigger on its own,
        // before HomeActivity needs them.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "in.mirelin.track.androidx-startup")
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Fills the repository from GPSRT before any test opens Search.
        GpsrtListener(home.mViewModel, HomeSocketCallback(home)).call(JSONObject(GPSRT))
    }

    @After
    fun tearDown() {
        // Koin refuses to start twice, so it is stopped before the next test builds a new
        // activity.
        stopKoin()
        server.shutdown()
    }

    private fun open(intent: Intent): SearchActivity {
        val controller = Robolectric.buildActivity(SearchActivity::class.java, intent)
        // Search reads its caller to title the back button, which the first test expects to be
        // "Home".
        shadowOf(controller.get()).setCallingActivity(home.componentName)
        return controller.setup().get()
    }

    private fun openFromSearchIcon(): SearchActivity {
        home.findViewById<View>(R.id.ivSearch)!!.performClick()
        // Robolectric only records the started intent. It is replayed here into a real
        // SearchActivity.
        return open(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity!!)
    }

    private fun rows(a: Activity): Map<String, View> {
        val rv = a.findViewById<RecyclerView>(R.id.rvVehicles)!!
        // 720 px is the 360dp width at xhdpi (density 2). The 4000 px height is enough for every
        // row to be laid out as a child, because the RecyclerView only creates views for rows that
        // fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 720, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it)!! }
            .associateBy { it.findViewById<TextView>(R.id.tvVehicleNumber)!!.text.toString() }
    }

    /**
     * Reads the seven digit cells in ODO_IDS order into one string.
     */
    private fun odometer(row: View): String =
        (1..7).joinToString("") { row.findViewById<TextView>(ODO_IDS[it - 1])!!.text.toString() }

    /** The rows shown once the adapter's filter (run on its own thread) has published. */
    private fun shown(a: SearchActivity, vararg expected: String): Set<String> {
        // A timeout is swallowed on purpose, so the assertion that follows reports the rows
        // actually shown rather than a bare timeout.
        try { waitUntil(3000) { rows(a).keys == expected.toSet() } } catch (e: AssertionError) { }
        return rows(a).keys
    }

    @Test
    fun listShowsEachVehicleWithStatusTimeAndOdometer() {
        val search = openFromSearchIcon()
        assertEquals("Home", search.findViewById<TextView>(R.id.tvPreviousActivityTitle)!!.text.toString())
        val rows = rows(search)
        assertEquals(setOf("KA01AB1234", "KA02CD5678", "MH03EF9012"), rows.keys)
        val ka01 = rows.getValue("KA01AB1234")
        assertEquals("Cargo EV Van", ka01.findViewById<TextView>(R.id.tvVehicle)!!.text.toString())
        assertEquals("Stopped\n", ka01.findViewById<TextView>(R.id.tvVehicleStatus)!!.text.toString())
        assertTrue(ka01.findViewById<TextView>(R.id.tvGpsTime)!!.text.isNotEmpty())
        // Each row shows seven zero-padded digits with the fraction dropped, e.g. 98765.4 becomes
        // 0098765 and 321.7 becomes 0000321.
        assertEquals("0001450", odometer(ka01))
        assertEquals("0098765", odometer(rows.getValue("KA02CD5678")))
        assertEquals("0000321", odometer(rows.getValue("MH03EF9012")))
    }

    @Test
    fun noLocationBucketListsOnlyVehiclesWithoutPositionAndIgnoresTaps() {
        // 20 is the "No Location" key in the payload's stats.
        home.findViewById<View>(20)!!.performClick()
        var intent: Intent? = null
        // The start is posted, so poll until the intent appears.
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        val search = open(intent!!)
        val row = rows(search).also { assertEquals(setOf("MH03EF9012"), it.keys) }.values.first()
        row.performClick()
        // Rows in this bucket start nothing when tapped.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun emptyListShowsNoData() {
        // Cleared before Search opens so its list starts empty.
        home.mViewModel.dataRepository.vehiclesMap.clear()
        val search = openFromSearchIcon()
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.clProblem)!!.visibility)
        assertEquals(search.getString(R.string.noData), search.findViewById<TextView>(R.id.tvProblem)!!.text.toString())
    }

    @Test
    fun textSearchMatchesEnabledTypesOnly() {
        val search = openFromSearchIcon()
        val et = search.findViewById<EditText>(R.id.etSearch)!!
        et.setText("ka0"); assertEquals(setOf("KA01AB1234", "KA02CD5678"), shown(search, "KA01AB1234", "KA02CD5678"))
        // An IMEI matches only in full. The same number one digit short at the next line matches
        // nothing, while "ka0" matches as a partial vehicle number.
        et.setText("864100010010002"); assertEquals(setOf("KA02CD5678"), shown(search, "KA02CD5678"))
        et.setText("86410001001000"); assertEquals(emptySet<String>(), shown(search))
        et.setText("KLE1"); assertEquals(setOf("KA01AB1234"), shown(search, "KA01AB1234"))
        et.setText("diesel"); assertEquals(setOf("KA02CD5678"), shown(search, "KA02CD5678"))
        // Chassis numbers match regardless of case.
        et.setText("ch333"); assertEquals(setOf("MH03EF9012"), shown(search, "MH03EF9012"))
        // model name no longer searched once unticked in the filter screen
        search.findViewById<View>(R.id.ivSearchFilter)!!.performClick()
        waitUntil { search.findViewById<RecyclerView>(R.id.rvSearchOption)?.adapter != null }
        optionRow(search, R.id.rvSearchOption, "Model name").performClick()
        search.findViewById<View>(R.id.btApply)!!.performClick()
        et.setText("diesel"); assertEquals(emptySet<String>(), shown(search))
    }

    private fun optionRow(a: Activity, list: Int, text: String): CheckBox {
        val rv = a.findViewById<RecyclerView>(list)!!
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 720, 2000)
        // Matches the checkbox label exactly. first throws if no row carries that text.
        return (0 until rv.childCount).map { rv.getChildAt(it)!!.findViewById<CheckBox>(R.id.swFilter)!! }.first { it.text == text }
    }

    private fun drag(bar: CrystalRangeSeekbar, fromValue: Float, toValue: Float) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        bar.layout(0, 0, 600, bar.measuredHeight)
        val r = 10 * bar.resources.displayMetrics.density
        // Maps a value in 0..200 onto the track, inset by a 10dp thumb radius at each end. At
        // xhdpi r is 20 px, so x(40) = 20 + 560 * 40 / 200 = 132 and x(80) = 244.
        fun x(v: Float) = r + (600 - 2 * r) * v / 200
        val t = SystemClock.uptimeMillis()
        // DOWN at fromValue picks up the thumb sitting there, and UP at toValue drops it there. No
        // MOVE events are sent in between.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x(fromValue), 5f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x(toValue), 5f, 0))
    }

    @Test
    fun filtersApplyOnBackAndQueryIsReapplied() {
        val search = openFromSearchIcon()
        search.findViewById<EditText>(R.id.etSearch)!!.setText("ka01")
        search.findViewById<View>(R.id.ivSearchFilter)!!.performClick()
        waitUntil { search.findViewById<RecyclerView>(R.id.rvFuelType)?.adapter != null }
        val repo = home.mViewModel.dataRepository
        // The repository keeps the raw codes, while the filter screen lists them as "Electric
        // Vehicle" and "Diesel".
        assertEquals(setOf("ev", "d", "p"), repo.fuelTypes.toSet())
        assertEquals(setOf("GPS Tracker", "KLE Lock", "CAN Reader"), repo.deviceTypes.toSet())
        assertEquals(setOf("Van", "Truck"), repo.vehicleTypes.toSet())
        // speed 40..200: drops MH03 (0); fuel EV or Diesel; then the query "ka0" is re-applied
        drag(search.findViewById<CrystalRangeSeekbar>(R.id.crsSpeed)!!, 0f, 40f)
        optionRow(search, R.id.rvFuelType, "Electric Vehicle").performClick()
        optionRow(search, R.id.rvFuelType, "Diesel").performClick()
        search.findViewById<View>(R.id.btApply)!!.performClick()
        // Checked right after Apply: the filters are in effect but the "ka01" text has not been
        // re-applied yet.
        assertEquals(setOf("KA01AB1234", "KA02CD5678"), rows(search).keys)
        // Advances the main looper so the delayed re-run of the search text fires. Before that,
        // the rows reflect only the filters.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(setOf("KA01AB1234"), shown(search, "KA01AB1234"))
        // Apply also closes the filter fragment.
        assertTrue(search.supportFragmentManager.fragments.none { it is SearchFilterFragment })
    }

    private fun applyFilters(search: SearchActivity, choose: () -> Unit): Set<String> {
        search.findViewById<View>(R.id.ivSearchFilter)!!.performClick()
        waitUntil { search.findViewById<RecyclerView>(R.id.rvDevices)?.adapter != null }
        choose()
        search.findViewById<View>(R.id.btApply)!!.performClick()
        // Rows are read straight after Apply, without waiting for the text query.
        return rows(search).keys
    }

    @Test
    fun filterRules() {
        // MH03 also has a device the server sent without a type
        home.mViewModel.dataRepository.vehiclesMap.values.first { it.vehicleInfo?.vehicleNo == "MH03EF9012" }.vehicleInfo!!
            .apply { deviceInfo = deviceInfo!! + DeviceInfo(deviceNo = "X9") }
        val search = openFromSearchIcon()
        // device types: a vehicle must carry all the chosen ones
        assertEquals(setOf("KA01AB1234"), applyFilters(search) {
            optionRow(search, R.id.rvDevices, "GPS Tracker").performClick()
            optionRow(search, R.id.rvDevices, "KLE Lock").performClick()
        })
        // Reset clears them; vehicle types: any of
        assertEquals(setOf("KA02CD5678", "MH03EF9012"), applyFilters(search) {
            search.findViewById<View>(R.id.btReset)!!.performClick()
            optionRow(search, R.id.rvVehicleType, "Truck").performClick()
        })
        // speed: both bounds inclusive (40 and 80 kept, 0 dropped)
        assertEquals(setOf("KA01AB1234", "KA02CD5678"), applyFilters(search) {
            search.findViewById<View>(R.id.btReset)!!.performClick()
            drag(search.findViewById<CrystalRangeSeekbar>(R.id.crsSpeed)!!, 0f, 80f) // Reset put both thumbs at 0
            drag(search.findViewById<CrystalRangeSeekbar>(R.id.crsSpeed)!!, 0f, 40f)
        })
        // Reset alone brings back all three vehicles, including MH03 with its untyped device.
        assertEquals(setOf("KA01AB1234", "KA02CD5678", "MH03EF9012"), applyFilters(search) {
            search.findViewById<View>(R.id.btReset)!!.performClick()
        })
    }

    @Test
    fun rowOpensLiveScreenAndReportOpensReportsWithFuelType() {
        val search = openFromSearchIcon()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        rows(search).getValue("KA01AB1234").performClick()
        val live = app.nextStartedActivity!!
        assertEquals(LiveScreenActivity::class.java.name, live.component?.className)
        assertEquals("KA01AB1234", (live.extras?.get("gprsModel") as `in`.mirelin.track.data.models.socket.GprsModel).vehicleInfo?.vehicleNo)
        rows(search).getValue("KA01AB1234").findViewById<View>(R.id.btReport)!!.performClick()
        val reports = app.nextStartedActivity!!
        assertEquals(ReportsActivity::class.java.name, reports.component?.className)
        // True because KA01's fuel type is "ev".
        assertEquals(true, reports.getBooleanExtra("fuelType", false))
        // 1 is KA01's "vp" value in GPSRT.
        assertEquals(1, home.mViewModel.dataRepository.selectedVehicleId)
    }

    companion object {
        /**
         * Digit cells ordered from the most significant digit.
         */
        val ODO_IDS = intArrayOf(R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6, R.id.textView7)
        val GPSRT = """{"totalvehcount":3,"stats":[{"key":2,"text":"All","count":3},{"key":20,"text":"No Location","count":1}],
          "gps":{"bucketid":2,"msglist":[
           {"vp":1,"sp":40,"gts":1765600000000,"gpts":1765600000000,"odc":1200.9,"od":5,"cod":6,"lt":12.9,"ln":77.6,"bci":[{"bucketid":2},{"bucketid":4}],
            "vm":{"vehicleno":"KA01AB1234","chassisno":"CH111","odofrom":"can_odc","odocalibration":"x,250.5",
             "modelinfo":{"model":"Cargo EV Van","fueltype":"ev","vehicletype":"Van"},
             "deviceinfo":[{"deviceno":"864100010010001","devicetype":"GPS Tracker"},{"deviceno":"KLE1","devicetype":"KLE Lock"}]}},
           {"vp":2,"sp":80,"gts":1765600000000,"od":98765.4,"cod":7,"lt":12.8,"ln":77.5,"bci":[{"bucketid":2},{"bucketid":3}],
            "vm":{"vehicleno":"KA02CD5678","chassisno":"CH222","odofrom":"gps_odometer",
             "modelinfo":{"model":"Haul 25T Diesel","fueltype":"d","vehicletype":"Truck"},
             "deviceinfo":[{"deviceno":"864100010010002","devicetype":"GPS Tracker"}]}},
           {"vp":3,"sp":0,"cod":321.7,"bci":[{"bucketid":20}],
            "vm":{"vehicleno":"MH03EF9012","chassisno":"CH333",
             "modelinfo":{"model":"Pickup Petrol","fueltype":"p","vehicletype":"Truck"},
             "deviceinfo":[{"deviceno":"864100010010003","devicetype":"GPS Tracker"},{"deviceno":"CAN3","devicetype":"CAN Reader"}]}}]}}"""
    }
}
