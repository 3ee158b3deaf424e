package `in`.mirelin.track.ui.livescreen.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseActivity
import `in`.mirelin.track.ui.dtc.view.DTCFragment
import `in`.mirelin.track.ui.reports.view.ReportsActivity
import `in`.mirelin.track.utils.Commons
import `in`.mirelin.track.utils.MixPanelHelper

import org.json.JSONObject

// One listener for many views of the live screen; the id selects which view's action runs.
class LiveScreenClickListener(val id: Int, val capture : Any): View.OnClickListener {
    // The ids the live screen hands to this listener, one per view (or pair of IC/EV views).
    object LiveScreenListener {
        const val SEATBELT = 0; const val PARKING = 1; const val IG = 2; const val ML = 3; const val DOOR_LOCK = 4
        const val DOOR_OPEN = 5; const val MOBILIZE = 6; const val CAR_BATTERY = 7; const val DEVICE_BATTERY = 8
        const val MOTOR_TEMP = 9; const val HEADLIGHT = 10; const val MOTOR_CONTROLLER_TEMP = 11
        const val BATTERY_TEMPERATURE = 12; const val CHARGING_CYCLE = 13; const val SOH = 14
        const val CELL_TEMPERATURE = 15; const val CELL_VOLTAGE = 16; const val BT_REPORT = 17; const val FAB_INFO = 18
        const val EV_IGNITION = 19; const val LOCATEME = 20; const val ACTION = 21; const val BACK = 22
        const val SHARE = 23; const val CHARGING = 24; const val EV_DOOR_LOCK = 25; const val EV_DOOR_OPEN = 26
        const val EV_MOBILIZE = 27; const val ECO = 28; const val AC = 29; const val EV_HEADLIGHT = 30
    }

