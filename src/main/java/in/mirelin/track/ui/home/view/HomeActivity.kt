/*
 * Runs the main map screen: it shows vehicles as clustered markers, shows a bottom sheet of bucket
 * buttons with live counts, and opens the side drawer, search and the fragments stacked over the
 * map. onCreate builds the views and calls observeSocketData, which starts the view model's socket
 * feed. Each stats batch from that feed is filtered, merged into bucketHashMap and then either
 * builds the bucket buttons once or updates their count labels. onMapReady creates the
 * ClusterManager, and filterVehicles fills it from dataRepository.clusterMap for the selected
 * bucket. isInfoWindowOpen, isVehicleLoadedFully and mTimer are shared between map callbacks,
 * timer tasks and the stats callback, and the timer and coroutine job end in onDestroy.
 */
package `in`.mirelin.track.ui.home.view

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import `in`.mirelin.network.Event
import `in`.mirelin.network.NetworkConnectivityListener
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseActivity
import `in`.mirelin.track.custom.HomeMarkerInfoWindow
import `in`.mirelin.track.custom.OwnIconRenderer
import `in`.mirelin.track.data.models.buckets.BucketType
import `in`.mirelin.track.data.models.cluster.MapClusterItem
import `in`.mirelin.track.data.models.socket.BucketListModel
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.data.models.socket.Stat
import `in`.mirelin.track.ui.fleetreports.FleetReportsActivity
import `in`.mirelin.track.ui.fleetreports.GeofenceReportsFragment
import `in`.mirelin.track.ui.launcher.view.LauncherActivity
import `in`.mirelin.track.ui.notifications.view.NotificationsFragment
import `in`.mirelin.track.ui.notifications.worker.AutoDeleteNotificationHelper
import `in`.mirelin.track.ui.panic.view.PanicButtonFragment
import `in`.mirelin.track.ui.settings.ImpersonateFragment
import `in`.mirelin.track.ui.search.view.SearchActivity
import `in`.mirelin.track.ui.settings.SettingsFragment
import `in`.mirelin.track.utils.AppConstants
import `in`.mirelin.track.utils.Commons
import `in`.mirelin.track.utils.MixPanelHelper
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask
import java.util.Vector
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

