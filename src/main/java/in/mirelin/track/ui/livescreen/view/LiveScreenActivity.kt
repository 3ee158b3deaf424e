/*
 * Runs the live view for a single vehicle. It reads a GprsModel from the launching intent and
 * picks an EV or an IC dashboard from the model's fuel type. It then keeps the map marker, gauges,
 * odometer and indicator icons in step with GPS records and CAN frames. onCreate sets up the
 * layout, pedals and click handlers, draws the first GPS record and requests permissions and the
 * CAN subscription; onMapReady places the marker and only then attaches the LiveData observers.
 * Fields are shared across these paths: vehicleTypeEV chooses which views each method writes,
 * isMoving and isIgnition feed the indicator logic, and vehicleTooltipWindowItem gathers ids and
 * times for the info pop-up. onDestroy unsubscribes the CAN stream and clears the repository's
 * selected vehicle.
 */
package `in`.mirelin.track.ui.livescreen.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.GsonBuilder

import `in`.mirelin.network.Event
import `in`.mirelin.network.NetworkConnectivityListener
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseActivity
import `in`.mirelin.track.custom.HomeMarkerInfoWindow
import `in`.mirelin.track.custom.VehicleInfoPopUpWindow
import `in`.mirelin.track.data.models.buckets.BucketType
import `in`.mirelin.track.data.models.permissions.GetPermissionsResponse
import `in`.mirelin.track.data.models.permissions.PermissionModel
import `in`.mirelin.track.data.models.socket.BindData
import `in`.mirelin.track.data.models.socket.CANRT
import `in`.mirelin.track.data.models.socket.CopyClipData
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.data.models.vehicles.VehicleTooltipWindowItem
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.ui.binddata.BindDataFragment
import `in`.mirelin.track.ui.dtc.view.DTCFragment
import `in`.mirelin.track.ui.livescreen.adapter.VehicleActionsAdapter
import `in`.mirelin.track.utils.AppConstants
import `in`.mirelin.track.utils.Commons
import `in`.mirelin.track.utils.isFloat

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_live_screen.*

import org.json.JSONArray
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

/**
 * Acts as its own listener for action-list taps, map readiness, marker clicks and connectivity
 * changes, so every callback reads and writes the same fields directly. The views referenced by id
 * without lookups come from the synthetic import of the activity_live_screen layout.
 */
