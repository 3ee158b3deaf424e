/*
 * Holds the search filter state: both speeds default to -1, searchType starts as a mutable copy of
 * every AppConstants search type, and the other lists start empty.
 */
package `in`.mirelin.track.ui.search.misc

import `in`.mirelin.track.utils.AppConstants

data class SearchFilters(
    var speedMax: Int = -1,
    var speedMin: Int = -1,
    val searchType: MutableList<String> = AppConstants.searchTypes.toMutableList(),
    var fuelType: MutableList<String> = mutableListOf(),
    var deviceType: MutableList<String> = mutableListOf(),
    var vehicleType: MutableList<String> = mutableListOf()
)
