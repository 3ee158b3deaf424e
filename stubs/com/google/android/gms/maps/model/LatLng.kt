// Stand-in for Google Maps' LatLng (the map library needs Google Play services): a
// latitude/longitude pair in degrees.
package com.google.android.gms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