class LiveScreenActivity : BaseActivity(), VehicleActionsAdapter.ItemListener,
    OnMapReadyCallback, GoogleMap.OnMarkerClickListener, KoinComponent,
    NetworkConnectivityListener {

    /**
     * Koin-provided view model. Its dataRepository and socket are used directly in onDestroy, and
     * its permissions and canrt LiveData are observed in onMapReady.
     */
    val mViewModel: LiveScreenViewModel by viewModel()
    /**
     * Latest GPS record for the vehicle, first read from the intent extra "gprsModel". While it is
     * null no vehicle data is drawn, no marker is placed and no data observers are attached.
     */
    var gprsModel: GprsModel? = null
    /**
     * Last CAN frame passed to setCanrtData. It stays null until the first frame arrives and is
     * serialised together with gprsModel when the copy icon is tapped.
     */
    var canModel: CANRT? = null
    /**
     * Not assigned anywhere in this class. While it is null the bind-data button ignores taps and
     * showHideButtons leaves that button alone.
     */
    var bindData: BindData? = null
    /**
     * Collects vehicle name, chassis number, coordinates, device numbers and formatted times. Both
     * the GPS and CAN paths update it even while the pop-up is closed, so it always holds the
     * latest values.
     */
    var vehicleTooltipWindowItem = VehicleTooltipWindowItem()
    /**
     * Action entries built by setVehicleActionsAdapter. Entries are only ever appended, never
     * removed, and whether the list is empty decides whether fabAction is shown or toggled.
     */
    val permissionList = arrayListOf<PermissionModel>()
    lateinit var rvAdapter: VehicleActionsAdapter
    lateinit var vehicleInfoPopUpWindow: VehicleInfoPopUpWindow
    lateinit var sheetBehavior: BottomSheetBehavior<View>
    /**
     * Chosen once in onCreate from the fuel type. Every render method branches on it to write
     * either the EV views or the IC views, so it must be set before any data is drawn.
     */
    var vehicleTypeEV = false
    /**
     * Written by the speed and rpm checks in setCanrtData and setGpsrtData. updateArcIcons reads
     * it to decide whether an applied parking brake blinks as an alert.
     */
    var isMoving = false
    var mHandler: Handler? = null
    var mTaskRunnable: Runnable? = null
    /**
     * Set from the GPS ignition value in setGpsrtData and read by updateArcIcons for the seat-belt
     * icon. A missing ignition value leaves the previous value in place.
     */
    var isIgnition = false
    /**
     * Per-indicator status texts. Each holds one of statusOn, statusAlert or statusOff, or an
     * empty string when the reading is missing.
     */
    var ignitionStatus: String = ""
    var acStatus: String = ""
    var headlightStatus: String = ""
    var seatBeltStatus: String = ""
    var parkingBrakeStatus: String = ""
    var doorLockStatus: String = ""
    var doorOpenStatus: String = ""
    var mobilizedStatus: String = ""
    var chargingStateStatus: String = ""
    var ecoStatus: String = ""
    /**
     * Suffix strings copied into the status fields above; an empty string stands for no reading.
     */
    var statusOn = " : On"
    var statusAlert = " : On (Alert)"
    var statusOff = " : Off"
    /**
     * Vehicle marker, created once in onMapReady. The null check there stops a repeated callback
     * from adding a second marker.
     */
    var markerDetail: Marker? = null
    /**
     * Zoom captured by setMapCameraToCenter just before it recentres, so the camera animation
     * keeps the user's current zoom level.
     */
    var oldZoomValue = 0.0f
    var oldRotation = 0.0f

    override val shouldBeCalled: Boolean
        get() = true

    override val checkOnResume: Boolean
        get() = true

    /**
     * Before the default back handling pops a fragment, undoes what opening BindDataFragment or
     * DTCFragment hid: the floating buttons, the copy and share icons, and the previous-screen
     * toolbar title. These checks run only while the back stack has entries, so pressing back on
     * the bare map goes straight to super.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            if (getCurrentFragment(R.id.main_container) is BindDataFragment) {
                showHideButtons(true)
                // Requires getPreviousActivityTitle() to return a value; the !! throws a
                // NullPointerException on null, before the fragment is popped.
                setTextOnToolbar(getPreviousActivityTitle()!!, findViewById(R.id.tvPreviousActivityTitle))
            }
            if (getCurrentFragment(R.id.main_container) is DTCFragment) {
                showHideButtons(true)
                setTextOnToolbar(getPreviousActivityTitle()!!, findViewById(R.id.tvPreviousActivityTitle))
                // Only the DTC case also rewrites the toolbar title with the vehicle number.
                // toString() on a null chain produces the literal text "null".
                tvToolbarTitle.text = gprsModel?.vehicleInfo?.vehicleNo.toString()
            }
        }
        // Called after the views are restored, so the buttons and titles are already back when the
        // fragment leaves.
        super.onBackPressed()
    }

    /**
     * Builds a new animation on every call, so each indicator gets its own instance and
     * clearAnimation on one view leaves the others blinking. Alpha fades from 1 to 0 in 500 ms and
     * then back; with infinite repeats, one full fade-out and fade-in takes 1000 ms.
     */
    fun blinkIcon(): AlphaAnimation {
        val anim = AlphaAnimation(1.0f, 0.0f)
        anim.duration = 500 //You can manage the blinking time with this parameter
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = Animation.INFINITE
        anim.repeatMode = Animation.REVERSE
        return anim
    }

    /**
     * Depends on vehicleInfoPopUpWindow, a lateinit assigned in onCreate; a call before that point
     * throws UninitializedPropertyAccessException.
     */
    fun closePopUpWindowsIfVisible() {
        if (vehicleInfoPopUpWindow.isTooltipShown()) {
            vehicleInfoPopUpWindow.dismissTooltip()
        }
    }

    /**
     * Writes the bitmap as PNG to one fixed cache file, overwriting the previous image on every
     * call. PNG is lossless, so the quality value 100 is ignored. The Uri is parsed from the bare
     * absolute path and so has no scheme. On IOException the trace is printed and the same path is
     * still returned, whatever the file then holds.
     */
    fun saveToInternalStorage(bitmap: Bitmap): Uri {
        val file = File(cacheDir, "image.png")
        try {
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return Uri.parse(file.absolutePath)
    }

    /**
     * The order of steps matters. The layout must be set before any synthetic view is touched,
     * gprsModel must be read before vehicleTypeEV is chosen, and sheetBehavior and
     * vehicleInfoPopUpWindow must be assigned before anything reads them. The map arrives later
     * through getMapAsync, and onMapReady is where the data observers start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_screen)
        Commons.track("User Reached Live Screen", "Live")
        // Initialises the Maps SDK before getMapAsync, so classes such as CameraUpdateFactory are
        // usable when onMapReady runs.
        MapsInitializer.initialize(this)
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.gMapFragment) as SupportMapFragment
        mapFragment.getMapAsync(this)
        toggleSatelliteView(appPreferences.satellitePreference)
        // The extra may be absent. In that case gprsModel stays null and the data setup further
        // down is skipped.
        gprsModel = this.intent?.extras?.getParcelable("gprsModel")
        // Only the exact strings "ev" and "EV" choose the EV dashboard. Any other value, including
        // null or mixed case such as "Ev", falls to the IC dashboard. The chosen container becomes
        // the bottom sheet; the other is made INVISIBLE, which hides it but keeps its space in the
        // layout.
        vehicleTypeEV = when (gprsModel?.vehicleInfo?.modelInfo?.fuelType) {
            "ev", "EV" -> {
                sheetBehavior = BottomSheetBehavior.from(clEVLiveContainer)
                findViewById<ConstraintLayout>(R.id.clICLiveContainer).visibility = View.INVISIBLE
                true
            }
            else -> {
                sheetBehavior = BottomSheetBehavior.from(clICLiveContainer)
                findViewById<ConstraintLayout>(R.id.clEVLiveContainer).visibility = View.INVISIBLE
                false
            }
        }
        // Created here so closePopUpWindowsIfVisible and the render methods can query
        // isTooltipShown from the first GPS draw onward.
        vehicleInfoPopUpWindow = VehicleInfoPopUpWindow(this)

        // The accelerator, brake and clutch views all receive this same vector path string.
        flAccelerator.setSvgPath(
            "M 355.00,0.00\n           C 355.00,0.00 359.91,57.00 359.91,57.00\n             359.91,57.00 363.17,101.00 363.17,101.00\n             363.17,101.00 366.91,143.00 366.91,143.00\n             366.91,143.00 371.83,203.00 371.83,203.00\n             371.83,203.00 374.00,227.00 374.00,227.00\n             344.25,227.00 281.24,225.54 255.00,229.43\n             197.95,237.89 148.91,269.79 114.88,316.00\n             87.07,353.78 69.45,405.95 70.00,453.00\n             70.00,453.00 74.85,494.00 74.85,494.00\n             74.85,494.00 84.58,572.00 84.58,572.00\n             84.58,572.00 96.15,665.00 96.15,665.00\n             96.15,665.00 116.15,825.00 116.15,825.00\n             116.15,825.00 128.15,921.00 128.15,921.00\n             128.15,921.00 134.00,970.00 134.00,970.00\n             134.49,1012.07 148.25,1056.93 171.52,1092.00\n             197.04,1130.47 233.19,1162.40 277.00,1178.31\n             288.03,1182.31 299.43,1185.74 311.00,1187.75\n             311.00,1187.75 333.00,1191.00 333.00,1191.00\n             333.00,1191.00 0.00,1191.00 0.00,1191.00\n             0.00,1191.00 0.00,0.00 0.00,0.00\n             0.00,0.00 355.00,0.00 355.00,0.00 Z\n           M 842.00,0.00\n           C 842.00,0.00 842.00,1191.00 842.00,1191.00\n             842.00,1191.00 610.00,1191.00 610.00,1191.00\n             610.00,1191.00 542.00,1191.00 542.00,1191.00\n             535.62,1191.00 516.87,1191.93 512.00,1190.00\n             534.37,1189.98 564.04,1181.20 584.00,1171.25\n             601.66,1162.44 617.22,1153.11 632.00,1139.83\n             672.55,1103.39 698.79,1056.82 707.75,1003.00\n             709.09,994.95 710.90,981.98 711.00,974.00\n             711.00,974.00 716.72,921.00 716.72,921.00\n             716.72,921.00 727.15,837.00 727.15,837.00\n             727.15,837.00 742.85,712.00 742.85,712.00\n             742.85,712.00 759.28,580.00 759.28,580.00\n             759.28,580.00 769.28,500.00 769.28,500.00\n             769.28,500.00 775.00,452.00 775.00,452.00\n             775.00,452.00 773.16,428.00 773.16,428.00\n             765.61,357.37 724.02,289.93 662.00,254.43\n             636.93,240.07 608.77,230.91 580.00,228.04\n             580.00,228.04 570.00,228.04 570.00,228.04\n             570.00,228.04 558.00,227.00 558.00,227.00\n             558.00,227.00 471.00,227.00 471.00,227.00\n             471.00,227.00 473.09,202.00 473.09,202.00\n             473.09,202.00 476.09,165.00 476.09,165.00\n             476.09,165.00 479.83,123.00 479.83,123.00\n             479.83,123.00 484.83,62.00 484.83,62.00\n             484.83,62.00 490.00,0.00 490.00,0.00\n             490.00,0.00 842.00,0.00 842.00,0.00 Z\n           M 317.00,294.08\n           C 317.00,294.08 402.00,294.08 402.00,294.08\n             402.00,294.08 511.00,294.08 511.00,294.08\n             511.00,294.08 565.00,294.08 565.00,294.08\n             610.87,294.07 654.25,321.61 679.33,359.00\n             687.29,370.86 694.13,384.45 698.67,398.00\n             705.01,416.95 708.23,433.98 708.00,454.00\n             708.00,454.00 703.15,495.00 703.15,495.00\n             703.15,495.00 692.15,583.00 692.15,583.00\n             692.15,583.00 657.85,857.00 657.85,857.00\n             657.85,857.00 648.85,929.00 648.85,929.00\n             648.85,929.00 645.00,962.00 645.00,962.00\n             645.00,962.00 645.00,969.00 645.00,969.00\n             644.98,980.88 642.25,996.49 639.15,1008.00\n             627.13,1052.59 599.71,1089.39 558.00,1110.25\n             543.08,1117.71 522.79,1123.97 506.00,1124.00\n             506.00,1124.00 338.00,1124.00 338.00,1124.00\n             322.55,1123.82 302.84,1117.99 289.00,1111.26\n             273.32,1103.63 260.61,1095.16 248.04,1082.91\n             218.50,1054.14 200.48,1009.01 200.00,968.00\n             200.00,968.00 195.15,927.00 195.15,927.00\n             195.15,927.00 184.15,838.00 184.15,838.00\n             184.15,838.00 150.85,569.00 150.85,569.00\n             150.85,569.00 141.72,495.00 141.72,495.00\n             139.54,477.58 136.80,460.61 137.00,443.00\n             137.09,435.63 138.97,425.28 140.58,418.00\n             150.24,374.20 175.56,335.01 215.00,312.43\n             235.58,300.65 249.09,297.75 272.00,294.08\n             272.00,294.08 317.00,294.08 317.00,294.08 Z"
        )

        flBrake.setSvgPath(
            "M 355.00,0.00\n           C 355.00,0.00 359.91,57.00 359.91,57.00\n             359.91,57.00 363.17,101.00 363.17,101.00\n             363.17,101.00 366.91,143.00 366.91,143.00\n             366.91,143.00 371.83,203.00 371.83,203.00\n             371.83,203.00 374.00,227.00 374.00,227.00\n             344.25,227.00 281.24,225.54 255.00,229.43\n             197.95,237.89 148.91,269.79 114.88,316.00\n             87.07,353.78 69.45,405.95 70.00,453.00\n             70.00,453.00 74.85,494.00 74.85,494.00\n             74.85,494.00 84.58,572.00 84.58,572.00\n             84.58,572.00 96.15,665.00 96.15,665.00\n             96.15,665.00 116.15,825.00 116.15,825.00\n             116.15,825.00 128.15,921.00 128.15,921.00\n             128.15,921.00 134.00,970.00 134.00,970.00\n             134.49,1012.07 148.25,1056.93 171.52,1092.00\n             197.04,1130.47 233.19,1162.40 277.00,1178.31\n             288.03,1182.31 299.43,1185.74 311.00,1187.75\n             311.00,1187.75 333.00,1191.00 333.00,1191.00\n             333.00,1191.00 0.00,1191.00 0.00,1191.00\n             0.00,1191.00 0.00,0.00 0.00,0.00\n             0.00,0.00 355.00,0.00 355.00,0.00 Z\n           M 842.00,0.00\n           C 842.00,0.00 842.00,1191.00 842.00,1191.00\n             842.00,1191.00 610.00,1191.00 610.00,1191.00\n             610.00,1191.00 542.00,1191.00 542.00,1191.00\n             535.62,1191.00 516.87,1191.93 512.00,1190.00\n             534.37,1189.98 564.04,1181.20 584.00,1171.25\n             601.66,1162.44 617.22,1153.11 632.00,1139.83\n             672.55,1103.39 698.79,1056.82 707.75,1003.00\n             709.09,994.95 710.90,981.98 711.00,974.00\n             711.00,974.00 716.72,921.00 716.72,921.00\n             716.72,921.00 727.15,837.00 727.15,837.00\n             727.15,837.00 742.85,712.00 742.85,712.00\n             742.85,712.00 759.28,580.00 759.28,580.00\n             759.28,580.00 769.28,500.00 769.28,500.00\n             769.28,500.00 775.00,452.00 775.00,452.00\n             775.00,452.00 773.16,428.00 773.16,428.00\n             765.61,357.37 724.02,289.93 662.00,254.43\n             636.93,240.07 608.77,230.91 580.00,228.04\n             580.00,228.04 570.00,228.04 570.00,228.04\n             570.00,228.04 558.00,227.00 558.00,227.00\n             558.00,227.00 471.00,227.00 471.00,227.00\n             471.00,227.00 473.09,202.00 473.09,202.00\n             473.09,202.00 476.09,165.00 476.09,165.00\n             476.09,165.00 479.83,123.00 479.83,123.00\n             479.83,123.00 484.83,62.00 484.83,62.00\n             484.83,62.00 490.00,0.00 490.00,0.00\n             490.00,0.00 842.00,0.00 842.00,0.00 Z\n           M 317.00,294.08\n           C 317.00,294.08 402.00,294.08 402.00,294.08\n             402.00,294.08 511.00,294.08 511.00,294.08\n             511.00,294.08 565.00,294.08 565.00,294.08\n             610.87,294.07 654.25,321.61 679.33,359.00\n             687.29,370.86 694.13,384.45 698.67,398.00\n             705.01,416.95 708.23,433.98 708.00,454.00\n             708.00,454.00 703.15,495.00 703.15,495.00\n             703.15,495.00 692.15,583.00 692.15,583.00\n             692.15,583.00 657.85,857.00 657.85,857.00\n             657.85,857.00 648.85,929.00 648.85,929.00\n             648.85,929.00 645.00,962.00 645.00,962.00\n             645.00,962.00 645.00,969.00 645.00,969.00\n             644.98,980.88 642.25,996.49 639.15,1008.00\n             627.13,1052.59 599.71,1089.39 558.00,1110.25\n             543.08,1117.71 522.79,1123.97 506.00,1124.00\n             506.00,1124.00 338.00,1124.00 338.00,1124.00\n             322.55,1123.82 302.84,1117.99 289.00,1111.26\n             273.32,1103.63 260.61,1095.16 248.04,1082.91\n             218.50,1054.14 200.48,1009.01 200.00,968.00\n             200.00,968.00 195.15,927.00 195.15,927.00\n             195.15,927.00 184.15,838.00 184.15,838.00\n             184.15,838.00 150.85,569.00 150.85,569.00\n             150.85,569.00 141.72,495.00 141.72,495.00\n             139.54,477.58 136.80,460.61 137.00,443.00\n             137.09,435.63 138.97,425.28 140.58,418.00\n             150.24,374.20 175.56,335.01 215.00,312.43\n             235.58,300.65 249.09,297.75 272.00,294.08\n             272.00,294.08 317.00,294.08 317.00,294.08 Z"
        )

        flClutch.setSvgPath(
            "M 355.00,0.00\n           C 355.00,0.00 359.91,57.00 359.91,57.00\n             359.91,57.00 363.17,101.00 363.17,101.00\n             363.17,101.00 366.91,143.00 366.91,143.00\n             366.91,143.00 371.83,203.00 371.83,203.00\n             371.83,203.00 374.00,227.00 374.00,227.00\n             344.25,227.00 281.24,225.54 255.00,229.43\n             197.95,237.89 148.91,269.79 114.88,316.00\n             87.07,353.78 69.45,405.95 70.00,453.00\n             70.00,453.00 74.85,494.00 74.85,494.00\n             74.85,494.00 84.58,572.00 84.58,572.00\n             84.58,572.00 96.15,665.00 96.15,665.00\n             96.15,665.00 116.15,825.00 116.15,825.00\n             116.15,825.00 128.15,921.00 128.15,921.00\n             128.15,921.00 134.00,970.00 134.00,970.00\n             134.49,1012.07 148.25,1056.93 171.52,1092.00\n             197.04,1130.47 233.19,1162.40 277.00,1178.31\n             288.03,1182.31 299.43,1185.74 311.00,1187.75\n             311.00,1187.75 333.00,1191.00 333.00,1191.00\n             333.00,1191.00 0.00,1191.00 0.00,1191.00\n             0.00,1191.00 0.00,0.00 0.00,0.00\n             0.00,0.00 355.00,0.00 355.00,0.00 Z\n           M 842.00,0.00\n           C 842.00,0.00 842.00,1191.00 842.00,1191.00\n             842.00,1191.00 610.00,1191.00 610.00,1191.00\n             610.00,1191.00 542.00,1191.00 542.00,1191.00\n             535.62,1191.00 516.87,1191.93 512.00,1190.00\n             534.37,1189.98 564.04,1181.20 584.00,1171.25\n             601.66,1162.44 617.22,1153.11 632.00,1139.83\n             672.55,1103.39 698.79,1056.82 707.75,1003.00\n             709.09,994.95 710.90,981.98 711.00,974.00\n             711.00,974.00 716.72,921.00 716.72,921.00\n             716.72,921.00 727.15,837.00 727.15,837.00\n             727.15,837.00 742.85,712.00 742.85,712.00\n             742.85,712.00 759.28,580.00 759.28,580.00\n             759.28,580.00 769.28,500.00 769.28,500.00\n             769.28,500.00 775.00,452.00 775.00,452.00\n             775.00,452.00 773.16,428.00 773.16,428.00\n             765.61,357.37 724.02,289.93 662.00,254.43\n             636.93,240.07 608.77,230.91 580.00,228.04\n             580.00,228.04 570.00,228.04 570.00,228.04\n             570.00,228.04 558.00,227.00 558.00,227.00\n             558.00,227.00 471.00,227.00 471.00,227.00\n             471.00,227.00 473.09,202.00 473.09,202.00\n             473.09,202.00 476.09,165.00 476.09,165.00\n             476.09,165.00 479.83,123.00 479.83,123.00\n             479.83,123.00 484.83,62.00 484.83,62.00\n             484.83,62.00 490.00,0.00 490.00,0.00\n             490.00,0.00 842.00,0.00 842.00,0.00 Z\n           M 317.00,294.08\n           C 317.00,294.08 402.00,294.08 402.00,294.08\n             402.00,294.08 511.00,294.08 511.00,294.08\n             511.00,294.08 565.00,294.08 565.00,294.08\n             610.87,294.07 654.25,321.61 679.33,359.00\n             687.29,370.86 694.13,384.45 698.67,398.00\n             705.01,416.95 708.23,433.98 708.00,454.00\n             708.00,454.00 703.15,495.00 703.15,495.00\n             703.15,495.00 692.15,583.00 692.15,583.00\n             692.15,583.00 657.85,857.00 657.85,857.00\n             657.85,857.00 648.85,929.00 648.85,929.00\n             648.85,929.00 645.00,962.00 645.00,962.00\n             645.00,962.00 645.00,969.00 645.00,969.00\n             644.98,980.88 642.25,996.49 639.15,1008.00\n             627.13,1052.59 599.71,1089.39 558.00,1110.25\n             543.08,1117.71 522.79,1123.97 506.00,1124.00\n             506.00,1124.00 338.00,1124.00 338.00,1124.00\n             322.55,1123.82 302.84,1117.99 289.00,1111.26\n             273.32,1103.63 260.61,1095.16 248.04,1082.91\n             218.50,1054.14 200.48,1009.01 200.00,968.00\n             200.00,968.00 195.15,927.00 195.15,927.00\n             195.15,927.00 184.15,838.00 184.15,838.00\n             184.15,838.00 150.85,569.00 150.85,569.00\n             150.85,569.00 141.72,495.00 141.72,495.00\n             139.54,477.58 136.80,460.61 137.00,443.00\n             137.09,435.63 138.97,425.28 140.58,418.00\n             150.24,374.20 175.56,335.01 215.00,312.43\n             235.58,300.65 249.09,297.75 272.00,294.08\n             272.00,294.08 317.00,294.08 317.00,294.08 Z"
        )

        // Pedals are started and zeroed only for IC vehicles, since only the IC branch of
        // setCanrtData drives them. Each dashboard gives its own speed and rpm gauges the same
        // ceilings.
        if (vehicleTypeEV.not()) {
            flAccelerator.start()
            flBrake.start()
            flClutch.start()
            setAcceleratorPercentage(0f)
            setBrakePercentage(0f)
            setClutchPercentage(0f)
            tsICSpeed.setMaxSpeed(300f)
            tsICRpm.setMaxSpeed(7000f)
        } else {
            tsEVSpeed.setMaxSpeed(300f)
            tsEVRpm.setMaxSpeed(7000f)
        }

        // Peek height comes from a dimension resource and is truncated to whole pixels; it needs
        // sheetBehavior from the branch above.
        sheetBehavior.peekHeight = resources?.getDimension(R.dimen._240sdp)!!.toInt()

        //region EV Indicator onClick
        ivEVIndicatorHL.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.EV_HEADLIGHT,
                this
            )
        )
        // Each indicator gets its own LiveScreenClickListener tagged with an enum value, so a
        // single listener class serves every icon and tells them apart by the tag.
        ivEVIndicatorIG.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.EV_IGNITION,
                this
            )
        )
        ivIndicatorCS.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.CHARGING,
                this
            )
        )
        ivEVIndicatorDL.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.EV_DOOR_LOCK,
                this
            )
        )
        ivEVIndicatorDO.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.EV_DOOR_OPEN,
                this
            )
        )
        ivEVIndicatorMO.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.EV_MOBILIZE,
                this
            )
        )
        ivIndicatorEco.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.ECO,
                this
            )
        )
        //endregion

        //region IC Indicator onClick
        ivICIndicatorAC.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.AC,
                this
            )
        )
        ivICIndicatorHL.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.HEADLIGHT,
                this
            )
        )
        ivICIndicatorSB.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.SEATBELT,
                this
            )
        )
        ivICIndicatorPK.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.PARKING,
                this
            )
        )
        ivICIndicatorIG.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.IG,
                this
            )
        )
        ivICIndicatorML.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.ML,
                this
            )
        )
        ivICIndicatorDL.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.DOOR_LOCK,
                this
            )
        )
        ivICIndicatorDO.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.DOOR_OPEN,
                this
            )
        )
        ivICIndicatorMO.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.MOBILIZE,
                this
            )
        )
        //endregion

        //region CarBattery,Motor image onclick
        ivCarBattery.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.CAR_BATTERY,
                this
            )
        )
        ivDeviceBattery.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.DEVICE_BATTERY,
                this
            )
        )
        ivMotorTemperature.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.MOTOR_TEMP,
                this
            )
        )
        ivMotorControllerTemperature.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.MOTOR_CONTROLLER_TEMP,
                this
            )
        )
        ivBatteryTemperature.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.BATTERY_TEMPERATURE,
                this
            )
        )
        ivChargingCycle.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.CHARGING_CYCLE,
                this
            )
        )
        llSoh.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.SOH,
                this
            )
        )
        llCellTemperature.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.CELL_TEMPERATURE,
                this
            )
        )
        llCellVoltage.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.CELL_VOLTAGE,
                this
            )
        )
        //endregion

        if (gprsModel != null) {
            // Draws the intent's GPS record at once, before any live update arrives. It reads
            // vehicleTypeEV, so it must follow the dashboard choice above.
            setGpsrtData()
            val bucketId =
                gprsModel?.bucket?.sortedWith(BucketListModelComparator())?.lastOrNull()?.bucketId

            tvToolbarTitle.text = gprsModel?.vehicleInfo?.vehicleNo.toString()
            // Has the same non-null requirement on getPreviousActivityTitle() as onBackPressed.
            setTextOnToolbar(getPreviousActivityTitle()!!, findViewById(R.id.tvPreviousActivityTitle))

            // Requests permissions for the repository's selected vehicle id and subscribes to CAN
            // data for this vehicle's id. Their results are stored in view-model LiveData observed
            // from onMapReady; LiveData hands its latest value to an observer attached later, so
            // nothing is lost while the map loads.
            mViewModel.getVehiclePermissions(dataRepository.selectedVehicleId)
            mViewModel.subscribeCanrt(gprsModel?.vehicleId)
            // A missing number or model becomes the text "null" through toString(); the chassis
            // number below behaves the same way.
            vehicleTooltipWindowItem.vehicle = gprsModel?.vehicleInfo?.vehicleNo.toString() + " " + gprsModel?.vehicleInfo?.modelInfo?.model.toString()
            vehicleTooltipWindowItem.vinNumber = gprsModel?.vehicleInfo?.chassisNo.toString()
            // gprsModel was checked non-null above, so these !! assertions hold. Missing
            // coordinates fall back to 0.0.
            vehicleTooltipWindowItem.latitude = gprsModel!!.latitude ?: 0.0
            vehicleTooltipWindowItem.longitude = gprsModel!!.longitude ?: 0.0
            // Device numbers are picked by bindTag. If several devices share a tag, the last one
            // in the list wins; devices with any other tag are ignored.
            gprsModel?.vehicleInfo?.deviceInfo?.forEach {
                if (it.bindTag == "LOCK_UNLOCK") {
                    vehicleTooltipWindowItem.kleDeviceNumber = it.deviceNo.toString()
                }
                if (it.bindTag == "TRACKER") {
                    vehicleTooltipWindowItem.gpsDeviceNumber = it.deviceNo.toString()
                }
            }
            // Times are filled only when lastResponseTime is present. Each raw value is converted
            // to Double and formatted by Commons.getDate.
            gprsModel!!.lastResponseTime?.let {
                if (gprsModel?.kleTime != null) vehicleTooltipWindowItem.kleTime = (Commons.getDate(gprsModel?.kleTime!!.toDouble())).toString()
                if (gprsModel?.gprsTime != null) vehicleTooltipWindowItem.gpsTime = (Commons.getDate(gprsModel?.gprsTime!!.toDouble())).toString()
            }
            vehicleTooltipWindowItem.address = gprsModel?.address.toString()
        }
        adjustWindow(clMain)

        // Report and info buttons get the same tag-based listener as the indicators.
        btReport.setOnClickListener(LiveScreenClickListener(LiveScreenClickListener.LiveScreenListener.BT_REPORT, this))
        fabInfo.setOnClickListener(LiveScreenClickListener(LiveScreenClickListener.LiveScreenListener.FAB_INFO, this))

        // Ignores taps until bindData is set. Otherwise it hides the action list, closes the
        // pop-up and hides the buttons, then pushes BindDataFragment onto the back stack with the
        // bind data as an argument; onBackPressed restores the buttons.
        fabBindData.setOnClickListener {
            bindData?.let {
                if (cvActions.visibility == View.VISIBLE) {
                    cvActions.visibility = View.GONE
                }
                closePopUpWindowsIfVisible()
                showHideButtons(false)
                Commons.track("User Clicked on Sales", "Live")
                val args = Bundle().apply {
                    putParcelable("bindData", it)
                }
                replaceFragment(BindDataFragment(), true, args, R.id.main_container)
            }
        }
        fabLocateMe.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.LOCATEME,
                this
            )
        )
        fabAction.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.ACTION,
                this
            )
        )
        llBack.setOnClickListener(LiveScreenClickListener(LiveScreenClickListener.LiveScreenListener.BACK, this))
        // Copy and share start visible; showHideButtons hides them while a fragment covers the
        // map.
        ivCopy.visibility = View.VISIBLE
        ivShare.visibility = View.VISIBLE
        ivCopy.setOnClickListener {
            // A NaN battery voltage is replaced with 0.0 before serialising. Gson rejects NaN by
            // default, so the builder writes any other NaN, such as the CAN frame's, as NaN.
            if (gprsModel?.batteryVoltage?.toDouble()?.isNaN() == true) {
                gprsModel?.batteryVoltage = 0.0
            }
            // Until the first CAN frame arrives, canModel is null. Gson leaves out null fields
            // unless serializeNulls is set, so the copied JSON then holds only the GPS part.
            var copyClipData = CopyClipData(gprsModel, canModel)
            val gson = GsonBuilder().setPrettyPrinting().serializeSpecialFloatingPointValues().create()
            val data = gson.toJson(copyClipData)
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip label is fixed; the clip text is the pretty-printed JSON.
            val clip = ClipData.newPlainText("Copied Text", data)
            clipboard.setPrimaryClip(clip)
            toaster.show("Copied to clipboard.")
            Commons.track("User Clicked Copy To Clickboard", "Live")
        }
        ivShare.setOnClickListener(
            LiveScreenClickListener(
                LiveScreenClickListener.LiveScreenListener.SHARE,
                this
            )
        )
    }

    /**
     * Sends an "unsubscribe" socket event for the CAN stream, but only while the repository
     * reports being online. The payload has "data" holding an array with one object, which carries
     * "can" under "datarequested" and the vehicle id as a string under "vehicleid". The id is read
     * before selectedVehicleId is reset below, so this order must stay.
     */
    override fun onDestroy() {
        if (mViewModel.dataRepository.isOnline) {
            val canRequest = JSONObject()
            val dataRequested = JSONArray()
            dataRequested.put("can")
            canRequest.accumulate("datarequested", dataRequested)
            val vehicleIds = JSONArray()
            vehicleIds.put(mViewModel.dataRepository.selectedVehicleId.toString())
            canRequest.accumulate("vehicleid", vehicleIds)
            val requests = JSONArray()
            requests.put(canRequest)
            val payload = JSONObject()
            payload.accumulate("data", requests)
            mViewModel.socket.emit("unsubscribe", payload)
        }
        // Removes this screen's GPS observer, clears the selected vehicle, then posts an empty
        // SUCCESS resource. Any later observer of gpsrtLiveData therefore sees no data rather than
        // this vehicle's last record.
        mViewModel.dataRepository.gpsrtLiveData.removeObservers(this)
        dataRepository.selectedVehicleId = 0
        dataRepository.selectedVehicleNumber = ""
        dataRepository.gpsrtLiveData.postValue(Resource(Resource.Status.SUCCESS, null, null))
        // super.onDestroy runs last, after the cleanup that still uses the view model and
        // repository.
        super.onDestroy()
    }

    /**
     * Stores the map and switches off the map toolbar, level picker, zoom buttons, tilt gestures,
     * compass and my-location button. It applies the raw style and the info-window adapter and
     * routes marker clicks back here. The camera first jumps to AppConstants.latLngDefault, so the
     * map has a position even with no vehicle data.
     */
    override fun onMapReady(map: GoogleMap?) {
        this.mGoogleMap = map
        this.mGoogleMap?.apply {
            moveCamera(CameraUpdateFactory.newLatLng(AppConstants.latLngDefault))
            uiSettings?.isMapToolbarEnabled = false
            uiSettings?.isIndoorLevelPickerEnabled = false
            uiSettings?.isZoomControlsEnabled = false
            uiSettings?.isTiltGesturesEnabled = false
            uiSettings?.isCompassEnabled = false
            uiSettings?.isMyLocationButtonEnabled = false
            setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    this@LiveScreenActivity,
                    R.raw.map_style_json
                )
            )
            setInfoWindowAdapter(HomeMarkerInfoWindow(this@LiveScreenActivity))
            setOnMarkerClickListener(this@LiveScreenActivity)
        }

        // Needs the map, no existing marker and a GPS record. A second onMapReady finds
        // markerDetail set and skips the block, so there is never more than one marker.
        if (map != null && markerDetail == null && gprsModel != null) {
            // Prefers a bucket with id 3..7 for the marker icon
            val markerBucketId = gprsModel?.bucket?.sortedWith(
                MarkerBucketComparator()
            )?.maxByOrNull { it.bucketId in 3..7 }?.bucketId
            // Position falls back to 0,0 and rotation to 0 when fields are missing. Anchor 0.5,0.5
            // centres the icon on the point, so the rotation turns it about its middle. An id with
            // no matching BucketType passes null to getIconFromState.
            markerDetail = mGoogleMap?.addMarker(
                MarkerOptions()
                    .position(
                        LatLng(
                            gprsModel?.latitude ?: 0.0,
                            gprsModel?.longitude ?: 0.0
                        )
                    )
                    .rotation(gprsModel?.direction?.toFloat() ?: 0f)
                    .infoWindowAnchor(500f, 500f)
                    .anchor(0.5f, 0.5f)
                    .icon(
                        mViewModel.getIconFromState(
                            applicationContext,
                            BucketType.values().firstOrNull { it.id == markerBucketId }
                        )
                    )
            )

            val value =
                LatLng(
                    gprsModel?.latitude ?: 0.0,
                    gprsModel?.longitude ?: 0.0
                )
            // The camera centres on the vehicle at zoom 16 only here, when the marker is first
            // placed.
            mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(value, 16f))
        }

        // Observers are attached only after mGoogleMap is assigned. The permissions and canrt
        // observers are removed first, so a repeated callback does not stack duplicates. The GPS
        // LiveData is not cleared here; onDestroy removes its observers.
        if (gprsModel != null) {
            mViewModel.permissions.removeObservers(this)
            mViewModel.permissions.observe(this, LiveScreenPermissionsObserver(this))

            mViewModel.canrt.removeObservers(this)
            mViewModel.canrt.observe(this, LiveScreenCanrtObserver(this))

            mViewModel.dataRepository.gpsrtLiveData.observe(
                this, LiveScreenGpsrtObserver(
                    this
                )
            )
        }
    }

    /**
     * Reads the current zoom with !!, so it needs a ready map. It converts the marker position to
     * screen pixels, moves that point down, converts it back to a LatLng and animates there,
     * keeping the zoom and resetting tilt and bearing to 0.
     */
    fun setMapCameraToCenter() {
        oldZoomValue = mGoogleMap?.cameraPosition?.zoom!!
        val point = mGoogleMap?.projection?.toScreenLocation(markerDetail?.position)
        // Shift the marker 55dp down from the screen centre
        point?.set(
            point.x,
            point.y + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55f, resources.displayMetrics).toInt()
        )
        // The shifted point becomes the camera target, so after the animation the marker sits 55dp
        // above the centre of the map view.
        val latLng = mGoogleMap?.projection?.fromScreenLocation(point)
        mGoogleMap?.animateCamera(
            CameraUpdateFactory.newCameraPosition(CameraPosition(latLng, oldZoomValue, 0f, 0f))
        )
    }

    /**
     * Builds the action list from permission flags and installs it in rvActions. A null response
     * or null data changes nothing. The labels must match the when branches in
     * onVehicleActionItemTap exactly, because the tapped label picks the dialog. The EV-only
     * ignition, boot and battery entries also need the lockunlock flag.
     */
    fun setVehicleActionsAdapter(response: GetPermissionsResponse?) {
        response?.data?.let { data ->
            if (data.lockunlock) {
                if (vehicleTypeEV) {
                    permissionList.add(PermissionModel("Ignition On", R.drawable.ic_dashboard_ignition))
                    permissionList.add(PermissionModel("Ignition Off", R.drawable.ic_dashboard_ignition))
                    permissionList.add(PermissionModel("Boot Open", R.drawable.ic_dashboard_boot_open))
                    permissionList.add(PermissionModel("Battery Open", R.drawable.ic_dashboard_battery_flap))
                }
                permissionList.add(PermissionModel("Lock", R.drawable.ic_dashboard_mobilized_2))
                permissionList.add(PermissionModel("UnLock", R.drawable.ic_action_unlock))
            }
            // The horn entry is labelled "Find Vehicle" for EVs and "Honk" otherwise; the dialog
            // handles both labels the same way.
            if (data.honk) {
                permissionList.add(
                    PermissionModel(if (vehicleTypeEV) "Find Vehicle" else "Honk", R.drawable.ic_action_horn)
                )
            }
            // Both flags must be true; either one alone adds neither Immobilize nor Mobilize.
            if (data.crank_immobilize && data.immobilize) {
                permissionList.add(PermissionModel("Immobilize", R.drawable.ic_action_immobilize))
                permissionList.add(PermissionModel("Mobilize", R.drawable.ic_action_mobilize))
            }
            // With no entries the action button is hidden. Otherwise a new adapter replaces any
            // earlier one and the button is shown. Entries appended by an earlier call stay in the
            // list.
            if (permissionList.isNotEmpty()) {
                rvAdapter = VehicleActionsAdapter(this, permissionList, this)
                rvActions.adapter = rvAdapter
                rvAdapter.notifyDataSetChanged()
                fabAction.visibility = View.VISIBLE
            } else {
                fabAction.visibility = View.GONE
            }
        }
    }

    /**
     * Stores the frame first, so a copy to the clipboard always holds the latest CAN data. It then
     * redraws the dashboard picked by vehicleTypeEV and finishes with the odometer and indicator
     * icons, which run for both types.
     */
    fun setCanrtData(canModel: CANRT) {
        this.canModel = canModel
        if (vehicleTypeEV) {
            // A null rsp leaves the speed gauge and isMoving untouched. A value of zero or less
            // sets the gauge to 0.
            if (canModel.rsp != null) {
                if (canModel.rsp!! > 0) {
                    tsEVSpeed.speedTo(canModel.rsp!!.toFloat(), 0L)
                    isMoving = true
                } else {
                    tsEVSpeed.speedTo(0f, 0L)
                    isMoving = false
                }
            }
            // This check runs after the speed check, so for EVs its outcome is what isMoving
            // finally holds. Any non-null rpm, 0 included, sets it true; a null rpm zeroes the
            // gauge and sets it false.
            if (canModel.rp != null) {
                tsEVRpm.speedTo(canModel.rp!!.toFloat(), 0L)
                isMoving = true
            } else {
                tsEVRpm.speedTo(0f, 0L)
                isMoving = false
            }
            // Each temperature follows one pattern. A value is shown with the Celsius sign in
            // white with a coloured icon; a null shows "NA" with the text and icon tinted grey.
            if (canModel.mtrtmp != null) {
                tvMotorTemperature?.text = "${canModel.mtrtmp}\u2103"
                ivMotorTemperature?.setColorFilter(ContextCompat.getColor(this, R.color.evTemperatureColor))
                tvMotorTemperature.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                tvMotorTemperature?.text = "NA"
                ivMotorTemperature?.setColorFilter(ContextCompat.getColor(this, R.color.disabledGrey))
                tvMotorTemperature.setTextColor(ContextCompat.getColor(this, R.color.disabledGrey))
            }
            if (canModel.ctrtmp != null) {
                tvMotorControllerTemperature?.text = "${canModel.ctrtmp}\u2103"
                ivMotorControllerTemperature?.setColorFilter(ContextCompat.getColor(this, R.color.evTemperatureColor))
                tvMotorControllerTemperature.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                tvMotorControllerTemperature?.text = "NA"
                ivMotorControllerTemperature?.setColorFilter(ContextCompat.getColor(this, R.color.disabledGrey))
                tvMotorControllerTemperature.setTextColor(ContextCompat.getColor(this, R.color.disabledGrey))
            }
            if (canModel.battmp != null) {
                tvBatteryTemperature?.text = "${canModel.battmp}\u2103"
                ivBatteryTemperature?.setColorFilter(ContextCompat.getColor(this, R.color.evTemperatureColor))
                tvBatteryTemperature.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                tvBatteryTemperature?.text = "NA"
                ivBatteryTemperature?.setColorFilter(ContextCompat.getColor(this, R.color.disabledGrey))
                tvBatteryTemperature.setTextColor(ContextCompat.getColor(this, R.color.disabledGrey))
            }
            // Needs both values. The text reads minct, a slash, then ct: 28 and 34 give "28℃/34℃".
            if (canModel.minct != null && canModel.ct != null) {
                tvCellTemperature?.text = StringBuilder().append("${canModel.minct}\u2103/")
                    .append("${canModel.ct}\u2103")
                ivCellTemperature?.setColorFilter(ContextCompat.getColor(this, R.color.evTemperatureColor))
                tvCellTemperature.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                tvCellTemperature?.text = "NA"
                ivCellTemperature?.setColorFilter(ContextCompat.getColor(this, R.color.disabledGrey))
                tvCellTemperature.setTextColor(ContextCompat.getColor(this, R.color.disabledGrey))
            }
            // NaN is handled like a missing value and hides the view. Otherwise the value is
            // rounded half-up to one place and trimmed: 48.04 gives 48.0 and shows "48v", while
            // 52.36 shows "52.4v".
            if (canModel.btv != null && canModel.btv!!.isNaN().not()) {
                tvBatteryVoltage?.let {
                    it.text = BigDecimal.valueOf(canModel.btv!!).setScale(1, RoundingMode.HALF_UP)
                        .toPlainString().removeTrailingZeros() + "v"
                    it.visibility = View.VISIBLE
                }
            } else {
                tvBatteryVoltage?.visibility = View.GONE
            }
            // Needs both bounds, else "NA". Each bound is rounded to one place only when isFloat
            // says so, and is otherwise printed as given: 3.456 and 4.1 give "3.5v/4.1v".
            if (canModel.mincellv != null && canModel.maxcellv != null) {
                val cellVoltage = StringBuilder()
                if (canModel.mincellv!!.isFloat()) {
                    cellVoltage.append(
                        BigDecimal.valueOf(canModel.mincellv!!.toDouble()).setScale(1, RoundingMode.HALF_UP)
                            .toPlainString().removeTrailingZeros() + "v/"
                    )
                } else {
                    cellVoltage.append("${canModel.mincellv}v/")
                }
                if (canModel.maxcellv!!.isFloat()) {
                    cellVoltage.append(
                        BigDecimal.valueOf(canModel.maxcellv!!.toDouble()).setScale(1, RoundingMode.HALF_UP)
                            .toPlainString().removeTrailingZeros() + "v"
                    )
                } else {
                    cellVoltage.append("${canModel.maxcellv}v")
                }
                tvCellVoltage?.text = cellVoltage
                ivCellVoltage?.setColorFilter(ContextCompat.getColor(this, R.color.evAquaGreen))
                tvCellVoltage.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                tvCellVoltage?.text = "NA"
                ivCellVoltage?.setColorFilter(ContextCompat.getColor(this, R.color.disabledGrey))
                tvCellVoltage.setTextColor(ContextCompat.getColor(this, R.color.disabledGrey))
            }
            // Current uses the same one-place rounding and trimming. HALF_UP rounds away from zero
            // on a tie, so -12.25 shows "-12.3a".
            if (canModel.cr != null) {
                tvBatteryCurrent?.let {
                    it.text = BigDecimal.valueOf(canModel.cr!!).setScale(1, RoundingMode.HALF_UP)
                        .toPlainString().removeTrailingZeros() + "a"
                    it.visibility = View.VISIBLE
                }
            } else {
                tvBatteryCurrent?.visibility = View.GONE
            }
            // The icon steps at 15, 30, 45, 60 and 95 percent. 50 shows v4, 96 shows v6, and
            // anything at or below 15, negatives included, shows v1. Only NaN fails every
            // comparison and gets the plain icon. A null level writes "0%" but leaves the icon as
            // it was.
            if (canModel.fl != null) {
                tvBatteryPercentage?.let {
                    it.text = canModel.fl.toString().removeTrailingZeros() + "%"
                }
                val percentage = canModel.fl!!.toDouble()
                when {
                    percentage <= 15 -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery_v1)
                    percentage > 15 && percentage <= 30 -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery_v2)
                    percentage > 30 && percentage <= 45 -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery_v3)
                    percentage > 45 && percentage <= 60 -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery_v4)
                    percentage > 60 && percentage <= 95 -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery_v5)
                    percentage > 95 -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery_v6)
                    else -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery)
                }
            } else {
                tvBatteryPercentage.text = "0%"
            }
            // Distance is rounded to one place and shown with "km". When it is missing, INVISIBLE
            // keeps the space of the header and the value, so the layout does not shift.
            if (canModel.dte != null) {
                tvDTE?.let {
                    it.text = BigDecimal.valueOf(canModel.dte!!.toDouble()).setScale(1, RoundingMode.HALF_UP)
                        .toPlainString().removeTrailingZeros() + "km"
                }
                tvDTE?.visibility = View.VISIBLE
                tvDTEHeader?.visibility = View.VISIBLE
            } else {
                tvDTE?.visibility = View.INVISIBLE
                tvDTEHeader?.visibility = View.INVISIBLE
            }
            // toInt truncates, so 97.8 shows "97%". The icon tint is posted to the view's queue
            // and applied on a later pass, after the text change.
            if (canModel.soh != null) {
                tvSoh.text = "${canModel.soh!!.toInt()}%"
                tvSoh.setTextColor(resources.getColor(R.color.white))
                ivSoh.post { ivSoh.setColorFilter(ContextCompat.getColor(this, R.color.evAquaGreen)) }
            } else {
                tvSoh.text = "NA"
                tvSoh.setTextColor(resources.getColor(R.color.disabledGrey))
                ivSoh.post { ivSoh.setColorFilter(ContextCompat.getColor(this, R.color.disabledGrey)) }
            }
            if (canModel.chc != null) {
                // The charging-cycle count is truncated the same way: 412.9 shows "412".
                tvChargingCycle.text = canModel.chc!!.toInt().toString()
                tvChargingCycle.setTextColor(resources.getColor(R.color.white))
                ivChargingCycle.post { ivChargingCycle.setColorFilter(ContextCompat.getColor(this, R.color.evAquaGreen)) }
            } else {
                tvChargingCycle.text = "NA"
                tvChargingCycle.setTextColor(resources.getColor(R.color.disabledGrey))
                ivChargingCycle.post { ivChargingCycle.setColorFilter(ContextCompat.getColor(this, R.color.disabledGrey)) }
            }
            // DecimalFormat "#.##" with CEILING keeps at most two decimals and rounds up: 12.341
            // shows "12.35" and 12.0 shows "12". If formatting throws, "0.0" is shown. Missing
            // energy hides the whole row.
            if (canModel.kwh != null) {
                llCellEnergy.visibility = View.VISIBLE
                val format = DecimalFormat("#.##")
                format.roundingMode = RoundingMode.CEILING
                try {
                    tvCellEnergy.text = format.format(canModel.kwh!!)
                } catch (e: Exception) {
                    tvCellEnergy.text = "0.0"
                }
                tvCellEnergy.setTextColor(resources.getColor(R.color.white))
            } else {
                llCellEnergy.visibility = View.GONE
                tvCellEnergy.text = "NA"
                tvCellEnergy.setTextColor(resources.getColor(R.color.disabledGrey))
            }
        } else {
            // A null rsp changes nothing. A zero or negative rsp resets the gauge only when the
            // GPS speed is also below 2, so a moving speed drawn by setGpsrtData is not
            // overwritten by a CAN zero; a null GPS speed counts as 0.
            if (canModel.rsp != null) {
                if (canModel.rsp!! > 0) {
                    tsICSpeed.speedTo(canModel.rsp!!.toFloat(), 0L)
                    isMoving = true
                } else {
                    if ((gprsModel?.speed ?: 0.0) < 2) {
                        tsICSpeed.speedTo(0f, 0L)
                    }
                    isMoving = false
                }
            }
            if (canModel.rp != null) {
                tsICRpm.speedTo(canModel.rp!!.toFloat(), 0L)
                // A zero rpm keeps the speed's result, so a parked vehicle is not taken as moving.
                if (canModel.rp!! > 0) isMoving = true
            } else {
                tsICRpm.speedTo(0f, 0L)
                isMoving = false
            }
            // Accelerator values at or above 100 become 99; anything lower, such as 42.5, is
            // passed unchanged.
            if (canModel.ap != null) {
                setAcceleratorPercentage(if (canModel.ap!!.toFloat() < 100) canModel.ap!!.toFloat() else 99f)
            } else {
                setAcceleratorPercentage(0f)
            }
            // Brake and clutch are shown as on or off only: any positive value fills to 99, and
            // zero or less to 0.
            if (canModel.bp != null) {
                setBrakePercentage(if (canModel.bp!!.toFloat() <= 0) 0f else 99f)
            } else {
                setBrakePercentage(0f)
            }
            if (canModel.cp != null) {
                setClutchPercentage(if (canModel.cp!!.toFloat() <= 0) 0f else 99f)
            } else {
                setClutchPercentage(0f)
            }
            // The CAN time goes to the pop-up only while it is open, but is always stored in
            // vehicleTooltipWindowItem.
            canModel.uts?.let {
                if (vehicleInfoPopUpWindow.isTooltipShown())
                    vehicleInfoPopUpWindow.setCanTime((Commons.getDate(it.toDouble())).toString())
                vehicleTooltipWindowItem.canTime = (Commons.getDate(it.toDouble())).toString()
            }
            canModel.cb?.let {
                tvVehicleBattery.text = "${it}v"
            }
            // A device battery above 3 volts gets the blue icon; exactly 3 or lower gets the red
            // one.
            canModel.db?.let {
                tvDeviceBattery.text = "${it}v"
                if (it.toDouble() > 3) {
                    ivDeviceBattery.setImageResource(R.drawable.ic_dashboard_device_battery_blue)
                } else {
                    ivDeviceBattery.setImageResource(R.drawable.ic_dashboard_device_battery_red)
                }
            }
            // The fuel percentage is rounded, capped at 100 and turns red below 15: 14.4 gives 14
            // in red, 14.5 gives 15 in the normal colour, 104.2 gives 100.
            canModel.fl?.let {
                var newPrgrs = it.toDouble().roundToInt()
                if (newPrgrs > 100) newPrgrs = 100
                pbFuel.progress = newPrgrs
                if (newPrgrs < 15)
                    pbFuel.progressTintList = ContextCompat.getColorStateList(this, R.color.red)
                else
                    pbFuel.progressTintList = ContextCompat.getColorStateList(this, R.color.speedometerStartColor)
                tvFuel.text = "${newPrgrs}%"
            }
            // The gas row appears only when the fuel type equals "CNG", ignoring case. The tint
            // tests the bar's current progress, so a frame with no gas value keeps the previous
            // level and is coloured by it.
            if (gprsModel?.vehicleInfo?.modelInfo?.fuelType != null) {
                if (gprsModel?.vehicleInfo?.modelInfo?.fuelType.equals("CNG", true)) {
                    ivGasCylinder?.visibility = View.VISIBLE
                    clGasContainer?.visibility = View.VISIBLE
                    canModel.gas?.let {
                        pbGasFuel.progress = it.toInt()
                    }
                    if (pbGasFuel.progress < 15)
                        pbGasFuel.progressTintList = ContextCompat.getColorStateList(this, R.color.red)
                    else
                        pbGasFuel.progressTintList = ContextCompat.getColorStateList(this, R.color.fuelColor)
                }
            }
            // Maps 0..120 onto a 0..100 bar, truncated: 90 gives 75 and 60 gives 50. Readings
            // above 120 exceed 100, and ProgressBar clamps progress to its max.
            canModel.et?.let {
                pbTemperature.progress = (it.toDouble() / 120 * 100).toInt()
                tvTemperature.text = "$it\u2103"
            }
        }
        // Both calls run for EV and IC alike after the type-specific part, so isMoving is already
        // updated when updateArcIcons reads it.
        updateOdometer(canModel)
        updateArcIcons(canModel)
    }

    /**
     * Draws whatever record gprsModel holds at the moment, so callers must assign it first; a null
     * model does nothing. It updates the chosen dashboard, then the odometer, the pop-up times,
     * and the ignition, mobilize, door and malfunction indicators.
     */
    fun setGpsrtData() {
        if (gprsModel != null) {
            if (vehicleTypeEV) {
                // For EVs the speed is used only when lastResponseTime is present; the IC branch
                // below has no such condition.
                if (gprsModel!!.speed != null && gprsModel!!.lastResponseTime != null) {
                    // The speed is truncated before the range test, so 0.7 counts as stopped and
                    // 300.9 as moving. Anything above 300 also zeroes the gauge.
                    when (gprsModel!!.speed!!.toInt()) {
                        in (1..300) -> {
                            tsEVSpeed?.speedTo(gprsModel!!.speed!!.toFloat(), 0L)
                            isMoving = true
                        }
                        else -> {
                            tsEVSpeed.speedTo(0F, 0L)
                            isMoving = false
                        }
                    }
                }
                // Uses the same icon thresholds as the CAN path. The text starts from
                // Double.toString, so a level of 80 becomes "80.0", is trimmed and shows "80%".
                if (gprsModel!!.fuelLevel != null) {
                    val percentage = gprsModel!!.fuelLevel!!.toDouble()
                    tvBatteryPercentage?.let {
                        it.text = percentage.toString().removeTrailingZeros() + "%"
                    }
                    when {
                        percentage <= 15 -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery_v1)
                        percentage > 15 && percentage <= 30 -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery_v2)
                        percentage > 30 && percentage <= 45 -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery_v3)
                        percentage > 45 && percentage <= 60 -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery_v4)
                        percentage > 60 && percentage <= 95 -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery_v5)
                        percentage > 95 -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery_v6)
                        else -> ivBattery.setImageResource(R.drawable.ic_dashboard_ev_battery)
                    }
                } else {
                    tvBatteryPercentage.text = "0%"
                }
                // Same NaN handling and one-place rounding as the CAN battery voltage: 51.25 shows
                // "51.3v".
                if (gprsModel!!.batteryVoltage != null && gprsModel!!.batteryVoltage!!.toDouble().isNaN().not()) {
                    tvBatteryVoltage?.let {
                        it.text =
                            BigDecimal.valueOf(
                                gprsModel!!.batteryVoltage!!.toDouble()
                            ).setScale(1, RoundingMode.HALF_UP).toPlainString()
                                .removeTrailingZeros() + "v"
                        it.visibility = View.VISIBLE
                    }
                } else {
                    tvBatteryVoltage?.visibility = View.GONE
                }
            } else {
                if (gprsModel!!.speed != null) {
                    // speed was checked non-null just above. A value outside 1..300 after
                    // truncation zeroes the gauge and clears isMoving.
                    if ((1..300).contains(gprsModel!!.speed?.toInt())) {
                        tsICSpeed.speedTo(gprsModel!!.speed!!.toFloat(), 0L)
                        isMoving = true
                    } else {
                        tsICSpeed.speedTo(0F, 0L)
                        isMoving = false
                    }
                }

                // The last bucket after sorting with BucketListModelComparator picks the battery
                // icon. IMMOBILIZED_RED, or an id with no matching BucketType, gets the default
                // vehicle battery image. No buckets leaves the icon unchanged.
                val stateId = gprsModel!!.bucket?.sortedWith(BucketListModelComparator())?.lastOrNull()?.bucketId?.toInt()
                if (stateId != null) {
                    val bucketType = BucketType.values().firstOrNull { it.id == stateId }
                    val resId =
                        when (bucketType) {
                            BucketType.IMMOBILIZED_RED -> R.drawable.ic_dashboard_vehicle_battery_2
                            BucketType.VERY_BAD_BATTERY -> R.drawable.ic_dashboard_very_bad_battery
                            BucketType.BAD_BATTERY -> R.drawable.ic_dashboard_bad_battery
                            BucketType.AVG_BATTERY -> R.drawable.ic_dashboard_avg_battery
                            BucketType.GOOD_BATTERY -> R.drawable.ic_dashboard_good_battery
                            else -> R.drawable.ic_dashboard_vehicle_battery_2
                        }

                    ivCarBattery.setImageResource(resId)
                }
                if (gprsModel?.vehicleBattery != null) {
                    // Printed through Double, so a value of 12 shows "12.0v".
                    tvVehicleBattery?.text = gprsModel?.vehicleBattery!!.toDouble().toString() + "v"
                }
                if (gprsModel?.deviceBattery != null) {
                    // Same blue-above-3 rule as the CAN device battery; the text shows the Double
                    // form, such as "3.7v".
                    val devBatteryVal = gprsModel?.deviceBattery!!.toDouble()
                    tvDeviceBattery?.text = "${devBatteryVal}v"
                    when {
                        devBatteryVal > 3 -> ivDeviceBattery.setImageResource(R.drawable.ic_dashboard_device_battery_blue)
                        else -> ivDeviceBattery.setImageResource(R.drawable.ic_dashboard_device_battery_red)
                    }
                }
                // Litres are percent divided by 100 and multiplied by the tank size, which is
                // truncated to an Int first. For 40 percent of a 35.5 tank, 35 is used, giving
                // 14.0 and "14L". A missing level counts as 0 and gives "0L"; a missing tank size
                // leaves the text as it was.
                val fuelCapacity = this.gprsModel?.vehicleInfo?.modelInfo?.fuelTankCapacity
                var capacity = 0.0
                if (fuelCapacity != null) {
                    val tankCapacity = fuelCapacity.toInt()
                    val fuelQuantity = this.gprsModel?.fuelLevel?.toDouble() ?: 0.0
                    capacity = fuelQuantity / 100.0 * tankCapacity.toDouble()
                    tvFuelCapacity?.text = "${capacity.roundToInt()}L"
                }
                // Same rounding, cap and red-below-15 rule as the CAN fuel path, so both sources
                // draw the bar the same way.
                if (this.gprsModel?.fuelLevel != null) {
                    val fuelQuantity = this.gprsModel?.fuelLevel?.toDouble()
                    if (fuelQuantity != null) {
                        var newPrgrs = fuelQuantity.roundToInt()
                        if (newPrgrs > 100) newPrgrs = 100
                        pbFuel?.progress = newPrgrs
                        if (newPrgrs < 15)
                            pbFuel?.progressTintList =
                                ContextCompat.getColorStateList(
                                    this@LiveScreenActivity,
                                    R.color.red
                                )
                        else
                            pbFuel?.progressTintList =
                                ContextCompat.getColorStateList(
                                    this@LiveScreenActivity,
                                    R.color.speedometerStartColor
                                )
                        tvFuel?.text = "${newPrgrs}%"
                    }
                }
            }
            // The odometer source depends on odoFrom; a GprsModel only updates it in the modes
            // that read GPS fields.
            updateOdometer(gprsModel)
            // Times go to the pop-up only while it is open, and are always stored in
            // vehicleTooltipWindowItem.
            if (gprsModel?.kleTime != null) {
                if (vehicleInfoPopUpWindow.isTooltipShown())
                    vehicleInfoPopUpWindow.setKleTime((Commons.getDate(gprsModel!!.kleTime!!.toDouble())).toString())
                vehicleTooltipWindowItem.kleTime = (Commons.getDate(gprsModel?.kleTime!!.toDouble())).toString()
            }
            if (gprsModel?.lastResponseTime != null) {
                if (gprsModel!!.kleTime != null) {
                    if (vehicleInfoPopUpWindow.isTooltipShown())
                        vehicleInfoPopUpWindow.setKleTime((Commons.getDate(gprsModel!!.kleTime!!.toDouble())).toString())
                    vehicleTooltipWindowItem.kleTime = (Commons.getDate(gprsModel!!.kleTime!!.toDouble())).toString()
                }
                if (gprsModel!!.gprsTime != null) {
                    if (vehicleInfoPopUpWindow.isTooltipShown())
                        vehicleInfoPopUpWindow.setGpsTime((Commons.getDate(gprsModel!!.gprsTime!!.toDouble())).toString())
                    vehicleTooltipWindowItem.gpsTime = (Commons.getDate(gprsModel!!.gprsTime!!.toDouble())).toString()
                }
            }
            // The CAN timestamp carried in the GPS record fills the same canTime slot as the uts
            // field of CAN frames; whichever arrives last is shown.
            if (gprsModel?.canTimestamp != null) {
                if (vehicleInfoPopUpWindow.isTooltipShown())
                    vehicleInfoPopUpWindow.setCanTime((Commons.getDate(gprsModel!!.canTimestamp!!.toDouble())).toString())
                vehicleTooltipWindowItem.canTime = (Commons.getDate(gprsModel?.canTimestamp!!.toDouble())).toString()
            }
            if (gprsModel != null) {
                // Any value that truncates to 1 or more counts as on: 1.0 and 2 are on, while 0.9,
                // 0 and negatives are off. Off and missing both clear the text, but only on and
                // off update isIgnition.
                if (gprsModel?.ignitionStatus != null) {
                    when (gprsModel?.ignitionStatus!!.toDouble().toInt()) {
                        in 1..Int.MAX_VALUE -> {
                            ignitionStatus = statusOn
                            isIgnition = true
                            if (vehicleTypeEV) ivEVIndicatorIG.setImageResource(R.drawable.ic_dashboard_ignition_blue)
                            else ivICIndicatorIG.setImageResource(R.drawable.ic_dashboard_ignition_blue)
                        }
                        else -> {
                            ignitionStatus = ""
                            isIgnition = false
                            if (vehicleTypeEV) ivEVIndicatorIG.setImageResource(R.drawable.ic_dashboard_ignition_grey)
                            else ivICIndicatorIG.setImageResource(R.drawable.ic_dashboard_ignition_grey)
                        }
                    }
                } else {
                    ignitionStatus = ""
                    if (vehicleTypeEV) ivEVIndicatorIG.setImageResource(R.drawable.ic_dashboard_ignition_inactive_el)
                    else ivICIndicatorIG.setImageResource(R.drawable.ic_dashboard_ignition_inactive_el)
                }

                // Exactly 0 after truncation is off: grey and still. Every other value, negatives
                // included, is an alert with a blinking blue icon. A missing value shows the
                // inactive icon and an empty status.
                if (gprsModel?.mobilizeStatus != null) {
                    when (gprsModel?.mobilizeStatus!!.toDouble().toInt()) {
                        0 -> {
                            mobilizedStatus = statusOff
                            when (vehicleTypeEV) {
                                true -> {
                                    ivEVIndicatorMO.setImageResource(R.drawable.ic_dashboard_mobilized_grey)
                                    ivEVIndicatorMO.clearAnimation()
                                }
                                else -> {
                                    ivICIndicatorMO.setImageResource(R.drawable.ic_dashboard_mobilized_grey)
                                    ivICIndicatorMO.clearAnimation()
                                }
                            }
                        }
                        else -> {
                            mobilizedStatus = statusAlert
                            when (vehicleTypeEV) {
                                true -> {
                                    ivEVIndicatorMO.setImageResource(R.drawable.ic_dashboard_mobilized_blue)
                                    ivEVIndicatorMO.startAnimation(blinkIcon())
                                }
                                else -> {
                                    ivICIndicatorMO.setImageResource(R.drawable.ic_dashboard_mobilized_blue)
                                    ivICIndicatorMO.startAnimation(blinkIcon())
                                }
                            }
                        }
                    }
                } else {
                    mobilizedStatus = ""
                    when (vehicleTypeEV) {
                        true -> ivEVIndicatorMO.setImageResource(R.drawable.ic_dashboard_mobilized_inactive)
                        else -> ivICIndicatorMO.setImageResource(R.drawable.ic_dashboard_mobilized_inactive)
                    }
                }

                // Positive values show the blinking blue icon with the alert suffix; zero or
                // negative shows grey with the off suffix and stops the blink.
                if (gprsModel?.doorOpenStatus != null) {
                    when (gprsModel?.doorOpenStatus!!.toInt()) {
                        in 1..Int.MAX_VALUE -> {
                            if (vehicleTypeEV) {
                                doorOpenStatus = statusAlert
                                ivEVIndicatorDO.setImageResource(R.drawable.ic_dashboard_mobilized_2_blue)
                                ivEVIndicatorDO.startAnimation(blinkIcon())
                            } else {
                                doorOpenStatus = statusAlert
                                ivICIndicatorDO.setImageResource(R.drawable.ic_dashboard_mobilized_2_blue)
                                ivICIndicatorDO.startAnimation(blinkIcon())
                            }
                        }
                        else -> {
                            if (vehicleTypeEV) {
                                doorOpenStatus = statusOff
                                ivEVIndicatorDO.setImageResource(R.drawable.ic_dashboard_mobilized_2_grey)
                                ivEVIndicatorDO.clearAnimation()
                            } else {
                                doorOpenStatus = statusOff
                                ivICIndicatorDO.setImageResource(R.drawable.ic_dashboard_mobilized_2_grey)
                                ivICIndicatorDO.clearAnimation()
                            }
                        }
                    }
                } else {
                    doorOpenStatus = ""
                    if (vehicleTypeEV) ivEVIndicatorDO.setImageResource(R.drawable.ic_dashboard_mobilized_2_inactive)
                    else ivICIndicatorDO.setImageResource(R.drawable.ic_dashboard_mobilized_2_inactive)
                }

                // The malfunction light exists only on the IC dashboard, so for EVs this block
                // changes nothing.
                if (gprsModel?.checkEngineLight != null) {
                    when (gprsModel?.checkEngineLight!!.toDouble().toInt()) {
                        in 1..Int.MAX_VALUE -> {
                            if (!vehicleTypeEV) {
                                ivICIndicatorML.setImageResource(R.drawable.ic_dashboard_malfunction_light_blue)
                                ivICIndicatorML.startAnimation(blinkIcon())
                            }
                        }
                        else -> {
                            if (!vehicleTypeEV) {
                                ivICIndicatorML.setImageResource(R.drawable.ic_dashboard_malfunction_light_grey)
                                ivICIndicatorML.clearAnimation()
                            }
                        }
                    }
                } else {
                    if (!vehicleTypeEV) {
                        ivICIndicatorML.setImageResource(R.drawable.ic_dashboard_malfunction_light_inactive)
                    }
                }
            }
        }
    }

    /**
     * Takes either a GprsModel or a CANRT and writes the odometer only from fields that the
     * vehicle's odoFrom setting allows; any other pairing does nothing. "can_odc" adds a
     * calibration offset to gpsOdc or odc, "gps_odometer" reads only gpsOdometer, and any other
     * value, null included, reads canOdometer or od.
     */
    fun updateOdometer(model: Any?) {
        when (gprsModel?.vehicleInfo?.odoFrom) {
            "can_odc" -> {
                // The calibration offset is read from the vehicle's own info (gprsModel), so GPS
                // and CAN readings get the same offset.
                var value = 0.0
                if (gprsModel?.vehicleInfo?.odocalibration is String) {
                    value = (gprsModel?.vehicleInfo?.odocalibration as String).split(",").let {
                        if (it.size > 1) {
                            it[1].toDouble()
                        } else {
                            0.0
                        }
                    }
                } else {
                    // A list calibration uses the second element of its first entry, and that
                    // entry must itself be a list: [[0, 250]] gives 250.0. An empty list gives 0,
                    // and any other type keeps the default of 0.
                    if (gprsModel?.vehicleInfo?.odocalibration is List<*>) {
                        val list = gprsModel?.vehicleInfo?.odocalibration as List<*>
                        if (list.size > 0) {
                            val firstEntry = (gprsModel?.vehicleInfo?.odocalibration as List<*>)[0] as List<*>
                            value = (firstEntry[1] as Number).toDouble()
                        } else {
                            value = 0.0
                        }
                    }
                }
                // Both the offset and the reading are truncated before they are added: offset
                // 250.0 and odc 12000.7 give 12250, which setOdo pads to "0012250". A null reading
                // leaves the odometer unchanged.
                if (model is GprsModel) {
                    if (model.gpsOdc != null) {
                        setOdo((value.toInt() + model.gpsOdc!!.toInt()).toString())
                    }
                }
                if (model is CANRT) {
                    if (model.odc != null) {
                        setOdo((value.toInt() + model.odc!!.toInt()).toString())
                    }
                }
            }
            "gps_odometer" -> {
                // Only a GPS record feeds this mode, so a CAN frame leaves the odometer as it is.
                // A missing reading shows seven zeros.
                if (model is GprsModel) {
                    if (model.gpsOdometer != null) {
                        setOdo(model.gpsOdometer!!.toInt().toString())
                    } else {
                        setOdo("0000000")
                    }
                }
            }
            else -> {
                // A GPS record with no canOdometer shows seven zeros, while a CAN frame with no od
                // leaves the odometer unchanged.
                if (model is GprsModel) {
                    if (model.canOdometer != null) {
                        setOdo(model.canOdometer!!.toInt().toString())
                    } else {
                        setOdo("0000000")
                    }
                } else if (model is CANRT) {
                    // od is converted to Double before Int, so a fractional value is truncated:
                    // 45678.9 shows "0045678".
                    if (model.od != null) {
                        setOdo(model.od!!.toDouble().toInt().toString())
                    }
                }
            }
        }
    }

    /**
     * Opens a confirmation dialog for the tapped label and wires its buttons to a listener for
     * that action. The dialog is shown before its views are looked up, since AlertDialog installs
     * its content view when shown. Every lookup uses ?., so a view missing from the layout is
     * skipped. A label matched by no branch keeps the layout's defaults with only the cancel icon
     * wired.
     */
    override fun onVehicleActionItemTap(vehicleActionName: String) {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.layout_vehicle_action_dialog, null)
        builder.setView(dialogView)
        val alertDialog: AlertDialog = builder.create()
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
        // The cancel icon is wired for every action, before the branch for the label runs.
        alertDialog.findViewById<ImageView>(R.id.ivCancel)
            ?.setOnClickListener(LiveScreenDismissListener(alertDialog))

        // Labels come from setVehicleActionsAdapter; both places must use the same text, including
        // the mixed case of "UnLock".
        when (vehicleActionName) {
            "Mobilize" -> {
                // Single-button dialogs hide btButton2; only the Immobilize branch uses both
                // buttons.
                alertDialog.findViewById<ImageView>(R.id.ivIcon)
                    ?.setImageResource(R.drawable.ic_action_mobilize)
                alertDialog.findViewById<TextView>(R.id.tvTitle)?.text =
                    "Do you want to Mobilize the vehicle?"
                alertDialog.findViewById<Button>(R.id.btButton1)?.text = "Mobilize"
                alertDialog.findViewById<Button>(R.id.btButton2)?.visibility = View.GONE
                alertDialog.findViewById<Button>(R.id.btButton1)
                    ?.setOnClickListener(LiveScreenMobilizeListener(this, alertDialog))
            }
            "Lock" -> {
                alertDialog.findViewById<ImageView>(R.id.ivIcon)
                    ?.setImageResource(R.drawable.ic_dashboard_mobilized_2)
                alertDialog.findViewById<TextView>(R.id.tvTitle)?.text =
                    "Do you want to ${vehicleActionName} the vehicle?"
                alertDialog.findViewById<Button>(R.id.btButton1)?.text = vehicleActionName
                alertDialog.findViewById<Button>(R.id.btButton2)?.visibility = View.GONE
                alertDialog.findViewById<Button>(R.id.btButton1)
                    ?.setOnClickListener(
                        LiveScreenLockListener(
                            this@LiveScreenActivity,
                            vehicleActionName,
                            alertDialog
                        )
                    )
            }
            "UnLock" -> {
                alertDialog.findViewById<ImageView>(R.id.ivIcon)
                    ?.setImageResource(R.drawable.ic_action_unlock)
                alertDialog.findViewById<TextView>(R.id.tvTitle)?.text =
                    "Do you want to ${vehicleActionName} the vehicle?"
                alertDialog.findViewById<Button>(R.id.btButton1)?.text = vehicleActionName
                alertDialog.findViewById<Button>(R.id.btButton2)?.visibility = View.GONE
                alertDialog.findViewById<Button>(R.id.btButton1)
                    ?.setOnClickListener(
                        LiveScreenUnlockListener(
                            this@LiveScreenActivity,
                            vehicleActionName,
                            alertDialog
                        )
                    )
            }
            "Ignition On" -> {
                alertDialog.findViewById<ImageView>(R.id.ivIcon)
                    ?.setImageResource(R.drawable.ic_dashboard_ignition)
                alertDialog.findViewById<TextView>(R.id.tvTitle)?.text =
                    "Do you want to turn on the Ignition?"
                alertDialog.findViewById<Button>(R.id.btButton1)?.text = vehicleActionName
                alertDialog.findViewById<Button>(R.id.btButton2)?.visibility = View.GONE
                alertDialog.findViewById<Button>(R.id.btButton1)
                    ?.setOnClickListener(
                        LiveScreenIgnitionOnListener(
                            this@LiveScreenActivity,
                            vehicleActionName,
                            alertDialog
                        )
                    )
            }
            "Ignition Off" -> {
                alertDialog.findViewById<ImageView>(R.id.ivIcon)
                    ?.setImageResource(R.drawable.ic_dashboard_ignition)
                alertDialog.findViewById<TextView>(R.id.tvTitle)?.text =
                    "Do you want to turn off the ignition?"
                alertDialog.findViewById<Button>(R.id.btButton1)?.text = vehicleActionName
                alertDialog.findViewById<Button>(R.id.btButton2)?.visibility = View.GONE
                alertDialog.findViewById<Button>(R.id.btButton1)
                    ?.setOnClickListener(
                        LiveScreenIgnitionOffListener(
                            this@LiveScreenActivity,
                            vehicleActionName,
                            alertDialog
                        )
                    )
            }
            "Immobilize" -> {
                alertDialog.findViewById<ImageView>(R.id.ivIcon)
                    ?.setImageResource(R.drawable.ic_action_immobilize)
                alertDialog.findViewById<TextView>(R.id.tvTitle)?.text =
                    "Do you want to Immobilize the vehicle?"
                // Immobilize offers two choices: btButton1, labelled "Ignition", goes to
                // LiveScreenImmobilizeListener, and btButton2, labelled "Crank", goes to
                // LiveScreenCrankListener.
                alertDialog.findViewById<Button>(R.id.btButton1)?.text = "Ignition"
                alertDialog.findViewById<Button>(R.id.btButton2)?.text = "Crank"
                alertDialog.findViewById<Button>(R.id.btButton1)?.setOnClickListener(
                    LiveScreenImmobilizeListener(
                        this@LiveScreenActivity,
                        alertDialog
                    )
                )
                alertDialog.findViewById<Button>(R.id.btButton2)?.setOnClickListener(
                    LiveScreenCrankListener(
                        this@LiveScreenActivity,
                        alertDialog
                    )
                )
            }
            "Battery Open" -> {
                alertDialog.findViewById<ImageView>(R.id.ivIcon)
                    ?.setImageResource(R.drawable.ic_dashboard_battery_flap)
                alertDialog.findViewById<TextView>(R.id.tvTitle)?.text =
                    "Do you want to Open the Battery Flap?"
                alertDialog.findViewById<Button>(R.id.btButton1)?.text = "Open"
                alertDialog.findViewById<Button>(R.id.btButton2)?.visibility = View.GONE
                alertDialog.findViewById<Button>(R.id.btButton1)
                    ?.setOnClickListener(
                        LiveScreenBatteryFlapListener(
                            this@LiveScreenActivity,
                            alertDialog
                        )
                    )
            }
            "Boot Open" -> {
                alertDialog.findViewById<ImageView>(R.id.ivIcon)
                    ?.setImageResource(R.drawable.ic_dashboard_boot_open)
                alertDialog.findViewById<TextView>(R.id.tvTitle)?.text =
                    "Do you want to Open the boot?"
                alertDialog.findViewById<Button>(R.id.btButton1)?.text = "Open"
                alertDialog.findViewById<Button>(R.id.btButton2)?.visibility = View.GONE
                alertDialog.findViewById<Button>(R.id.btButton1)
                    ?.setOnClickListener(
                        LiveScreenBootOpenListener(
                            this@LiveScreenActivity,
                            alertDialog
                        )
                    )
            }
            "Honk", "Find Vehicle" -> {
                // Honk and Find Vehicle share one branch and one listener; only the title and the
                // button text differ.
                alertDialog.findViewById<ImageView>(R.id.ivIcon)
                    ?.setImageResource(R.drawable.ic_action_horn)
                alertDialog.findViewById<TextView>(R.id.tvTitle)?.text =
                    "Do you want to $vehicleActionName?"
                alertDialog.findViewById<Button>(R.id.btButton1)?.text = vehicleActionName
                alertDialog.findViewById<Button>(R.id.btButton2)?.visibility = View.GONE
                alertDialog.findViewById<Button>(R.id.btButton1)
                    ?.setOnClickListener(
                        LiveScreenHornListener(
                            this@LiveScreenActivity,
                            alertDialog
                        )
                    )
            }
        }
    }

    /**
     * Called with false when BindDataFragment opens and with true from onBackPressed. The action
     * button is toggled only when the permission list has entries, and the bind-data button only
     * when bindData is set, so a button that was never shown is not shown here either.
     */
    fun showHideButtons(show: Boolean) {
        if (show) {
            if (permissionList.isNullOrEmpty().not()) fabAction.show()
            if (bindData != null) fabBindData.show()
            ivCopy.visibility = View.VISIBLE
            ivShare.visibility = View.VISIBLE
        } else {
            if (permissionList.isNullOrEmpty().not()) fabAction.hide()
            if (bindData != null) fabBindData.hide()
            ivCopy.visibility = View.GONE
            ivShare.visibility = View.GONE
        }
    }

    /**
     * Left-pads the odometer text with zeros to seven characters and passes the characters to the
     * EV or IC digit view. All three branches give the same result: "12345" becomes "0012345", a
     * six-digit value gains one zero, seven digits pass unchanged, and longer text is passed as it
     * is, without trimming.
     */
    fun setOdo(odo: String) {
        var value = odo
        if (vehicleTypeEV) {
            when (value.length) {
                6 -> {
                    val digitPlace = 7 - 6
                    if (digitPlace >= 0) {
                        for (i in 0 until digitPlace) {
                            value = "0$value"
                        }
                    }
                    llEVOdo.updateText(value.toList())
                }
                7 -> {
                    val digitPlace = 7 - 7
                    if (digitPlace >= 0) {
                        for (i in 0 until digitPlace) {
                            value = "0$value"
                        }
                    }
                    llEVOdo.updateText(value.toList())
                }
                else -> {
                    // For lengths other than 6 and 7, the loop adds 7 minus the length in zeros;
                    // when the text is longer than 7 the count is negative and the loop is
                    // skipped.
                    val digitPlace = 7 - value.length
                    if (digitPlace >= 0) {
                        for (i in 0 until digitPlace) {
                            value = "0$value"
                        }
                    }
                    llEVOdo.updateText(value.toList())
                }
            }
        } else {
            when (value.length) {
                6 -> {
                    val digitPlace = 7 - 6
                    if (digitPlace >= 0) {
                        for (i in 0 until digitPlace) {
                            value = "0$value"
                        }
                    }
                    llICOdo.updateText(value.toList())
                }
                7 -> {
                    val digitPlace = 7 - 7
                    if (digitPlace >= 0) {
                        for (i in 0 until digitPlace) {
                            value = "0$value"
                        }
                    }
                    llICOdo.updateText(value.toList())
                }
                else -> {
                    val digitPlace = 7 - value.length
                    if (digitPlace >= 0) {
                        for (i in 0 until digitPlace) {
                            value = "0$value"
                        }
                    }
                    llICOdo.updateText(value.toList())
                }
            }
        }
    }

    /**
     * Passes the value straight to the pedal view. setCanrtData sends the accelerator capped below
     * 100 and the brake and clutch as 0 or 99.
     */
    fun setAcceleratorPercentage(percentage: Float) {
        flAccelerator.setPercentage(percentage)
    }

    fun setBrakePercentage(percentage: Float) {
        flBrake.setPercentage(percentage)
    }

    fun setClutchPercentage(percentage: Float) {
        flClutch.setPercentage(percentage)
    }

    /**
     * Sets each status text at once but applies the images through LiveScreenUpdateRunnable posted
     * to each icon's queue, so the image changes on a later pass while blink animations start or
     * stop at once. Most readings are truncated to Int with positive meaning on; a null reading
     * gives the inactive image and an empty status.
     */
    fun updateArcIcons(model: CANRT) {
        if (model?.ac !=null) {
            when (model.ac!!.toInt()) {
                in 1..Int.MAX_VALUE -> {
                    acStatus = statusOn
                    ivICIndicatorAC.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.AC_VALUE_ON,this@LiveScreenActivity))
                }
                else -> {
                    acStatus = statusOff
                    ivICIndicatorAC.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.AC_VALUE_OFF,this@LiveScreenActivity))
                }
            }
        }
        else {
            acStatus = ""
            ivICIndicatorAC.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.AC_INACTIVE_IMAGE,this@LiveScreenActivity))
        }

        // An applied parking brake blinks as an alert only while isMoving is true, which the speed
        // and rpm checks in setCanrtData have just set. A stopped vehicle gets the steady yellow
        // image instead.
        if (model?.pb != null) {
            when (model.pb!!.toInt()) {
                in 1..Int.MAX_VALUE -> {
                    if (isMoving) {
                        parkingBrakeStatus = statusAlert
                        ivICIndicatorPK.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.PARKING_BLUE_IMAGE,this@LiveScreenActivity))
                        ivICIndicatorPK.startAnimation(blinkIcon())
                    } else {
                        parkingBrakeStatus = statusOn
                        ivICIndicatorPK.clearAnimation()
                        ivICIndicatorPK.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.PARKING_YELLOW_IMAGE,this@LiveScreenActivity))
                    }
                }
                else -> {
                    parkingBrakeStatus = statusOff
                    ivICIndicatorPK.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.PARKING_GREY_IMAGE,this@LiveScreenActivity))
                    ivICIndicatorPK.clearAnimation()
                }
            }
        }
        else {
            parkingBrakeStatus = ""
            ivICIndicatorPK.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.PARKING_INACTIVE_IMAGE,this@LiveScreenActivity))
            ivICIndicatorPK.clearAnimation()
        }

        // The malfunction reading changes only the image and the animation; no status text is kept
        // for it.
        if (model?.ml != null) {
            when (model.ml!!.toInt()) {
                in 1..Int.MAX_VALUE -> {
                    ivICIndicatorML.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.ML_VALUE_ON,this@LiveScreenActivity))
                    ivICIndicatorML.startAnimation(blinkIcon())
                }
                else -> {
                    ivICIndicatorML.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.ML_VALUE_OFF,this@LiveScreenActivity))
                    ivICIndicatorML.clearAnimation()
                }
            }
        }
        else {
            ivICIndicatorML.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.ML_INACTIVE_IMAGE,this@LiveScreenActivity))
            ivICIndicatorML.clearAnimation()
        }

        // Only the value 1 is treated as the steady blue state. Any other value blinks as an alert
        // while isIgnition, set by setGpsrtData, is true, and shows off otherwise, so a frame with
        // sb 0 depends on the last GPS ignition value.
        if (model?.sb != null) {
            when (model.sb!!.toInt()) {
                1 -> {
                    seatBeltStatus = statusAlert
                    ivICIndicatorSB.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.SB_BLUE_IMAGE,this@LiveScreenActivity))
                    ivICIndicatorSB.clearAnimation()
                }
                else -> {
                    if (isIgnition) {
                        seatBeltStatus = statusAlert
                        ivICIndicatorSB.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.SB_VALUE_ON,this@LiveScreenActivity))
                        ivICIndicatorSB.startAnimation(blinkIcon())
                    } else {
                        seatBeltStatus = statusOff
                        ivICIndicatorSB.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.SB_VALUE_OFF,this@LiveScreenActivity))
                        ivICIndicatorSB.clearAnimation()
                    }
                }
            }
        }
        else {
            seatBeltStatus = ""
            ivICIndicatorSB.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.SB_INACTIVE_IMAGE,this@LiveScreenActivity))
            ivICIndicatorSB.clearAnimation()
        }

        // EV and IC dashboards use different image sets for the same headlight state; a positive
        // value is stored with the alert suffix.
        if (model?.hl != null) {
            when (model.hl!!.toInt()) {
                in 1..Int.MAX_VALUE -> {
                    headlightStatus = statusAlert
                    if (vehicleTypeEV) ivEVIndicatorHL.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.HL_BLUE_IMAGE,this@LiveScreenActivity))
                    else ivICIndicatorHL.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.HL_BLUISH_IMAGE,this@LiveScreenActivity))
                }
                else -> {
                    headlightStatus = statusOff
                    if (vehicleTypeEV) ivEVIndicatorHL.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.HL_GREY_IMAGE,this@LiveScreenActivity))
                    else ivICIndicatorHL.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.HL_GREYISH_IMAGE,this@LiveScreenActivity))
                }
            }
        }
        else {
            headlightStatus = ""
            if (vehicleTypeEV) ivEVIndicatorHL.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.HL_INACTIVE_IMAGE,this@LiveScreenActivity))
            else ivICIndicatorHL.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.HL_INACTIVE_ICON_IMAGE,this@LiveScreenActivity))
        }

        // Door lock uses a separate image set for each dashboard. Positive values get the alert
        // suffix; zero or less gets the off suffix.
        if (model?.dlks != null) {
            when (vehicleTypeEV) {
                true -> {
                    when (model.dlks!!.toInt()) {
                        in 1..Int.MAX_VALUE -> {
                            doorLockStatus = statusAlert
                            ivEVIndicatorDL.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.DL_VALUE_ON,this@LiveScreenActivity))
                        }
                        else -> {
                            doorLockStatus = statusOff
                            ivEVIndicatorDL.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.DL_VALUE_OFF,this@LiveScreenActivity))
                        }
                    }
                }
                else -> {
                    when (model.dlks!!.toInt()) {
                        in 1..Int.MAX_VALUE -> {
                            doorLockStatus = statusAlert
                            ivICIndicatorDL.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.DL_ALL_VALUE_ON,this@LiveScreenActivity))
                        }
                        else -> {
                            doorLockStatus = statusOff
                            ivICIndicatorDL.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.DL_ALL_VALUE_OFF,this@LiveScreenActivity))
                        }
                    }
                }
            }
        }
        else {
            doorLockStatus = ""
            if (vehicleTypeEV) ivEVIndicatorDL.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.DL_INACTIVE_IMAGE,this@LiveScreenActivity))
            else ivICIndicatorDL.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.DL_INACTIVE_ICON_IMAGE,this@LiveScreenActivity))
        }

        // Charging state goes through Double before Int, so 1.0 counts as on. Off and missing both
        // leave the status empty, so only the on state carries a suffix.
        if (model?.bcs != null) {
            when (model.bcs!!.toDouble().toInt()) {
                in 1..Int.MAX_VALUE -> {
                    chargingStateStatus = statusOn
                    ivIndicatorCS.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.BCS_YELLOW_IMAGE,this@LiveScreenActivity))
                }
                else -> {
                    chargingStateStatus = ""
                    ivIndicatorCS.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.BCS_GREYISH_IMAGE,this@LiveScreenActivity))
                }
            }
        }
        else {
            chargingStateStatus = ""
            ivIndicatorCS.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.BCS_INACTIVE_IMAGE,this@LiveScreenActivity))
        }

        // Eco follows the same rule: only a positive value gets the on suffix, and both off and
        // missing clear it.
        if (model?.eco != null) {
            when (model.eco!!.toInt()) {
                in 1..Int.MAX_VALUE -> {
                    ecoStatus = statusOn
                    ivIndicatorEco.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.ECO_GREEN_IMAGE,this@LiveScreenActivity))
                }
                else -> {
                    ecoStatus = ""
                    ivIndicatorEco.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.ECO_GREYISH_IMAGE,this@LiveScreenActivity))
                }
            }
        }
        else {
            ecoStatus = ""
            ivIndicatorEco.post(LiveScreenUpdateRunnable(LiveScreenUpdateRunnable.LiveScreenUpdateEnum.ECO_INACTIVE_IMAGE,this@LiveScreenActivity))
        }
    }

    /**
     * Returning false keeps the Maps default marker behaviour, which moves the camera to the
     * marker and opens its info window.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        return false
    }

    /**
     * On a disconnect, shows the first message of connectionStatusMessageArray and resets
     * lastCommunicationTime to 0. On reconnect, shows the second message. The last argument is
     * true only while disconnected, and other event types are ignored.
     */
    override fun networkConnectivityChanged(event: Event) {
        when (event) {
            is Event.ConnectivityEvent -> {
                if (event.isConnected.not()) {
                    Commons.toggleSnackBar(
                        resources.getStringArray(R.array.connectionStatusMessageArray)[0],
                        null,
                        this,
                        event.isConnected.not()
                    )
                    dataRepository.lastCommunicationTime = 0L
                } else {
                    Commons.toggleSnackBar(
                        resources.getStringArray(R.array.connectionStatusMessageArray)[1],
                        null,
                        this,
                        event.isConnected.not()
                    )
                }
            }
            else -> {
                //ignore
            }
        }
    }
}

// Strips trailing zeros and a dangling decimal point from a decimal string.
private fun String.removeTrailingZeros(): String {
    // Only strings that contain a dot are trimmed, so "100" stays "100", "2.50" becomes "2.5" and
    // "3.0" becomes "3".
    if (isNotEmpty() && indexOf(".") >= 0) {
        // The first regex removes every trailing zero and the second removes a dot left at the
        // end: "12.00" becomes "12." and then "12".
        return replace(Regex("0*$"), "").replace(Regex("\\.$"), "")
    }
    return this
}
