/*
 * Routes clicks from the live screen's views to actions, using an id fixed when the listener is
 * built. Most ids show a short message through the activity's toaster, anchored to the
 * clBottomSheet layout. Many of these messages add a status string that is read from the activity
 * at click time. Other ids do more than show a message: they open the DTC fragment or the reports
 * screen, record analytics events, move the map camera, toggle the actions card or the vehicle
 * info tooltip, or capture a delayed screenshot. The listener keeps no state besides its id and
 * activity, so every branch works on the activity's current fields and views.
 */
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
class LiveScreenClickListener(val id: Int, val activity: LiveScreenActivity): View.OnClickListener {
    // The ids the live screen hands to this listener, one per view (or pair of IC/EV views).
    object LiveScreenListener {
        /**
         * Ids run from 0 to 30 and each value is distinct; onClick matches the id against them,
         * and an id outside this set falls through the when with no effect.
         */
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
     * Every branch acts on the live screen this listener was built with.
     */
    override fun onClick(v: View?) {
        // The id never changes after construction, so a given listener instance always runs the
        // same branch, whatever view v is passed in.
        when (id) {
            LiveScreenListener.SEATBELT -> {
                // The label and status are joined with no separator, so any spacing or wording
                // between them must come from the status string itself.
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Seat belt" + activity.seatBeltStatus)
            }
            LiveScreenListener.PARKING -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Parking brake" + activity.parkingBrakeStatus)
            }
            LiveScreenListener.IG -> {
                // Both arms of this check show the same ignition label with ignitionStatus.
                if (activity.isIgnition) {
                    activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Ignition" + activity.ignitionStatus)
                } else {
                    activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Ignition" + activity.ignitionStatus)
                }
            }
            LiveScreenListener.ML -> {
                // Open popups are closed and the live-screen buttons hidden before the DTC
                // fragment is put into main_container, with an empty Bundle as its arguments.
                activity.closePopUpWindowsIfVisible()
                activity.showHideButtons(false)
                activity.replaceFragment(DTCFragment(), true, Bundle(), R.id.main_container)
            }
            LiveScreenListener.DOOR_LOCK -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Door Lock" + activity.doorLockStatus)
            }
            LiveScreenListener.DOOR_OPEN -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Door Open" + activity.doorOpenStatus)
            }
            LiveScreenListener.MOBILIZE -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Immobilized" + activity.mobilizedStatus)
            }
            LiveScreenListener.CAR_BATTERY -> {
                // This message and the others up to CELL_VOLTAGE use a fixed label with no status
                // value added.
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Vehicle battery")
            }
            LiveScreenListener.DEVICE_BATTERY -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Device battery")
            }
            LiveScreenListener.MOTOR_TEMP -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Motor temp")
            }
            LiveScreenListener.HEADLIGHT -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Headlight" + activity.headlightStatus)
            }
            LiveScreenListener.MOTOR_CONTROLLER_TEMP -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Controller temp")
            }
            LiveScreenListener.BATTERY_TEMPERATURE -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Battery temp")
            }
            LiveScreenListener.CHARGING_CYCLE -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Charge cycle")
            }
            LiveScreenListener.SOH -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "State of Health")
            }
            LiveScreenListener.CELL_TEMPERATURE -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Cell temp")
            }
            LiveScreenListener.CELL_VOLTAGE -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Cell voltage")
            }
            LiveScreenListener.BT_REPORT -> {
                activity.closePopUpWindowsIfVisible()
                val bundle = Bundle()
                // The reports screen receives the EV flag under the key "fuelType", so its value
                // is true when vehicleTypeEV is set.
                bundle.putBoolean("fuelType", activity.vehicleTypeEV)
                // The vehicle id and number are collected here and then merged into properties by
                // the loop below; either can be null if gprsModel or vehicleInfo is missing.
                val eventVal = JSONObject()
                    .accumulate("Vehicle Id", activity.gprsModel?.vehicleId)
                    .accumulate("Vehicel No", activity.gprsModel?.vehicleInfo?.vehicleNo)

                // These three fixed properties are present on every report click event, whatever
                // the vehicle fields hold.
                val properties = JSONObject()
                properties.put("Screen", "Live")
                properties.put("Application", "Track")
                properties.put("Platform", "Android")
                // Each key in eventVal is copied as a string through getString, so a numeric
                // vehicle id such as 42 is sent as "42".
                if (eventVal.length() > 0) {
                    val names = eventVal.names()
                    for (i in 0 until names.length()) {
                        properties.put(names.getString(i), eventVal.getString(names.getString(i)))
                    }
                }

                val mixpanel = MixPanelHelper.mixpanel
                // The event is tracked only when the user has not opted out of tracking, but the
                // reports screen opens either way.
                if (!mixpanel!!.hasOptedOutTracking()) {
                    mixpanel!!.track("User Clicked Report", properties)
                }
                activity.executeIntent(Intent(activity, ReportsActivity::class.java), false, bundle)
            }
            LiveScreenListener.FAB_INFO -> {
                // Pressing the info button always hides the actions card if it is showing. The
                // tooltip then toggles: if it is shown it is dismissed, otherwise it is shown
                // anchored at fabInfo.
                if ((activity.findViewById<CardView>(R.id.cvActions)).visibility == View.VISIBLE) {
                    activity.findViewById<CardView>(R.id.cvActions).visibility = View.GONE
                }
                if (activity.vehicleInfoPopUpWindow.isTooltipShown()) {
                    activity.vehicleInfoPopUpWindow.dismissTooltip()
                } else {
                    activity.vehicleInfoPopUpWindow.showToolTip(activity.findViewById<FloatingActionButton>(R.id.fabInfo), activity.vehicleTooltipWindowItem)
                }
                // The event is recorded on each press, whether that press opened or closed the
                // tooltip.
                Commons.track("User Clicked on More", "Live")

            }
            LiveScreenListener.EV_IGNITION -> {
                // Same ignition message as IG, for a second view.
                if (activity.isIgnition) {
                    activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Ignition" + activity.ignitionStatus)
                } else {
                    activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Ignition" + activity.ignitionStatus)
                }
            }
            LiveScreenListener.LOCATEME -> {
                // The map camera is recentred and an analytics event for the fit action is
                // recorded.
                activity.setMapCameraToCenter()
                Commons.track("User Clicked on Set Map To Fit", "Live")
            }
            LiveScreenListener.ACTION -> {
                // Popups are closed first. The card then toggles, and any state other than GONE,
                // including INVISIBLE, becomes GONE.
                activity.closePopUpWindowsIfVisible()
                if (activity.findViewById<CardView>(R.id.cvActions).visibility != View.GONE) {
                    activity.findViewById<CardView>(R.id.cvActions).visibility = View.GONE
                } else {
                    activity.findViewById<CardView>(R.id.cvActions).visibility = View.VISIBLE
                }
            }
            LiveScreenListener.BACK -> {
                // This runs the activity's own back handling, as the system back key would.
                activity.onBackPressed()
            }
            LiveScreenListener.SHARE -> {
                // The tooltip is only shown here and never dismissed, so it stays in place for the
                // capture that follows.
                if (!(activity.vehicleInfoPopUpWindow.isTooltipShown()))
                    activity.vehicleInfoPopUpWindow.showToolTip(activity.findViewById<FloatingActionButton>(R.id.fabInfo), activity.vehicleTooltipWindowItem)
                // This message uses the toaster overload without an anchor view, unlike the status
                // messages.
                activity.toaster.show("Capturing screenshot.")

                // Handler() binds to the calling thread's looper, so the screenshot runnable runs
                // on the UI thread about 1000 ms after the tooltip is requested.
                Handler().postDelayed(LiveScreenActivityShareScreenShot(activity), 1000)
                Commons.track("User Clicked Share", "Live")

            }
            LiveScreenListener.CHARGING -> {
                // The charging message joins the label with chargingStateStatus in the same way as
                // the other status messages.
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Charging" + activity.chargingStateStatus)
            }
            // The EV door lock, door open and mobilize ids repeat the messages of their IC ids, and
            // EV_HEADLIGHT repeats HEADLIGHT, for other views of the same state.
            LiveScreenListener.EV_DOOR_LOCK -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Door Lock" + activity.doorLockStatus)
            }
            LiveScreenListener.EV_DOOR_OPEN -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Door Open" + activity.doorOpenStatus)
            }
            LiveScreenListener.EV_MOBILIZE -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Immobilized" + activity.mobilizedStatus)
            }
            LiveScreenListener.ECO -> {
                // The eco and AC messages follow the same label-plus-status pattern, using
                // ecoStatus and acStatus.
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Eco" + activity.ecoStatus)
            }
            LiveScreenListener.AC -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Ac" + activity.acStatus)
            }
            LiveScreenListener.EV_HEADLIGHT -> {
                activity.toaster.show(activity.findViewById<CoordinatorLayout>(R.id.clBottomSheet), "Headlight" + activity.headlightStatus)
            }
        }
    }
}