class HomeActivity : BaseActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener,
    GoogleMap.OnInfoWindowCloseListener,
    ClusterManager.OnClusterClickListener<MapClusterItem>, ClusterManager.OnClusterItemClickListener<MapClusterItem>,
    ClusterManager.OnClusterItemInfoWindowClickListener<MapClusterItem>, NavigationView.OnNavigationItemSelectedListener,
    KoinComponent, CoroutineScope, NetworkConnectivityListener {


    /**
     * Stays null until onMapReady, so every use before then goes through safe calls and does
     * nothing.
     */
    var mClusterManager: ClusterManager<MapClusterItem>? = null
    private lateinit var sheetBehavior: BottomSheetBehavior<View>
    val mViewModel: HomeViewModel by viewModel()
    var isInfoWindowOpen = false
    /**
     * Collects the positions that the next bounds animation frames. onClusterClick and a bucket
     * click replace it, while filterVehicles only adds to it.
     */
    var latLngBuilder = LatLngBounds.Builder()

    /**
     * Bucket id whose vehicles the map shows. It is also the view id of the highlighted bucket
     * button, because addSingleItem gives each button its bucket key as id.
     */
    var selectedBucket = BucketType.ALL.id
    var isStatUiAdded = false
    /**
     * Gates the Reports drawer entry. The stats callback sets it to true only while flMain is
     * visible, and the toggle task and the refresh button set it back to false.
     */
    var isVehicleLoadedFully = false
    /**
     * Keyed by bucket id, with null keys stored under 0. Insertion order is kept, so the first
     * batch fixes the order in which the bucket buttons are added.
     */
    var bucketHashMap: LinkedHashMap<Int, Stat> = linkedMapOf()

    /**
     * A single timer thread runs both the refresh-button task and the reports toggle task, and
     * onDestroy cancels it together with both.
     */
    private val mTimer = Timer()

    /**
     * The reports toggle of the last observeSocketData call, cancelled when a later call schedules its own.
     */
    private var lastToggleRefreshTask: TimerTask? = null


    /**
     * Parent of every coroutine started with launch here, so cancelling it in onDestroy stops
     * pending filterVehicles and getNoLocationVehicles work.
     */
    private var job: CompletableJob = Job()


    /**
     * Bucket filtering started with launch begins on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view properties used below only resolve after the layout is set, so this
        // call must come first.
        setContentView(R.layout.activity_home)
        Commons.track("User Reached Home Screen", "Home")
        // The user id is turned to a string for the analytics identity, and the username goes into
        // the profile, with an empty string when missing.
        MixPanelHelper.mixpanel!!.identify(appPreferences?.getUser()?.userinfo?.userid.toString())
        MixPanelHelper.mixpanel!!.people.set(
            JSONObject().accumulate("email", appPreferences?.getUser()?.userinfo?.username ?: "")
        )
        sheetBehavior = BottomSheetBehavior.from<View>(bottom_sheet).apply {
            // A first peek height for the sheet. addSingleItem later replaces it with the measured
            // height of a bucket button plus a margin.
            this.peekHeight = resources?.getDimension(R.dimen._95sdp)!!.toInt()
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)


        val layoutTransition = LayoutTransition()
        // Children of clHomeContainer animate when they appear or disappear, while the parent
        // views are kept from animating their own size.
        layoutTransition.setAnimateParentHierarchy(false)

        clHomeContainer.layoutTransition = layoutTransition
        val navHeader = nvCustom.getHeaderView(0)
        navHeader.findViewById<ImageView>(R.id.iv_vehicle)
                .setImageResource(R.drawable.ic_mirelin_logo)
        navHeader.findViewById<TextView>(R.id.tvName).text =
                appPreferences?.getUser()?.userinfo?.username
        nvCustom.setNavigationItemSelectedListener(this)

        // Switch user is offered in the drawer only during impersonation, so the menu item is
        // hidden otherwise.
        if (!appPreferences.impersonate) {
            val nav: NavigationView = findViewById<View>(R.id.nvCustom) as NavigationView
            val menu: Menu = nav.menu
            val user: MenuItem = menu.findItem(R.id.mSwitchUser)
            user.isVisible = false
        }


        // Initializes the Maps SDK before the map fragment and its factories are used.
        MapsInitializer.initialize(this)


        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        // An intent extra "goto" equal to "Notifications", surrounding spaces ignored, opens the
        // notifications screen over the map on launch; any other value does nothing.
        when (intent?.getStringExtra("goto")?.trim()) {
            "Notifications" -> addFragment(NotificationsFragment(), true, null, R.id.flFragment, false)
        }

        toggleSatelliteView(appPreferences.satellitePreference)

        ivMenu?.setOnClickListener {
            slideDrawer()
        }


        llBack.setOnClickListener { onBackPressed() }

        tvMirelinTextFinal.setOnClickListener {
            toggleToolbarInFullWindow()
        }

        ivSearch?.setOnClickListener {
            launchFilterVehicle(true)
        }
        fabPanic?.setOnClickListener {
            // The panic screen hides the toolbar itself.
            addFragment(PanicButtonFragment(), true, null, R.id.flFragment, false)
        }

        // A manual refresh forgets the loaded state and the bucket counts and returns to the All
        // bucket. When online, it shows the shimmer and restarts the socket feed; when offline, it
        // only shows the no-internet snackbar.
        fabRefresh?.setOnClickListener {
            isVehicleLoadedFully = false
            bucketHashMap.clear()
            selectedBucket = BucketType.ALL.id
            if (dataRepository.isOnline) {
                runOnUiThread(ShimmerStartTask(this))
                resetData()
                observeSocketData()
            } else {
                Commons.toggleSnackBar(getString(R.string.noInternetMessage), null, this, true)
            }
        }

        // Starts the feed right away; onMapReady later adds any vehicles that arrived before the
        // map existed.
        observeSocketData()
        // Each second: the refresh button shows once the last communication is over 60 s old.
        mTimer.schedule(RefreshButtonTimerTask(this), 1000, 1000)

        AutoDeleteNotificationHelper.scheduleWorker()

    }


    override fun onMapReady(mGoogleMap: GoogleMap?) {
        this.mGoogleMap = mGoogleMap

        mGoogleMap?.apply {
            moveCamera(CameraUpdateFactory.newLatLng(AppConstants.latLngDefault))

            uiSettings.isMapToolbarEnabled = false
            uiSettings.isIndoorLevelPickerEnabled = false
            uiSettings.isZoomControlsEnabled = false
            uiSettings.isTiltGesturesEnabled = false
            uiSettings.isCompassEnabled = false
            uiSettings.isMyLocationButtonEnabled = false
            setMapStyle(MapStyleOptions.loadRawResourceStyle(this@HomeActivity, R.raw.map_style_json))
            // The cluster manager takes over the map's marker and info-window clicks below, and it
            // tells this activity about cluster and item clicks.
            mClusterManager = ClusterManager(applicationContext, this)

            (OwnIconRenderer(
                    this@HomeActivity, this,
                    mClusterManager!!, mViewModel
            )).let {
                mClusterManager!!.setRenderer(it)
            }


            mClusterManager?.setOnClusterClickListener(this@HomeActivity)
            mClusterManager?.markerCollection?.setOnInfoWindowAdapter(HomeMarkerInfoWindow(this@HomeActivity))
            mClusterManager?.setOnClusterItemClickListener(this@HomeActivity)
            mClusterManager?.setOnClusterItemInfoWindowClickListener(this@HomeActivity)


            setInfoWindowAdapter(HomeMarkerInfoWindow(this@HomeActivity))
            // Marker and info-window clicks go to the cluster manager, which calls onClusterClick,
            // onClusterItemClick or onClusterItemInfoWindowClick.
            setOnInfoWindowClickListener(mClusterManager)
            setOnMarkerClickListener(mClusterManager)
            setOnInfoWindowCloseListener(this@HomeActivity)
            setOnCameraIdleListener(this@HomeActivity)
            // Vehicles that came in before the map was ready join the cluster manager now.
            launch { filterVehicles(selectedBucket) }


        }

        // The padding keeps markers and bounds animations clear of the top bar and the bottom
        // sheet peek area, with a larger bottom inset than top inset.
        mGoogleMap?.setPadding(resources.getDimension(R.dimen._8sdp).toInt(),
                                resources.getDimension(R.dimen._32sdp).toInt(),
                                resources.getDimension(R.dimen._8sdp).toInt(),
                                resources.getDimension(R.dimen._60sdp).toInt())
    }


    /**
     * Returning false keeps the map's default marker handling.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        return false
    }


    /**
     * Reclustering is skipped while an info window is open. Position updates held back in that
     * time are applied in onInfoWindowClose.
     */
    override fun onCameraIdle() {
        if (!isInfoWindowOpen) {
            runOnUiThread {
                mClusterManager?.cluster()
            }
        }
    }

    override fun onClusterClick(cluster: Cluster<MapClusterItem>?): Boolean {

        // A fresh builder, so the zoom frames only this cluster's members.
        latLngBuilder = LatLngBounds.Builder()

        if (cluster != null) {
            cluster.items.forEach {
                (it?.mPosition?.latitude to it?.mPosition?.longitude).let { position ->
                    // only positions away from the zero point count as a valid location
                    if (position.first != null && position.second != null && !(position.first!! > -3 && position.first!! < 3) && !(position.second!! > -3 && position.second!! < 3) && (position.first!! != 0.0 || position.second!! != 0.0)) {
                        latLngBuilder.include(it?.mPosition)
                    }
                }
            }


            // Building bounds with no valid position, and bounds animations (for example before the
            // map has a size), can throw. The exception is only logged, and the click is still
            // consumed.
            try {
                val bound = latLngBuilder.build()
                mGoogleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        bound,
                        50
                    )
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Returning true consumes the click, so the map does not add its own default camera move.
        return true
    }

    /**
     * Records the vehicle number, id and model of the clicked marker for analytics.
     * isInfoWindowOpen is then set so camera-idle reclustering waits until the window closes.
     */
    override fun onClusterItemClick(item: MapClusterItem?): Boolean {

        item.let {
            JSONObject().apply {
                accumulate("number", it?.vehicleNo)
                accumulate("id", it?.vehicleId)
                accumulate("model", it?.model)
            }.let { jsonObject ->
                MixPanelHelper.track("User Clicked On Vehicle Marker", jsonObject)
            }
        }
        isInfoWindowOpen = true
        // Returning false lets the cluster manager show the item's info window.
        return false
    }


    fun slideDrawer() {
        findViewById<DrawerLayout>(R.id.dlCustom).apply {
            openDrawer(GravityCompat.START)
            Commons.track("User Opened Sidebar", "Home")

        }
    }

    /**
     * Opens the search screen; track also records the click.
     */
    fun launchFilterVehicle(track: Boolean) {
        if (track) Commons.track("User Clicked Search", "Home")
        executeIntent(Intent(this, SearchActivity::class.java))
    }


    /**
     * Builds one bucket button inside container. The button is a vertical LinearLayout with a
     * name, an icon and a count, and its view id is the bucket key. Clicking it highlights it,
     * switches the map to that bucket, and records the bucket for analytics.
     */
    @SuppressLint("ResourceType")
    fun addSingleItem(
        value: Stat,
        container: LinearLayout
    ) {
        LinearLayout(this)
            .apply {
                id = value.key ?: 0
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f
                )
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(
                    (6f * resources.displayMetrics.density).toInt(),
                    (6f * resources.displayMetrics.density).toInt(),
                    (6f * resources.displayMetrics.density).toInt(),
                    (10f * resources.displayMetrics.density).toInt()
                )
                // The button is added to the container before its children are created, so it is
                // already laid out in the sheet when the children are attached.
                container.addView(this)

                setOnClickListener {
                    Log.e("VALUE KEY", value.key.toString())
                    // Clears the highlight of the previously selected button, found by using
                    // selectedBucket as its view id.
                    this@HomeActivity.findViewById<LinearLayout>(R.id.bottom_ui)
                        .findViewById<LinearLayout>(selectedBucket).background = null
                    setBackgroundColor(resources.getColor(R.color.mdtp_light_gray))
                    when (value.key) {
                        // These two buckets have no usable position to show on the map. Their
                        // vehicles open in the search list instead, and selectedBucket does not
                        // change.
                        BucketType.LOCATION_NEVER_RECEIVED.id, BucketType.NO_GPS_FIX.id -> {
                            launch { getNoLocationVehicles(value.key ?: 0) }
                        }

                        else -> {
                            // A fresh bounds builder, so the camera frames only the new bucket's
                            // vehicles.
                            latLngBuilder = LatLngBounds.Builder()
                            selectedBucket = value.key ?: 0
                            launch { filterVehicles(value.key ?: 0) }
                        }
                    }

                    JSONObject().accumulate(
                        "Bucket Name",
                        BucketType.getBucket(value.key ?: 0)
                    )
                        .accumulate("Bucket Id", value.key ?: 0).let { json ->
                            MixPanelHelper.track("User Clicked On Menu", json)
                        }
                }
            }
            .let { liSingle ->
                val tvBucketName = TextView(this).apply {
                    setTextColor(Color.parseColor("#FFFFFF"))
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // Text sizes are density-scaled and then passed as sp values. For example, at
                    // density 2 this is 8 sp.
                    textSize = 4f * resources.displayMetrics.density
                    gravity = Gravity.CENTER_HORIZONTAL
                    text = BucketType.getBucket(value.key ?: 0)
                    liSingle.addView(this)
                }
                ImageView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        (35f * resources.displayMetrics.density).toInt(),
                        (35f * resources.displayMetrics.density).toInt()
                    )
                    setImageResource(BucketType.getBucketImage(value.key ?: 0))
                    liSingle.addView(this)
                }

                TextView(this).apply {
                    setTextColor(Color.parseColor("#FFFFFF"))
                    // the count label id is the bucket id offset by 100 so it can be updated later
                    id = (value.key ?: 0) + 100
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    textSize = 5f * resources.displayMetrics.density
                    text = value.count.toString()
                    liSingle.addView(this)
                }

                // The height is measured only after layout has run, so it is read in a posted
                // runnable. The peek height becomes one button's height plus 20 sdp, keeping a
                // full row of buttons visible.
                liSingle.post {
                    sheetBehavior.peekHeight =
                        liSingle.measuredHeight + resources?.getDimension(
                            R.dimen._20sdp
                        )!!.toInt()
                }

                // The panic shortcut on the map is shown with the count when the Panic Button
                // bucket has a count above 0, and hidden when the count is 0 or null.
                if (tvBucketName.text.toString()
                        .contains("Panic Button")
                ) {
                    when ((value.count ?: 0) > 0) {
                        true -> {
                            findViewById<FrameLayout>(R.id.flPanicButton).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.tvPanicCount).text =
                                value.count.toString()
                        }

                        else -> {
                            findViewById<FrameLayout>(R.id.flPanicButton).visibility =
                                View.GONE
                        }
                    }

                }
            }


    }

    /**
     * Applies the entries queued in tempClusterMap while the info window was open. Each entry
     * replaces the vehicle's old cluster item, a non-numeric vehicleId counting as 0, and is
     * stored in clusterMap. Items are added back to the map only when one of their buckets matches
     * selectedBucket. The queue is then emptied.
     */
    override fun onInfoWindowClose(marker: Marker?) {
        isInfoWindowOpen = false
        if (dataRepository.tempClusterMap.size > 0) {
            run {
                for (entry in dataRepository.tempClusterMap.entries) {
                    val vehicleId = entry.key
                    entry.value.let { value ->
                        //remove and add to update position without animation
                        if (dataRepository.clusterMap
                                .containsKey(
                                    value.vehicleId?.toIntOrNull() ?: 0
                                )
                        ) {
                            mClusterManager?.removeItem(
                                dataRepository.clusterMap[value.vehicleId?.toIntOrNull() ?: 0]
                            )
                        }
                        dataRepository.clusterMap
                            .put(vehicleId, value)
                        value.bucket?.forEach { bucket ->
                            when (selectedBucket) {
                                bucket.bucketId -> {
                                    mClusterManager?.addItem(
                                        value
                                    )
                                }
                            }
                        }
                    }


                }

                dataRepository.tempClusterMap.clear()
            }

        }
    }


    /**
     * Turns off fitsSystemWindows on flMain, clears its padding and applies translucent status
     * again, so the content lies under the status bar. It then flips the toolbar's visibility,
     * which makes it the counterpart of the hide done when an overlay screen opens.
     */
    fun toggleToolbarInFullWindow() {

        flMain.apply {
            fitsSystemWindows = false
        }
        findViewById<FrameLayout>(R.id.flMain).setPadding(0, 0, 0, 0)
        findViewById<FrameLayout>(R.id.flMain).requestFitSystemWindows()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        showHideToolbar()

    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_reports -> {
                // Reports open only after a stats batch has arrived while the map was visible.
                // Otherwise a snackbar asks the user to wait.
                when (isVehicleLoadedFully) {
                    true -> startActivity(Intent(this, FleetReportsActivity::class.java))
                    false -> Commons.toggleSnackBar("Please wait while fetching all vehicles", null, this, true, -1)
                }
            }
            R.id.nav_logout -> {
                Commons.track("User Clicked On Logout", "Sidebar")
                logout()
            }
            R.id.nav_settings -> {
                addFragment(SettingsFragment(), true, null, R.id.flFragment, false)
                Commons.track("User Clicked On Settings", "Sidebar")
            }
            R.id.nav_share -> {
                Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "You can download the Track app at https://play.google.com/store/apps/details?id=in.mirelin.track"
                    )
                    type = "text/plain"
                }.let { shareIntent ->
                    startActivity(shareIntent)

                }
                Commons.track("User Clicked On Share", "Sidebar")
            }
            R.id.nav_notification -> {
                addFragment(NotificationsFragment(), true, null, R.id.flFragment, false)
                Commons.track("User Clicked On Notification", "Home")
            }
            // Switch user fits the window to the system bars, hides the toolbar and then opens the
            // impersonation screen. Back later restores the window through
            // toggleToolbarInFullWindow.
            R.id.mSwitchUser -> {
                adjustWindow(findViewById<FrameLayout>(R.id.flMain))
                showHideToolbar()
                addFragment(ImpersonateFragment(), true, null, R.id.flFragment, false)
            }
        }
        // Whichever item was picked, the drawer closes, and returning true marks the item as
        // selected.
        findViewById<DrawerLayout>(R.id.dlCustom).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Back closes an open drawer first. Otherwise, when the top fragment is one of the five
     * overlay screens listed, the toolbar and full-window layout are restored before the default
     * back handling pops the fragment or finishes the activity.
     */
    override fun onBackPressed() {
        findViewById<DrawerLayout>(R.id.dlCustom).apply {

            when (isDrawerOpen(GravityCompat.START)) {
                true -> findViewById<DrawerLayout>(R.id.dlCustom).closeDrawer(GravityCompat.START)
                else -> {
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        (getCurrentFragment(R.id.flFragment) is PanicButtonFragment).let { isPanic ->
                            if (isPanic)
                                toggleToolbarInFullWindow()
                        }
                        (getCurrentFragment(R.id.flFragment) is ImpersonateFragment).let { isImpersonate ->
                            if (isImpersonate)
                                toggleToolbarInFullWindow()
                        }
                        (getCurrentFragment(R.id.flFragment) is SettingsFragment).let { isSettings ->
                            if (isSettings)
                                toggleToolbarInFullWindow()
                        }
                        (getCurrentFragment(R.id.flFragment) is GeofenceReportsFragment).let { isGeofence ->
                            if (isGeofence)
                                toggleToolbarInFullWindow()
                        }
                        (getCurrentFragment(R.id.flFragment) is NotificationsFragment).let { isNotification ->
                            if (isNotification)
                                toggleToolbarInFullWindow()

                        }
                    }
                    super.onBackPressed()
                }
            }
        }


    }

    /**
     * Flips the toolbar: any state other than GONE, INVISIBLE included, becomes GONE, and GONE
     * becomes VISIBLE.
     */
    fun showHideToolbar() {
        findViewById<Toolbar>(R.id.tbMain).let { toolbar ->
            when (toolbar.visibility != View.GONE) {
                true -> toolbar.visibility = View.GONE
                else -> toolbar.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Starts or resumes the socket feed and registers the stats callback, which filters and merges
     * each batch and then updates the bottom sheet. It also replaces the timer task that blocks
     * Reports again. It may be called several times: from onCreate, the refresh button and
     * reconnects.
     */
    fun observeSocketData() {

        // Tears down the socket and map data first, but only when the socket is not connected.
        resetData()
        // Loaders appear when there has been no communication yet, or when it is more than 60 s
        // old. For example, data 90 s old gives 90000 > 60000 and shows the shimmer, while data 30
        // s old leaves the screen as it is.
        if (dataRepository.lastCommunicationTime == 0L || ((dataRepository.lastCommunicationTime != 0L) && (System.currentTimeMillis() - dataRepository.lastCommunicationTime) > (1000 * 60))) {
            runOnUiThread {
                pbLoader?.visibility = View.VISIBLE
                tvMirelinTextFinal?.visibility = View.GONE
                ivSearch?.visibility = View.GONE
                if (bucketHashMap.isEmpty())
                    pbBucketLoader?.visibility = View.VISIBLE
                shimmerLay?.visibility = View.VISIBLE
                shimmerLay?.startShimmer()
            }

        }

        mViewModel.startSocket(HomeSocketCallback(this),
            fun(stats: Vector<Stat>) {
                // A hidden title means loading is still shown. The first batch received while
                // online hides the loaders and brings back the title and search.
                if (tvMirelinTextFinal?.visibility == View.GONE && mViewModel.dataRepository.isOnline) {
                    runOnUiThread {
                        pbBucketLoader?.visibility = View.GONE
                        tvMirelinTextFinal?.visibility = View.VISIBLE
                        shimmerLay?.stopShimmer()
                        shimmerLay?.visibility = View.GONE
                        ivSearch?.visibility = View.VISIBLE
                        pbLoader?.visibility = View.INVISIBLE
                    }

                }
                // Maps each bucket id returned by getBucketValue to the stat keys that produced
                // it, grouping the batch's keys under those ids.
                hashMapOf<Int, MutableList<Int>>().apply {
                    stats.forEach { model ->
                        model.key?.let { it ->
                            BucketType.getBucketValue(it).forEach { value ->
                                if (this@apply.containsKey(value)) {
                                    get(value)?.add(it)
                                } else {
                                    put(value, mutableListOf(it))
                                }
                            }
                        }

                    }

                    entries.forEach { entry ->
                        dataRepository.vehiclesMap?.let {
                            entry.value.let { buckets ->
                                when (it.filter { model ->
                                    !model.value.bucket.isNullOrEmpty() && buckets.contains(model.value.bucket!![0].bucketId)
                                }.count() == buckets.size) {
                                    true -> {}
                                    false -> {
                                        when (entry.key) {
                                            // On a mismatch, the All and Panic Button parent
                                            // stats are dropped from this batch. Other parents are
                                            // kept.
                                            BucketType.ALL.id -> {
                                                stats.removeAt(
                                                    stats.indexOfFirst { model ->
                                                        model.key == entry.key
                                                    }
                                                )
                                            }
                                            BucketType.PANIC_BTN.id -> {
                                                stats.removeAt(
                                                    stats.indexOfFirst { model ->
                                                        model.key == entry.key
                                                    }
                                                )
                                            }
                                        }
                                    }
                                }

                            }

                        }

                    }
                }

                // The first batch fills the map. Later batches change only counts that differ and
                // add keys not seen before, and keys missing from a batch keep their last count.
                if (bucketHashMap.isEmpty())
                    stats.forEach { stat ->
                        bucketHashMap[stat.key ?: 0] = Stat(stat.key, stat.text, stat.count)
                    }
                else stats.forEach { stat ->
                    if (bucketHashMap[stat.key ?: 0]?.count != stat.count)
                        if (bucketHashMap.containsKey(stat.key ?: 0))
                            bucketHashMap[stat.key ?: 0]?.count = stat.count
                        else bucketHashMap[stat.key ?: 0] = Stat(stat.key, stat.text, stat.count)
                }


                runOnUiThread {
                    // Buttons are built once, from the first merged map. After that, each batch
                    // only rewrites the count labels found by bucket key plus 100.
                    when (isStatUiAdded) {
                        true -> {
                            bucketHashMap.forEach { stat ->
                                run {
                                    Log.e("BUCKET UPR", stat.toString())
                                    when (bucketHashMap.containsKey(stat.key)) {
                                        true -> {
                                            findViewById<View>(stat.key + 100)?.let {
                                                (it as TextView).text =
                                                    bucketHashMap[stat.key]?.count.toString()
                                            }
                                            // The panic shortcut follows the panic bucket's
                                            // count, as when the buttons were built.
                                            if (BucketType.getBucket(stat.key).contains("Panic Button")) {
                                                findViewById<FrameLayout>(R.id.flPanicButton).visibility =
                                                    if ((stat.value.count ?: 0) > 0) View.VISIBLE else View.GONE
                                                findViewById<TextView>(R.id.tvPanicCount).text = stat.value.count.toString()
                                            }
                                        }
                                        else -> {}
                                    }
                                }

                            }
                        }

                        else -> bucketHashMap.forEach { stat ->
                            if (stat.key != 0) {
                                tvPoweredBy.visibility = View.GONE
                                addSingleItem(stat.value, findViewById<LinearLayout>(R.id.bottom_ui))
                            }
                        }.also { isStatUiAdded = true }
                    }
                    // Each batch hides the full-screen loading overlay. Reports is unlocked only
                    // while the map container is visible.
                    findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
                    if (flMain.visibility == View.VISIBLE) isVehicleLoadedFully = true
                }
            }
        )

        // Holds the main-thread action that blocks the Reports entry again when the timer fires.
        val toggleRefreshTask: TimerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    isVehicleLoadedFully = false
                }

            }
        }
        // After 7.5 s, and then every 60 s, the reports entry is blocked again until the next
        // stats batch sets isVehicleLoadedFully. Each call to observeSocketData replaces the task
        // of the last call on the same timer.
        lastToggleRefreshTask?.cancel()
        lastToggleRefreshTask = toggleRefreshTask
        mTimer.schedule(toggleRefreshTask, 7500, 60000)

    }

    /**
     * Asks for the current push token and, when it arrives on the main thread, asks the server to
     * delete it for this user. The local logout, socket stop and return to the launcher go ahead
     * without waiting for that result.
     */
    fun logout() {
        appPreferences.getUser()?.token?.let {
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(TaskExecutors.MAIN_THREAD, OnSuccessListener { instanceIdResult ->
                val newToken: String = instanceIdResult.token
                mViewModel.deleteFirebaseToken(newToken, it, {}, {})
            })
        }
        appPreferences.logOut()
        mViewModel.stopSocket()
        mViewModel.resetData()
        Intent(this, LauncherActivity::class.java).let {
            executeIntent(it, true)
        }
    }

    /**
     * Runs only when the socket is disconnected. It stops the socket, resets the view model data
     * and empties the map and the cluster manager if the map exists.
     */
    fun resetData() {
        if (!mViewModel.socket.connected()) {
            mViewModel.stopSocket()
            mViewModel.resetData()
            if (mGoogleMap != null) {
                mGoogleMap!!.clear()
                mClusterManager?.clearItems()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // After Switch user, the new Home may already hold the one socket: its feed keeps running.
        if (mViewModel.holdsSocket()) mViewModel.stopSocket()
        mTimer.cancel()
        job.cancel()
    }

    /**
     * On a disconnect, lastCommunicationTime is zeroed so that the next observeSocketData shows
     * the loaders, and the shimmer is stopped for now. On a reconnect, the feed starts again.
     */
    override fun networkConnectivityChanged(event: Event) {
        when (event) {
            is Event.ConnectivityEvent -> {
                when(event.isConnected) {
                    false -> {
                        Commons.toggleSnackBar(resources.getStringArray(R.array.connectionStatusMessageArray)[0], null, this, !event.isConnected)
                        dataRepository.lastCommunicationTime = 0
                        stopShimmer()
                    }

                    else -> {
                        Commons.toggleSnackBar(resources.getStringArray(R.array.connectionStatusMessageArray)[1], null, this, !event.isConnected)
                        observeSocketData()
                    }
                }
            }
        }

    }

    /**
     * The vehicle detail opens only when online and when the vehicle from vehiclesMap has a
     * non-empty deviceInfo. Otherwise the click does nothing.
     */
    override fun onClusterItemInfoWindowClick(item: MapClusterItem?) {
        item.let { mapClusterItem ->
            val vehicleId: Int? = if (mapClusterItem != null && mapClusterItem.vehicleId != null) Integer.parseInt(
                mapClusterItem.vehicleId!!
            ) else null
            var vehicleModel: GprsModel? = null
            if (mViewModel.dataRepository.vehiclesMap.containsKey(vehicleId)) {
                vehicleModel = mViewModel.dataRepository.vehiclesMap[vehicleId]

            }
            var deviceParams: Collection<*>? = null
            if (vehicleModel?.vehicleInfo != null)
                deviceParams = vehicleModel.vehicleInfo?.deviceInfo

            if (dataRepository.isOnline) {
                if (deviceParams?.isNotEmpty() == true) {
                    onVehicleClick(vehicleModel)
                }

            }



        }

    }

    /**
     * Puts the header back in its loaded state by stopping the shimmer, showing the title and
     * search, and hiding both loaders.
     */
    fun stopShimmer() {
        runOnUiThread {
            shimmerLay?.stopShimmer()
            shimmerLay?.visibility = View.GONE
            tvMirelinTextFinal?.visibility = View.VISIBLE
            ivSearch?.visibility = View.VISIBLE
            pbLoader?.visibility = View.INVISIBLE
            pbBucketLoader?.visibility = View.INVISIBLE
        }

    }

    override val checkOnResume: Boolean = true

    override val shouldBeCalled: Boolean = true

    internal fun clearNoLocationVehicles()  {
        mClusterManager?.clearItems()

    }

    /**
     * Clears the cluster items, then adds every clusterMap item that has a bucket equal to
     * bucketID. It extends the bounds with usable positions, reclusters and animates the camera to
     * fit them with 50 px padding.
     */
    internal suspend fun filterVehicles(bucketID: Int) {
        withContext(Dispatchers.IO){ mClusterManager?.clearItems()}
        withContext(Dispatchers.Main){
            for (entry: MutableMap.MutableEntry<Int, MapClusterItem> in dataRepository.clusterMap) {
                val clusterItem = entry.value
                if (clusterItem.bucket != null)
                    for (bucket: BucketListModel in clusterItem.bucket!!) {

                        if (bucket.bucketId != null)
                            if (bucket.bucketId == bucketID) {
                                mClusterManager?.addItem(clusterItem)
                                // A position is left out of the bounds when a coordinate is
                                // missing or either coordinate falls near zero. The upper test
                                // truncates with toInt, so a latitude of 2.9 counts as near zero
                                // while 3.5 does not.
                                val isPositionNearZeroOrMissing =clusterItem.mPosition?.latitude==null|| clusterItem.mPosition?.longitude ==null|| ((clusterItem.mPosition?.latitude!! > -3.0 && clusterItem.mPosition?.latitude?.toInt()!! < 3)
                                        || (clusterItem.mPosition?.longitude!! > -3.0 && clusterItem.mPosition?.longitude?.toInt()!! < 3)
                                        || (clusterItem.mPosition?.latitude == 0.0 && clusterItem.mPosition?.longitude == 0.0))

                                if (!isPositionNearZeroOrMissing)
                                    latLngBuilder.include(clusterItem.mPosition)
                            }
                    }

            }
            mClusterManager?.cluster()
            // An empty builder or a map not yet sized makes the bounds calls throw. The exception
            // is only printed and the camera stays where it is.
            try {
                val bounds = latLngBuilder.build()
                mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Collects every vehicle that carries the given bucket id and opens the search screen in
     * no-location mode.
     */
    suspend fun getNoLocationVehicles(bucketId: Int) {
        val noLocationVehicleList = ArrayList<GprsModel>()
        // The shared list is emptied first, so the search screen sees only this bucket's vehicles.
        dataRepository.noLocationMap.clear()
        withContext(Dispatchers.Main) {
            dataRepository.vehiclesMap.forEach {
                // A vehicle is added once for each of its bucket entries that matches bucketId.
                it.value.bucket?.forEach { bucketType ->
                    if (bucketType.bucketId != null && bucketType.bucketId == bucketId) {
                        noLocationVehicleList.add(it.value)
                    }
                }
            }
            dataRepository.noLocationMap.addAll(noLocationVehicleList)
            val intent = Intent(this@HomeActivity, SearchActivity::class.java)
                .putExtra("showNoLocationVehicles", true)
            executeIntent(intent)
        }
    }
}
