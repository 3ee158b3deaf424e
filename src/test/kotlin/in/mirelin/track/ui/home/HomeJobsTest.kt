package `in`.mirelin.track.ui.home

import android.content.ComponentName
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.ui.home.view.HomeActivity
import `in`.mirelin.track.ui.launcher.view.LauncherActivity
import `in`.mirelin.track.ui.livescreen.view.LiveScreenActivity
import `in`.mirelin.track.utils.AppConstants
import `in`.mirelin.track.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import android.content.Intent
import com.google.android.material.navigation.NavigationView
import `in`.mirelin.track.base.SocketConnectListener
import `in`.mirelin.track.ui.home.view.HomeSocketCallback
import `in`.mirelin.track.ui.search.view.SearchActivity
import java.util.concurrent.TimeUnit
import android.net.ConnectivityManager
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import `in`.mirelin.track.data.models.notifications.Notification
import `in`.mirelin.track.utils.Commons
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowNetwork
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.Cluster
import `in`.mirelin.track.data.models.cluster.MapClusterItem

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeJobsTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // REST answers by path; the socket's own requests get a 404
        server.dispatcher = object : Dispatcher() {
            // Only the panic resolve call succeeds. Every other request, including the socket's,
            // gets a 404.
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.endsWith("resolvepanicbuttonalert")) MockResponse().setBody("{}") else MockResponse().setResponseCode(404)
        }
        AppConstants.BASE_URL = server.url("/").toString()
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    /** Home as the launcher starts it, for a stored user; waits for the map and the online state. */
    private fun openHome(): HomeActivity {
        // Runs the app's startup initializers under its provider authority before Home is built.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "in.mirelin.track.androidx-startup")
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("track-mirelin-sp", Context.MODE_PRIVATE).edit()
            .putString("USER_TOKEN", "tok").putInt("USER_ID", 1).putString("USER_NAME", "admin").commit()
        val controller = Robolectric.buildActivity(HomeActivity::class.java)
        // Home is told the launcher started it, as on a normal start.
        shadowOf(controller.get()).setCallingActivity(ComponentName(app, LauncherActivity::class.java))
        val home = controller.setup().get()
        // Frames are fed only once the map's cluster manager exists and the repository is online.
        waitUntil { home.mClusterManager != null && home.dataRepository.isOnline }
        return home
    }

    /**
     * "gpts" is the current time, so the vehicle counts as freshly reported. "bci" lists its
     * bucket keys.
     */
    private fun vehicle(id: Int, lat: Double, buckets: List<Int>) =
        """{"vp":$id,"lt":$lat,"ln":77.6,"sp":30,"gpts":${System.currentTimeMillis()},"bci":[${buckets.joinToString { "{\"bucketid\":$it}" }}],
           "vm":{"vehicleno":"KA0$id","deviceinfo":[{"bindtag":"GPS"}]}}"""

    /**
     * Every frame belongs to bucket 1 and reports 3 vehicles in total.
     */
    private fun frame(vararg vehicles: String, stats: String) =
        JSONObject("""{"gps":{"bucketid":1,"msglist":[${vehicles.joinToString()}]},"stats":[$stats],"totalvehcount":3}""")

    @Test
    fun feedFillsBucketsAndMapAndMarkerOpensLiveScreen() {
        val home = openHome()
        home.mViewModel.gpsrt.call(frame(vehicle(1, 12.9, listOf(3, 2)), vehicle(2, 28.6, listOf(4, 2, 9)), vehicle(3, 19.0, listOf(6, 20)),
            stats = """{"key":2,"count":3},{"key":3,"count":1},{"key":4,"count":1},{"key":9,"count":1},{"key":20,"count":1}"""))
        waitUntil { home.findViewById<TextView>(102) != null }
        // Cell texts are found by ids 102, 103, 104 and 109 for keys 2, 3, 4 and 9. The count for
        // key 20 isn't checked.
        assertEquals(listOf("3", "1", "1", "1"), listOf(102, 103, 104, 109).map { home.findViewById<TextView>(it)!!.text.toString() })
        // Only vehicles 1 and 2 are expected in the cluster manager; vehicle 3 is not.
        assertEquals(setOf("1", "2"), home.mClusterManager!!.items.map { it.vehicleId }.toSet())
        // A key-9 count of 1 shows the panic shortcut.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.flPanicButton)!!.visibility)

        // a later frame moves vehicle 1 into the stopped bucket: the counts follow
        home.mViewModel.gpsrt.call(frame(vehicle(1, 13.1, listOf(4, 2)), stats = """{"key":2,"count":3},{"key":3,"count":0},{"key":4,"count":2}"""))
        waitUntil { home.findViewById<TextView>(103)!!.text == "0" }
        assertEquals(13.1, home.dataRepository.clusterMap[1]!!.mPosition!!.latitude, 0.0)

        // the panic cell shows only the panic vehicle on the map
        home.findViewById<View>(9)!!.performClick()
        // Only vehicle 2 lists bucket 9.
        waitUntil { home.mClusterManager!!.items.map { it.vehicleId } == listOf("2") }

        // its marker's info window opens the live screen
        home.mClusterManager!!.cluster()
        val map = home.mGoogleMap!!
        map.performMarkerClick(map.markers.single())
        map.performInfoWindowClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LiveScreenActivity::class.java.name, next.component!!.className)
        assertEquals(2, home.dataRepository.selectedVehicleId)

        // a cluster near the zero point is consumed in place; an item with no vehicle info opens nothing
        val nearZero = MapClusterItem().apply { vehicleId = "7"; mPosition = LatLng(1.0, 1.0) }
        // true means the click is consumed and the default camera move is skipped.
        assertEquals(true, home.onClusterClick(object : Cluster<MapClusterItem> {
            override fun getPosition() = nearZero.mPosition!!
            override fun getItems() = listOf(nearZero)
            override fun getSize() = 1
        }))
        home.onClusterItemInfoWindowClick(nearZero)
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun panicListResolvesAndRemovesTheRow() {
        val home = openHome()
        // a vehicle without an id comes first in the bucket; the next one is still stored
        home.mViewModel.gpsrt.call(frame("""{"lt":20.0,"ln":77.6,"bci":[{"bucketid":2}]}""", vehicle(2, 28.6, listOf(4, 2, 9)),
            stats = """{"key":2,"count":2},{"key":9,"count":1}"""))
        waitUntil { home.findViewById<TextView>(109) != null }
        assertEquals(true, home.dataRepository.vehiclesMap.containsKey(2))
        home.findViewById<View>(R.id.fabPanic)!!.performClick()
        lateinit var list: RecyclerView
        waitUntil { home.findViewById<RecyclerView>(R.id.rvPanicButton)?.also { list = it }?.adapter?.itemCount == 1 }
        // The list gets a size so its view holders are created.
        list.measure(0, 0); list.layout(0, 0, 720, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btResolve)!!.performClick()
        waitUntil { list.adapter!!.itemCount == 0 }
        // Drains recorded requests with a 1 s wait each; the sequence ends when takeRequest
        // returns null.
        assertEquals(true, generateSequence { server.takeRequest(1, TimeUnit.SECONDS) }.any { it.path!!.endsWith("resolvepanicbuttonalert") })

        // the next stats batch counts no panic: the shortcut leaves
        home.mViewModel.gpsrt.call(frame(vehicle(2, 28.6, listOf(4, 2)), stats = """{"key":2,"count":2},{"key":9,"count":0}"""))
        waitUntil { home.findViewById<TextView>(109)!!.text == "0" }
        assertEquals(View.GONE, home.findViewById<View>(R.id.flPanicButton)!!.visibility)
    }

    @Test
    fun vehicleClickResetsSpeedOnlyAfter120s() {
        val home = openHome()
        // Speed is reset on the passed model itself: 60 s old keeps 40, 121 s old becomes 0.
        fun click(ageMs: Long): Double {
            val model = GprsModel(vehicleId = 5, speed = 40.0, gprsProcessTime = (System.currentTimeMillis() - ageMs).toDouble())
            model.vehicleInfo = `in`.mirelin.track.data.models.socket.VehicleDetailModel().apply { vehicleNo = "KA05" }
            home.onVehicleClick(model)
            return model.speed!!
        }
        assertEquals(40.0, click(60_000), 0.0)
        assertEquals(0.0, click(121_000), 0.0)
    }

    @Test
    fun searchShareAndTokenExpiry() {
        val home = openHome()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        home.findViewById<View>(R.id.ivSearch)!!.performClick()
        assertEquals(SearchActivity::class.java.name, app.nextStartedActivity.component!!.className)
        home.findViewById<NavigationView>(R.id.nvCustom)!!.menu.performIdentifierAction(R.id.nav_share, 0)
        assertEquals(true, app.nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.contains("play.google.com"))

        // socket authfailure: "Token Expired", logged out to the launcher
        // a reconnect calls the connect listener again: each event keeps one handler
        repeat(2) { SocketConnectListener(home.mViewModel, HomeSocketCallback(home)).call() }
        assertEquals(1, home.mViewModel.socket.listeners("authfailure").size)
        home.mViewModel.socket.listeners("authfailure").forEach { it.call() }
        waitUntil { ShadowToast.getTextOfLatestToast() == "Token Expired" }
        assertEquals(LauncherActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // After logout the user may be gone entirely, so a null token counts as empty.
        assertEquals("", home.appPreferences.getUser()?.token ?: "")
    }

    @Test
    fun notificationsNewestFirstEmptyStateAndAutoDelete() {
        val home = openHome()
        val dao = home.dataRepository.dao
        // Timestamps 1000 and 2000 are inserted oldest first, and the list must show the newest
        // first.
        runBlocking { listOf(1000L to "old.csv", 2000L to "new.csv").forEach { dao.addNotification(Notification(title = "Report Downloaded", message = it.second, timestamp = it.first, status = 1)) } }
        val nav = home.findViewById<NavigationView>(R.id.nvCustom)!!
        nav.menu.performIdentifierAction(R.id.nav_notification, 0)
        lateinit var list: RecyclerView
        waitUntil { home.findViewById<RecyclerView>(R.id.rvNotifications)?.also { list = it }?.adapter?.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 720, 1000)
        assertEquals(listOf("new.csv", "old.csv"), (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvMessage)!!.text.toString() })
        home.onBackPressed()

        // Home scheduled the daily worker; when WorkManager runs it, the table is emptied
        val workManager = WorkManager.getInstance(home) as WorkManagerImpl
        // Exactly one entry exists under the unique name; startWork runs it now instead of on its
        // schedule.
        val work = workManager.getWorkInfosForUniqueWork("AutoDeleteNotification").get().single()
        workManager.startWork(work.id.toString())
        waitUntil { runBlocking { dao.getNotifications() }.isEmpty() }
        nav.menu.performIdentifierAction(R.id.nav_notification, 0)
        waitUntil { home.findViewById<TextView>(R.id.tvProblem)?.text == "No Notifications found" }
    }

    @Test
    fun staleFeedShowsRefreshThenOfflineAndBackOnline() {
        val home = openHome()
        // These static fields outlive a test, so a snackbar from an earlier test must not be
        // reused.
        Commons.sBar = null
        Commons.sBarTextView = null
        // no communication for over 60 s: the refresh button shows
        val refresh = home.findViewById<View>(R.id.fabRefresh)!!
        assertEquals(View.GONE, refresh.visibility)
        // 61 s since the last message, just past the 60 s limit.
        home.dataRepository.lastCommunicationTime = System.currentTimeMillis() - 61_000
        waitUntil { refresh.visibility == View.VISIBLE }
        // a tap while online: the button leaves while the feed reloads, and shows again while it stays silent
        refresh.performClick()
        assertEquals(View.GONE, refresh.visibility)
        waitUntil { refresh.visibility == View.VISIBLE }

        // the device loses its network, as ConnectivityManager reports it
        val manager = shadowOf(home.getSystemService(ConnectivityManager::class.java))
        // A stand-alone network with id 1 is passed to the registered callbacks.
        val network = ShadowNetwork.newInstance(1)
        manager.networkCallbacks.forEach { it.onLost(network) }
        waitUntil { Commons.sBarTextView?.text?.toString() == "No internet connection" }
        assertEquals(false, home.dataRepository.isOnline)
        // A tap while offline shows the no-internet message instead of reloading.
        refresh.performClick()
        val message = Commons.sBarTextView!!
        assertEquals(home.getString(R.string.noInternetMessage), message.text.toString())

        // back online: "Back online", and the feed reloads behind its loader
        manager.networkCallbacks.forEach { it.onAvailable(network) }
        waitUntil { home.dataRepository.isOnline }
        assertEquals("Back online", message.text.toString())
        // The reload shows the shimmer loader.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.shimmerLay)!!.visibility)
    }
}