    /**
     * Every branch casts capture to LiveScreenActivity, so constructing this listener with any
     * other object fails on the first click.
     */
    override fun onClick(v: View?) {
        // An id with no branch (below 0 or above 30) does nothing on click.
        when (id) {
            0 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Seat belt" + (capture as LiveScreenActivity).seatBeltStatus)
            }
            1 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Parking brake" + (capture as LiveScreenActivity).parkingBrakeStatus)
            }
            2 -> {
                // Both branches show the same text; the message differs only through
                // ignitionStatus.
                if ((capture as LiveScreenActivity).isIgnition) {
                    (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Ignition" + (capture as LiveScreenActivity).ignitionStatus)
                } else {
                    (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Ignition" + (capture as LiveScreenActivity).ignitionStatus)
                }
            }
            // Popups are closed and buttons hidden before the fragment swap so they do not stay
            // over the DTC screen.
            3 -> {
                (capture as LiveScreenActivity).closePopUpWindowsIfVisible()
                (capture as LiveScreenActivity).showHideButtons(false)
                (capture as LiveScreenActivity).replaceFragment(DTCFragment(), true, Bundle(), R.id.main_container)
            }
            4 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Door Lock" + (capture as LiveScreenActivity).doorLockStatus)
            }
            5 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Door Open" + (capture as LiveScreenActivity).doorOpenStatus)
            }
            6 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Immobilized" + (capture as LiveScreenActivity).mobilizedStatus)
            }
            7 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Vehicle battery")
            }
            8 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Device battery")
            }
            9 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Motor temp")
            }
            10 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Headlight" + (capture as LiveScreenActivity).headlightStatus)
            }
            11 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Controller temp")
            }
            12 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Battery temp")
            }
            13 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Charge cycle")
            }
            14 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "State of Health")
            }
            15 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Cell temp")
            }
            16 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Cell voltage")
            }
            17 -> {
                (capture as LiveScreenActivity).closePopUpWindowsIfVisible()
                val bundle = Bundle()
                // The "fuelType" key carries the EV flag as a boolean, not a fuel name.
                bundle.putBoolean("fuelType", (capture as LiveScreenActivity).vehicleTypeEV)
                // JSONObject.accumulate skips nothing here: a null vehicle id or number is stored
                // as JSON null, not omitted.
                val eventVal = JSONObject()
                    .accumulate("Vehicle Id", (capture as LiveScreenActivity).gprsModel?.vehicleId)
                    .accumulate("Vehicel No", (capture as LiveScreenActivity).gprsModel?.vehicleInfo?.vehicleNo)

                val properties = JSONObject()
                properties.put("Screen", "Live")
                properties.put("Application", "Track")
                properties.put("Platform", "Android")
                // Copies each vehicle field into the event properties; getString turns a JSON null
                // into the text "null".
                if (eventVal.length() > 0) {
                    val names = eventVal.names()
                    for (i in 0 until names.length()) {
                        properties.put(names.getString(i), eventVal.getString(names.getString(i)))
                    }
                }

                val mixpanel = MixPanelHelper.mixpanel
                // The !! throws if MixPanelHelper.mixpanel is still null, which would also stop
                // the navigation below.
                if (!mixpanel!!.hasOptedOutTracking()) {
                    // Sent only while the user has not opted out; the report screen opens either
                    // way.
                    mixpanel!!.track("User Clicked Report", properties)
                }
                (capture as LiveScreenActivity).executeIntent(Intent(capture, ReportsActivity::class.java), false, bundle)
            }
            18 -> {
                // Hides the action card first so it does not overlap the vehicle tooltip.
                if (((capture as LiveScreenActivity).findViewById<CardView>(R.id.cvActions)).visibility == View.VISIBLE) {
                    (capture as LiveScreenActivity).findViewById<CardView>(R.id.cvActions).visibility = View.GONE
                }
                // Acts as a toggle: a second tap on the info button closes the tooltip.
                if ((capture as LiveScreenActivity).vehicleInfoPopUpWindow.isTooltipShown()) {
                    (capture as LiveScreenActivity).vehicleInfoPopUpWindow.dismissTooltip()
                } else {
                    (capture as LiveScreenActivity).vehicleInfoPopUpWindow.showToolTip((capture as LiveScreenActivity).findViewById<FloatingActionButton>(R.id.fabInfo), (capture as LiveScreenActivity).vehicleTooltipWindowItem)
                }
                Commons.track("User Clicked on More", "Live")

            }
            19 -> {
                // Same ignition message as id 2, for a second view.
                if ((capture as LiveScreenActivity).isIgnition) {
                    (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Ignition" + (capture as LiveScreenActivity).ignitionStatus)
                } else {
                    (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Ignition" + (capture as LiveScreenActivity).ignitionStatus)
                }
            }
            20 -> {
                (capture as LiveScreenActivity).setMapCameraToCenter()
                Commons.track("User Clicked on Set Map To Fit", "Live")
            }
            21 -> {
                (capture as LiveScreenActivity).closePopUpWindowsIfVisible()
                // Any state other than GONE, including INVISIBLE, counts as shown and is hidden.
                if ((capture as LiveScreenActivity).findViewById<CardView>(R.id.cvActions).visibility != View.GONE) {
                    (capture as LiveScreenActivity).findViewById<CardView>(R.id.cvActions).visibility = View.GONE
                } else {
                    (capture as LiveScreenActivity).findViewById<CardView>(R.id.cvActions).visibility = View.VISIBLE
                }
            }
            22 -> {
                (capture as LiveScreenActivity).onBackPressed()
            }
            23 -> {
                // The tooltip is forced open, never toggled, so it appears in the capture.
                if (!((capture as LiveScreenActivity).vehicleInfoPopUpWindow.isTooltipShown()))
                    (capture as LiveScreenActivity).vehicleInfoPopUpWindow.showToolTip((capture as LiveScreenActivity).findViewById<FloatingActionButton>(R.id.fabInfo), (capture as LiveScreenActivity).vehicleTooltipWindowItem)
                (capture as LiveScreenActivity).toaster.show("Capturing screenshot.")

                // The one-second delay lets the tooltip and toast draw before the screenshot is
                // taken; Handler() binds to the calling thread's looper, the main thread for a
                // click.
                Handler().postDelayed(LiveScreenActivityShareScreenShot(capture as LiveScreenActivity), 1000)
                Commons.track("User Clicked Share", "Live")

            }
            24 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Charging" + (capture as LiveScreenActivity).chargingStateStatus)
            }
            // Ids 25 to 27 repeat the messages of ids 4 to 6, and id 30 repeats id 10, for other
            // views of the same state.
            25 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Door Lock" + (capture as LiveScreenActivity).doorLockStatus)
            }
            26 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Door Open" + (capture as LiveScreenActivity).doorOpenStatus)
            }
            27 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Immobilized" + (capture as LiveScreenActivity).mobilizedStatus)
            }
            28 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Eco" + (capture as LiveScreenActivity).ecoStatus)
            }
            29 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Ac" + (capture as LiveScreenActivity).acStatus)
            }
            30 -> {
                (capture as LiveScreenActivity).toaster.show((capture as LiveScreenActivity).findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Headlight" + (capture as LiveScreenActivity).headlightStatus)
            }
        }
    }
}
