package `in`.mirelin.track.utils

import com.google.android.gms.maps.model.LatLng

object AppConstants {
    @JvmField
    var latLngDefault = LatLng(20.5937, 78.9629)
    val searchTypes = listOf("Vehicle no", "Device id","Model name","Chassis no")

    /**
     * The server of both the REST calls and the socket; the system property track.server, or a
     * test, points it elsewhere.
     */
    @JvmField
    var BASE_URL: String = System.getProperty("track.server") ?: "https://api.example/"
    val SOCKET_URL: String
        get() = BASE_URL
}
