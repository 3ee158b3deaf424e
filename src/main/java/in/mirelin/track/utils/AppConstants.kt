package `in`.mirelin.track.utils

import com.google.android.gms.maps.model.LatLng

object AppConstants {
    @JvmField
    var latLngDefault = LatLng(20.5937, 78.9629)
    val searchTypes = listOf("Vehicle no", "Device id","Model name","Chassis no")
}
