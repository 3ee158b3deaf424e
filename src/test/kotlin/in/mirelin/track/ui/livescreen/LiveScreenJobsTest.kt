package `in`.mirelin.track.ui.livescreen

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import `in`.mirelin.track.R
import `in`.mirelin.track.data.DataRepository
import `in`.mirelin.track.ui.binddata.BindDataFragment
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.ui.dtc.view.DTCFragment
import `in`.mirelin.track.ui.dtc.view.ResolvedFragment
import `in`.mirelin.track.ui.home.view.HomeActivity
import `in`.mirelin.track.ui.livescreen.view.LiveScreenActivity
import `in`.mirelin.track.ui.reports.view.ReportsActivity
import `in`.mirelin.track.utils.AppConstants
import `in`.mirelin.track.waitUntil
import io.socket.client.Socket
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The live screen opened as Home opens it (a vehicle from Home's gpsrt feed through
 * BaseActivity.onVehicleClick), with REST from a MockWebServer and the socket listeners called with
 * frames written here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LiveScreenJobsTest : KoinComponent {
    /**
     * Answers every REST call the screens make; the dispatcher below picks a reply by path, so
     * each test only changes the fields it needs.
     */
    private val server = MockWebServer()
    /**
     * Filled on the server's dispatcher thread and read on the test thread, so it needs a
     * thread-safe list.
     */
    private val paths = CopyOnWriteArrayList<String>()
    /**
     * Every command allowed by default; a test changes this before the screen asks for
     * permissions.
     */
    private var perms = """{"lockunlock":true,"honk":true,"immobilize":true,"crank_immobilize":true}"""
    private var permsCode = 200
    private var honkCode = 200
    /**
     * The resolved-tab reply; one alarm by default, so the tab starts with one row.
     */
    private var resolved = """[{"code":"P0420","desc":"Catalyst","triggered":{"time":500},"resolved":{"time":900}}]"""
    /** A path whose connection drops, as on a network failure. */
    private var drop = ""
    /**
     * Set by openLive; the gpsrt test uses it to take the screen through pause, stop and destroy.
     */
    private lateinit var controller: ActivityController<LiveScreenActivity>

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Paths are kept without the leading slash, which is how the tests name them.
                val path = request.path!!.trimStart('/')
                paths.add(path)
                // The body is read before the drop check because the DTC reply depends on it: a
                // request mentioning ACTIVE_NOW gets the two active alarms, any other gets the
                // resolved list.
                val body = request.body.readUtf8()
                // Checked before routing, so any path can be made to fail with a dropped
                // connection by assigning it to drop.
                if (path == drop) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                return when (path) {
                    "api/commands/getvehcmdsperm" -> MockResponse().setResponseCode(permsCode).setBody("""{"status":"success","data":$perms}""")
                    "api/commands/honk" -> MockResponse().setResponseCode(honkCode).setBody("""{"status":"success","data":{}}""")
                    "api/reports/dtc/trackhistorypairs" -> MockResponse().setBody(
                        if (body.contains("ACTIVE_NOW")) """{"data":[{"vehicleid":"7","alarms":[
                            {"code":"P0300","desc":"Misfire","triggered":{"time":2000}},
                            {"code":"P0171","desc":"Lean","triggered":{"time":1000}}]}]}"""
                        else """{"data":[{"vehicleid":"7","alarms":$resolved}]}""")
                    else -> MockResponse().setBody("""{"status":"success","data":[]}""")
                }
            }
        }
        server.start()
        // Set before the startup provider runs, so anything it builds reads the mock server's
        // address.
        AppConstants.BASE_URL = server.url("/").toString()
        // Runs the app's androidx startup initializers under the manifest authority; stopKoin in
        // tearDown undoes what they start.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "in.mirelin.track.androidx-startup")
        // A stored token and user, as after a login; commit() writes before any screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("track-mirelin-sp", Context.MODE_PRIVATE).edit()
            .putString("USER_TOKEN", "tok").putInt("USER_ID", 1).putString("USER_NAME", "admin").commit()
    }

    @After
    fun tearDown() {
        // Koin's context is global, and it cannot be started again while running, so each test
        // stops it.
        stopKoin()
        server.shutdown()
    }

    /**
     * Looked up on every use, so it is always the repository of the current test's Koin.
     */
    private val repo get() = get<DataRepository>()

    /**
     * Fails at once with a null pointer if the id is not in the view tree, instead of later on a
     * null view.
     */
    private fun <T : View> android.app.Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

    /**
     * Vehicle 7 with timestamps of now, so the fix is current. With info off, the frame has no vm
     * or odc and carries only the position. The calibration "x,2000" plus odc 31334 gives 33334,
     * shown in seven digits as 0033334.
     */
    private fun vehicle(fuel: String, lat: Double = 12.97, info: Boolean = true) = JSONObject(
        """{"vp":7,"sp":0,"lt":$lat,"ln":77.59,"dr":90,"uts":${System.currentTimeMillis()},"gpts":${System.currentTimeMillis()},
        "ig":1,"im":1,"od":1234.5,"dte":"210","add":"MG Road","bci":[{"bucketid":1}]""" +
            (if (info) ""","odc":31334,"vm":{"vehicleno":"KA01AB1234","chassisno":"VIN123","odofrom":"can_odc","odocalibration":"x,2000","modelinfo":{"model":"M1","fueltype":"$fuel"},
        "deviceinfo":[{"deviceno":"GPS-9","bindtag":"TRACKER"}]}""" else "") + "}")

    /**
     * Calls Home's gpsrt listeners directly with a frame shaped as the server sends it; no real
     * socket is involved.
     */
    private fun gpsrt(home: HomeActivity, bucket: Int, vararg vehicles: JSONObject) {
        val list = org.json.JSONArray().apply { vehicles.forEach { put(it) } }
        val frame = JSONObject().put("gps", JSONObject().put("bucketid", bucket).put("msglist", list))
            .put("stats", org.json.JSONArray()).put("totalvehcount", vehicles.size)
        home.mViewModel.socket.listeners("gpsrt").forEach { it.call(frame) }
    }

    /** Home gets the vehicle from its gpsrt feed; tapping it opens the live screen. */
    private fun openLive(fuel: String): LiveScreenActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Android reports the network to the callback BaseApplication registered
        val cm = home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Reports a network to the callbacks already registered, so the repository turns online
        // before the feed starts.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        waitUntil { repo.isOnline }
        // The connect event comes before the first frame, as it does on a live socket.
        home.mViewModel.socket.listeners(Socket.EVENT_CONNECT).forEach { it.call() }
        gpsrt(home, 1, vehicle(fuel))
        // The frame is handled asynchronously, so the test waits until vehicle 7 is in the
        // repository map.
        waitUntil { repo.vehiclesMap[7] != null }
        home.onVehicleClick(repo.vehiclesMap[7])
        // Takes the intent Home started, so the live screen gets the same extras a real tap gives.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        controller = Robolectric.buildActivity(LiveScreenActivity::class.java, intent)
        shadowOf(controller.get()).setCallingActivity(home.componentName)
        // Home is kept so later gpsrt frames go through the same Home socket listeners.
        return controller.setup().get().also { homeRef = home }
    }
    private var homeRef: HomeActivity? = null

    private fun canrt(live: LiveScreenActivity, json: String) {
        live.mViewModel.socket.listeners("canrt").forEach { it.call(JSONObject(json)) }
        // Waits until the frame has been parsed into the screen's model.
        waitUntil { live.canModel != null }
    }

    /**
     * fl 55 gives "55%", et 90 gives "90.0℃", ml 1 turns the lamp red, and a loading duration of
     * 2400000 ms is 40 minutes, shown as "40 mins 0 secs".
     */
    private val icFrame = """{"rsp":42,"rp":1800,"ap":35,"bp":0,"cp":0,"fl":55,"od":1300.5,"cb":12.4,"db":4.1,"et":90,
        "ml":1,"sb":1,"hl":1,"dlks":1,"pb":0,"ac":1,"eco":1,"bcs":0,"uts":${System.currentTimeMillis()},
        "ti":{"salesOrder":"SO-7","duration":{"loading":2400000},"driverPhoto":"http://127.0.0.1:9/d.png","truckPhoto":"http://127.0.0.1:9/t.png"}}"""

    /**
     * Depth-first, so the text views come back in layout order; joined, the odometer digits read
     * as one number.
     */
    private fun texts(v: View): List<String> = if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    private fun filterOf(live: LiveScreenActivity, id: Int) = live.v<ImageView>(id).colorFilter

    private fun colour(live: LiveScreenActivity, c: Int) = PorterDuffColorFilter(ContextCompat.getColor(live, c), PorterDuff.Mode.SRC_ATOP)

    @Test
    fun dashboardShowsTheVehicleAndItsCanFrame() {
        val live = openLive("Diesel")
        assertEquals("KA01AB1234", live.v<TextView>(R.id.tvToolbarTitle).text.toString())
        assertFalse(live.vehicleTypeEV)
        // Hidden with INVISIBLE, not GONE, so it still takes its space.
        assertEquals(View.INVISIBLE, live.v<View>(R.id.clEVLiveContainer).visibility)
        canrt(live, icFrame)
        assertEquals("55%", live.v<TextView>(R.id.tvFuel).text.toString())
        assertEquals("90.0\u2103", live.v<TextView>(R.id.tvTemperature).text.toString())
        // the malfunction lamp on (ml=1) is red
        assertEquals(colour(live, R.color.red), filterOf(live, R.id.ivICIndicatorML))
        // a frame with trip data shows the bind-data button
        assertEquals(View.VISIBLE, live.v<View>(R.id.fabBindData).visibility)
    }

    @Test
    fun evVehicleGetsTheEvLayoutAndItsBatteryValues() {
        val live = openLive("ev")
        assertTrue(live.vehicleTypeEV)
        assertEquals(View.INVISIBLE, live.v<View>(R.id.clICLiveContainer).visibility)
        // the odometer keeps the vehicle's calibration (2000) on GPS and CAN readings alike
        assertEquals("0033334", texts(live.v(R.id.llEVOdo)).joinToString(""))
        // the digits take the layout's size in pixels, on any density
        assertEquals(live.resources.getDimensionPixelSize(R.dimen._18sdp).toFloat(), live.v<View>(R.id.llEVOdo).v<TextView>(R.id.textView1).textSize, 0f)
        // a frame without a voltage or current hides them, and its NaN voltage is copied as NaN
        canrt(live, """{"rsp":30,"btv":"NaN"}""")
        assertEquals(View.GONE, live.v<View>(R.id.tvBatteryCurrent).visibility)
        live.v<View>(R.id.ivCopy).performClick()
        assertTrue((live.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.contains("NaN"))
        // A full EV frame; odc 31334 with the calibration still gives 0033334, and a voltage of
        // 52.46 is shown to one decimal as "52.5v".
        canrt(live, """{"rsp":30,"rp":1800,"mtrtmp":58,"btv":52.46,"cr":-3.5,"soh":97,"chc":120,"fl":80,"dte":160,"odc":31334}""")
        assertEquals("0033334", texts(live.v(R.id.llEVOdo)).joinToString(""))
        assertEquals("52.5v", live.v<TextView>(R.id.tvBatteryVoltage).text.toString())
        assertEquals(View.VISIBLE, live.v<View>(R.id.tvBatteryVoltage).visibility)
        assertEquals(View.VISIBLE, live.v<View>(R.id.tvBatteryCurrent).visibility)
        assertEquals("97%", live.v<TextView>(R.id.tvSoh).text.toString())
        assertEquals("120", live.v<TextView>(R.id.tvChargingCycle).text.toString())
    }

    @Test
    fun gpsrtFrameMovesTheMarkerAndLeavingUnsubscribes() {
        val live = openLive("Diesel")
        waitUntil { live.markerDetail != null }
        // a fix in no bucket still moves the marker
        gpsrt(homeRef!!, 1, vehicle("Diesel", lat = 12.99, info = false).put("bci", org.json.JSONArray()))
        // Each poll moves the main looper clock on four seconds, so the delayed posts that move
        // the marker run.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); live.markerDetail!!.position.latitude > 12.98 }
        assertTrue(live.mViewModel.socket.listeners("canrt").isNotEmpty())
        controller.pause().stop().destroy()
        // Destroying the live screen clears the selected vehicle to 0.
        assertEquals(0, repo.selectedVehicleId)
    }

    @Test
    fun permissionsDecideTheActionsAndACommandIsSentAndCloses() {
        val live = openLive("Diesel")
        val rv = live.v<RecyclerView>(R.id.rvActions)
        waitUntil { rv.adapter != null }
        // IC vehicle with every permission: Lock, UnLock, Honk, Immobilize, Mobilize (no EV-only actions)
        assertEquals(5, rv.adapter!!.itemCount)
        live.v<View>(R.id.fabAction).performClick()
        assertEquals(View.VISIBLE, live.v<View>(R.id.cvActions).visibility)
        // A refused command must still close the dialog.
        honkCode = 403
        live.onVehicleActionItemTap("Honk")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btButton1)!!.performClick()
        waitUntil { !dialog.isShowing }
        assertTrue(paths.contains("api/commands/honk"))
        // a dropped connection also closes the dialog
        drop = "api/commands/honk"
        live.onVehicleActionItemTap("Honk")
        val dialog2 = ShadowDialog.getLatestDialog()
        dialog2.findViewById<View>(R.id.btButton1)!!.performClick()
        waitUntil { !dialog2.isShowing }
        // a tap on an icon whose item is no longer in the list does nothing
        rv.adapter!!.createViewHolder(rv, 0).itemView.v<View>(R.id.ivAction).performClick()
    }

    @Test
    fun evPermissionsAddTheEvActionsAndA401LogsOut() {
        perms = """{"lockunlock":true,"honk":false,"immobilize":true,"crank_immobilize":false}"""
        val live = openLive("EV")
        val rv = live.v<RecyclerView>(R.id.rvActions)
        waitUntil { rv.adapter != null }
        // Ignition On/Off, Boot Open, Battery Open, Lock, UnLock; immobilize needs both flags
        assertEquals(6, rv.adapter!!.itemCount)

        // A server error leaves the screen open with an ERROR status; only a 401 ends it.
        permsCode = 500
        live.mViewModel.getVehiclePermissions(7)
        waitUntil { live.mViewModel.permissions.value?.status == Resource.Status.ERROR }
        permsCode = 401
        live.mViewModel.getVehiclePermissions(7)
        waitUntil { live.isFinishing }
    }

    @Test
    fun infoIndicatorCopyShareAndReports() {
        val live = openLive("Diesel")
        canrt(live, icFrame)
        live.v<View>(R.id.fabInfo).performClick()
        assertTrue(live.vehicleInfoPopUpWindow.isTooltipShown())
        assertEquals("VIN123", live.vehicleTooltipWindowItem.vinNumber)
        live.closePopUpWindowsIfVisible()
        // the popup is reused: a vehicle without VIN or address shows neither, the next one shows its own
        val tip = live.vehicleInfoPopUpWindow.contentView
        live.vehicleInfoPopUpWindow.showToolTip(live.v(R.id.fabInfo), live.vehicleTooltipWindowItem.copy(vinNumber = "", address = ""))
        assertEquals("", tip.v<TextView>(R.id.tvAddress).text.toString())
        live.closePopUpWindowsIfVisible()
        live.vehicleInfoPopUpWindow.showToolTip(live.v(R.id.fabInfo), live.vehicleTooltipWindowItem)
        assertEquals(View.VISIBLE, tip.v<View>(R.id.tvVin).visibility)
        live.closePopUpWindowsIfVisible()

        live.v<View>(R.id.ivICIndicatorSB).performClick()
        waitUntil { texts(live.window.decorView).contains("Seat belt : On (Alert)") }

        live.v<View>(R.id.ivCopy).performClick()
        val clip = (live.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.contains("KA01AB1234") && clip.contains("SO-7"))

        live.v<View>(R.id.ivShare).performClick()
        var chooser: Intent? = null
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); chooser = shadowOf(live).nextStartedActivity; chooser != null }
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM))

        live.v<View>(R.id.btReport).performClick()
        val report = shadowOf(live).nextStartedActivity
        assertEquals(ReportsActivity::class.java.name, report.component?.className)
        // a share whose screen finishes during the capture delay shares nothing
        live.v<View>(R.id.ivShare).performClick()
        live.finish()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(live).nextStartedActivity)
    }

    @Test
    fun dtcScreenLoadsSortsAndBackReturns_thenBindData() {
        val live = openLive("Diesel")
        canrt(live, icFrame)
        live.v<View>(R.id.ivICIndicatorML).performClick()
        waitUntil { live.supportFragmentManager.findFragmentById(R.id.main_container) is DTCFragment }
        val dtc = live.supportFragmentManager.findFragmentById(R.id.main_container)!!
        waitUntil { dtc.view?.findViewById<RecyclerView>(R.id.rvDtcRecycler)?.adapter?.itemCount == 2 }
        assertEquals("DTC Report", live.v<TextView>(R.id.tvToolbarTitle).text.toString())
        val rv = dtc.requireView().v<RecyclerView>(R.id.rvDtcRecycler)
        // Measure and layout must run before holders exist for the visible rows.
        fun first(): String { rv.measure(0, 0); rv.layout(0, 0, 720, 1200); return rv.findViewHolderForAdapterPosition(0)!!.itemView.v<TextView>(R.id.dtcCode).text.toString() }
        // the sort popup's trigger-time option sorts the list (ascending), then descending and ascending
        dtc.requireView().v<View>(R.id.sortByLayout).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.v<View>(R.id.customItemTriggeredButton).performClick()
        // Ascending by trigger time: P0171 (1000) comes before P0300 (2000).
        assertEquals("P0171", first())
        dtc.requireView().v<View>(R.id.descLayout).performClick()
        assertEquals("P0300", first())
        dtc.requireView().v<View>(R.id.ascLayout).performClick()
        // The ascending sort is applied on a later main-looper pass, so the queue is run before
        // reading.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("P0171", first())
        // Resolved tab: an empty range tells the list it is empty; a dropped connection ends the loading
        val res = dtc.childFragmentManager.fragments.first { it is ResolvedFragment }.requireView()
        val rrv = res.v<RecyclerView>(R.id.rvDtcRecycler)
        waitUntil { rrv.adapter?.itemCount == 1 }
        var told = false
        rrv.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { told = true } })
        // Changed before the range is tapped, so the reload gets an empty list.
        resolved = "[]"
        res.v<View>(R.id.all).performClick()
        waitUntil { told }
        drop = "api/reports/dtc/trackhistorypairs"
        res.v<View>(R.id.oneYear).performClick()
        waitUntil { res.v<View>(R.id.dtcProgressBar).visibility == View.GONE }
        assertEquals(View.VISIBLE, res.v<View>(R.id.clProblem).visibility)
        live.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("KA01AB1234", live.v<TextView>(R.id.tvToolbarTitle).text.toString())

        live.v<View>(R.id.fabBindData).performClick()
        waitUntil { live.supportFragmentManager.findFragmentById(R.id.main_container) is BindDataFragment }
        val bind = live.supportFragmentManager.findFragmentById(R.id.main_container)!!
        assertEquals("#SO-7", bind.requireView().v<TextView>(R.id.tvSalesOrder).text.toString())
        assertEquals("40 mins 0 secs", bind.requireView().v<TextView>(R.id.tvLoadingDuration).text.toString())
    }
}
