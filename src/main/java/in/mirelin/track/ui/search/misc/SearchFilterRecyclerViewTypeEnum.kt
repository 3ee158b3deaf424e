/*
 * Tells which filter list a checkbox row belongs to when its toggle is reported.
 */
package `in`.mirelin.track.ui.search.misc

enum class SearchFilterRecyclerViewTypeEnum {
    SEARCH,
    DEVICE,
    FUEL,
    VEHICLE
}
