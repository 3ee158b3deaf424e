/*
 * Groups a vehicle's device numbers, time strings, address and VIN with a map position; every
 * string starts empty.
 */
package `in`.mirelin.track.data.models.vehicles

import `in`.mirelin.track.utils.AppConstants

/**
 * Latitude and longitude default to AppConstants.latLngDefault, so an item built without a
 * position still has coordinates.
 */
data class VehicleTooltipWindowItem(

        var vehicle : String = "",
        var gpsDeviceNumber : String = "",
        var kleDeviceNumber : String = "",
        var gpsTime : String = "",
        var kleTime : String = "",
        var canTime : String = "",
        var address : String = "",
        var vinNumber : String = "",
        var latitude:Double = AppConstants.latLngDefault.latitude,
        var longitude:Double = AppConstants.latLngDefault.longitude
)
