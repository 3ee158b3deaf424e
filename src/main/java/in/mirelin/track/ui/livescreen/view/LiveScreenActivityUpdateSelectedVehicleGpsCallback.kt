/*
 * Gives Google Maps a camera-animation callback whose finish and cancel handlers both do nothing.
 */
package `in`.mirelin.track.ui.livescreen.view

import com.google.android.gms.maps.GoogleMap

class LiveScreenActivityUpdateSelectedVehicleGpsCallback : GoogleMap.CancelableCallback {
    override fun onFinish() {
    }

    override fun onCancel() {
    }

}
